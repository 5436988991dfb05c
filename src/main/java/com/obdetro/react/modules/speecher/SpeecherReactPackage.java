/*
 * Registers a single native module, SpeecherModule, for React Native through the RNXPackage base
 * helper.
 */
package com.obdetro.react.modules.speecher;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.adapter.RNXPackage;

import java.util.List;

public class SpeecherReactPackage extends RNXPackage {

    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        return ArraysAsNativeModules(new SpeecherModule(reactContext));
    }
}
