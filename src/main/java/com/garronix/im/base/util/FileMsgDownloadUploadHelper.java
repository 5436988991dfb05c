/*
 * Tracks in-progress file message transfers in two static maps, one for downloads and one for
 * uploads, each keyed by message id, so the request for a given message can be found later. Add
 * calls skip empty ids and null requests and replace any earlier request under the same id.
 * Entries stay until the matching remove call.
 */
package com.garronix.im.base.util;

import android.text.TextUtils;

import com.garronix.im.base.transit.DownloadRequest;
import com.garronix.im.base.transit.UploadImageRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件消息的：下载与上传的辅助工具类
 */
public class FileMsgDownloadUploadHelper {

    public static final String TAG = "FileMsgDownloadUploadHelper";

    // 存放当前正在下载的文件消息
    private static Map<String, DownloadRequest> mMsgIdToDownloadRequestMap = new HashMap<>();

    // 存放当前正在上传的文件消息
    private static Map<String, UploadImageRequest> mMsgIdToUploadRequestMap = new HashMap<>();

    public static void addDownloadRequest(String msgId, DownloadRequest downloadRequest) {
        LogUtil.d(TAG, "addDownloadRequest() msgId:" + msgId + ", request:" + downloadRequest);
        if (!TextUtils.isEmpty(msgId) && downloadRequest != null) {
            // Replaces any request already stored under this id.
            mMsgIdToDownloadRequestMap.put(msgId, downloadRequest);
        }
    }

    public static void addUploadRequest(String msgId, UploadImageRequest request) {
        LogUtil.d(TAG, "addUploadRequest() msgId:" + msgId + ", request:" + request);
        if (!TextUtils.isEmpty(msgId) && request != null) {
            mMsgIdToUploadRequestMap.put(msgId, request);
        }
    }

    public static void removeDownloadRequest(String msgId) {
        LogUtil.d(TAG, "removeDownloadRequest() msgId:" + msgId);
        // Removing an unknown id is harmless; the log then shows null.
        DownloadRequest request = mMsgIdToDownloadRequestMap.remove(msgId);
        LogUtil.d(TAG, "remove request:" + request);
    }

    public static void removeUploadImageRequest(String msgId) {
        LogUtil.d(TAG, "removeUploadImageRequest() msgId:" + msgId);
        UploadImageRequest request = mMsgIdToUploadRequestMap.remove(msgId);
        LogUtil.d(TAG, "remove request:" + request);
    }

    public static DownloadRequest getDownloadRequest(String msgId) {
        LogUtil.d(TAG, "getDownloadRequest() msgId:" + msgId);
        // Returns null when no request is stored for the id, including when the id is null or
        // empty, since such ids are never added.
        return mMsgIdToDownloadRequestMap.get(msgId);
    }

    public static UploadImageRequest getUploadRequest(String msgId) {
        LogUtil.d(TAG, "getUploadRequest() msgId:" + msgId);
        return mMsgIdToUploadRequestMap.get(msgId);
    }

}
