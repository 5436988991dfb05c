/*
 * Bridges beacon scanning, connecting and configuration writing to React Native and forwards
 * listener events to JS as BLE_STATE_CHANGE and BLE_UPDATE_LIST. register must run first: it
 * fetches the E2BeaconManager and ShopBluetoothManager singletons, subscribes this module to both
 * and stores the mode that startScan and stopScan use to choose a manager. connect and wirteConfig
 * share one static pending promise; each call rejects the one before it, and their callbacks
 * settle the promise through the synchronized handler methods. Event payloads carry their value
 * under the key "data".
 */
package com.garronix.sharp.android.modules.ble;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.garronix.sharp.android.modules.ble.utils.BLEStateCheckUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.obdetro.react.utils.EventUtils;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.utils.ApplicationUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Ble
 */
public class ShopBleModule extends ReactContextBaseJavaModule implements BleStateListener {

    private static final String TAG = "ShopBleModule";

    private E2BeaconManager mE2BeaconManger;

    private ShopBluetoothManager mShopBluetoothManager;

    private static List<String> projectIdList = new ArrayList<>();

    /**
     * Static, holding only the latest pending promise. A new connect or write replaces it; connect
     * and wirteConfig reject the earlier promise first. The reference is weak, so connect and
     * wirteConfig keep their promise reachable through their callback.
     */
    private static WeakReference<Promise> WeakPromise = new WeakReference<>(null);

    /**
     * Stays 0 until register sets it.
     */
    private int currentMode;

    public ShopBleModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void onBluetoothStateChange(boolean isOpen) {
        // Only power-off is reported, as code -1; power-on sends no event.
        if(!isOpen){
            sendEvent(BLE_STATE_CHANGE,ERROR_CODE_BLE_OFF);
        }
    }

    @Override
    public void onRangeBeacons(String beaconSet) {
        // Drops the empty string sent for a null list; "[]" is still forwarded.
        if (!TextUtils.isEmpty(beaconSet)) {
            sendEvent(BLE_UPDATE_LIST,beaconSet);
            LogDog.i(TAG, "更新周边的蓝牙设备List="+beaconSet);
        }
    }

    private final String BLE_STATE_CHANGE = "BLE_STATE_CHANGE";

    private final String BLE_UPDATE_LIST = "BLE_UPDATE_LIST";

    private final String BLE_DISCONNECTED = "BLE_DISCONNECTED";

    private final String BLE_CONNECTED = "BLE_CONNECTED";

    private final int ERROR_CODE_BLE_OFF = -1;


    @ReactMethod
    public void connect(String mac, Promise promise) {
        // Any promise still pending is rejected with BLE_DISCONNECTED before this one takes its
        // place.
        replacePromise(promise);
        mE2BeaconManger.connect(mac, new BleActionCallback() {
            @Override
            public void Success(String result) {
                // Resolves only while this call's promise is still the pending one, so a late
                // success from an older connect is ignored.
                handlerResolve(promise, result);
            }

            @Override
            public void Failed() {
                // Rejects whichever promise is pending at that moment, without the owner check
                // that wirteConfig uses.
                handlerReject();
            }
        });


    }

    /**
     * Clearing after resolve settles a promise only once; later calls find null and do nothing.
     */
    public synchronized void handlerResolve(String needResolveInfo) {
        Promise pending = WeakPromise.get();
        if (pending != null) {
            pending.resolve(needResolveInfo);
            WeakPromise.clear();
        }
    }

    public synchronized void handlerReject() {
        Promise pending = WeakPromise.get();
        if (pending != null) {

            // The rejection code is always the text BLE_DISCONNECTED, whatever the cause.
            pending.reject(BLE_DISCONNECTED);
            WeakPromise.clear();
        }
    }

    private synchronized void replacePromise(Promise promise) {
        handlerReject();
        WeakPromise = new WeakReference<>(promise);
    }

    /**
     * Compares by reference, so only the exact Promise object passed by the caller counts as the
     * owner.
     */
    private synchronized void handlerResolve(Promise owner, String needResolveInfo) {
        if (WeakPromise.get() == owner) {
            handlerResolve(needResolveInfo);
        }
    }

    private synchronized void handlerReject(Promise owner) {
        if (WeakPromise.get() == owner) {
            handlerReject();
        }
    }

    @ReactMethod
    public void startScan() {
        // 2002: 使用 E2 beacon 扫描的模式
        if(currentMode== ShopBluetoothManager.E2BeaconMode) {
            mShopBluetoothManager.stopScan();
            mE2BeaconManger.startScan();
            LogDog.u(TAG, "mE2BeaconManger 开始扫描");
        }else{
            mE2BeaconManger.stopScan();
            mShopBluetoothManager.startScan();
            LogDog.u(TAG, "CommonBleManager 开始扫描");
        }

    }

    @ReactMethod
    public void stopScan() {
        if(currentMode== ShopBluetoothManager.E2BeaconMode) {
            mE2BeaconManger.stopScan();
            LogDog.u(TAG, "mE2BeaconManger 停止扫描");
        }else{
            mShopBluetoothManager.stopScan();
            LogDog.u(TAG, "CommonBleManager 停止扫描");
        }
    }

    @ReactMethod
    public void checkState(Promise promise) {
        // Resolves with the integer the utility returns, unchanged.
        int code = BLEStateCheckUtils.checkBluetoothState();
        LogDog.u(TAG, "checkState =" + code);
        promise.resolve(code);
    }

    /**
     * Until this runs, both manager fields are null and connect, scan and write calls throw.
     * Calling it again subscribes this module to E2BeaconManager a second time.
     */
    @ReactMethod
    public void register(int mode) {
        mE2BeaconManger =E2BeaconManager.getInstance(ApplicationUtil.getApplication());
        mE2BeaconManger.addListener(this);
        mShopBluetoothManager = ShopBluetoothManager.getInstance();
        mShopBluetoothManager.addListener(this);
        currentMode = mode;
        mShopBluetoothManager.setMode(mode);
    }

    @ReactMethod
    public void wirteConfig(String data, String command, Promise promise) {
        replacePromise(promise);
        mE2BeaconManger.wirteConfig(data, command, new BleActionCallback() {
            @Override
            public void Success(String result) {
                handlerResolve(promise, result);
            }

            @Override
            public void Failed() {
                handlerReject(promise);
            }
        });

    }


    @ReactMethod
    public void wirteData(String command, String cmdpath, String data, Promise promise) {
        WeakPromise = new WeakReference<>(promise);
    }

    @ReactMethod
    public void readData(String command, String cmdpath, Promise promise) {
        WeakPromise = new WeakReference<>(promise);
    }

    @ReactMethod
    public void jumpToBleSetting() {
        Intent toKCJIntent = new Intent();
        toKCJIntent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        toKCJIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // With no current activity the call throws, the general catch prints it, and JS
            // receives no error.
            getCurrentActivity().startActivity(toKCJIntent);
        } catch (ActivityNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }


    @Override
    public String getName() {
        return "ShopBleModule";
    }

    /**
     * The string value is sent under "data" to the current project's listeners.
     */
    public void sendEvent(String eventName, String data) {
        WritableMap params = Arguments.createMap();
        params.putString("data", data);
        EventUtils.sendEventByProjectId(getReactApplicationContext(),getReactApplicationContext().getProjectId(),eventName,params,false);
    }

    public void sendEvent(String eventName, int code) {
        WritableMap params = Arguments.createMap();
        params.putInt("data", code);
        EventUtils.sendEventByProjectId(getReactApplicationContext(),getReactApplicationContext().getProjectId(),eventName,params,false);
    }
}
