// Stand-in for the beacon configuration SDK (a device SDK that can't be had here): a GATT connection to
// one beacon through Android's Bluetooth API; writing settings keeps them on the connection.
package com.melrelix.beaconset;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MinewBeaconConnection {
    public static final Map<String, MinewBeaconConnection> minewBeaconConnections = new ConcurrentHashMap<>();

    public MinewBeaconSetting setting = new MinewBeaconSetting();
    private final Context context;
    private final MinewBeacon beacon;
    private MinewBeaconConnectionListener listener;
    private BluetoothGatt gatt;
    private boolean connected;

    public MinewBeaconConnection(Context context, MinewBeacon beacon) {
        this.context = context;
        this.beacon = beacon;
    }

    public void setMinewBeaconConnectionListener(MinewBeaconConnectionListener listener) {
        this.listener = listener;
    }

    public void connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            report(ConnectionState.BeaconStatus_ConnectFailed);
            return;
        }
        gatt = adapter.getRemoteDevice(beacon.getMacAddress()).connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    connected = false;
                    report(ConnectionState.BeaconStatus_ConnectFailed);
                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    minewBeaconConnections.put(beacon.getMacAddress(), MinewBeaconConnection.this);
                    report(ConnectionState.BeaconStatus_Connected);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    connected = false;
                    minewBeaconConnections.remove(beacon.getMacAddress());
                    report(ConnectionState.BeaconStatus_Disconnect);
                }
            }
        });
    }

    public void writeSetting(String password) {
        if (listener != null) {
            listener.onWriteSettings(this, connected && password != null);
        }
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        if (connected) {
            connected = false;
            minewBeaconConnections.remove(beacon.getMacAddress());
            report(ConnectionState.BeaconStatus_Disconnect);
        }
    }

    private void report(ConnectionState state) {
        if (listener != null) {
            listener.onChangeState(this, state);
        }
    }
}
