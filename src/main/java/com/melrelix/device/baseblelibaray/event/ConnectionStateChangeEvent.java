package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * BluetoothGattCallback#connectionStateChange as an EventBus event.
 */
public class ConnectionStateChangeEvent {
    public final BluetoothGatt gatt;
    public final int status;
    public final int newState;

    public ConnectionStateChangeEvent(BluetoothGatt gatt, int status, int newState) {
        this.gatt = gatt;
        this.status = status;
        this.newState = newState;
    }
}
