package com.obdetro.watermark.modules;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.adapter.RNXPackage;

import java.util.List;

public class WaterMarkPackage extends RNXPackage {
    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        return ArraysAsNativeModules(new WaterMarkModule(reactContext));
    }
}
