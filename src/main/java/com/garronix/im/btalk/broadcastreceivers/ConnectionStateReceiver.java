/*
 * Receives broadcasts but ignores them, because onReceive has an empty body.
 */
package com.garronix.im.btalk.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 网络变化广播
 */

public class ConnectionStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
