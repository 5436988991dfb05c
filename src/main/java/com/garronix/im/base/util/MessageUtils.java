/*
 * Prepares outgoing IMMessage objects with send-side defaults, tells whether a message carries an
 * image, reads basic metadata from a local video, and works out which cache file and URLs an image
 * message should use. Both message builders stamp the current time shifted by
 * CommonConfig.divideTime and take their ID from BJniUtil.generateMsgID. getDownloadFile changes
 * the ImageMsgParams passed to it, so callers read savedFilePath, smallUrl, sourceUrl and origin
 * back from the same object after the call.
 */
package com.garronix.im.base.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.garronix.im.base.jsonbean.VideoMessageResult;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.util.graphics.MyDiskCache;
import com.garronix.im.common.CommonConfig;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class MessageUtils {

    public static final String TAG = "MessageUtils";

    /**
     * Returns the same instance it was given, with no fields changed.
     */
    public static IMMessage updateIMMessage(IMMessage msg) {
        return msg;
    }


    /**
     * && binds tighter than ||, so type 3 counts whatever the body holds, while type 1 counts only
     * when its non-empty body contains the image object marker.
     */
    public static boolean isImageMsg(int msgType, String body) {
        return msgType == 3
                || msgType == 1 && !TextUtils.isEmpty(body) && body.contains("[obj type=\"image\"");
    }

    public static IMMessage generateSingleIMMessage(String from, String to, String channelId) {
        IMMessage msg = new IMMessage();
        // 使用当前时间
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        // Date.setTime works in milliseconds, so CommonConfig.divideTime is added as a millisecond
        // offset to the current clock.
        date.setTime(date.getTime() + CommonConfig.divideTime);

        msg.setId(BJniUtil.generateMsgID());
        msg.setFromID(from);
        msg.setToID(to);
        msg.setTime(date);

        msg.setDirection(IMMessage.DIRECTION_SEND);
        msg.setIsRead(IMMessage.MSG_READ);
        msg.setIsSuccess(1);
        // A single-chat conversation is keyed by the recipient ID.
        msg.setConversationID(to);
        msg.setMaType(5);
        msg.setExt("");
        msg.setMessageRaw("");
        msg.setRealFrom("");
        msg.setChatType("chat");
        msg.setBody("");

        if (!TextUtils.isEmpty(channelId)) {
            // Every "recv" in the ID becomes "send", e.g. "recv_42" becomes "send_42"; a null or
            // empty channelId leaves the field unset.
            String newId = channelId.replace("recv", "send");
            msg.channelId = newId;
        }
        msg.setFromDepartment("");
        msg.setFromHeaderSrc("");
        msg.setFromUserName("");
        return msg;
    }

    /**
     * Uses the same defaults as the single-chat builder: from is the sender and to the group, which
     * also keys the conversation. The chat type is groupchat, and no channelId is set.
     */
    public static IMMessage generateMucIMMessage(String from, String to) {
        IMMessage msg = new IMMessage();
        // 使用当前时间
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        date.setTime(date.getTime() + CommonConfig.divideTime);

        msg.setId(BJniUtil.generateMsgID());
        msg.setFromID(from);
        msg.setToID(to);
        msg.setTime(date);

        msg.setDirection(IMMessage.DIRECTION_SEND);
        msg.setIsRead(IMMessage.MSG_READ);
        msg.setIsSuccess(1);
        msg.setConversationID(to);
        msg.setMaType(5);
        msg.setExt("");
        msg.setMessageRaw("");
        msg.setRealFrom("");
        msg.setChatType("groupchat");
        msg.setBody("");

        msg.setFromDepartment("");
        msg.setFromHeaderSrc("");
        msg.setFromUserName("");
        return msg;
    }

    public static VideoMessageResult getBasicVideoInfo(String path) {
        VideoMessageResult result = new VideoMessageResult();

        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {
            retr.setDataSource(path);
            // The duration metadata is in milliseconds; if it is missing, parseLong(null) throws
            // NumberFormatException, which the catch below turns into a null result.
            long time = Long.parseLong(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            // Integer division truncates to whole seconds, e.g. 61999 ms is stored as "61".
            result.Duration = "" + time / 1000;
            // Width and height stay as the raw metadata strings and may be null.
            result.Width = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            result.Height = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            result.FileSize = FileUtils.getFormatFileSize(path);

            return result;
        } catch (Exception ex) {
            LogUtil.e(TAG, "setDataSource", ex);
            return null;
        } finally {
            try {
                // Releasing in finally frees the native retriever on success and on failure; an
                // error from release itself is ignored.
                retr.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static void getDownloadFile(ImageMsgParams params, Context context) {
        // Zero sizes fall back to 200x150, so the check before generateQueryString4image always
        // passes and the literal fallback applies only when that helper returns null.
        if (params.width == 0) {
            params.width = 200;
        }
        if (params.height == 0) {
            params.height = 150;
        }
        File downloadFile;
        String sourceUrl;
        String smallUrl;

        // When the caller already asks for the original, both URLs are the source and the file is
        // its cache entry.
        if (params.origin) {
            sourceUrl = params.sourceUrl;
            smallUrl = params.sourceUrl;
            downloadFile = MyDiskCache.getFile(sourceUrl);
        } else {
            if (params.sourceUrl.startsWith("file://") || params.sourceUrl.startsWith("http://") || params.sourceUrl.startsWith("https://")) {
                sourceUrl = params.sourceUrl;
                smallUrl = params.sourceUrl;
                if (params.sourceUrl.startsWith("file")) {
                    downloadFile = new File(Uri.parse(params.sourceUrl).getPath());
                } else {
                    downloadFile = MyDiskCache.getFile(params.sourceUrl);
                }
            } else {
                // A relative path gets the file domain prepended before it is used for the cache
                // lookup.
                sourceUrl = BtalkStringUtils.addFilePathDomain(params.sourceUrl);
                // 未转过的原文件路径
                downloadFile = MyDiskCache.getFile(sourceUrl);

                String smallName = null;
                if (params.width != 0 && params.height != 0) {
                    smallName = ChatTextHelper.generateQueryString4image(params.width, params.height, params.sourceUrl.indexOf("?") > 0);
                }
                if (null == smallName) {
                    // '?' is tested on the relative path, not the domain-prefixed URL: "a/b.jpg"
                    // gets "?w=200&h=150", while "a/b.jpg?v=1" gets "&w=200&h=150".
                    smallName = (params.sourceUrl.indexOf("?") > 0) ? "&w=200&h=150" : "?w=200&h=150";
                }
                smallUrl = sourceUrl + smallName;
                // The original is fetched when it is already cached or the device is on Wi-Fi;
                // otherwise savedFilePath points at the thumbnail's cache entry. The decision is
                // written back into origin.
                params.origin = downloadFile.exists() || NetworkUtils.isWifi(context);
                if (params.origin == false) {
                    // 缩略图地址
                    downloadFile = MyDiskCache.getFile(smallUrl);
                }
            }
        }
        params.savedFilePath = downloadFile;
        params.smallUrl = smallUrl;
        // In the relative-path case, sourceUrl is replaced by its domain-prefixed form.
        params.sourceUrl = sourceUrl;
    }

    /**
     * Carries both input and output: width, height, sourceUrl and origin go in, and
     * getDownloadFile fills in savedFilePath and smallUrl and may overwrite all the other fields.
     */
    public static class ImageMsgParams {
        public int width;
        public int height;
        public String sourceUrl;
        public String smallUrl;

        public File savedFilePath;
        public boolean origin;

        @Override
        public String toString() {
            return "ImageMsgParams{" +
                    "width=" + width +
                    ", height=" + height +
                    ", sourceUrl='" + sourceUrl + '\'' +
                    ", smallUrl='" + smallUrl + '\'' +
                    ", savedFilePath=" + savedFilePath +
                    ", origin=" + origin +
                    '}';
        }
    }
}
