/*
 * Exposes a PDA hardware scanner to JavaScript as the React Native module "RNXScanCodeModule". The
 * driver is chosen once through PdaScanCreater and kept in a static field, so every instance of
 * the module talks to the same device. decode starts a scan and settles the JS promise from the
 * driver's callbacks, while also pushing a status string of "SUCCESS", "WAITING" or "FAIL" as a
 * "ScanStatus" event.
 */
package com.evsafen.shop.plugin.modules.staffscan;

import android.os.Build;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.obdetro.react.utils.EventUtils;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.shop.plugin.modules.staffscan.device.base.BasePdaDevice;
import com.evsafen.shop.plugin.modules.staffscan.device.base.PdaScanListener;

public class PdaScanModule extends ReactContextBaseJavaModule {

    private static final String TAG = "pda_scan";

    /**
     * Static and volatile so a driver created by one module instance is seen by later instances on
     * other threads.
     */
    private static volatile BasePdaDevice mScanDevice;

    public PdaScanModule(ReactApplicationContext reactContext) {
        super(reactContext);
        LogDog.u(TAG, "pda scan ini Module: " + Build.MODEL);
        // Only the first constructed module asks PdaScanCreater for a driver; later instances
        // reuse it.
        if (mScanDevice == null) {// 可以复用时，不重复创建
            mScanDevice = PdaScanCreater.getDevice(reactContext);
        }
    }

    @ReactMethod
    public void getScanCodeList(Promise promise) {
        // 根据机型返回真正的扫码按键值
        WritableArray keyCodeList = Arguments.createArray();
        // These model checks mirror the seuic, chainway and honeywell entries in PdaScanCreater;
        // every other model, the zebra and idata ones included, gets the default three codes.
        // Example: "c72" resolves to [142, 293].
        if ("PDT-90P".equals(Build.MODEL) || "AUTOID Q7".equals(Build.MODEL)) {
            keyCodeList.pushInt(142);
        } else if ("c72".equals(Build.MODEL)) {
            keyCodeList.pushInt(142);
            keyCodeList.pushInt(293);
        } else if ("EDA50KP-0".equals(Build.MODEL)) {
            keyCodeList.pushInt(290);
        } else {
            keyCodeList.pushInt(139);
            keyCodeList.pushInt(140);
            keyCodeList.pushInt(141);
        }
        promise.resolve(keyCodeList);
    }

    @ReactMethod
    public void decode(final Promise promise) {
        LogDog.u(TAG, "scan: ");
        // A result resolves the promise with the code; a scan already running rejects it with
        // "-2", a timeout with "-1", and a failure with the driver's own code. A successful start
        // only sends a status event and leaves the promise waiting for the result.
        mScanDevice.scan(new PdaScanListener() {
            @Override
            public void onStartDecodeSuccess() {
                sendStatus("SUCCESS");
            }

            @Override
            public void onIsDecoding() {
                LogDog.u(TAG, "isscanning scan reject");
                promise.reject("-2", "WAITING!");
                sendStatus("WAITING");
            }

            @Override
            public void onScanTimeout() {
                LogDog.u(TAG, "SCAN TIMEOUT");
                promise.reject("-1", "TIMEOUT");
                sendStatus("FAIL");
            }

            @Override
            public void onScanResult(String code) {
                LogDog.u(TAG, "收到扫描结果 result=" + code);
                promise.resolve(code);
            }

            @Override
            public void onScanFailure(int code, String msg) {
                LogDog.u(TAG, "SCAN FAILURE:" + code);
                /** other code 将code和msg 作为错误信息传递到js层面 */
                promise.reject("" + code, "SCAN FAILURE " + msg);
                sendStatus("FAIL");
            }

        });
    }

    @ReactMethod
    public void cancelDecode() {
        LogDog.i(TAG, "cancelScan: but nothing todo ");
        mScanDevice.cancelScan();
    }

    /**
     * 设置扫码反馈 灯光
     *
     * @param enable 是否打开
     */
    @ReactMethod
    public void setIlluminationFeedback(boolean enable) {
        // Hands the key "illumination" and the flag to the driver's setParam; the audio setter
        // below does the same with "audio".
        mScanDevice.setParam("illumination", enable);
    }

    @ReactMethod
    public void setAudioFeedback(boolean enable) {
        mScanDevice.setParam("audio", enable);
    }

    private static final String EVENT_NAME = "ScanStatus";
    private static final String SCAN_STATUS = "status";

    // 将扫码状态通知到js侧
    private void sendStatus(String result) {
        // The status goes under the key "status", so JS receives a map such as {status: "FAIL"}.
        Bundle data = new Bundle();
        data.putString(SCAN_STATUS, result);
        EventUtils.sendEventByProjectId(getReactApplicationContext(), getReactApplicationContext().getProjectId(), EVENT_NAME, Arguments.fromBundle(data), false);
    }

    @Override
    public String getName() {
        return "RNXScanCodeModule";
    }
}
