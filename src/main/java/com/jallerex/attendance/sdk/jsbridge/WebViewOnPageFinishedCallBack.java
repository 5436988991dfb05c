package com.jallerex.attendance.sdk.jsbridge;

/**
 * Told by BridgeWebView each time a page has finished loading.
 */
public interface WebViewOnPageFinishedCallBack {
    void onFinish(String url);
}
