/*
 * Fans one download's completion and progress out to every listener registered under a message id.
 * Completion notifies all completion listeners and then clears them. Progress notifies all
 * progress listeners and clears them only once done is true. Registering again under the same id
 * replaces the earlier listener.
 */
package com.garronix.im.base.transit;

import android.text.TextUtils;

import com.garronix.im.base.jsonbean.DownloadImageResult;
import com.garronix.im.base.protocol.ProgressResponseListener;
import com.garronix.im.base.util.LogUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class DownloadListenerProxy implements IDownloadRequestComplete, ProgressResponseListener {
    public static final String TAG = "DownloadListenerProxy";

    /**
     * Keyed by message id; these are HashMaps, so listeners are called in no fixed order.
     */
    public Map<String, IDownloadRequestComplete> downloadRequestCompleteMap = new HashMap<>();
    public Map<String, ProgressResponseListener> downloadProgressListenerMap = new HashMap<>();


    @Override
    public void onRequestComplete(DownloadImageResult downloadResult) {
        LogUtil.d(TAG, "---Download onRequestComplete() size:" + downloadRequestCompleteMap.size() + ",result:" + downloadResult);
        Collection<IDownloadRequestComplete> listeners = downloadRequestCompleteMap.values();
        for (IDownloadRequestComplete l : listeners) {
            if (l != null) {
                l.onRequestComplete(downloadResult);
            }
        }
        // Clearing after the fan-out means each registered listener hears one result, and later
        // registrations start a fresh set.
        downloadRequestCompleteMap.clear();
    }

    @Override
    public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
        Collection<ProgressResponseListener> listeners = downloadProgressListenerMap.values();
        for (ProgressResponseListener l : listeners) {
            if (l != null) {
                l.onResponseProgress(bytesRead, contentLength, done);
            }
        }
        // Intermediate progress keeps the listeners so they receive every update; only the final
        // update removes them.
        if (done) {
            downloadProgressListenerMap.clear();
        }
    }

    /**
     * Ignores an empty id or a null listener; the map size is logged either way.
     */
    public void registerDownloadProgressListener(String msgId, ProgressResponseListener progressResponseListener) {
        if (!TextUtils.isEmpty(msgId) && progressResponseListener != null) {
            downloadProgressListenerMap.put(msgId, progressResponseListener);
        }
        LogUtil.d(TAG, "registerDownloadProgressListener after--size:" + downloadProgressListenerMap.size());
    }

    public void registerDownloadCompleteListener(String msgId, IDownloadRequestComplete downloadRequestComplete) {
        if (!TextUtils.isEmpty(msgId) && downloadRequestComplete != null) {
            downloadRequestCompleteMap.put(msgId, downloadRequestComplete);
        }
        LogUtil.d(TAG, "registerDownloadCompleteListener after--size:" + downloadRequestCompleteMap.size());
    }

    /**
     * Returns null for an unknown id, or once completion has cleared the map.
     */
    public IDownloadRequestComplete getRequestCompleteByMsgId(String msgId) {
        return downloadRequestCompleteMap.get(msgId);
    }

    public ProgressResponseListener getProgressListenerByMsgId(String msgId) {
        return downloadProgressListenerMap.get(msgId);
    }
}
