package com.jallerex.attendance.sdk.jsbridge;

/**
 * Told by BridgeWebView each time a page starts loading.
 */
public interface WebViewOnPageStartedCallBack {
    void onStart(String url);
}
