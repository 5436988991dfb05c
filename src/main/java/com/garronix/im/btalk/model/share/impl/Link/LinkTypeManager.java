/*
 * Records, per shared link, which source filled each preview field, for monitoring. The three
 * setters lazily create one LinkTypeBean per URL string and overwrite its strategy names.
 * sendWmonitor adds the host, emits one counter event, and removes the entry, so a link is
 * reported once for each parse. The enums list the possible sources.
 */
package com.garronix.im.btalk.model.share.impl.Link;

import android.net.Uri;

import com.facebook.react.common.MapBuilder;
import com.evsafen.sdk.uelog.WmonitorUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LinkTypeManager {

    private static final LinkTypeManager ourInstance = new LinkTypeManager();

    /**
     * Keys are the exact strings given to LinkBean.setLink; callers of getBean and sendWmonitor
     * must pass the same string.
     */
    private Map<String, LinkTypeBean> mTypeBeanMap = new HashMap<>();

    public static LinkTypeManager getInstance() {
        return ourInstance;
    }

    private LinkTypeManager() {
    }

    public void setTitle(String url, TitleStrategy mTitleStrategy) {
        LinkTypeBean linkTypeBean = getBeanFromMap(url);
        // Stores the enum name, so a later call for the same URL replaces an earlier choice.
        linkTypeBean.setTitleStragety(mTitleStrategy.name());

    }

    public void setImage(String url, ImageStrategy imageStrategy) {
        LinkTypeBean linkTypeBean = getBeanFromMap(url);
        linkTypeBean.setImageStragety(imageStrategy.name());

    }

    public void setDescription(String url, DescriptionStrategy descriptionStrategy) {
        LinkTypeBean linkTypeBean = getBeanFromMap(url);
        linkTypeBean.setDescriptionStragety(descriptionStrategy.name());

    }

    public LinkTypeBean getBean(String url) {
        return mTypeBeanMap.get(url);
    }

    /**
     * Creates the entry on first use, so setters never see null.
     */
    private LinkTypeBean getBeanFromMap(String url) {
        if (mTypeBeanMap.containsKey(url)) {
            return mTypeBeanMap.get(url);
        } else {
            LinkTypeBean linkTypeBean = LinkTypeBean.of();
            mTypeBeanMap.put(url, linkTypeBean);
            return linkTypeBean;
        }
    }

    /**
     * Does nothing when the URL has no entry, e.g. if it was never parsed or was already reported.
     */
    public void sendWmonitor(String url) {
        LinkTypeBean bean = mTypeBeanMap.get(url);
        if (bean == null) {
            return;
        }

        String host = "";
        if (url.startsWith("www")) {
            host = Uri.parse("http://" + url).getHost();
        } else {
            host = Uri.parse(url).getHost();
        }

        bean.setHost(host);

        Map map = MapBuilder.of("host", bean.host, "titleStragety", bean.titleStragety, "imageStragety", bean.imageStragety, "descriptionStragety", bean.descriptionStragety);
        WmonitorUtils.counter("app_external_share_link_detail", 1.0, new JSONObject(map), null);

        // Removing the entry lets a later share of the same URL start with fresh strategies.
        mTypeBeanMap.remove(url);

    }

    //    标题类型
//    ogTitle：解析[og:title]中的内容作为标题
//    headTitle：使用Jsoup解析到的标题
//    default：默认标题
    public enum TitleStrategy {
        TEXT, OGTITLE, HEADTITLE, DEFAULT
    }

    //    图片类型　枚举列表[ogImage,wconfig,default]
//    ogImage：解析[og:image]中的内容作为预览图片
//    wconfig： 解析配置中的图片
//    default：默认图片
    public enum ImageStrategy {
        OGIMAGE, WCONFIG, DEFAULT
    }

    //    描述类型　枚举列表[ogDescription,linkUrl]
//    ogDescription：解析[og:description]中的内容作为描述
//    linkUrl：链接本身
    public enum DescriptionStrategy {
        OGDESCRIPTION, LINKURL
    }

    /**
     * Plain holder; the strategy fields hold enum names as strings, and any field stays null until
     * its setter runs.
     */
    public static class LinkTypeBean {
        private String host;
        private String titleStragety;
        private String imageStragety;
        private String descriptionStragety;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getTitleStragety() {
            return titleStragety;
        }

        public void setTitleStragety(String titleStragety) {
            this.titleStragety = titleStragety;
        }

        public String getImageStragety() {
            return imageStragety;
        }

        public void setImageStragety(String imageStragety) {
            this.imageStragety = imageStragety;
        }

        public String getDescriptionStragety() {
            return descriptionStragety;
        }

        public void setDescriptionStragety(String descriptionStragety) {
            this.descriptionStragety = descriptionStragety;
        }

        public static LinkTypeBean of() {
            return new LinkTypeBean();
        }
    }

}
