/*
 * Contract for sending one upload request; results arrive through the request's callbacks.
 */
package com.garronix.im.base.transit;

import java.io.IOException;

public interface FileUploader {

    void upload(UploadImageRequest request) throws IOException;
}
