package com.garronix.im.base.sdkjni;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;

import java.util.Set;

/**
 * Contract for calling a class's methods by signature string with bridge arguments and a promise.
 */
interface NativeClass {
    void init();

    void invoke(String sign, ReadableArray args, Promise promise);

    Set<String> getAllMethodSign();
}
