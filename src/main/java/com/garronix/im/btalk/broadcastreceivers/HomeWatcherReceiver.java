package com.garronix.im.btalk.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garronix.im.base.util.LogUtil;

/**
 * Receives ACTION_CLOSE_SYSTEM_DIALOGS, which the system sends when the home or recent-apps key
 * is pressed; the reason extra tells the keys apart.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
    private static final String TAG = "HomeWatcherReceiver";
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                LogUtil.d(TAG, "home key pressed");
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                LogUtil.d(TAG, "recent apps key pressed");
            }
        }
    }
}
