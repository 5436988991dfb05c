package com.obdetro.react.modules.roughlocation;

import com.evsafen.sdk.utils.Log;

import java.util.Locale;

/**
 * An iBeacon advertisement: manufacturer data 0x4C 0x00, type 0x02, length 0x15, then the 16-byte
 * proximity UUID, major, minor (big endian) and the measured power.
 */
public class IBeacon {
    private String proximityUuid;
    private int major;
    private int minor;
    private int txPower;
    private int rssi;

    public String getProximityUuid() {
        return proximityUuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getTxPower() {
        return txPower;
    }

    public int getRssi() {
        return rssi;
    }

    /** The beacon in a BLE scan record, or null when the record holds none. */
    public static IBeacon fromScanData(byte[] scanData, int rssi) {
        if (scanData == null) {
            return null;
        }
        for (int start = 0; start + 25 <= scanData.length; start++) {
            if ((scanData[start] & 0xff) == 0x4c && (scanData[start + 1] & 0xff) == 0x00
                    && (scanData[start + 2] & 0xff) == 0x02 && (scanData[start + 3] & 0xff) == 0x15) {
                IBeacon beacon = new IBeacon();
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    hex.append(String.format(Locale.US, "%02x", scanData[start + 4 + i] & 0xff));
                    if (i == 3 || i == 5 || i == 7 || i == 9) {
                        hex.append('-');
                    }
                }
                beacon.proximityUuid = hex.toString();
                beacon.major = ((scanData[start + 20] & 0xff) << 8) | (scanData[start + 21] & 0xff);
                beacon.minor = ((scanData[start + 22] & 0xff) << 8) | (scanData[start + 23] & 0xff);
                beacon.txPower = scanData[start + 24];
                beacon.rssi = rssi;
                if (BCNLog.isStarted()) {
                    Log.i("BCNLog", beacon.toString());
                }
                return beacon;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "IBeacon{" + proximityUuid + " " + major + "/" + minor + " rssi=" + rssi + "}";
    }
}
