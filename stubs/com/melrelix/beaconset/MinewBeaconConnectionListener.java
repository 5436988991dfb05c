// Stand-in for the beacon configuration SDK (a device SDK that can't be had here): connection listener.
package com.melrelix.beaconset;

public interface MinewBeaconConnectionListener {
    void onChangeState(MinewBeaconConnection minewBeaconConnection, ConnectionState connectionState);

    void onWriteSettings(MinewBeaconConnection minewBeaconConnection, boolean success);
}
