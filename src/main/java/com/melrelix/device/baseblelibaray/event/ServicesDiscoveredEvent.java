package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * BluetoothGattCallback#servicesDiscovered as an EventBus event.
 */
public class ServicesDiscoveredEvent {
    public final BluetoothGatt gatt;
    public final int status;

    public ServicesDiscoveredEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
