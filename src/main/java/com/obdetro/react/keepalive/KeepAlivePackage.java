/*
 * Registers KeepAliveModule with React Native, creating a new module instance for each React
 * context passed to newNativeModules.
 */
package com.obdetro.react.keepalive;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.adapter.RNXPackage;

import java.util.List;

public class KeepAlivePackage extends RNXPackage {
    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {


        return ArraysAsNativeModules(
                new KeepAliveModule(reactContext)
        );
    }
}
