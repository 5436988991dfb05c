// Stand-in for the beacon configuration SDK (a device SDK that can't be had here): scan listener.
package com.melrelix.beaconset;

import java.util.List;

public interface MinewBeaconManagerListener {
    void onUpdateBluetoothState(BluetoothState bluetoothState);

    void onRangeBeacons(List<MinewBeacon> list);

    void onAppearBeacons(List<MinewBeacon> list);

    void onDisappearBeacons(List<MinewBeacon> list);
}
