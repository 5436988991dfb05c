package com.obdetro.react.views.webview;

import android.webkit.WebView;

/**
 * Told of each url a React web view requests.
 */
public interface WebViewRequestCallback {
    void callback(WebView webView, String url);

    /** The view is gone: forget it. */
    void removeWebView(WebView webView);
}
