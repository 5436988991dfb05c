/*
 * Receives Bluetooth power changes and the scanned beacon set as one text string.
 */
package com.garronix.sharp.android.modules.ble;

interface BleStateListener {

    void onBluetoothStateChange(boolean isOpen);

    void onRangeBeacons(String beaconSet);
}
