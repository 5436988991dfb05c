/*
 * Uses the eth0 interface MAC address as the identifier, and registers its device name with
 * UdidUtils when constructed.
 */
package com.evsafen.sdk.utils.udid;

import com.evsafen.sdk.utils.DeviceInfoUtils;

public class Udid4Eth0 implements DeviceUdidInterface {

    public Udid4Eth0(String deviceName) {
        UdidUtils.getInstance().addUdidAlarmDevice(deviceName);
    }

    @Override
    public String getUdid() {
        return DeviceInfoUtils.getMacAddressByKey("eth0");
    }
}
