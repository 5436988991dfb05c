/*
 * Builds the image gallery for one conversation. loadImgsOfCurrentConversation asks the native
 * layer for the conversation's last message time. searchImages then requests image messages using
 * that time, and prepareImage pulls every image tag out of the message bodies and hands the list
 * to the view. Each step runs inside the callback of the previous native request. The view must be
 * set first, because it supplies the conversation id and receives the result.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;

import com.garronix.im.base.common.BtalkIMApp;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.IBrowsingPresenter;
import com.garronix.im.base.presenter.views.IBrowsingConversationImageView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.util.Utils;
import com.garronix.im.base.util.graphics.ImageUtils;
import com.google.gson.reflect.TypeToken;
import com.evsafen.sdk.utils.Log;

import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowsingPresenter implements IBrowsingPresenter {

    public static final String TAG = "BrowsingPresenter";

    /**
     * Group 1 captures the non-whitespace value of an image tag; the optional group 2 captures the
     * trailing attribute text, such as " width=120 height=80".
     */
    private static final String OBJ_PATTERN = "\\[obj type=\"image\" value=\"([\\S]+)\"([\\w|=|\\s|\\.]+)?\\]";
    private static final Pattern COMPILED_PATTERN = Pattern.compile(OBJ_PATTERN);
    /**
     * Read once when the class loads, and used only in the log line inside prepareImage.
     */
    private static float density = Utils.getScreenDemention(BtalkIMApp.getContext());
    private IBrowsingConversationImageView mBrowsingConversationImageView;

    public BrowsingPresenter() {
    }

    @Override
    public void setBrowsingConversationImageView(IBrowsingConversationImageView browsingConversationImageView) {
        mBrowsingConversationImageView = browsingConversationImageView;
    }

    @Override
    public void loadImgsOfCurrentConversation() {
        Log.d(TAG, "loadImgsOfCurrentConversation()");
        BJniUtil.getRecentConvById(mBrowsingConversationImageView.getConversationId(), new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                Log.d(TAG, "getRecentConvById callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                // Falls back to the current time when the lookup fails, returns empty or parses to
                // null, so the image search still runs.
                long modifyTime = System.currentTimeMillis();

                if (errCode == 0 && !TextUtils.isEmpty(result)) {
                    RecentConversation recentConversation = JsonUtils.getGson().fromJson(result, RecentConversation.class);
                    if (recentConversation != null) {
                        modifyTime = recentConversation.getLastMsgTime();
                    }
                }

                searchImages(modifyTime);
            }
        });
    }

    private void searchImages(long startDate) {
        // Message type 3 selects image messages; the reply is parsed in the callback as a JSON
        // list of IMMessage.
        Log.d(TAG, "searchImages() ");
        // 3: image messages
        BJniUtil.getMessagesByType(3, startDate, 100, mBrowsingConversationImageView.getConversationId(), 0, new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                Log.d(TAG, "getMessagesByType callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                if (errCode == 0 && !TextUtils.isEmpty(result)) {
                    // The TypeToken keeps the generic List<IMMessage> type, so Gson builds
                    // IMMessage elements instead of plain maps.
                    Type listType = new TypeToken<List<IMMessage>>() {
                    }.getType();
                    List<IMMessage> msgList = JsonUtils.getGson().fromJson(result, listType);
                    Log.d(TAG, "msgList:" + msgList);
                    prepareImage(msgList);
                } else {
                    // On failure the view is not called, so it keeps whatever list it already
                    // shows.
                    Log.d(TAG, "获取图片列表失败！errMsg:" + errMsg);
                }
            }
        });
    }

    private void prepareImage(List<IMMessage> msgList) {
        // A null or empty list leaves the view untouched.
        if (msgList != null && msgList.size() > 0) {
            Log.d(TAG, "msgList.size:" + msgList.size());
            List<IBrowsingConversationImageView.PreImage> preImages = new LinkedList<>();
            for (int i = 0; i < msgList.size(); i++) {
                IMMessage msg = msgList.get(i);
                Matcher matcher = COMPILED_PATTERN.matcher(msg.getBody());
                // One message body can hold several image tags, and each one becomes its own
                // PreImage carrying the same message id.
                while (matcher.find()) {
                    String url = matcher.group(1);
                    String wh = null;
                    // groupCount counts the groups in the pattern, so it is 2 for every match;
                    // group 2 is null when a tag has no attributes, and the null check below
                    // handles that case.
                    int whCount = matcher.groupCount();
                    if (whCount >= 2) {
                        wh = matcher.group(2);
                    }
                    MessageUtils.ImageMsgParams result = new MessageUtils.ImageMsgParams();

                    // Sizes are parsed only when both names appear; otherwise width and height
                    // keep the values ImageMsgParams starts with.
                    if (wh != null && wh.contains("width") && wh.contains("height")) {
                        wh = wh.trim();
                        // Attributes may come in any order, so " width=120 height=80" splits into
                        // "width=120" and "height=80" and each is matched by name.
                        String[] array = wh.split("\\s+");
                        for (String attr : array) {
                            // 6 and 7 skip "width=" and "height=". A decimal such as "120.5" is
                            // truncated to 120, and a non-numeric value is skipped.
                            try {
                                if (attr.startsWith("width=")) {
                                    result.width = (int) (Double.valueOf(attr.substring(6))).doubleValue();
                                } else if (attr.startsWith("height=")) {
                                    result.height = (int) (Double.valueOf(attr.substring(7))).doubleValue();
                                }
                            } catch (NumberFormatException e) {
                                Log.d(TAG, "invalid image attribute:" + attr);
                            }
                        }
                    }
                    result.sourceUrl = url;
                    // Runs after sourceUrl and the sizes are set so it sees them; smallUrl is read
                    // from result only after this call.
                    MessageUtils.getDownloadFile(result, BtalkIMApp.getContext());

                    IBrowsingConversationImageView.PreImage image = new IBrowsingConversationImageView.PreImage();
                    image.originUrl = result.sourceUrl;
                    image.smallUrl = result.smallUrl;
                    image.width = result.width;
                    image.height = result.height;
                    image.imageMsgId = msg.getId();
                    image.mIMMessage = msg;
                    Log.d(TAG, "image.w-h:" + result.width + "-" + result.height + ", density:" + density);
                    // The ".bmp" test runs second and wins, so a url containing both ".gif" and
                    // ".bmp" is typed BMP; the substring tests also match these texts anywhere in
                    // the url.
                    image.imgType = url.contains(".gif") ? ImageUtils.ImageType.GIF : ImageUtils.ImageType.NONE;
                    image.imgType = url.contains(".bmp") ? ImageUtils.ImageType.BMP : image.imgType;
                    preImages.add(image);
                }
            }

            // The whole list is delivered in one call after every message has been scanned.
            mBrowsingConversationImageView.setImageList(preImages);
        }
    }


}
