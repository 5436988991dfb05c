package com.obdetro.react.modules.rnxbridgemodule;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.obdetro.adapter.ArgumentsExt;

import org.json.JSONObject;

/**
 * JavaScript's side of RnxBridgeManager: its responses to native requests, its requests of the
 * registered handlers and its broadcasts.
 */
public class RnxBridgeModule extends ReactContextBaseJavaModule {

    public RnxBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNXBridgeModule";
    }

    /** The response to the "RNXBridgeRequest" event of requestId. */
    @ReactMethod
    public void response(String requestId, ReadableMap result) {
        RnxBridgeManager.getInstance().onResponse(requestId, ArgumentsExt.toJsonObject(result));
    }

    /** Resolves with the response of the handler registered under name, or the manager's error. */
    @ReactMethod
    public void request(String name, ReadableMap params, final Promise promise) {
        RnxBridgeManager.getInstance().onRequest(name, ArgumentsExt.toJsonObject(params), new RnxBridgeManager.Responser() {
            @Override
            public void response(JSONObject result) {
                promise.resolve(ArgumentsExt.fromJsonObject(result));
            }
        });
    }

    @ReactMethod
    public void broadcast(ReadableMap message) {
        RnxBridgeManager.getInstance().onBroadcast(ArgumentsExt.toJsonObject(message));
    }
}
