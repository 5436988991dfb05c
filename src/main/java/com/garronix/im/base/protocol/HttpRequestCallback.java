package com.garronix.im.base.protocol;

import java.io.InputStream;

/**
 * Result of one HttpUrlConnectionHandler request: the response body, or the failure.
 */
public interface HttpRequestCallback {

    void onComplete(InputStream response);

    void onFailure(Exception e);
}
