/*
 * Carries a tap or long tap on the big image view to JavaScript: the two factories fix the event
 * name, and dispatch sends it for the view tag with a null payload.
 */
package com.evsafen.rnx.bigimageviewer;

import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class BigImagePressEvent extends Event<BigImagePressEvent> {
    public static final String ON_PRESS = "onPress";
    public static final String ON_LONG_PRESS = "onLongPress";

    private final String eventName;

    /**
     * Private so that the event name can only be one of the two constants, set through the
     * factories below.
     */
    private BigImagePressEvent(final int viewTag, String eventName) {
        super(viewTag);
        this.eventName = eventName;
    }

    public static BigImagePressEvent buildPressEvent(int viewTag) {
        return new BigImagePressEvent(viewTag, ON_PRESS);
    }

    public static BigImagePressEvent buildLongPressEvent(int viewTag) {
        return new BigImagePressEvent(viewTag, ON_LONG_PRESS);
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), null);
    }
}
