/*
 * Callback that receives the result of a finished download.
 */
package com.garronix.im.base.transit;

import com.garronix.im.base.jsonbean.DownloadImageResult;

public interface IDownloadRequestComplete {

    void onRequestComplete(DownloadImageResult downloadResult);
}
