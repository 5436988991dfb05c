/*
 * Exposes a DynamicToken to React Native JavaScript as promise-based methods registered under the
 * name DynamicTokenModule. refreshKey combines the caller's user, token and code with the client
 * IP and a device ID, and settles its promise from the asynchronous KeyCallback. calcuToken
 * computes a token for the current server-time second and reports how many seconds remain in its
 * 30-second window. Every method dereferences mToken, so initialize must run before any call
 * arrives.
 */
package com.garronix.token.module;

import android.text.TextUtils;

import com.garronix.token.DynamicToken;
import com.garronix.token.KeyCallback;
import com.garronix.token.bean.KeyParams;
import com.garronix.token.bean.TokenResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.evsafen.sdk.uelog.ServerTimeHolder;
import com.evsafen.sdk.utils.DeviceInfoUtils;
import com.evsafen.sdk.utils.NetworkUtils;

public class DynamicTokenModule extends ReactContextBaseJavaModule {

    private DynamicToken mToken;

    public DynamicTokenModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        mToken = new DynamicToken();
    }

    @Override
    public String getName() {
        return "DynamicTokenModule";
    }

    @ReactMethod
    public void refreshKey(String user, String token, String code, final Promise promise) {
        KeyParams params = new KeyParams();
        params.user = user;
        params.code = code;
        // Passes true to NetworkUtils.getIpAddress along with the collected fields.
        params.clientip = NetworkUtils.getIpAddress(true);
        params.token = token;
        params.deviceId = DeviceInfoUtils.getSyntheticDeviceID();

        mToken.requestKey(params, new KeyCallback() {
            @Override
            public void onSuccess() {
                promise.resolve("success");
            }

            @Override
            public void onFailed(int errCode, String msg) {
                // The numeric error code is turned into a string so it can serve as the promise
                // rejection code, with msg as the message.
                promise.reject(String.valueOf(errCode), msg);
            }
        });
    }

    @ReactMethod
    public void hasLocalKey(String user, final Promise promise) {
        promise.resolve(mToken.hasLocalKey(user));
    }

    @ReactMethod
    public void calcuToken(String user, final Promise promise) {
        // A null or empty user is rejected with code 1007 before any server time is read or any
        // token is computed.
        if (TextUtils.isEmpty(user)) {
            promise.reject("1007", "user is empty");
            return;
        }
        // tokens rotate every 30 seconds of server time
        int interval = 30;
        // Converts server milliseconds to whole seconds and narrows them to int, which is the unit
        // calcuToken and the window arithmetic use.
        int time = (int) (ServerTimeHolder.getServerTime() / 1000);
        // Seconds left in the current window: at time 1000, 1000 % 30 = 10, so remain is 20; at an
        // exact multiple such as 990, remain is 30 rather than 0.
        int remain = interval - (time % interval);
        TokenResult result = mToken.calcuToken(time, user);
        // On success JavaScript receives a map with remainTime and token; on failure the status
        // becomes the rejection code.
        if (result.status == 0) {
            WritableMap map = Arguments.createMap();
            map.putInt("remainTime", remain);
            map.putString("token", result.token);
            promise.resolve(map);
        } else {
            promise.reject(String.valueOf(result.status), result.msg);
        }
    }

    @ReactMethod
    public void removeLocalKey(final Promise promise) {
        promise.resolve(mToken.removeLocalKey());
    }
}
