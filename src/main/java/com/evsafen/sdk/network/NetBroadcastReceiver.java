package com.evsafen.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evsafen.sdk.utils.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the connectivity broadcast and tells every registered listener the current network
 * type ("" when there is none).
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    private static final List<NetworkChangeListener> sListeners = new CopyOnWriteArrayList<>();

    public interface NetworkChangeListener {
        void onNetworkChange(String type);
    }

    public static void registerNetChangeListener(NetworkChangeListener listener) {
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        String type = NetworkUtils.getCurrentNetType(context);
        for (NetworkChangeListener listener : sListeners) {
            listener.onNetworkChange(type);
        }
    }
}
