package com.evsafen.sdk.utils;

import android.content.Context;

/**
 * Wifi facts of the current connection.
 */
public class WiFiUtils {
    public static String getSSID(Context context) {
        return NetworkUtils.getSSID(context);
    }

    public static int getRssi(Context context) {
        return NetworkUtils.getRssi(context);
    }
}
