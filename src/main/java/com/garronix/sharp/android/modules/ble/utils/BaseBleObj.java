package com.garronix.sharp.android.modules.ble.utils;

/**
 * A Bluetooth device seen by a scan: its address, name, raw advertisement (hex) and when it was
 * last seen. Listed to JavaScript as JSON.
 */
public class BaseBleObj {
    protected String macAddress;
    protected String rawData;
    protected String deviceName;
    protected long addTime;

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
