package com.melrelix.device.baseblelibaray.event;

import android.bluetooth.BluetoothGatt;

/**
 * BluetoothGattCallback#reliableWriteCompleted as an EventBus event.
 */
public class ReliableWriteCompletedEvent {
    public final BluetoothGatt gatt;
    public final int status;

    public ReliableWriteCompletedEvent(BluetoothGatt gatt, int status) {
        this.gatt = gatt;
        this.status = status;
    }
}
