/*
 * Callback for an upload: either a result with the request id, or an error message.
 */
package com.garronix.im.base.transit;

import com.garronix.im.base.jsonbean.UploadImageResult;

//图片上传
public interface IUploadRequestComplete {

    void onRequestComplete(String id, UploadImageResult uploadImageResult);

    void onError(String msg);
}
