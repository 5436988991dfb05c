// Stand-in for React Native's ReactRoot: a root view that runs one JavaScript app
// (com.facebook.react.ReactRootView or com.facebook.rn30.ReactRootView).
package com.facebook.react.uimanager;

import android.os.Bundle;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;

public interface ReactRoot {
    default ViewGroup getRootViewGroup() {
        return this instanceof ViewGroup ? (ViewGroup) this : null;
    }

    default String getJSModuleName() {
        return null;
    }

    default Bundle getAppProperties() {
        return null;
    }

    /** Called by the host when its context is ready for this root view (at once if it already is). */
    default void onAttachedToReactInstance(ReactContext reactContext) {
    }
}
