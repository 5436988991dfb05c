package com.garronix.im.base.jsonbean;

/**
 * The file server's answer to an upload: the stored file's path and name.
 */
public class UploadImageResult {
    public String httpUrl;
    public String fileName;

    @Override
    public String toString() {
        return "UploadImageResult{httpUrl='" + httpUrl + "', fileName='" + fileName + "'}";
    }
}
