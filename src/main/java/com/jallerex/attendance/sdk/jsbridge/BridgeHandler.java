package com.jallerex.attendance.sdk.jsbridge;

/**
 * Java side of one bridge call: the page calls it by the name it is registered under in
 * BridgeWebView, with its data as params; the answer goes back through function.
 */
public interface BridgeHandler {
    void handler(JsParams params, CallBackFunction function);
}
