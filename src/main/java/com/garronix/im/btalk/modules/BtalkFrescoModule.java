package com.garronix.im.btalk.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * Native module of the IM package registered under "BtalkFresco". No method of it is called from
 * the native side.
 */
public class BtalkFrescoModule extends ReactContextBaseJavaModule {

    public BtalkFrescoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BtalkFresco";
    }
}
