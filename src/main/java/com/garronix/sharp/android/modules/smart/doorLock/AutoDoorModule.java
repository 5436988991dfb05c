/*
 * Bridges a shared Bluetooth automatic-door manager into React Native, turning each JavaScript
 * call into a manager command whose callback settles the supplied promise. Scanning reports doors
 * through "onDoorScanResult" events rather than through its promise, which only resolves with an
 * empty JSON list when the scan ends. connectDoor registers this module as the connection observer
 * for the door, so a later disconnect is pushed to JavaScript as an "onDeviceDisconnected" event
 * carrying the device address. The manager is initialised with the React context in the
 * constructor, before any bridged call can reach it.
 */
package com.garronix.sharp.android.modules.smart.doorLock;

import android.bluetooth.BluetoothDevice;

import com.garronix.toolkit.door.AutomaticDoorManager;
import com.garronix.toolkit.door.DoorInfo;
import com.garronix.toolkit.door.DoorScanResult;
import com.garronix.toolkit.smartlock.CmdCallback;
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

public class AutoDoorModule extends ReactContextBaseJavaModule implements ConnectionObserver {

    private static final String TAG = "AutoDoorModule";

    public AutoDoorModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The manager is a singleton, so init runs again with the new context each time a module
        // instance is created.
        AutomaticDoorManager.getInstance().init(reactContext);
    }

    @Override
    public String getName() {
        // The TAG string doubles as the module name, so JavaScript reaches this module as
        // NativeModules.AutoDoorModule.
        return TAG;
    }

    /**
     * 自动门扫描
     */
    @ReactMethod
    public void startScan(final Promise promise) {
        LogDog.i(TAG, "开始扫描自动门");
        AutomaticDoorManager.getInstance().startScan(new DoorScanResult() {
            @Override
            public void onScanResult(List<String> macList) {
                // Each batch of addresses is lowercased and emitted as a JSON array event, e.g.
                // ["AA:BB"] becomes ["aa:bb"]; the promise stays pending until onScanFinish or
                // onFail.
                List<String> list = new ArrayList<>();
                for (String mac : macList) {
                    list.add(mac.toLowerCase());
                }
                LogDog.i(TAG, "扫描到蓝牙结果为：" + list);
                EventUtils.sendEventByProjectId(getReactApplicationContext(),
                        getReactApplicationContext().getProjectId(), "onDoorScanResult", JsonUtils.toJsonString(list));
            }

            @Override
            public void onScanFinish() {
                List<String> list = new ArrayList<>();
                // Resolves with "[]" whatever was found, so callers must collect scan results from
                // the events, not from this value.
                promise.resolve(JsonUtils.toJsonString(list));
            }

            @Override
            public void onFail(int code) {
                // The numeric failure code becomes the rejection code string, e.g. 3 gives "3";
                // every callback in this module rejects the same way.
                promise.reject(code + "", "未扫描到自动门");
            }

            // Scan results arrive through onScanResult, so this CmdCallback method does nothing
            // for scans.
            @Override
            public void onSuccess(Object... t) {
            }
        }, 10000);
    }

    /**
     * 停止扫描自动门
     */
    @ReactMethod
    public void stopScan() {
        LogDog.i(TAG, "停止扫描自动门");
        AutomaticDoorManager.getInstance().stopScan();
    }

    @ReactMethod
    public void connectDoor(final String mac, String password, final Promise promise) {
        LogDog.i(TAG, "连接自动门，mac=" + mac);
        // The observer is registered before the connect call so the manager can report connection
        // changes for this address to this module; both calls use the uppercased address, giving
        // the same key.
        AutomaticDoorManager.getInstance().setConnObserver(mac.toUpperCase(), this);
        AutomaticDoorManager.getInstance().connectDoor(mac.toUpperCase(), password, new CmdCallback() {
            @Override
            public void onSuccess(Object... t) {
                LogDog.i(TAG, mac.toUpperCase() + " 自动门连接成功。");
                // The promise resolves with the fixed string "success"; no device data is returned
                // on connect.
                promise.resolve("success");
            }

            @Override
            public void onFail(int code) {
                LogDog.i(TAG, mac.toUpperCase() + " 自动门连接失败。");
                promise.reject(code + "", "自动门连接失败");
            }
        });
    }

    @ReactMethod
    public void changeAutoDoorMode(String mac, int model, final Promise promise) {
        LogDog.i(TAG, "变更自动门模式，mac=" + mac + "，mode=" + model);

        // The mode value is forwarded as given; no range check is made before sending it.
        AutomaticDoorManager.getInstance().setDoorCtlMode(mac, model, new CmdCallback() {
            @Override
            public void onSuccess(Object... t) {
                LogDog.i(TAG, mac.toUpperCase() + " 变更自动门模式成功。");
                promise.resolve("success");
            }

            @Override
            public void onFail(int code) {
                LogDog.i(TAG, mac.toUpperCase() + " 变更自动门模式失败。");
                promise.reject(code + "", "变更自动门模式失败");
            }
        });
    }

    /**
     * 打开自动门
     */
    @ReactMethod
    public void openAutoDoor(String mac, final Promise promise) {
        LogDog.i(TAG, "准备打开自动门，mac=" + mac);
        AutomaticDoorManager.getInstance().openDoor(mac, new CmdCallback() {
            @Override
            public void onSuccess(Object... t) {
                LogDog.i(TAG, mac.toUpperCase() + " 打开自动门成功。");
                promise.resolve("success");
            }

            @Override
            public void onFail(int code) {
                LogDog.i(TAG, mac.toUpperCase() + " 打开自动门失败。");
                promise.reject(code + "", "打开自动门失败");
            }
        });
    }

    /**
     * 获取自动门信息
     */
    @ReactMethod
    public void getDoorInfo(String mac, final Promise promise) {
        LogDog.i(TAG, "准备获取自动门：" + mac + "的自动门信息");
        AutomaticDoorManager.getInstance().getDoorInfo(mac.toUpperCase(), new CmdCallback() {
            @Override
            public void onSuccess(Object... t) {
                // A success callback with no payload is treated as a failure with code "-1", so
                // the promise is never resolved with nothing.
                if (t == null || t.length == 0) {
                    promise.reject("-1", "获自动门信息失败");
                    return;
                }
                // Only the first payload element is used, and it must be a DoorInfo; it is
                // serialised to JSON once for the log and again for the resolved value.
                DoorInfo doorInfo = (DoorInfo) t[0];
                LogDog.i(TAG, "自动门信息获取成功，值为：" + JsonUtils.toJsonString(doorInfo));
                promise.resolve(JsonUtils.toJsonString(doorInfo));
            }

            @Override
            public void onFail(int code) {
                LogDog.i(TAG, "自动门信息获取失败");
                promise.reject(code + "", "自动门信息获取失败");
            }
        });
    }

    /**
     * 断开自动门连接
     */
    @ReactMethod
    public void disconnectDoor(String mac, final Promise promise) {
        LogDog.i(TAG, "准备断开自动门连接，doorMac=" + mac.toUpperCase());
        // Uses the same uppercased form of the address that connectDoor registered.
        AutomaticDoorManager.getInstance().disconnDoor(mac.toUpperCase(), new CmdCallback() {
            @Override
            public void onSuccess(Object... t) {
                LogDog.i(TAG, "自动门断开连接成功");
                promise.resolve("success");
            }

            @Override
            public void onFail(int code) {
                LogDog.i(TAG, "自动门断开连接失败");
                promise.reject(code + "", "断开连接失败");
            }
        });
    }

    /**
     * Only disconnects are forwarded to JavaScript; this and the other ConnectionObserver
     * callbacks above onDeviceDisconnected do nothing.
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
        LogDog.i(TAG, "自动门已断开连接。");
        // Android reports the address in uppercase colon form, unlike the lowercased scan results,
        // so JavaScript comparing the two must normalise case.
        EventUtils.sendEventByProjectId(getReactApplicationContext(),
                getReactApplicationContext().getProjectId(), "onDeviceDisconnected", device.getAddress());
    }
}
