/*
 * Exposes the serial lookup to React Native JavaScript as the module RNXOwnerDevice, with one
 * promise-based method. getSN resolves with the serial, or rejects with the API_NOT_EXISTS code
 * when the lookup yields null or an empty string, so the empty string from a failed EMDK chain
 * also rejects.
 */
package com.evsafen.rnx.ownerdevice;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obdetro.react.common.exception.ErrorType;

public class OwnerDeviceModule extends ReactContextBaseJavaModule {

    public OwnerDeviceModule(ReactApplicationContext ctx) {
        super(ctx);
    }

    @ReactMethod
    public void getSN(final Promise promise) {
        OwnerDevice.getDeviceSN(new OwnerDevice.Invoke<String>() {
            @Override
            public void invoke(String t) {
                if (TextUtils.isEmpty(t)) {
                    promise.reject(ErrorType.API_NOT_EXISTS.getCode(), "不支持的设备类型");
                    return;
                }
                promise.resolve(t);
            }
        });
    }

    @Override
    public String getName() {
        return "RNXOwnerDevice";
    }
}
