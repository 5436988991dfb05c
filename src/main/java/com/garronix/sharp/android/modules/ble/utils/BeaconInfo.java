/*
 * Adds a beacon's iBeacon identity (UUID, major, minor) and telemetry values to the common device
 * fields of BaseBleObj. loadIBeacon fills the identity and device fields from a scan result, while
 * power, temperature and humidity are set later by BeaconParseUtils from service data.
 */
package com.garronix.sharp.android.modules.ble.utils;

import android.bluetooth.le.ScanResult;
import android.text.TextUtils;

import com.obdetro.react.modules.roughlocation.IBeacon;

public class BeaconInfo extends BaseBleObj {
    String ibeacon_uuid = "";
    int power;
    /**
     * Humidity and temperature start at this fixed value and keep it until a telemetry frame sets
     * them.
     */
    float humidity = 2.1474836E9F;
    float temperature = 2.1474836E9F;
    int major;
    int minor;

    public String getIbeacon_uuid() {
        return ibeacon_uuid;
    }

    public void setIbeacon_uuid(String ibeacon_uuid) {
        this.ibeacon_uuid = ibeacon_uuid;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public float getHumidity() {

        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public float getTemperature() {

        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getMajor() {
        return major;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    @Override
    public String getDeviceName() {
        return deviceName;
    }

    @Override
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Returns null unless IBeacon.fromScanData yields a non-empty proximity UUID, so only iBeacon
     * advertisements produce an object here. The rssi argument is used only in that call, and the
     * telemetry fields keep their defaults.
     */
    public static BeaconInfo loadIBeacon(ScanResult res, int rssi) {
        BeaconInfo beaconInfo = new BeaconInfo();
        IBeacon iBeacon = IBeacon.fromScanData(res.getScanRecord().getBytes(), rssi);
        if (iBeacon != null && !TextUtils.isEmpty(iBeacon.getProximityUuid())) {
            beaconInfo.ibeacon_uuid = iBeacon.getProximityUuid();
            beaconInfo.major = iBeacon.getMajor();
            beaconInfo.minor = iBeacon.getMinor();
        } else return null;
        beaconInfo.deviceName = res.getDevice().getName();
        beaconInfo.macAddress = res.getDevice().getAddress();
        beaconInfo.addTime = System.currentTimeMillis();
        beaconInfo.rawData = BeaconParseUtils.byteArrayToHexStr(res.getScanRecord().getBytes());
        return beaconInfo;
    }

    @Override
    public String toString() {
        return "BeaconInfo{" +
                "ibeacon_uuid='" + ibeacon_uuid + '\'' +
                ", power=" + power +
                ", humidity=" + humidity +
                ", temperature=" + temperature +
                ", major=" + major +
                ", minor=" + minor +
                ", macAddress='" + macAddress + '\'' +
                ", rawData='" + rawData + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", addTime=" + addTime +
                '}';
    }

}
