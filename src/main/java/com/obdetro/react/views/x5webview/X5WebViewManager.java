package com.obdetro.react.views.x5webview;


import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The request callbacks of this kind of React web view: each is told of every url its views
 * request.
 */
public class X5WebViewManager {
    private static final List<X5WebViewRequestCallback> sCallbacks = new CopyOnWriteArrayList<>();

    public static void addWebViewRequestCallback(X5WebViewRequestCallback callback) {
        sCallbacks.add(callback);
    }

    /** Tells every callback that the view requests the url. */
    public static void onRequest(com.tencent.smtt.sdk.WebView webView, String url) {
        for (X5WebViewRequestCallback callback : sCallbacks) {
            callback.callback(webView, url);
        }
    }
}
