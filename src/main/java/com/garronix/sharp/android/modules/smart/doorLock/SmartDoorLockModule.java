/*
 * Exposes a Bluetooth smart-lock library to React Native. Each bridged method uppercases the
 * lock's MAC, forwards the call to the SmartLockManager singleton, and settles the JS promise from
 * the library's success or failure callback, using the numeric error code as the rejection code.
 * Scanning works differently: each batch of found lock names is pushed to JS as an
 * onLockScanResult event, and the promise only marks the end of the scan. connectLock registers
 * this module as the connection observer for that MAC, so a later disconnect reaches JS as an
 * onDeviceDisconnected event carrying the device address.
 */
package com.garronix.sharp.android.modules.smart.doorLock;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.garronix.toolkit.smartlock.CmdCallback;
import com.garronix.toolkit.smartlock.SmartLockManager;
import com.garronix.toolkit.smartlock.SmartLockScanResult;
import com.garronix.toolkit.smartlock.SmartLockState;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.obdetro.react.utils.EventUtils;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.soupdate.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import no.nordicsemi.android.ble.observer.ConnectionObserver;

public class SmartDoorLockModule extends ReactContextBaseJavaModule implements ConnectionObserver {

    /**
     * Serves both as the log tag and as the module name that getName returns, which is the name JS
     * uses to look this module up.
     */
    private static final String TAG = "SmartDoorLockModule";

    public SmartDoorLockModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // Initialises the shared lock manager with the React context in the constructor, so it is
        // ready before any bridged method below can run against the same singleton.
        SmartLockManager.getInstance().init(reactContext);
    }

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void startScan(final Promise promise) {
        LogDog.i(TAG, "开始扫描智能锁");
        try {
            // The scan runs for 10 * 1000 = 10000 ms. Found locks arrive in batches through
            // onScanResult, not through the promise.
            SmartLockManager.getInstance().startScan(new SmartLockScanResult() {
                @Override
                public void onScanResult(List<String> lockList) {
                    // Names are lowercased before they are emitted, while the command methods
                    // uppercase MACs before calling the manager. For example, the batch
                    // ["Lock-A1"] reaches JS as ["lock-a1"].
                    List<String> lockNames = new ArrayList<>();
                    for (String name : lockList) {
                        lockNames.add(name.toLowerCase());
                    }
                    LogDog.i(TAG, "扫描到蓝牙结果为：" + lockNames);
                    // Each batch is sent as a JSON array string, tagged with the context's project
                    // id, so JS can collect results while the scan is still running.
                    EventUtils.sendEventByProjectId(getReactApplicationContext(), getReactApplicationContext().getProjectId(), "onLockScanResult", JsonUtils.toJsonString(lockNames));
                }

                @Override
                public void onScanFinish() {
                    List<String> lockNames = new ArrayList<>();
                    // Always resolves with an empty JSON array ("[]"), so callers must gather
                    // locks from the events rather than from this value.
                    promise.resolve(JsonUtils.toJsonString(lockNames));
                }

                @Override
                public void onSuccess(Object... objects) {

                }

                @Override
                public void onFail(int errorCode) {
                    // The rejection code is the library error code turned into a string; for
                    // example, 5 becomes "5".
                    promise.reject("" + errorCode, "未扫描到智能锁");
                }
            }, 10 * 1000);
        }catch(IllegalStateException e){
            // Turns an IllegalStateException thrown synchronously by the manager's startScan into
            // a promise rejection that carries the exception message, instead of letting the
            // bridge call fail.
            promise.reject("IllegalStateException","蓝牙不可用： " + e.getMessage());
        }
    }

    @ReactMethod
    public void stopScan() {
        LogDog.i(TAG, "停止扫描智能锁");
        // Has no promise, so JS gets no confirmation that the scan stopped; onScanFinish may still
        // resolve the earlier startScan promise.
        SmartLockManager.getInstance().stopScan();
    }

    @ReactMethod
    public void connectLock(String mac, String key, final Promise promise) {
        LogDog.i(TAG, "连接智能锁，mac=" + mac);
        // The observer is registered before connecting, under the same uppercased MAC that the
        // commands use, so that disconnects of this lock reach onDeviceDisconnected below.
        SmartLockManager.getInstance().setConnObserver(mac.toUpperCase(), this);
        SmartLockManager.getInstance().connectLock(mac.toUpperCase(), key, new CmdCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LogDog.i(TAG, mac.toUpperCase() + " 锁连接成功。");
                promise.resolve("success");
            }

            @Override
            public void onFail(int errorCode) {
                LogDog.i(TAG, mac.toUpperCase() + " 锁连接失败。");
                promise.reject("" + errorCode, "锁连接失败");
            }
        });
    }

    @ReactMethod
    public void getLockInfo(final String mac, final Promise promise) {
        LogDog.i(TAG, "准备获取锁：" + mac + "的锁信息");
        // An empty or null MAC is rejected with code "1" before the manager is called.
        if ( TextUtils.isEmpty(mac)){
            promise.reject("1","lockMac 为空");
            return;
        }
        SmartLockManager.getInstance().getLockInfo(mac.toUpperCase(), new CmdCallback() {
            @Override
            public void onSuccess(Object... objects) {
                // A success callback with no payload is treated as a failure and rejected with
                // code "-1".
                if (objects == null || objects.length == 0) {
                    promise.reject("-1", "获取锁信息失败");
                } else {
                    // The first payload element is cast to SmartLockState and serialised to a JSON
                    // string for JS.
                    SmartLockState result = (SmartLockState) objects[0];
                    LogDog.i(TAG, "锁信息获取成功，值为：" + JsonUtils.toJsonString(result));
                    promise.resolve(JsonUtils.toJsonString(result));
                }
            }

            @Override
            public void onFail(int errorCode) {
                LogDog.i(TAG, "锁信息获取失败");
                promise.reject("" + errorCode, "锁信息获取失败");
            }
        });
    }


    /**
     * Replaces the lock's secret key through the manager. The promise resolves with the string
     * "success" and carries no payload.
     */
    @ReactMethod
    public void changeSecKey(final String mac, final String key, final Promise promise) {
        LogDog.i(TAG, "变更锁密钥");
        SmartLockManager.getInstance().changeKey(mac.toUpperCase(), key, new CmdCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LogDog.i(TAG, mac.toUpperCase() + " 锁密钥变更成功。");
                promise.resolve("success");
            }

            @Override
            public void onFail(int errorCode) {
                LogDog.i(TAG, mac.toUpperCase() + " 锁密钥变更失败。");
                promise.reject("" + errorCode, "锁密钥变更失败");
            }
        });
    }

    @ReactMethod
    public void changePWD(final String lockMac, int pwdType, final String pwd, final Promise promise) {
        LogDog.i(TAG, "变更锁密码，密码Type=" + pwdType + "，mac=" + lockMac);
        // pwdType is passed to the manager unchanged; its meaning is defined by the library.
        SmartLockManager.getInstance().changePwd(lockMac.toUpperCase(), pwdType, pwd, new CmdCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LogDog.i(TAG, lockMac.toUpperCase() + " 锁密码变更成功。");
                promise.resolve("success");
            }

            @Override
            public void onFail(int errorCode) {
                LogDog.i(TAG, lockMac.toUpperCase() + " 锁密码变更失败。");
                promise.reject("" + errorCode, "锁密码变更失败。");
            }
        });
    }

    @ReactMethod
    public void readPWD(String mac, int pwdType, final Promise promise) {
        LogDog.i(TAG, "准备读取锁密码，mac=" + mac.toUpperCase() + "，pwdType=" + pwdType);
        SmartLockManager.getInstance().readPwd(mac.toUpperCase(), pwdType, new CmdCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LogDog.i(TAG, "锁密码读取成功。");
                // Resolves with the first payload element exactly as the manager returns it,
                // without the JSON conversion that getLockInfo applies.
                promise.resolve(objects[0]);
            }

            @Override
            public void onFail(int errorCode) {
                LogDog.i(TAG, "锁密码读取失败。");
                promise.reject("" + errorCode, "锁密码读取失败");
            }
        });
    }

    @ReactMethod
    public void openLock(String mac, final Promise promise) {
        LogDog.i(TAG, "准备开锁，lockMac=" + mac.toUpperCase());
        SmartLockManager.getInstance().openLock(mac.toUpperCase(), new CmdCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LogDog.i(TAG, "锁开成功");
                promise.resolve("success");
            }

            @Override
            public void onFail(int errorCode) {
                LogDog.i(TAG, "锁开失败");
                promise.reject("" + errorCode, "开锁失败");
            }
        });
    }

    @ReactMethod
    public void closeLock(String mac, final Promise promise) {
        LogDog.i(TAG, "准备开锁，lockMac=" + mac.toUpperCase());
        SmartLockManager.getInstance().closeLock(mac.toUpperCase(), new CmdCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LogDog.i(TAG, "锁关成功");
                promise.resolve("success");
            }

            @Override
            public void onFail(int errorCode) {
                LogDog.i(TAG, "锁关失败");
                promise.reject("" + errorCode, "关锁失败");
            }
        });
    }

    @ReactMethod
    public void disconnectLock(String mac, final Promise promise) {
        LogDog.i(TAG, "准备断开锁连接，lockMac=" + mac.toUpperCase());
        // The manager's callback settles this promise. If the observer registered in connectLock
        // also reports the disconnect, JS receives a separate onDeviceDisconnected event.
        SmartLockManager.getInstance().disconnLock(mac.toUpperCase(), new CmdCallback() {
            @Override
            public void onSuccess(Object... objects) {
                LogDog.i(TAG, "锁断开连接成功");
                promise.resolve("success");
            }

            @Override
            public void onFail(int errorCode) {
                LogDog.i(TAG, "锁断开连接失败");
                promise.reject("" + errorCode, "断开连接失败");
            }
        });
    }

    /**
     * All connection-observer callbacks except onDeviceDisconnected are empty, so JS learns
     * whether a connection succeeded only through connectLock's promise.
     */
    @Override
    public void onDeviceConnecting(BluetoothDevice device) {

    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {

    }

    @Override
    public void onDeviceFailedToConnect(BluetoothDevice device, int reason) {
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {

    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int reason) {
        LogDog.i(TAG, "设备已断开连接。");
        // The event payload is only the device's address string; the disconnect reason code is not
        // forwarded.
        EventUtils.sendEventByProjectId(getReactApplicationContext(), getReactApplicationContext().getProjectId(), "onDeviceDisconnected", device.getAddress());
    }

    /**
     * 锁自动断开后的处理
     */
    private void onLockDisconnect() {
    }
}
