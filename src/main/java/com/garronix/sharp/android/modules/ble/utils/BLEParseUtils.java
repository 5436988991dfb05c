/*
 * Builds a BaseBleObj from any scan result without checking its format, storing the current time,
 * the device name, the MAC address and the scan record as spaced hex text.
 */
package com.garronix.sharp.android.modules.ble.utils;

import android.bluetooth.le.ScanResult;

public class BLEParseUtils {
    public static BaseBleObj parseBeacon(ScanResult result, int rssi) {
        BaseBleObj baseBleObj = new BaseBleObj();
        baseBleObj.setAddTime(System.currentTimeMillis());
        baseBleObj.setDeviceName(result.getDevice().getName());
        baseBleObj.setMacAddress(result.getDevice().getAddress());
        baseBleObj.setRawData(BeaconParseUtils.byteArrayToHexStr(result.getScanRecord().getBytes()));
        return baseBleObj;
    }
}
