package com.garronix.im.base.transit;

import com.garronix.im.base.protocol.ProgressRequestListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One upload: the local file, its kind (FileType 1 image, 2 file, 3 avatar, 4 thumbnail), where it
 * goes and who hears the result. Requests leave the upload line in the order they were made.
 */
public class UploadImageRequest implements Comparable<UploadImageRequest> {
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private final long sequence = SEQUENCE.incrementAndGet();

    public String id;
    public String filePath;
    public int FileType;
    /**
     * The upload URL; empty to let the uploader build it (after its hash check).
     */
    public String url;
    /**
     * The form field of the file; "file" when empty.
     */
    public String key;
    public Map<String, String> params;
    public boolean needRecord;

    /**
     * Conversation of the file (disk uploads): its id and "chat" / "groupchat".
     */
    public String convId;
    public String convType;
    public String fileToken;
    public String fileUUID;

    public IUploadRequestComplete requestComplete;
    public ProgressRequestListener progressRequestListener;

    @Override
    public int compareTo(UploadImageRequest o) {
        return Long.compare(sequence, o.sequence);
    }

    @Override
    public String toString() {
        return "UploadImageRequest{id='" + id + "', filePath='" + filePath + "', FileType=" + FileType
                + ", url='" + url + "', convId='" + convId + "', convType='" + convType + "'}";
    }
}
