package com.evsafen.sdk.videolib;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.adapter.RNXPackage;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the VideoRecorder module.
 */
public class MediaPackage extends RNXPackage {
    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new VideoRecorderModule(reactContext));
    }
}
