package com.obdetro.react.views.webview;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners that may take over downloads started from the React web views.
 */
public class WebviewDownloadManager {
    private static final WebviewDownloadManager INSTANCE = new WebviewDownloadManager();

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        /** True when the listener has taken the download. */
        boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);
    }

    public static WebviewDownloadManager inst() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    /** Asks the listeners in turn; true once one has taken the download. */
    public boolean onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        for (Listener listener : mListeners) {
            if (listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength)) {
                return true;
            }
        }
        return false;
    }
}
