package com.garronix.token;

/**
 * Outcome of DynamicToken.requestKey.
 */
public interface KeyCallback {
    void onSuccess();

    void onFailed(int errCode, String msg);
}
