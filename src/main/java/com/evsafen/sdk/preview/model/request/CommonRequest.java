/*
 * Contract for starting and stopping a preview conversion request; in both shown implementations,
 * getRequest returns a new instance of the same class.
 */
package com.evsafen.sdk.preview.model.request;

import com.evsafen.sdk.preview.FilePreviewControl;
import com.evsafen.sdk.preview.bean.FilePreviewBean;
import com.evsafen.sdk.preview.bean.JsonResult;

import io.reactivex.functions.Consumer;

public interface CommonRequest {

    void requestDownloadPreviewFileByRetry(FilePreviewControl control,
                                           Consumer<String> failCallback,
                                           Consumer<JsonResult<FilePreviewBean>> jsonResultConsumer);
    void stopResponse();
    CommonRequest getRequest();
}
