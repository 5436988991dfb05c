/*
 * Bridges JS and the native IM SDK in both directions. JS calls callIMSDKMethod with a method name
 * and argument array, and these are forwarded to a BaseNativeClass wrapper over BJniWrapper, which
 * settles the promise. The wrapper's method signatures are published to JS as the constant
 * "methodList". In the other direction, SDKToJSEvent posts on EventBus are re-emitted as device
 * events named after the event, from initialize until onCatalystInstanceDestroy unregisters the
 * module.
 */
package com.garronix.im.btalk.modules;

import android.util.Log;

import com.garronix.im.base.sdkjni.BJniWrapper;
import com.garronix.im.base.sdkjni.BaseNativeClass;
import com.garronix.im.base.util.EventBusEvent;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.common.collect.Lists;
import com.obdetro.adapter.ArgumentsExt;

import de.greenrobot.event.EventBus;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * RN和IMSDK通信桥接类
 */

public class BTalkNativeWrapperModule extends ReactContextBaseJavaModule {

    private static final String CLASS_NAME = "IMSDKWrapperModule";

    private BaseNativeClass<BJniWrapper> mBaseNativeClass;

    public BTalkNativeWrapperModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // One wrapper is built per module instance and serves both calls and the constant list.
        this.mBaseNativeClass = BaseNativeClass.of(BJniWrapper.class);
    }

    @Override
    public void initialize() {
        Log.d(CLASS_NAME, "onReactInitialized");
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCatalystInstanceDestroy() {
        Log.d(CLASS_NAME, "onCatalystInstanceDestroy");
        EventBus.getDefault().unregister(this);
    }

    @ReactMethod
    public void callIMSDKMethod(String methodName, ReadableArray
            params, Promise promise) {
        mBaseNativeClass.invoke(methodName, params, promise);
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // The signature iterator is copied into a list each time the bridge requests constants.
        return MapBuilder.<String, Object>of("methodList", Lists.newArrayList(mBaseNativeClass
                .getAllMethodSign().iterator()));
    }

    /**
     * EventBus delivers this on the main thread, and the event's name becomes the JS event name.
     */
    public void onEventMainThread(EventBusEvent.SDKToJSEvent event) {
        sendNativeEvent(event.eventName, event.mMap);
    }

    private void sendNativeEvent(String eventName, Map<String, Object> map) {
        // An event with a null map is dropped, and nothing is emitted to JS.
        if (map == null) {
            return;
        }
        Log.d(CLASS_NAME, String.format("eventName:%s    --->  result:%s",
                eventName, map.toString()));
        getReactApplicationContext().getJSModule
                (DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, ArgumentsExt.fromMap(map));
    }

    @Override
    public String getName() {
        return CLASS_NAME;
    }
}
