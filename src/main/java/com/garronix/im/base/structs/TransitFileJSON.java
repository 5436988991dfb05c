package com.garronix.im.base.structs;

/**
 * The body of a file message (sent as JSON): where the file is on the server, its name, size and
 * MD5, and the local transfer state.
 */
public class TransitFileJSON {
    public String HttpUrl;
    public String FileName;
    public String FileSize;
    public String FileID;
    public String FILEMD5;
    public String localFilePath;
    public int uploadProgress;
    public int downloadProgress;

    public TransitFileJSON() {
    }

    public TransitFileJSON(String httpUrl, String fileName, String fileSize, String fileId, String fileMd5) {
        this.HttpUrl = httpUrl;
        this.FileName = fileName;
        this.FileSize = fileSize;
        this.FileID = fileId;
        this.FILEMD5 = fileMd5;
    }
}
