/*
 * Broadcast receiver named in the second daemon configuration; onReceive ignores every broadcast.
 */
package com.obdetro.react.modules.keeplive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverTwo extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
