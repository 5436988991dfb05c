/*
 * Keeps one process-wide BLE scanner that collects nearby advertisements into a map keyed by MAC
 * address and reports that map to listeners as JSON once a second. startScan starts an unfiltered
 * low-latency scan and posts a periodic tick on a dedicated handler thread. The scan callback
 * parses each result according to the mode set by setMode and stores it in the map. Each tick
 * drops entries not seen for 15 seconds, serializes the rest, notifies listeners, reschedules
 * itself and restarts the scan every 30 seconds. A broadcast receiver separately forwards adapter
 * on/off changes to the same listeners.
 */
package com.garronix.sharp.android.modules.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.garronix.im.base.util.JsonUtils;
import com.garronix.sharp.android.modules.ble.utils.BLEParseUtils;
import com.garronix.sharp.android.modules.ble.utils.BaseBleObj;
import com.garronix.sharp.android.modules.ble.utils.BeaconInfo;
import com.garronix.sharp.android.modules.ble.utils.BeaconParseUtils;
import com.evsafen.sdk.tool.LogDog;
import com.evsafen.sdk.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShopBluetoothManager implements BleHandlerInterface {
    private static final String TAG = ShopBluetoothManager.class.getSimpleName();
    public static final int AllBleMode = 1001;
    public static final int IBeaconMode = 2001;
    public static final int E2BeaconMode = 2002;
    private int currentMode;
    /**
     * Entries whose addTime is older than this many milliseconds are pruned on each tick; e.g. an
     * entry added at t=0 is removed by the tick at t=16000, since 0 < 16000 - 15000.
     */
    private long DISAPPEAER_TIME_OUT = 15 * 1000;
    private long SCAN_INTERVAL = 30 * 1000;

    /**
     * Latest parsed object per device; a repeat advertisement replaces the older entry. It is a
     * ConcurrentHashMap because the scan callback writes to it while the handler thread iterates
     * and prunes it.
     */
    private ConcurrentHashMap<String, BaseBleObj> currentDeviceMap;

    public ConcurrentHashMap<String, BaseBleObj> getCurrentDeviceMap() {
        return currentDeviceMap;
    }

    /**
     * Holder class: the instance, and with it Bluetooth setup and the handler thread, is created
     * on the first getInstance call, and class initialization keeps it to one instance.
     */
    private static class Inner {
        private static ShopBluetoothManager mInstance = new ShopBluetoothManager();
    }

    public static ShopBluetoothManager getInstance() {
        return Inner.mInstance;
    }

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    BluetoothLeScanner mBLEScanner;

    private List<BleStateListener> mStateListener = new CopyOnWriteArrayList<>();
    private Boolean mScanning;
    private Handler mHandler;
    private long startTimeMillis;
    private final String BLE_CHANGE_ACTION = "android.bluetooth.adapter.action.STATE_CHANGED";

    private ShopBluetoothManager() {
        initialize();
    }

    /**
     * AllBleMode stores a BaseBleObj for every advertisement, while IBeaconMode stores only the
     * results BeaconParseUtils turns into a BeaconInfo; a null result leaves the map unchanged.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            switch (currentMode) {
                case AllBleMode:
                    BaseBleObj baseInfo = BLEParseUtils.parseBeacon(result, result.getRssi());
                    if (baseInfo != null) {
                        currentDeviceMap.put(result.getDevice().getAddress(), baseInfo);
                    }
                    break;
                case IBeaconMode:
                    BeaconInfo beaconInfo = BeaconParseUtils.parseBeacon(result, result.getRssi());
                    if (beaconInfo != null) {
                        currentDeviceMap.put(result.getDevice().getAddress(), beaconInfo);
                    }
                    break;
                case E2BeaconMode:
                    break;
            }

        }
    };

    Runnable updateBeaconRunnale = new Runnable() {
        @Override
        public void run() {
            deleteDisapperBeacon(DISAPPEAER_TIME_OUT);
            Iterator<Map.Entry<String, BaseBleObj>> iterator = currentDeviceMap.entrySet().iterator();
            List<BaseBleObj> infoList = new ArrayList<>();
            while (iterator.hasNext()) {
                infoList.add(iterator.next().getValue());

            }
            String data = list2String(infoList);
            for (BleStateListener listener : mStateListener) {
                listener.onRangeBeacons(data);
            }
            // Rescheduling comes before the restart check because stopScan removes this pending
            // post and startScan posts a fresh one, so a restart leaves one tick queued. Example:
            // for a scan started at t=0, the tick at about t=31000 sees 0 + 30000 < 31000 and
            // restarts.
            mHandler.postDelayed(updateBeaconRunnale, 1000);

            if (startTimeMillis + SCAN_INTERVAL < System.currentTimeMillis()) {
                stopScan();
                startScan();
            }
        }
    };

    /**
     * Runs once, from the constructor, and returns false early when there is no BluetoothManager
     * or adapter. The handler, device map and receiver are set up only after both checks pass, so
     * the scan methods rely on a full run.
     */
    private boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) ApplicationUtil.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize ShopBluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        HandlerThread handlerThread = new HandlerThread("BluetoothScanService");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        currentDeviceMap = new ConcurrentHashMap<>();
        // Registered on the application context, so state changes reach listeners whether or not a
        // scan is running.
        ApplicationUtil.getApplication().registerReceiver(broadcastReceiver, new IntentFilter(BLE_CHANGE_ACTION));

        return true;
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BLE_CHANGE_ACTION)) {
                for (BleStateListener listener : mStateListener) {
                    listener.onBluetoothStateChange(mBluetoothAdapter.isEnabled());
                }
            }
        }
    };

    /**
     * Lazily caches the adapter's LE scanner; while it cannot be obtained it stays null and is
     * retried on the next call.
     */
    public BluetoothLeScanner getScanner() {
        if (mBLEScanner == null) {
            mBLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
        }
        return mBLEScanner;
    }

    public void setMode(int mode) {
        currentMode = mode;
        LogDog.i(TAG, "setMode =" + mode);
    }

    /**
     * Removes every entry whose addTime is before now minus timeout. Devices still advertising
     * survive because the parsers reset addTime on each result.
     */
    private void deleteDisapperBeacon(long timeout) {
        List<BeaconInfo> deleteBeacons = new ArrayList<>();
        Iterator<Map.Entry<String, BaseBleObj>> iterator = currentDeviceMap.entrySet().iterator();
        long currentTimeMillis = System.currentTimeMillis();
        while (iterator.hasNext()) {
            long addTime = iterator.next().getValue().getAddTime();
            if (addTime < currentTimeMillis - timeout) {
                iterator.remove();
            }
        }
    }

    @Override
    public void startScan() {
        startTimeMillis = System.currentTimeMillis();
        mScanning = true;
        getScanner();
        // The adapter gives no scanner while Bluetooth LE is off; the cached one would throw then.
        if (mBLEScanner != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            ScanSettings.Builder mBuilder = new ScanSettings.Builder();
            mBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            // An empty filter list requests every advertisement; selection happens in the
            // callback.
            mBLEScanner.startScan(new ArrayList<ScanFilter>(), mBuilder.build(), mScanCallback);
        }
        // Posted even when no scanner was available, so listeners still receive a possibly empty
        // list and the 30-second restart tries scanning again.
        mHandler.postDelayed(updateBeaconRunnale, 1000);
    }

    @Override
    public void stopScan() {
        // Cleared first, so after a restart the map holds only devices heard since.
        currentDeviceMap.clear();
        mScanning = false;
        getScanner();
        if (mBLEScanner != null && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBLEScanner.stopScan(mScanCallback);
        }
        mHandler.removeCallbacks(updateBeaconRunnale);
    }

    @Override
    public void connect(String address, BleActionCallback callback) {
    }

    @Override
    public void addListener(BleStateListener listener) {
        mStateListener.add(listener);
    }

    @Override
    public void removeListener(BleStateListener listener) {
        mStateListener.remove(listener);
    }

    /**
     * Serializes through the shared Gson instance into a JSON array; a null list gives an empty
     * string.
     */
    public static String list2String(List<BaseBleObj> beaconList) {
        if (beaconList != null) {
            String data = JsonUtils.getGson().toJson(beaconList);
            return data;
        }
        return "";
    }
}
