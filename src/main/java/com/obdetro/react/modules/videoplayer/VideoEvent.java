/*
 * Base for player events sent to JavaScript through React Native's event emitter. Each event goes
 * out under the name topChange for its view tag. It carries the subclass's type string under
 * eventType, plus any fields added in bindValue, and is never coalesced.
 */
package com.obdetro.react.modules.videoplayer;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public abstract class VideoEvent extends Event<VideoEvent> {
    public static final String EVENT_PREPARING = "onVideoPreparing";
    public static final String EVENT_PREPARED = "onVideoPrepared";
    public static final String EVENT_PLAYING = "onVideoPlaying";
    public static final String EVENT_COMPLETED = "onVideoCompleted";
    public static final String EVENT_BUFFING = "onVideoBuffing";
    public static final String EVENT_BUFFING_PAUSE = "onVideoBuffingPause";
    public static final String EVENT_PAUSE = "onVideoPause";
    public static final String EVENT_SEEK = "onVideoSeek";
    public static final String EVENT_PLAY_ERROR = "onVideoPlayError";

    public static final int EC_RESOURCE = 1;
    public static final int EC_PREPARE_TIMEOUT = 2;
    public static final int EC_INVALID_OPT = 3;
    public static final int EC_PLAY_BLOCKED = 4;


    /**
     * KEY holds the same string that serializeEventData writes literally, so the two must change
     * together.
     */
    public static final String KEY = "eventType";
    public static final String KEY_ERROR_CODE = "error_code";

    public VideoEvent(int viewTag) {
        super(viewTag);
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), serializeEventData());
    }

    @Override
    public boolean canCoalesce() {
        return false;
    }

    @Override
    public String getEventName() {
        return "topChange";
    }

    /**
     * A new map is built on each dispatch. eventType is written first, so bindValue can add fields
     * or overwrite it; putting eventType again replaces the type.
     */
    protected WritableMap serializeEventData() {
        WritableMap eventData = Arguments.createMap();

        eventData.putString("eventType", getType());
        bindValue(eventData);
        return eventData;
    }

    protected abstract String getType();

    /**
     * When this hook is not overridden, the map holds only eventType.
     */
    protected void bindValue(WritableMap map) {

    }

}
