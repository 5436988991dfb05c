/*
 * Scans for BLE devices and keeps a DoorGarronix per address for those named garronix_door, so
 * that later commands can be sent by address. startScan clears the known doors, and the scan
 * callbacks add each newly seen door with this manager as its connection observer. init must
 * supply the Context before any door is created, because each new DoorGarronix receives it. Each
 * command looks up the door, schedules a failure timeout on the shared Timer, and passes that task
 * and the caller's callback to CmdCallback.cancelOnSuccess. Connection events come back here: a
 * failed connect or a disconnect drops the door, and every event is relayed to the observer
 * registered for its address.
 */
package com.garronix.toolkit.door;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.garronix.toolkit.ToolKitSdk;
import com.garronix.toolkit.smartlock.CmdCallback;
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

/**
 * Singleton that finds garronix_door devices over BLE, keeps one DoorGarronix per address, and
 * forwards connection events to per-address observers.
 */
public class AutomaticDoorManager implements ConnectionObserver {

    public static final String TAG = AutomaticDoorManager.class.getSimpleName();
    protected static volatile AutomaticDoorManager instance;
    private Context mContext;
    private String mTargetAddress;
    private BluetoothLeScannerCompat mBleScanner;
    /**
     * Milliseconds before a command or disconnect timeout reports failure code 1.
     */
    private static final int DEFAULT_TIMEOUT = 5000;
    private static final String LOCK_NAME_FLAG = "garronix_door";
    private Timer mTimer;
    /**
     * Listener for the current scan. Each startScan replaces it, and it may be null, as test
     * shows.
     */
    private DoorScanResult mSmartLockScanResult;
    /**
     * The pending disconnect is held as a callback, an address and a timeout task, which
     * onDeviceDisconnected uses to match and complete it.
     */
    private CmdCallback mDisconnCallback;
    private String mDisconnAddress;
    private TimerTask mScanTimeoutTask;
    private TimerTask mDisconnTimeoutTask;
    /**
     * Known doors keyed by Bluetooth address. The map is emptied by startScan, filled by scan
     * results and by the device overload of connectDoor, and pruned on failed connects and
     * disconnects.
     */
    private Map<String,DoorGarronix> mDoors=new HashMap<>();
    /**
     * Observers that receive relayed connection events, keyed by address. Entries are added by
     * setConnObserver and never removed in this class.
     */
    private Map<String, ConnectionObserver> mLockConnObservers = new HashMap<>();

    /**
     * Lazy creation with a double check; the volatile field makes the finished instance visible to
     * other threads.
     */
    public static AutomaticDoorManager getInstance() {
        if (instance == null) {
            synchronized (ToolKitSdk.class) {
                if (instance == null) {
                    instance = new AutomaticDoorManager();
                }
            }
        }
        return instance;
    }

    private AutomaticDoorManager() {
        // One Timer thread runs every timeout task in this class, in schedule order.
        mTimer = new Timer();
    }

    public void init(Context context) {
        Log.d(TAG, "init");
        mContext = context;
    }

    /**
     * Matches the exact advertised name, so a device that reports no name returns false.
     */
    public boolean isSmartLockOm(BluetoothDevice device) {
        if (LOCK_NAME_FLAG.equals(device.getName())) {
            return true;
        }
        return false;
    }

    /**
     * Runs a one-minute scan with no listener. Doors that are found still enter mDoors.
     */
    public void test(){
        startScan(null,60*1000);
    }

    public void startScan(DoorScanResult smartLockScanResult, int scanTimeout) {
        Log.d(TAG, "startScan");
        mDoors.clear();
        mSmartLockScanResult = smartLockScanResult;
        // With a 500 ms report delay, results are delivered in batches through onBatchScanResults.
        ScanSettings scanSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(500)
                .setUseHardwareBatchingIfSupported(false)
                .build();

        // Stops the earlier scan that uses the same callback before starting again, so the
        // callback is not registered twice.
        if (mBleScanner == null) {
            mBleScanner = BluetoothLeScannerCompat.getScanner();
        } else {
            mBleScanner.stopScan(scanCallback);
        }
        // A null filter list scans every device, and the callbacks filter by name.
        mBleScanner.startScan(null, scanSettings, scanCallback);
        // Cancelling the previous timeout keeps an earlier scan's timer from ending this scan
        // early.
        if (mScanTimeoutTask != null) {
            mScanTimeoutTask.cancel();
        }
        // After scanTimeout ms the timer calls perFormFail(1). The onFail branch then stops the
        // scan and reports onScanFinish, even when doors were found.
        mScanTimeoutTask = setTimeoutCallback(new CmdCallback() {
            @Override
            public void onSuccess(Object... obj) {
                if (mSmartLockScanResult != null) {
                    mSmartLockScanResult.perFormSuccess();
                }
            }

            @Override
            public void onFail(int code) {
                stopScan();
                if (mSmartLockScanResult != null) {
                    mSmartLockScanResult.onScanFinish();
                }
            }
        }, scanTimeout);
    }

    public void stopScan() {
        Log.d(TAG, "stopScan");
        if (mBleScanner != null) {
            mBleScanner.stopScan(scanCallback);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanResult(final int callbackType, final ScanResult result) {
            String address = result.getDevice().getAddress();
            Log.d(TAG, "onScanResult " + address);
            if (isSmartLockOm(result.getDevice())) {
                // Only the first sighting of an address creates a DoorGarronix. Later sightings are
                // ignored until startScan, a failed connect or a disconnect removes it.
                if (mDoors.get(address) == null) {
                    ArrayList<String> tokenList = new ArrayList<>();
                    tokenList.add(address);
                    if (mSmartLockScanResult != null) {
                        mSmartLockScanResult.onScanResult(tokenList);
                        mSmartLockScanResult.perFormSuccess();
                    }
                    Log.d(TAG, "find smart door " + result.getDevice().getName());
                    DoorGarronix doorGarronix = new DoorGarronix(mContext);
                    doorGarronix.setConnectionObserver(AutomaticDoorManager.this);
                    doorGarronix.setDevice(result.getDevice(),result.getRssi());
                    mDoors.put(address, doorGarronix);
                }
            }
        }

        // New doors in one batch are reported together in a single onScanResult call, and only
        // when at least one is new. For example, a batch with two unseen doors and one known door
        // gives one call with two addresses.
        @Override
        public void onBatchScanResults(final List<ScanResult> results) {
            ArrayList<String> tokenList = new ArrayList<>();
            for (int i = 0; i < results.size(); i++) {
                ScanResult result = results.get(i);
                String address = result.getDevice().getAddress();
                if (isSmartLockOm(result.getDevice())) {
                    if (mDoors.get(address) == null) {
                        Log.d(TAG, "find smart door " + result.getDevice().getName());
                        if (result.getScanRecord() != null) {
                            Log.d(TAG, "find smart door " + PhoebeUtils.bytesToHex(result.getScanRecord().getBytes()));
                        }
                        tokenList.add(address);
                        DoorGarronix doorGarronix = new DoorGarronix(mContext);
                        doorGarronix.setConnectionObserver(AutomaticDoorManager.this);
                        doorGarronix.setDevice(result.getDevice(),result.getRssi());
                        mDoors.put(address, doorGarronix);
                    }
                }
            }
            if (mSmartLockScanResult != null && tokenList.size() > 0) {
                mSmartLockScanResult.onScanResult(tokenList);
                mSmartLockScanResult.perFormSuccess();
            }
        }

        // Scan failures pass the platform error code to perFormFail, not code 1.
        @Override
        public void onScanFailed(final int errorCode) {
            Log.d(TAG, "onScanFailed " + errorCode);
            if (mSmartLockScanResult != null) {
                mSmartLockScanResult.perFormFail(errorCode);
            }
        }
    };

    /**
     * The token is stored through the static DoorUtils.setDefaultKey before connecting, so it
     * becomes the key setting for later door operations as well.
     */
    public void connectDoor(BluetoothDevice device, int signalStrength, String token, final CmdCallback callback) {
        Log.d(TAG, "connectLock BluetoothDevice " + device.getAddress());
        mTargetAddress = device.getAddress();
        DoorUtils.setDefaultKey(token);
        // Unlike the address overload, this one creates a DoorGarronix for a device the scan never
        // saw.
        DoorGarronix doorGarronix = mDoors.get(device.getAddress());
        if(doorGarronix==null){
            doorGarronix = new DoorGarronix(mContext);
            mDoors.put(device.getAddress(),doorGarronix);
        }
        doorGarronix.setDevice(device, signalStrength);
        doorGarronix.setConnectionObserver(this);
        // The connect timeout is 10 seconds rather than DEFAULT_TIMEOUT, and on expiry it also
        // stops the scan before reporting the failure.
        final TimerTask timeout = setTimeoutCallback(new CmdCallback() {
            @Override
            public void onSuccess(Object... obj) {
                callback.perFormSuccess();
            }

            @Override
            public void onFail(int reason) {
                stopScan();
                callback.perFormFail(reason);
            }
        }, 10000);
        doorGarronix.connect(CmdCallback.cancelOnSuccess(timeout, callback));
    }

    /**
     * Fails at once with code 1 when the address has not been seen since the last startScan, or
     * was dropped after a failed connect or a disconnect.
     */
    public void connectDoor(String address, String key, final CmdCallback cb) {
        Log.d(TAG, "connectDoor address " + address);
        mTargetAddress = address;
        DoorUtils.setDefaultKey(key);
        DoorGarronix doorGarronix=mDoors.get(address);
        if(doorGarronix==null){
            cb.perFormFail(1);
            return;
        }
        final TimerTask timeout = setTimeoutCallback(new CmdCallback() {
            @Override
            public void onSuccess(Object... obj) {
                cb.perFormSuccess();
            }

            @Override
            public void onFail(int reason) {
                stopScan();
                cb.perFormFail(reason);
            }
        }, 10000);
        doorGarronix.connect(CmdCallback.cancelOnSuccess(timeout, cb));
    }

    public void disconnDoor(String address, final CmdCallback cb) {
        Log.d(TAG, "disconnDoor");
        DoorGarronix doorGarronix=mDoors.get(address);
        if(doorGarronix==null){
            cb.perFormFail(1);
            return;
        }
        mTargetAddress=address;
        mDisconnAddress = address;
        // Only one disconnect callback is held. A second call replaces it, and only the
        // disconnect of its address completes it.
        mDisconnCallback = cb;
        // The timeout is cancelled when onDeviceDisconnected reports success for this address.
        mDisconnTimeoutTask = setTimeoutCallback(cb, DEFAULT_TIMEOUT);
        // The disconnect is queued and completion is reported through onDeviceDisconnected, not
        // through this request.
        doorGarronix.disconnect().enqueue();
        stopScan();
    }

    public void openDoor(String address, CmdCallback callback) {
        Log.d(TAG, "openDoor");
        DoorGarronix doorGarronix=mDoors.get(address);
        // openDoor and setDoorCtlMode report code 2 for an unknown address, while getDoorInfo and
        // the connect and disconnect calls use code 1, which is also the timeout code.
        if(doorGarronix==null){
            callback.perFormFail(2);
            return;
        }
        // The door's answer reports the result. Without one, failure 1 comes after DEFAULT_TIMEOUT.
        final TimerTask timeout = setTimeoutCallback(callback, DEFAULT_TIMEOUT);
        doorGarronix.openDoor(CmdCallback.cancelOnSuccess(timeout, callback));
    }

    public void setDoorCtlMode(String address,int mode, CmdCallback callback) {
        Log.d(TAG, "setDoorCtlMode "+mode);
        DoorGarronix doorGarronix=mDoors.get(address);
        if(doorGarronix==null){
            callback.perFormFail(2);
            return;
        }
        final TimerTask timeout = setTimeoutCallback(callback, DEFAULT_TIMEOUT);
        doorGarronix.setDoorCtlMode(mode, CmdCallback.cancelOnSuccess(timeout, callback));
    }

    public void getDoorInfo(String address,CmdCallback callback) {
        Log.d(TAG, "getDoorInfo");
        DoorGarronix doorGarronix=mDoors.get(address);
        if(doorGarronix==null){
            callback.perFormFail(1);
            return;
        }
        final TimerTask timeout = setTimeoutCallback(callback, DEFAULT_TIMEOUT);
        doorGarronix.getDoorInfo(CmdCallback.cancelOnSuccess(timeout, callback));
    }

    @Override
    public void onDeviceConnecting(BluetoothDevice device) {
        Log.d(TAG, "onDeviceConnecting " + device.getAddress());
        ConnectionObserver connectionObserver = mLockConnObservers.get(device.getAddress());
        if (connectionObserver != null) {
            connectionObserver.onDeviceConnecting(device);
        }
    }

    @Override
    public void onDeviceConnected(BluetoothDevice device) {
        Log.d(TAG, "onDeviceConnected " + device.getAddress());
        ConnectionObserver connectionObserver = mLockConnObservers.get(device.getAddress());
        if (connectionObserver != null) {
            connectionObserver.onDeviceConnected(device);
        }
    }

    @Override
    public void onDeviceFailedToConnect(BluetoothDevice device, int reason) {
        Log.d(TAG, "onDeviceFailedToConnect " + device.getAddress() + " reason " + reason);
        // Dropping the entry lets the next scan sighting create a fresh DoorGarronix for this
        // address.
        mDoors.remove(device.getAddress());
        ConnectionObserver connectionObserver = mLockConnObservers.get(device.getAddress());
        if (connectionObserver != null) {
            connectionObserver.onDeviceFailedToConnect(device, reason);
        }
    }

    @Override
    public void onDeviceReady(BluetoothDevice device) {
        Log.d(TAG, "onDeviceReady " + device.getAddress());
        // A device becoming ready ends any running scan.
        stopScan();
        ConnectionObserver connectionObserver = mLockConnObservers.get(device.getAddress());
        if (connectionObserver != null) {
            connectionObserver.onDeviceReady(device);
        }
    }

    @Override
    public void onDeviceDisconnecting(BluetoothDevice device) {
        Log.d(TAG, "onDeviceDisconnecting " + device.getAddress());
        ConnectionObserver connectionObserver = mLockConnObservers.get(device.getAddress());
        if (connectionObserver != null) {
            connectionObserver.onDeviceDisconnecting(device);
        }
    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int reason) {
        Log.d(TAG, "onDeviceDisconnected " + device.getAddress());
        // The entry is removed before callbacks run, so commands for this address fail until it is
        // scanned again or connected through the device overload.
        mDoors.remove(device.getAddress());
        // A disconnect of another address, or one that was not requested, still removes that door
        // but leaves the pending callback and its timeout in place.
        if (mDisconnCallback != null && device.getAddress().equals(mDisconnAddress)) {
            if (mDisconnTimeoutTask != null) {
                mDisconnTimeoutTask.cancel();
            }
            mDisconnCallback.perFormSuccess();
            mDisconnCallback = null;
        }
        ConnectionObserver connectionObserver = mLockConnObservers.get(device.getAddress());
        if (connectionObserver != null) {
            connectionObserver.onDeviceDisconnected(device, reason);
        }
    }

    private void setTimeoutCallback(final CmdCallback callback) {
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                callback.perFormFail(1);
            }
        }, DEFAULT_TIMEOUT);//毫秒
    }

    /**
     * Schedules perFormFail(1) on the shared Timer after timeout ms and returns the task so that
     * callers can cancel it.
     */
    private TimerTask setTimeoutCallback(final CmdCallback callback, int timeout) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                callback.perFormFail(1);
            }
        };
        mTimer.schedule(task, timeout);//毫秒
        return task;
    }

    /**
     * Replaces any earlier observer for the address. Events for addresses without an observer are
     * only logged.
     */
    public void setConnObserver(String address, ConnectionObserver connectionObserver) {
        mLockConnObservers.put(address, connectionObserver);
    }
}
