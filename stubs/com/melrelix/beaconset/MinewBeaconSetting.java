// Stand-in for the beacon configuration SDK (a device SDK that can't be had here): the settings of a
// connected beacon, exported as JSON in the shape that is read back.
package com.melrelix.beaconset;

import com.google.gson.Gson;

public class MinewBeaconSetting {
    private int minor;
    private int major;
    private String uuid;
    private int broadcastInterval;

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getBroadcastInterval() {
        return broadcastInterval;
    }

    public void setBroadcastInterval(int broadcastInterval) {
        this.broadcastInterval = broadcastInterval;
    }

    public String exportJSON() {
        return new Gson().toJson(this);
    }
}
