package com.evsafen.sdk.videolib.model.event;

/**
 * The recording ended without a video: code and message say why.
 */
public class EventRecordCancel {
    public final int code;
    public final String msg;

    public EventRecordCancel(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
