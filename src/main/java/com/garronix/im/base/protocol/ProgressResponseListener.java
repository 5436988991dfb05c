package com.garronix.im.base.protocol;

/**
 * Download progress: bytes read so far of contentLength.
 */
public interface ProgressResponseListener {

    void onResponseProgress(long bytesRead, long contentLength, boolean done);
}
