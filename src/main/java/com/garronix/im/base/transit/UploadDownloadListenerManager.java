/*
 * Process-wide registry that hands out one listener proxy per transfer URL, so several messages
 * using the same URL share one upload or download and each still gets its callbacks. Each get call
 * creates the proxy the first time a URL is seen, then registers the caller's listeners under its
 * message id. Proxies stay in the maps after a transfer, so a later call with that URL reuses the
 * same object.
 */
package com.garronix.im.base.transit;

import com.garronix.im.base.protocol.ProgressRequestListener;
import com.garronix.im.base.protocol.ProgressResponseListener;
import com.garronix.im.base.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class UploadDownloadListenerManager {

    public static final String TAG = "UploadDownloadListenerManager";

    /**
     * Keyed by URL; a null URL is a valid HashMap key, so all null-URL calls share one proxy.
     */
    private Map<String, UploadListenerProxy> mUploadCompleteMap = new HashMap<>();
    private Map<String, DownloadListenerProxy> mDownloadCompleteMap = new HashMap<>();

    private UploadDownloadListenerManager() {
    }

    //静态内部类创建单例. 支持延迟加载+线程安全
    private static class Holder {
        public static final UploadDownloadListenerManager INSTANCE = new UploadDownloadListenerManager();
    }

    public static UploadDownloadListenerManager getInstance() {
        return UploadDownloadListenerManager.Holder.INSTANCE;
    }

    public UploadListenerProxy getUploadCompleteProxy(String msgId, String url, IUploadRequestComplete downloadRequestComplete,
                                                      ProgressRequestListener progressResponseListener) {
        LogUtil.d(TAG, "getUploadCompleteProxy() msgId:" + msgId + ", url:" + url + ", downloadRequestComplete:" + downloadRequestComplete
                + ", progressResponseListener:" + progressResponseListener);
        // For example, messages "m1" and "m2" uploading URL "u" get the same proxy, and its
        // completion reaches both.
        UploadListenerProxy proxy = mUploadCompleteMap.get(url);
        if (null == proxy) {
            proxy = new UploadListenerProxy();
            mUploadCompleteMap.put(url, proxy);
        }
        proxy.registerUploadCompleteListener(msgId, downloadRequestComplete);
        proxy.registerUploadProgressListener(msgId, progressResponseListener);
        return proxy;
    }

    public DownloadListenerProxy getDownloadCompleteProxy(String msgId, String url, IDownloadRequestComplete downloadRequestComplete,
                                                          ProgressResponseListener progressResponseListener) {
        LogUtil.d(TAG, "getDownloadCompleteProxy() msgId:" + msgId + ", url:" + url + ", downloadRequestComplete:" + downloadRequestComplete
                + ", progressResponseListener:" + progressResponseListener);
        // Same find-or-create as for uploads, kept in a separate map so one URL can have both an
        // upload proxy and a download proxy.
        DownloadListenerProxy proxy = mDownloadCompleteMap.get(url);
        if (null == proxy) {
            proxy = new DownloadListenerProxy();
            mDownloadCompleteMap.put(url, proxy);
        }
        proxy.registerDownloadCompleteListener(msgId, downloadRequestComplete);
        proxy.registerDownloadProgressListener(msgId, progressResponseListener);
        return proxy;
    }
}
