package com.garronix.report.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public enum ConnectStatus {
        connected,
        disconnected
    }

    @SuppressWarnings("deprecation")
    public static ConnectStatus isConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return ConnectStatus.disconnected;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() ? ConnectStatus.connected : ConnectStatus.disconnected;
    }
}
