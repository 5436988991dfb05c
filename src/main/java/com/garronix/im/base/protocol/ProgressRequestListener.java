package com.garronix.im.base.protocol;

/**
 * Upload progress: bytes written so far of contentLength.
 */
public interface ProgressRequestListener {

    void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
