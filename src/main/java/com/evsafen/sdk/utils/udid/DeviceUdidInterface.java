/*
 * Contract for one way of reading a device identifier string.
 */
package com.evsafen.sdk.utils.udid;

public interface DeviceUdidInterface {
    String getUdid();
}
