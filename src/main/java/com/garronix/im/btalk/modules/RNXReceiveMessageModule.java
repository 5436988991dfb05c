/*
 * Sends messages from native code to JavaScript as device events and waits for JavaScript to
 * acknowledge them. sendMessage tags each event with a counter-based id and stores the caller's
 * callback under that id. JavaScript answers through receiveMessage, and a timer on the shadow
 * handler fires after one second. doCallback takes the callback out of the map under a lock, so it
 * is invoked at most once.
 */
package com.garronix.im.btalk.modules;

import android.os.Handler;

import com.garronix.im.btalk.util.StringUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.evsafen.sdk.utils.HandlerProvider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

@ReactModule(name = RNXReceiveMessageModule.NAME)
public class RNXReceiveMessageModule extends ReactContextBaseJavaModule {
    public static final String NAME = "RNXReceivedMessageModule";
    private static Handler mHandler = HandlerProvider.getShadowHandler();
    private ConcurrentHashMap<String, Callback> mMessageMap = new ConcurrentHashMap<>();
    private AtomicInteger mMessageCount = new AtomicInteger(0);
    public static final String TYPE_SCAN = "TALK_HOME_SCAN";

    public RNXReceiveMessageModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return NAME;
    }


    public void sendMessage(Callback callback, final WritableMap message, final String type) {
        // Ids start at 1 and grow for each message sent through this instance; the third message
        // gets "3", used both in the event and as the map key.
        final int count = mMessageCount.incrementAndGet();
        WritableMap writableMap = Arguments.createMap();
        writableMap.putMap("message", message);
        writableMap.putString("messageId", String.valueOf(count));
        writableMap.putString("messageType", type);
        mMessageMap.put(String.valueOf(count), callback);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("RNXReceiveMessageEvent", writableMap);
        // If JavaScript has not answered within 1000 ms, the callback is invoked with false; if it
        // has already answered, the entry is gone and the timer does nothing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doCallback(String.valueOf(count), false);
            }
        }, 1000);
    }

    @ReactMethod
    public void receiveMessage(final String messageId, final boolean hasResult, Promise promise) {
        // The promise resolves before the callback runs, whether or not the id is still pending.
        if (!StringUtil.isBlank(messageId)) {
            promise.resolve("succ");
            doCallback(messageId, hasResult);
        } else {
            promise.reject("-10001","no find messageId");
        }
    }


    /**
     * Synchronized so that the timeout and the JavaScript reply cannot both take the same
     * callback.
     */
    private synchronized void doCallback(String messageId, boolean hasResult) {
        if (hasResult) {
            mMessageMap.remove(messageId);
        }
        Callback callback = mMessageMap.remove(messageId);
        if (callback == null) return; //说明已经返回了，超时了
        callback.invoke(hasResult);
    }
}
