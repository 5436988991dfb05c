package com.garronix.im.base.sdkjni;

/**
 * Carries one request's reply: result text, integer error code and message.
 */
public interface IRequestCallback {
    void handleCallback(String result, int errCode, String errMsg);
}
