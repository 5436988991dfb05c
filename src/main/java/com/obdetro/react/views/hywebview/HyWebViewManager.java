package com.obdetro.react.views.hywebview;

import com.obdetro.react.views.webview.WebViewRequestCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The request callbacks of this kind of React web view: each is told of every url its views
 * request.
 */
public class HyWebViewManager {
    private static final List<WebViewRequestCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void addWebViewRequestCallback(WebViewRequestCallback callback) {
        sCallbacks.add(callback);
    }

    /** Tells every callback that the view requests the url. */
    public static void onRequest(android.webkit.WebView webView, String url) {
        for (WebViewRequestCallback callback : sCallbacks) {
            callback.callback(webView, url);
        }
    }
}
