// Stand-in for the beacon configuration SDK (a device SDK that can't be had here): a beacon seen by a scan.
package com.melrelix.beaconset;

public class MinewBeacon {
    private final String macAddress;
    private final String name;
    private final int rssi;

    public MinewBeacon(String macAddress, String name, int rssi) {
        this.macAddress = macAddress;
        this.name = name;
        this.rssi = rssi;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
