package com.garronix.im.base.jsonbean;

/**
 * The outcome of one download: the URL, where the file was saved, and whether it succeeded.
 */
public class DownloadImageResult {
    public String url;
    public String savePath;
    public boolean success;

    @Override
    public String toString() {
        return "DownloadImageResult{url='" + url + "', savePath='" + savePath + "', success=" + success + "}";
    }
}
