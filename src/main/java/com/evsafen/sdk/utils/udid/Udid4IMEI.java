/*
 * Supplies the IMEI from DeviceInfoUtils as the device identifier.
 */
package com.evsafen.sdk.utils.udid;

import com.evsafen.sdk.utils.DeviceInfoUtils;

public class Udid4IMEI implements DeviceUdidInterface {

    @Override
    public String getUdid() {
        return DeviceInfoUtils.getIMEI();
    }
}
