// Stand-in for the beacon configuration SDK (a device SDK that can't be had here): connection states.
package com.melrelix.beaconset;

public enum ConnectionState {
    BeaconStatus_Connected,
    BeaconStatus_Disconnect,
    BeaconStatus_ConnectFailed
}
