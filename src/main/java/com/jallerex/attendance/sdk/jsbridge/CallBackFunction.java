package com.jallerex.attendance.sdk.jsbridge;

/**
 * Answers one bridge call: the result reaches the JavaScript callback the page passed with it.
 */
public interface CallBackFunction {
    void onCallBack(JsonResult result);
}
