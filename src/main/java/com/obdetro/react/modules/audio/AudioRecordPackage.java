/*
 * Registers the audio recording bridge module, creating one AudioRecordModule for each React
 * context passed in.
 */
package com.obdetro.react.modules.audio;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.adapter.RNXPackage;

import java.util.List;

public class AudioRecordPackage extends RNXPackage {
    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        return ArraysAsNativeModules(new AudioRecordModule(reactContext));
    }

}
