package com.obdetro.react.utils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * Lets a project's JavaScript read and write the Settings shared with native code.
 */
public class SettingsModule extends ReactContextBaseJavaModule {

    public SettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNXSettings";
    }

    /** Resolves with the stored value, or null. */
    @ReactMethod
    public void get(String key, Promise promise) {
        promise.resolve(Settings.getInstance().get(key));
    }

    /** Stores the value (null removes it); the key's watchers are told of a change. */
    @ReactMethod
    public void set(String key, String value) {
        Settings.getInstance().set(key, value);
    }
}
