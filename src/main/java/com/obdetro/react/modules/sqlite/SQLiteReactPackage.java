package com.obdetro.react.modules.sqlite;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.obdetro.adapter.RNXPackage;

import java.util.List;

public class SQLiteReactPackage extends RNXPackage {
    @Override
    public List<NativeModule> newNativeModules(ReactApplicationContext reactContext) {
        return ArraysAsNativeModules(new SQLiteModule(reactContext));
    }
}
