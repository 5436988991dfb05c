package com.garronix.sharp.android.modules.ble.utils;

import android.os.ParcelUuid;

/**
 * Bluetooth service ids of the beacon frames.
 */
public class BLEFilter {
    /** The full service UUID of a 16-bit id given in hex, e.g. "3412" gives 00003412-0000-1000-8000-00805f9b34fb. */
    public static ParcelUuid createServiceDataUUID(String shortId) {
        return ParcelUuid.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }
}
