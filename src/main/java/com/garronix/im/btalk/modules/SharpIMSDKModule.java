/*
 * Bridges JavaScript calls to the native IM SDK for single messages, merged forwards, batches of
 * messages and stored drafts. Each sending method turns the JavaScript map or array into a JSON
 * string and hands it to BJniUtil with a callback. The promise is then settled on the shadow
 * handler once the SDK answers. Only a null argument rejects: conversion, SDK and parse errors all
 * resolve with an errCode and errMsg map, while success resolves with the parsed reply under
 * "result", so JavaScript must inspect the resolved value to tell these cases apart.
 */
package com.garronix.im.btalk.modules;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.obdetro.adapter.ArgumentsExt;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 功能描述：调用sdk RN桥接类
 */

public class SharpIMSDKModule extends ReactContextBaseJavaModule {
    /**
     * The tag is also the module name returned by getName.
     */
    private static final String TAG = "SharpIMSDKModule";

    public SharpIMSDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void sendMessage(ReadableMap message, final Promise promise) {
        if (message == null) {
            promise.reject("10001", "parameters error");
            return;
        }

        // A conversion failure resolves with errCode -1 instead of rejecting, matching the shape
        // of SDK errors.
        String messageStr = "";
        try {
            messageStr = ArgumentsExt.toJsonObject(message).toString();
        } catch (Exception e) {
            Map<String, Object> map = MapBuilder.of("errCode", -1, "errMsg", e.toString());
            promise.resolve(ArgumentsExt.fromMap(map));
            return;
        }

        final IMMessage imMessage = JsonUtils.getGson().fromJson(messageStr, IMMessage.class);
        // A message without a conversation id is keyed by its receiver: with toID "u1" and no
        // conversationID, it is sent with conversationID "u1".
        if (imMessage.getConversationID() == null) {
            imMessage.setConversationID(imMessage.getToID());
        }

        BJniUtil.sendMessageBySdk(imMessage, new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                LogUtil.d(TAG, "sendMessageBySdk result:" + result);
                // The reply is handled on the shadow handler after 200 ms, not on the thread that
                // runs the SDK callback.
                HandlerProvider.getShadowHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero SDK code is passed on as is; on success the result string
                        // must be a JSON object, and a parse failure resolves with errCode -1.
                        if (errCode != 0) {
                            Map<String, Object> map = MapBuilder.of("errCode", errCode, "errMsg", errMsg);
                            promise.resolve(ArgumentsExt.fromMap(map));
                        } else {
                            try {
                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putMap("result", ArgumentsExt.fromJsonObject(new JSONObject(result)));
                                promise.resolve(writableMap);
                            } catch (JSONException e) {
                                Map<String, Object> map = MapBuilder.of("errCode", -1, "errMsg", e.toString());
                                promise.resolve(ArgumentsExt.fromMap(map));
                            }
                        }
                        // Posted after every outcome, error or success, so ReceivedHistory
                        // subscribers get the receiver id with 0L after each send.
                        EventBus.getDefault().post(new EventBusEvent.ReceivedHistory(0L, imMessage.getToID()));

                    }
                }, 200);
            }
        });
    }

    @ReactMethod
    public void sendMergeForwardMessage(ReadableMap message, final Promise promise) {
        if (message == null) {
            promise.reject("10001", "parameters error");
            return;
        }

        String messageStr = "";
        try {
            messageStr = ArgumentsExt.toJsonObject(message).toString();
        } catch (Exception e) {
            Map<String, Object> map = MapBuilder.of("errCode", -1, "errMsg", e.toString());
            promise.resolve(ArgumentsExt.fromMap(map));
            return;
        }

        // Unlike sendMessage, the JSON string goes to the SDK unparsed, the reply is posted
        // without delay, and no history event follows.
        BJniUtil.mergeForwardMessage(messageStr, new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                Log.d(TAG, String.format("result:%s  errCode:%s  errMsg:%s", result, String.valueOf(errCode), errMsg));
                HandlerProvider.getShadowHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode != 0) {
                            Map<String, Object> map = MapBuilder.of("errCode", errCode, "errMsg", errMsg);
                            promise.resolve(ArgumentsExt.fromMap(map));
                        } else {
                            try {
                                WritableMap writableMap = Arguments.createMap();
                                writableMap.putMap("result", ArgumentsExt.fromJsonObject(new JSONObject(result)));
                                promise.resolve(writableMap);
                            } catch (JSONException e) {
                                Map<String, Object> map = MapBuilder.of("errCode", -1, "errMsg", e.toString());
                                promise.resolve(ArgumentsExt.fromMap(map));
                            }
                        }
                    }
                });
            }
        });
    }

    @ReactMethod
    public void sendMessages(ReadableArray array, final Promise promise) {
        if (array == null) {
            promise.reject("10001", "parameters error");
            return;
        }

        String arrayStr = "";
        try {
            // The array goes through the same JSON conversion as a map, but the SDK reply is
            // parsed as a JSON array rather than an object.
            arrayStr = ArgumentsExt.toJsonObject(array).toString();
        } catch (Exception e) {
            Map<String, Object> map = MapBuilder.of("errCode", -1, "errMsg", e.toString());
            promise.resolve(ArgumentsExt.fromMap(map));
            return;
        }

        BJniUtil.sendMessages(arrayStr, new IRequestCallback() {
            @Override
            public void handleCallback(final String result, final int errCode, final String errMsg) {
                Log.d(TAG, String.format("result:%s  errCode:%s  errMsg:%s", result, String.valueOf(errCode), errMsg));
                HandlerProvider.getShadowHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode != 0) {
                            Map<String, Object> map = MapBuilder.of("errCode", errCode, "errMsg", errMsg);
                            promise.resolve(ArgumentsExt.fromMap(map));
                        } else {
                            try {
                                WritableMap writableMap = Arguments.createMap();
                                // A reply that is an object rather than an array throws
                                // JSONException and resolves as errCode -1.
                                writableMap.putArray("result", ArgumentsExt.fromJsonArray(new JSONArray(result)));
                                promise.resolve(writableMap);
                            } catch (JSONException e) {
                                Map<String, Object> map = MapBuilder.of("errCode", -1, "errMsg", e.toString());
                                promise.resolve(ArgumentsExt.fromMap(map));
                            }
                        }
                    }
                });
            }
        });
    }

    @ReactMethod
    public void getAllDraft(Promise promise) {
        // Resolves at once with the drafts from InternDatas converted for JavaScript; this method
        // has no reject path.
        promise.resolve(ArgumentsExt.fromMap(InternDatas.getAllDraft()));
    }
}
