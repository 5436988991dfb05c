package com.evsafen.sdk.videolib.model.event;

/**
 * A video was recorded: its file and length in seconds.
 */
public class EventRecordComplete {
    public final String videoPath;
    public final int duration;

    public EventRecordComplete(String videoPath, int duration) {
        this.videoPath = videoPath;
        this.duration = duration;
    }
}
