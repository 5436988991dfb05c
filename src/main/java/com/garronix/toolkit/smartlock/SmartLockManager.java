/*
 * Keeps one shared manager that scans for BLE locks by their advertised name, keeps an
 * address-to-SmartLockOm map and sends lock commands to the matching entry. init must supply a
 * Context before scanning or connecting, because every SmartLockOm is built with mContext.
 * startScan clears the map, and the scan callbacks fill it again. The command methods look up
 * their lock by address and start a Timer task that calls perFormFail(1) on the caller's callback.
 * Each SmartLockOm reports connection events back to this class, which passes them on to any
 * observer registered for that address and drops the lock from the map when connecting fails or
 * the lock disconnects.
 */
package com.garronix.toolkit.smartlock;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.garronix.toolkit.ToolKitSdk;
import com.garronix.toolkit.util.PhoebeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import no.nordicsemi.android.ble.observer.ConnectionObserver;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class SmartLockManager implements ConnectionObserver{

    public static final String TAG = SmartLockManager.class.getSimpleName();
    /**
     * A device counts as a lock only when its advertised name equals this exactly; equals is
     * called on the constant, so a device with a null name gives false.
     */
    private static final String LOCK_NAME_FLAG = "Lkp_box";
    /**
     * Milliseconds (5 s) used by the one-argument setTimeoutCallback and by disconnLock.
     */
    private static final int DEFAULT_TIMEOUT = 5000;
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    protected static volatile SmartLockManager instance;

    private Context mContext;
    /**
     * Keyed by Bluetooth address. Scan callbacks and connectLock(BluetoothDevice, ...) add
     * entries, startScan clears them, and a failed connect or a disconnect removes them.
     */
    private Map<String, SmartLockOm> mLocks = new HashMap<>();
    /**
     * Observers set through setConnObserver; every ConnectionObserver event is passed to the one
     * stored under the device's address.
     */
    private Map<String, ConnectionObserver> mLockConnObservers = new HashMap<>();
    private BluetoothLeScannerCompat mBleScanner;
    private SmartLockScanResult mSmartLockScanResult;

    private String mTargetAddress;

    /**
     * State for the single pending disconnect. A second disconnLock replaces all three fields
     * before the first one completes.
     */
    private CmdCallback mDisconnCallback;
    private String mDisconnAddress;
    private TimerTask mDisconnTimeoutTask;
    /**
     * Goes up on each startScan so that a timeout from an older scan can tell it is stale.
     */
    private volatile int mScanId;

    /**
     * The same instance is passed to both startScan and stopScan, so a stop call matches the
     * running scan.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            String address = result.getDevice().getAddress();
            Log.d(TAG, "onScanResult " + address);
            // Only addresses not yet in the map are reported, so repeated advertisements from a
            // known lock are ignored.
            if(isSmartLockOm(result.getDevice()) && mLocks.get(address) == null){
                ArrayList<String> list = new ArrayList<>();
                list.add(address);
                if(mSmartLockScanResult != null) {
                    mSmartLockScanResult.onScanResult(list);
                    mSmartLockScanResult.perFormSuccess();
                }
                Log.d(TAG, "find smart lock " + result.getDevice().getName());
                SmartLockOm manager = new SmartLockOm(mContext);
                manager.setConnectionObserver(SmartLockManager.this);
                manager.setDevice(result.getDevice(), result.getRssi());
                mLocks.put(address, manager);
            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            // With a 500 ms report delay, results arrive here in batches; the new locks from one
            // batch go to the listener as a single list.
            final ArrayList<String> newAddresses = new ArrayList<>();
            for(int i=0; i<results.size(); i++) {
                final ScanResult result = results.get(i);
                String address = result.getDevice().getAddress();
                if(isSmartLockOm(result.getDevice()) && mLocks.get(address) == null){
                    Log.d(TAG, "find smart lock " + result.getDevice().getName());
                    if(result.getScanRecord() != null)
                        Log.d(TAG, "find smart lock " + PhoebeUtils.bytesToHex(result.getScanRecord().getBytes()));
                    newAddresses.add(address);
                    SmartLockOm manager = new SmartLockOm(mContext);
                    manager.setConnectionObserver(SmartLockManager.this);
                    manager.setDevice(result.getDevice(), result.getRssi());
                    mLocks.put(address, manager);
                }
            }
            // The listener is not called for a batch that holds no new lock.
            if(mSmartLockScanResult != null && newAddresses.size() > 0) {
                mSmartLockScanResult.onScanResult(newAddresses);
                mSmartLockScanResult.perFormSuccess();
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.d(TAG, "onScanFailed " + errorCode);
            if(mSmartLockScanResult != null)
                mSmartLockScanResult.perFormFail(errorCode);
        }
    };

    /**
     * One Timer thread runs every timeout task in this class.
     */
    private Timer mTimer = new Timer();

    private SmartLockManager() {
    }

    public static SmartLockManager getInstance() {
        // Double-checked locking; the lock object is ToolKitSdk.class rather than this class.
        if (instance == null)
            synchronized (ToolKitSdk.class) {
                if (instance == null)
                    instance = new SmartLockManager();
            }
        return instance;
    }

    public void init(Context context) {
        Log.d(TAG, "init");
        mContext = context;
    }

    public boolean isSmartLockOm(BluetoothDevice device) {
        if(LOCK_NAME_FLAG.equals(device.getName()))
            return true;
        return false;
    }

    public void test(){
        // Scans for 60 s with no listener, so found locks only go into mLocks.
        startScan(null, 60 * 1000);
    }

    public void startScan(SmartLockScanResult scanResult, int timeout) {
        Log.d(TAG, "startScan");
        // Clearing here means any lock found earlier must be found again before the address-based
        // methods can use it.
        mLocks.clear();
        mSmartLockScanResult = scanResult;
        // Low-latency mode with a 500 ms report delay and software batching, so results come
        // through onBatchScanResults.
        final ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(500)
                .setUseHardwareBatchingIfSupported(false).build();
        if(mBleScanner == null) {
            mBleScanner = BluetoothLeScannerCompat.getScanner();
        } else {
            // Stops any running scan before a new one starts, so only one scan is ever active.
            mBleScanner.stopScan(scanCallback);
        }
        // No filters are passed, so every nearby device is reported and isSmartLockOm does the
        // filtering.
        mBleScanner.startScan(null, settings, scanCallback);
        // Example: the first scan gets id 1; if startScan is called again before its timeout,
        // mScanId becomes 2, and when the first timeout runs, 1 != 2, so it returns without
        // stopping the newer scan.
        final int scanId = ++mScanId;
        setTimeoutCallback(new CmdCallback() {
            @Override
            public void onSuccess(Object... value) {
                if(mSmartLockScanResult != null)
                    mSmartLockScanResult.perFormSuccess();
            }

            @Override
            public void onFail(int errorCode) {
                if(scanId != mScanId) return;
                stopScan();
                if(mSmartLockScanResult != null)
                    mSmartLockScanResult.onScanFinish();
            }
        }, timeout);
    }

    public void stopScan() {
        Log.d(TAG, "stopScan");
        if(mBleScanner != null) mBleScanner.stopScan(scanCallback);
    }

    /**
     * Reuses the lock from a scan or creates one for this device, then connects it under a 10 s
     * timeout that stops scanning and reports failure.
     */
    public void connectLock(BluetoothDevice device, int rssi, String key, final CmdCallback callback) {
        Log.d(TAG, "connectLock BluetoothDevice " + device.getAddress());
        mTargetAddress = device.getAddress();
        // The key is stored through a static setter before the connect starts, not on the
        // SmartLockOm instance.
        LockUtils.setDefaultKey(key);
        SmartLockOm manager = mLocks.get(device.getAddress());
        if(manager == null){
            manager = new SmartLockOm(mContext);
            mLocks.put(device.getAddress(), manager);
        }
        manager.setDevice(device, rssi);
        // Sets the observer here as well, because a lock created just above has none yet.
        manager.setConnectionObserver(this);
        final TimerTask timeout = setTimeoutCallback(new CmdCallback() {
            @Override
            public void onSuccess(Object... value) {
                callback.perFormSuccess();
            }

            @Override
            public void onFail(int error) {
                // 连接失败，出现异常
                stopScan();
                callback.perFormFail(error);
            }
        }, 10 * 1000);
        // The timeout task and the caller's callback are both handed to
        // CmdCallback.cancelOnSuccess, which gives the callback passed to connect.
        manager.connect(CmdCallback.cancelOnSuccess(timeout, callback));
    }


    /**
     * Works only for an address already in mLocks. Otherwise it fails at once with code 1 and does
     * not try to connect.
     */
    public void connectLock(String address, String key, final CmdCallback callback) {
        Log.d(TAG, "connectLock address " + address);
        mTargetAddress = address;
        LockUtils.setDefaultKey(key);
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            // 门锁实例不存在，报错
            callback.perFormFail(1);
            return;
        }
        final TimerTask timeout = setTimeoutCallback(new CmdCallback() {
            @Override
            public void onSuccess(Object... value) {
                callback.perFormSuccess();
            }

            @Override
            public void onFail(int error) {
                stopScan();
                callback.perFormFail(error);
            }
        }, 10 * 1000);
        manager.connect(CmdCallback.cancelOnSuccess(timeout, callback));
    }

    /**
     * Saves the callback and address so that onDeviceDisconnected can complete this call. If no
     * disconnect event comes within 5 s, the timer reports code 1 instead.
     */
    public void disconnLock(String address, CmdCallback callback) {
        Log.d(TAG, "connectLock");
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            // 门锁实例不存在，报错
            callback.perFormFail(1);
            return;
        }
        mTargetAddress = address;
        mDisconnCallback = callback;
        mDisconnAddress = address;
        mDisconnTimeoutTask = setTimeoutCallback(callback, DEFAULT_TIMEOUT);
        // The disconnect is queued as a BLE request; it completes later through
        // onDeviceDisconnected.
        manager.disconnect().enqueue();
        stopScan();
    }

    public void openLock(String address, CmdCallback callback) {
        Log.d(TAG, "openLock");
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            // A missing lock gives code 2 here, where the other commands give code 1.
            callback.perFormFail(2);
            return;
        }
        manager.openLock(callback);
        // Started after the command is sent, with the fixed 5 s delay; the task is not kept, so
        // this method never cancels it.
        setTimeoutCallback(callback);
    }

    public void closeLock(String address, CmdCallback callback) {
        Log.d(TAG, "closeLock");
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            callback.perFormFail(1);
            return;
        }
        manager.closeLock(callback);
        setTimeoutCallback(callback);
    }

    public void getLockInfo(String address, CmdCallback callback) {
        Log.d(TAG, "getLockInfo");
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            callback.perFormFail(1);
            return;
        }
        manager.getLockInfo(callback);
        setTimeoutCallback(callback);
    }

    public void changePwd(String address, int pwdType, String pwd, CmdCallback callback) {
        Log.d(TAG, "changePwd");
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            callback.perFormFail(1);
            Log.d(TAG, "changePwd lock not exist");
            return;
        }
        manager.changePwd(pwdType, pwd, callback);
        setTimeoutCallback(callback);
    }

    public void readPwd(String address, int pwdType, CmdCallback callback) {
        Log.d(TAG, "readPwd");
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            callback.perFormFail(1);
            Log.d(TAG, "readPwd lock not exist");
            return;
        }
        manager.readPwd(pwdType, callback);
        setTimeoutCallback(callback);
    }


    /**
     * Sends a new key to the lock; the lookup and the 5 s timeout work as in the other commands.
     */
    public void changeKey(String address, String pwd, CmdCallback callback) {
        Log.d(TAG, "changePwd");
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            callback.perFormFail(1);
            Log.d(TAG, "changePwd lock not exist");
            return;
        }
        manager.changeKey(pwd, callback);
        setTimeoutCallback(callback);
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        Log.d(TAG, "onDeviceConnecting " + device.getAddress());
        ConnectionObserver observer =  mLockConnObservers.get(device.getAddress());
        if(observer != null) observer.onDeviceConnecting(device);
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Log.d(TAG, "onDeviceConnected " + device.getAddress());
        ConnectionObserver observer =  mLockConnObservers.get(device.getAddress());
        if(observer != null) observer.onDeviceConnected(device);
    }

    @Override
    public void onDeviceFailedToConnect(BluetoothDevice device, int reason) {
        Log.d(TAG, "onDeviceFailedToConnect " + device.getAddress() + " reason " + reason);
        // The entry is removed before the observer is told, so address-based commands fail with
        // code 1 until the lock is scanned again or connected by device.
        mLocks.remove(device.getAddress());
        ConnectionObserver observer =  mLockConnObservers.get(device.getAddress());
        if(observer != null) observer.onDeviceFailedToConnect(device, reason);
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        Log.d(TAG, "onDeviceReady " + device.getAddress());
        // Once a lock is ready, scanning stops, since no more discovery is needed.
        stopScan();
        ConnectionObserver observer =  mLockConnObservers.get(device.getAddress());
        if(observer != null) observer.onDeviceReady(device);
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        Log.d(TAG, "onDeviceDisconnecting " + device.getAddress());
        ConnectionObserver observer =  mLockConnObservers.get(device.getAddress());
        if(observer != null) observer.onDeviceDisconnecting(device);
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int reason) {
        Log.d(TAG, "onDeviceDisconnected " + device.getAddress());
        mLocks.remove(device.getAddress());
        // Only the pending disconnect for this exact address completes: its timeout is cancelled,
        // success is reported, and the callback is cleared so a later event does not report again.
        if(mDisconnCallback != null && device.getAddress().equals(mDisconnAddress)) {
            mDisconnTimeoutTask.cancel();
            mDisconnCallback.perFormSuccess();
            mDisconnCallback = null;
        }

        ConnectionObserver observer =  mLockConnObservers.get(device.getAddress());
        if(observer != null) observer.onDeviceDisconnected(device, reason);
    }

    /**
     * Fixed 5000 ms delay; the task is not returned, so the caller cannot cancel it.
     */
    private void setTimeoutCallback(final CmdCallback callback) {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                callback.perFormFail(1);
            }
        }, DEFAULT_TIMEOUT);
    }

    /**
     * Returns the scheduled task so that callers such as connectLock and disconnLock can cancel it
     * once they succeed.
     */
    private TimerTask setTimeoutCallback(final CmdCallback callback, int timeout) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                callback.perFormFail(1);
            }
        };
        mTimer.schedule(task, timeout);
        return task;
    }

    public void readRecords(String address, int offset, CmdCallback callback) {
        Log.d(TAG, "readRecords");
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            callback.perFormFail(1);
            Log.d(TAG, "readRecords lock not exist");
            return;
        }
        manager.readRecords(offset, callback);
        setTimeoutCallback(callback);
    }

    public void syncTime(String address, CmdCallback callback) {
        Log.d(TAG, "syncTime");
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            callback.perFormFail(1);
            Log.d(TAG, "syncTime lock not exist");
            return;
        }
        manager.syncTime(callback);
        setTimeoutCallback(callback);
    }

    public void setConnObserver(String address, ConnectionObserver connObserver) {
        // A second call for the same address replaces the earlier observer.
        mLockConnObservers.put(address, connObserver);
    }

    public void startUpgrade(String address, byte[] versionByte, CmdCallback callback) {
        Log.d(TAG, "startUpgrade");
        SmartLockOm manager = mLocks.get(address);
        if(manager == null){
            callback.perFormFail(1);
            Log.d(TAG, "startUpgrade lock not exist");
            return;
        }
        manager.startUpgrade(versionByte, callback);
        // The upgrade gets 900 * 1000 = 900000 ms, which is 15 minutes, instead of the 5 s used by
        // other commands.
        setTimeoutCallback(callback, 900 * 1000);
    }
}
