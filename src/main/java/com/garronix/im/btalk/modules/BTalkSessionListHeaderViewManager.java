package com.garronix.im.btalk.modules;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

/**
 * Header view for the session list. Native side is an empty FrameLayout, and the constructor does
 * not keep the context.
 */
public class BTalkSessionListHeaderViewManager extends ViewGroupManager<ViewGroup> {

    public BTalkSessionListHeaderViewManager(ReactApplicationContext reactContext) {
    }

    @Override
    protected ViewGroup createViewInstance(ThemedReactContext reactContext) {
        FrameLayout emtry = new FrameLayout(reactContext);
        return emtry;
    }

    @Override
    public String getName() {
        return "RNXBTalkSessionListHeaderViewManager";
    }
}
