/*
 * Supplies the Android ID from DeviceInfoUtils as the device identifier.
 */
package com.evsafen.sdk.utils.udid;

import com.evsafen.sdk.utils.DeviceInfoUtils;

public class Udid4AndroidID implements DeviceUdidInterface {

    @Override
    public String getUdid() {
        return DeviceInfoUtils.getAndroidId();
    }
}
