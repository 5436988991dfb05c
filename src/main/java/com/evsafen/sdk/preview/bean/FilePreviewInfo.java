/*
 * Plain holder pairing a source file's URL and local path with its preview format, the local path
 * of the converted preview, and whether and where an online preview is available.
 */
package com.evsafen.sdk.preview.bean;

public class FilePreviewInfo {
    /**
     * Values for onlinePreviewStatus. The field is a primitive int, so an instance that was never
     * set reads 0, the same as ONLINE_STATUS_NO.
     */
    public static final int ONLINE_STATUS_YES = 1;
    public static final int ONLINE_STATUS_NO = 0;

    private String fileUrl;
    private String filePath;
    private String previewFormat;
    /**
     * Separate from filePath, so a source file and its converted preview can each have their own
     * local path.
     */
    private String previewFilePath;
    private int onlinePreviewStatus;
    private String onlinePreviewUrl;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPreviewFormat() {
        return previewFormat;
    }

    public void setPreviewFormat(String previewFormat) {
        this.previewFormat = previewFormat;
    }

    public String getPreviewFilePath() {
        return previewFilePath;
    }

    public void setPreviewFilePath(String previewFilePath) {
        this.previewFilePath = previewFilePath;
    }

    public int getOnlinePreviewStatus() {
        return onlinePreviewStatus;
    }

    public void setOnlinePreviewStatus(int onlinePreviewStatus) {
        this.onlinePreviewStatus = onlinePreviewStatus;
    }

    public String getOnlinePreviewUrl() {
        return onlinePreviewUrl;
    }

    public void setOnlinePreviewUrl(String onlinePreviewUrl) {
        this.onlinePreviewUrl = onlinePreviewUrl;
    }

    /**
     * Prints every field and quotes the string ones; a null string field appears as 'null' inside
     * the quotes.
     */
    @Override
    public String toString() {
        return "FilePreviewInfo{" +
                "fileUrl='" + fileUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                ", previewFormat='" + previewFormat + '\'' +
                ", previewFilePath='" + previewFilePath + '\'' +
                ", onlinePreviewStatus=" + onlinePreviewStatus +
                ", onlinePreviewUrl='" + onlinePreviewUrl + '\'' +
                '}';
    }
}
