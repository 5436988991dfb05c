/*
 * Uses the wlan0 interface MAC address as the identifier, and registers its device name with
 * UdidUtils when constructed.
 */
package com.evsafen.sdk.utils.udid;

import com.evsafen.sdk.utils.DeviceInfoUtils;

public class Udid4WIFI implements DeviceUdidInterface {
    public Udid4WIFI(String deviceName) {
        UdidUtils.getInstance().addUdidAlarmDevice(deviceName);
    }

    @Override
    public String getUdid() {
        return DeviceInfoUtils.getMacAddressByKey("wlan0");
    }
}
