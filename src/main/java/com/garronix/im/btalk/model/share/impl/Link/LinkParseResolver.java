/*
 * Builds a link preview from fetched HTML. jsoupParse parses the text with the link as its base
 * URI and gathers all meta tags. It then fills title, description and image in that order, each
 * from its Open Graph meta first and from a fallback after that. Every choice is recorded in
 * LinkTypeManager under the link, so the link must be set on the bean before the setters run.
 * downloadImage saves an image into the cache directory and waits up to three seconds for it to
 * arrive.
 */
package com.garronix.im.btalk.model.share.impl.Link;

import android.text.TextUtils;
import android.util.Pair;

import com.garronix.im.btalk.model.share.bean.LinkBean;
import com.evsafen.sdk.config.ConfigCenter;
import com.evsafen.sdk.network.DownloadTool;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.FileUtil;
import com.evsafen.sdk.utils.MD5Util;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LinkParseResolver {
    private static final LinkParseResolver ourInstance = new LinkParseResolver();
    private CountDownLatch mCountDownLatch;

    public static LinkParseResolver getInstance() {
        return ourInstance;
    }

    private LinkParseResolver() {
    }

    private static final String MATCH_TITLE = "og:title";

    private static final String MATCH_DESCRIPTION = "og:description";

    private static final String MATCH_IMAGE = "og:image";

    private static final String TAG = "LinkParseResolver";

    private static final String TITLE_DEFAULT = "分享链接";

    public LinkBean jsoupParse(String text, String url) {
        LinkBean linkBean = LinkBean.of();
        Document doc = null;
        Elements metas = null;
        try {
            // The url becomes the base URI that setDescription and setImage later read from
            // doc.baseUri(); if parsing throws, doc and metas stay null and every setter takes its
            // fallback.
            doc = Jsoup.parse(text, url);
            metas = doc.getElementsByTag("meta");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must come before the setters, since they key LinkTypeManager entries on getLink().
        linkBean.setLink(url);

        setTitle(metas, doc, linkBean);

        setDescription(metas, doc, linkBean);

        setImage(metas, doc, linkBean);

        return linkBean;
    }

    private void setImage(Elements metas, Document doc, LinkBean linkBean) {
        String image = null;
        if (metas != null) {
            // No break here, so when several og:image tags exist the last one wins, e.g. "a.png"
            // then "b.png" gives "b.png".
            for (Element element : metas) {
                if (element.attr("property").equals(MATCH_IMAGE)) {
                    image = element.attr("content");
                    LinkTypeManager.getInstance().setImage(linkBean.getLink(), LinkTypeManager.ImageStrategy.OGIMAGE);

                }
            }
        }

        if (TextUtils.isEmpty(image) && doc != null) {
            Pair<String, LinkTypeManager.ImageStrategy> imagePair = getConfigImage(doc.baseUri());

            if (imagePair != null) {
                image = imagePair.first;
                LinkTypeManager.getInstance().setImage(linkBean.getLink(), imagePair.second);

            }
        }
        // Only null triggers DEFAULT: an og:image with empty content and no config match keeps an
        // empty image with the OGIMAGE strategy.
        if (image == null) {
            LinkTypeManager.getInstance().setImage(linkBean.getLink(), LinkTypeManager.ImageStrategy.DEFAULT);
        }
        linkBean.setImage(image);
    }

    /**
     * The cache file name is the MD5 of the url, so the same url always maps to the same file.
     * Both listener callbacks release the latch, and the wait ends after 3000 ms anyway. Success
     * is judged by whether the file exists, so a file left by an earlier download of the same url
     * is returned even when this attempt fails or times out.
     */
    private String downloadImage(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        String dir = FileUtil.getDirectory(ApplicationUtil.getContext(), "cache");
        File newFile = new File(dir, MD5Util.MD5(url));
        mCountDownLatch = new CountDownLatch(1);
        DownloadTool.getInstance().download(url, newFile, new DownloadTool.OnDownloadListener() {
            @Override
            public void onSuccess(File file) {
                mCountDownLatch.countDown();
            }

            @Override
            public void onFailed(int i, String s, Exception e) {
                mCountDownLatch.countDown();
            }
        });

        try {
            mCountDownLatch.await(3000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (newFile.exists()) {
            return newFile.getAbsolutePath();
        } else {
            return null;
        }
    }

    public Pair<String, LinkTypeManager.ImageStrategy> getConfigImage(String host) {
        JSONArray array = ConfigCenter.getInstance().getJsonArrayConfig("sharp_share_url_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    String reg = object.optString("urlRegex", "");
                    String image = object.optString("imageUrl", "");
                    if (host.matches(reg)) {
                        return new Pair<>(image, LinkTypeManager.ImageStrategy.WCONFIG);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Takes the first og:description. If it is absent or empty, the link itself, read as the base
     * URI, is used with LINKURL. When doc is null no strategy is recorded and the description
     * stays as found.
     */
    private void setDescription(Elements metas, Document doc, LinkBean linkBean) {
        String description = null;
        if (metas != null) {
            for (Element element : metas) {
                if (element.attr("property").equals(MATCH_DESCRIPTION)) {
                    description = element.attr("content");
                    LinkTypeManager.getInstance().setDescription(linkBean.getLink(), LinkTypeManager.DescriptionStrategy.OGDESCRIPTION);
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(description) && doc != null) {
            description = doc.baseUri();
            LinkTypeManager.getInstance().setDescription(linkBean.getLink(), LinkTypeManager.DescriptionStrategy.LINKURL);
        }
        linkBean.setDescription(description);
    }

    /**
     * Tries og:title, then the <title> text, then TITLE_DEFAULT, so the result is never empty.
     * Each step overwrites the recorded strategy, so the last source used is the one reported.
     */
    private void setTitle(Elements metas, Document doc, LinkBean linkBean) {
        String title = null;
        if (metas != null) {
            for (Element element : metas) {
                if (element.attr("property").equals(MATCH_TITLE)) {
                    title = element.attr("content");
                    LinkTypeManager.getInstance().setTitle(linkBean.getLink(), LinkTypeManager.TitleStrategy.OGTITLE);
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(title) && doc != null) {
            title = doc.title();
            LinkTypeManager.getInstance().setTitle(linkBean.getLink(), LinkTypeManager.TitleStrategy.HEADTITLE);

        }
        if (TextUtils.isEmpty(title)) {
            LinkTypeManager.getInstance().setTitle(linkBean.getLink(), LinkTypeManager.TitleStrategy.DEFAULT);

            title = TITLE_DEFAULT;
        }
        linkBean.setTitle(title);
    }
}
