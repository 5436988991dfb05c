package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * BluetoothGattCallback#readRemoteRssi as an EventBus event.
 */
public class ReadRemoteRssiEvent {
    public final BluetoothGatt gatt;
    public final int rssi;
    public final int status;

    public ReadRemoteRssiEvent(BluetoothGatt gatt, int rssi, int status) {
        this.gatt = gatt;
        this.rssi = rssi;
        this.status = status;
    }
}
