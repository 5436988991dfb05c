// Stand-in for React Native's EventDispatcher: hands each view event to JavaScript's RCTEventEmitter of the context.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactContext;

public class EventDispatcher {
    private final ReactContext mReactContext;

    public EventDispatcher(ReactContext reactContext) {
        mReactContext = reactContext;
    }

    public void dispatchEvent(Event event) {
        event.dispatch(mReactContext.getJSModule(RCTEventEmitter.class));
        event.onDispose();
    }
}
