// Stand-in for React Native's ImageLoadEvent: an image view's load start / load / error / load end event.
package com.facebook.react.views.image;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class ImageLoadEvent extends Event<ImageLoadEvent> {
    public static final int ON_ERROR = 1;
    public static final int ON_LOAD = 2;
    public static final int ON_LOAD_END = 3;
    public static final int ON_LOAD_START = 4;
    public static final int ON_PROGRESS = 5;

    private final int mEventType;

    public ImageLoadEvent(int viewId, int eventType) {
        super(viewId);
        mEventType = eventType;
    }

    public static String eventNameForType(int eventType) {
        switch (eventType) {
            case ON_ERROR:
                return "topError";
            case ON_LOAD:
                return "topLoad";
            case ON_LOAD_END:
                return "topLoadEnd";
            case ON_LOAD_START:
                return "topLoadStart";
            case ON_PROGRESS:
                return "topProgress";
            default:
                throw new IllegalStateException("Invalid image event: " + eventType);
        }
    }

    @Override
    public String getEventName() {
        return eventNameForType(mEventType);
    }

    @Override
    public short getCoalescingKey() {
        return (short) mEventType;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        WritableMap eventData = Arguments.createMap();
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), eventData);
    }
}
