/*
 * Repeats Bluetooth LE scans in fixed windows on its own HandlerThread and hands each decoded
 * iBeacon to a LeScanResult listener. start() checks the OS level, location permission and
 * adapter, then queues scanDeviceRunnable. Each run of that runnable opens a scan window,
 * schedules the window's close after currentScanPeriod, and reposts itself after currentScanPeriod
 * plus scanBetween. From Lollipop on, results arrive through mScanCallback, which forwards to
 * mLeScanCallback; the older startLeScan path uses that same callback. stop() clears the flag and,
 * on the scan thread, cancels the loop and ends any open scan.
 */
package com.obdetro.react.keepalive;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obdetro.react.modules.roughlocation.IBeacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class BeaconManager {
    private final String TAG = "BeaconManager";
    private boolean isScanning = false;
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private ScanCallback mScanCallback;
    private HandlerThread handlerThread;
    private Handler mHandler;
    private LeScanResult mLeScanListener;
    /**
     * Window lengths: N and later use the 6000 ms one, earlier versions the 3000 ms one, chosen
     * once in the constructor.
     */
    private int scanPeriod_N = 6000;
    private int scanPeriod_M = 3000;
    /**
     * Idle gap between the end of one window and the start of the next; the constructor resets it
     * to 1000 or 500 ms.
     */
    private int scanBetween = 1000;
    private boolean isBluetoothEnable = false;
    private ScanSettings.Builder mBuilder;
    private ScanSettings mScanSettings;
    private List<ScanFilter> mScanFilters = new ArrayList<>(1);
    /**
     * Addresses seen in the current window. It is a copy-on-write set because scan callbacks add
     * to it and it is cleared from more than one thread (start() on the caller's thread, stop()
     * and window ends on the scan thread).
     */
    private Set<String> bleDevices = new CopyOnWriteArraySet<>();
    private int currentScanPeriod;

    public BeaconManager(Context context, LeScanResult listener) {
        this.mContext = context;
        this.mLeScanListener = listener;
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (bluetoothManager != null) {
                mBluetoothAdapter = bluetoothManager.getAdapter();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBuilder = new ScanSettings.Builder();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBuilder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (mBluetoothAdapter != null) {
                mScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, ScanResult result) {
                        mLeScanCallback.onLeScan(result.getDevice(),
                                result.getRssi(),
                                result.getScanRecord().getBytes());
                    }
                };
                // Low-latency mode. The filter is built with no criteria, so every advertisement
                // is reported.
                mScanSettings = mBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
                mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mScanFilters.add(new ScanFilter.Builder().build());
            }
        }
        // All loop work (window timers, starting and stopping scans) runs on this looper, so those
        // steps never overlap one another.
        handlerThread = new HandlerThread("BeaconManager");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        // One cycle is window plus gap: 6000 + 1000 = 7000 ms on N and later, and 3000 + 500 =
        // 3500 ms before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            currentScanPeriod = scanPeriod_N;
            scanBetween = 1000;
        } else {
            scanBetween = 500;
            currentScanPeriod = scanPeriod_M;
        }
    }

    public void start() {
        // isScanning is set here and cleared by stop(), both on the caller's thread.
        if (isScanning) {//防止重复任务
            Log.d(TAG, "already scanning");
            return;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.d(TAG, "用户手机版本过低");
            return;
        }
        if (!checkPermissionAndSendFailed()) {
            Log.d(TAG, "蓝牙权限没开");
            return;
        }
        if (mBluetoothAdapter == null) {
            Log.d(TAG, "当前硬件不支持蓝牙");
            return;
        }
        // A disabled adapter does not stop start(). The loop still runs, and searchDevice skips
        // every window until Bluetooth is switched on.
        isBluetoothEnable = mBluetoothAdapter.isEnabled();
        if (!isBluetoothEnable) {
            Log.d(TAG, "用户未开启蓝牙");
        }
        // Pending loop steps are dropped before a new one is queued, and the posted runnable does
        // this again on the scan thread, so a quick stop() then start() leaves a single loop.
        mHandler.removeCallbacks(scanDeviceRunnable);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(scanDeviceRunnable);
                mHandler.post(scanDeviceRunnable);
            }
        });
        isScanning = true;
        bleDevices.clear();
        Log.d(TAG, "开启扫描任务");
    }

    private boolean checkPermissionAndSendFailed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Only coarse location is checked; below M this returns true without checking anything.
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void stop() {
        isScanning = false;
        // Runs on the scan thread, so it follows any loop step or window close already queued. It
        // removes the next loop step, but a pending window-close runnable still fires and calls
        // stopScan.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                bleDevices.clear();
                mHandler.removeCallbacks(scanDeviceRunnable);
                if (checkBluetoothState()) {
                    stopScan();
                }
            }
        });

    }

    Runnable scanDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            // removeCallbacks(this) keeps a second copy of the loop from being queued, and the
            // repost is timed from the start of this run.
            searchDevice(currentScanPeriod);
            mHandler.removeCallbacks(this);
            mHandler.postDelayed(this, currentScanPeriod + scanBetween);
        }
    };

    /**
     * 扫描附近的ibeacon设备
     *
     * @param scanPeriod 扫描时长毫秒
     */
    private void searchDevice(int scanPeriod) {
        if (checkBluetoothState()) {
            startScan();
            // Closes the window after scanPeriod, so the loop repost at scanPeriod + scanBetween
            // leaves scanBetween ms idle. An exception while stopping is logged, not rethrown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopScan();
                        bleDevices.clear();
                    } catch (Exception e) {
                        Log.e(TAG, "The stopScan error message is :" + e.getMessage());
                    }
                }
            }, scanPeriod);
        }
    }

    /**
     * Also refreshes isBluetoothEnable. A SecurityException is reported as disabled, and the field
     * is left unchanged.
     */
    private boolean checkBluetoothState() {
        boolean state;
        try {
            state = mBluetoothAdapter.isEnabled();
        } catch (SecurityException e) {
            return false;
        }
        isBluetoothEnable = state;
        return state;
    }

    private void startScan() {
        Log.d(TAG, "startScan: SDK_INT=" + Build.VERSION.SDK_INT);
        // Uses the scanner API from Lollipop on, or startLeScan on older versions or when no
        // scanner was obtained. stopScan tests the same conditions, so the matching callback is
        // the one unregistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mBluetoothLeScanner != null) {
            safeExecute(new Runnable() {
                @Override
                public void run() {
                    mBluetoothLeScanner.startScan(mScanFilters, mScanSettings, mScanCallback);
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && mBluetoothAdapter != null) {
            safeExecute(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.startLeScan(mLeScanCallback);
                }
            });
        }
    }

    private void stopScan() {
        Log.d(TAG, "stopScan");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && mBluetoothLeScanner != null) {
            safeExecute(new Runnable() {
                @Override
                public void run() {
                    mBluetoothLeScanner.stopScan(mScanCallback);
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && mBluetoothAdapter != null) {
            safeExecute(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            });
        }
    }

    /**
     * Each device address is recorded even when its record is not an iBeacon. The listener is
     * called only when IBeacon.fromScanData returns non-null, and it gets the address and the
     * parsed beacon.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            bleDevices.add(device.getAddress());
            IBeacon beacon = IBeacon.fromScanData(scanRecord, rssi);
            if (beacon != null) {
                mLeScanListener.onLeScanListener(device.getAddress(),beacon);
            }
        }
    };


    /**
     * Exceptions from the platform scan calls are printed and swallowed, so a failing start or
     * stop does not break the loop on the scan thread.
     */
    private void safeExecute(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
