package com.jallerex.attendance.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network the device is connected to.
 */
public class WifiUtils {
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    /**
     * The SSID without the quotes Android puts around it; null when not connected or when the
     * system hides it (no location permission or location off).
     */
    public static String getSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        String ssid = wifiInfo.getSSID();
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return null;
        }
        int length = ssid.length();
        if (length > 1 && ssid.charAt(0) == '"' && ssid.charAt(length - 1) == '"') {
            ssid = ssid.substring(1, length - 1);
        }
        return ssid;
    }
}
