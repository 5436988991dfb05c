package com.garronix.im.base.jsonbean;

/**
 * The ext of a video message (sent as JSON): the video and its first frame on the file server,
 * its size and length, and the local transfer state.
 */
public class VideoMessageResult {
    public String FileName;
    public String FileUrl;
    public String ThumbUrl;
    public String FileSize;
    public String Duration;
    public String Width;
    public String Height;
    public String localFilePath;
    public int uploadProgress;
    public int downloadProgress;
}
