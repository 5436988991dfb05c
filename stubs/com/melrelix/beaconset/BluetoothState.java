// Stand-in for the beacon configuration SDK (a device SDK that can't be had here): Bluetooth adapter states.
package com.melrelix.beaconset;

public enum BluetoothState {
    BluetoothStatePowerOn,
    BluetoothStatePowerOff,
    BluetoothStateNotSupported
}
