// Stand-in for the beacon configuration SDK (a device SDK that can't be had here): scans with Android's
// Bluetooth LE scanner and reports the beacons that appear, the whole list in range, and the adapter's
// power state.
package com.melrelix.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MinewBeaconManager {
    private static MinewBeaconManager instance;

    private final Context context;
    private final Map<String, MinewBeacon> inRange = new LinkedHashMap<>();
    private MinewBeaconManagerListener listener;
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String mac = result.getDevice().getAddress();
            MinewBeacon beacon = new MinewBeacon(mac, result.getDevice().getName(), result.getRssi());
            boolean appeared = !inRange.containsKey(mac);
            inRange.put(mac, beacon);
            if (listener == null) {
                return;
            }
            if (appeared) {
                listener.onAppearBeacons(Collections.singletonList(beacon));
            }
            listener.onRangeBeacons(new ArrayList<>(inRange.values()));
        }
    };

    private MinewBeaconManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized MinewBeaconManager getInstance(Context context) {
        if (instance == null) {
            instance = new MinewBeaconManager(context);
        }
        return instance;
    }

    public void startService() {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (listener == null) {
                    return;
                }
                if (state == BluetoothAdapter.STATE_ON) {
                    listener.onUpdateBluetoothState(BluetoothState.BluetoothStatePowerOn);
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    List<MinewBeacon> gone = new ArrayList<>(inRange.values());
                    inRange.clear();
                    listener.onUpdateBluetoothState(BluetoothState.BluetoothStatePowerOff);
                    listener.onDisappearBeacons(gone);
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void setMinewbeaconManagerListener(MinewBeaconManagerListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    public void stopScan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private BluetoothLeScanner scanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getBluetoothLeScanner();
    }
}
