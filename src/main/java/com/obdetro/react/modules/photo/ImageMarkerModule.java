/*
 * React Native module named "ImageMarkerModule". Its enable method sets the global
 * RnxAdrInitHelper.imageMarkerEnable switch, which ImageMarkerManager checks before requesting a
 * watermark, and then resolves the promise with true.
 */
package com.obdetro.react.modules.photo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obdetro.react.init.RnxAdrInitHelper;

public class ImageMarkerModule extends ReactContextBaseJavaModule {

    @Override
    public String getName() {
        return "ImageMarkerModule";
    }

    @ReactMethod
    public void enable(boolean enable, Promise promise) {
        RnxAdrInitHelper.imageMarkerEnable = enable;
        promise.resolve(true);
    }
}
