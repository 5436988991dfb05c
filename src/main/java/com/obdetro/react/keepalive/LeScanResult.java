/*
 * Callback interface receiving a scanned device's MAC address together with an IBeacon value.
 */
package com.obdetro.react.keepalive;

import com.obdetro.react.modules.roughlocation.IBeacon;

public interface LeScanResult {
    void onLeScanListener(String macAddress, IBeacon iBeacon);
}
