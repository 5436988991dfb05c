package com.obdetro.react.views.x5webview;

/**
 * Told of each url a React X5 web view requests.
 */
public interface X5WebViewRequestCallback {
    void callback(com.tencent.smtt.sdk.WebView webView, String url);

    /** The view is gone: forget it. */
    void removeWebView(com.tencent.smtt.sdk.WebView webView);
}
