/*
 * Turns a tap on the floating-call notification into an AVChatOpenOrCloseActivityEvent(true)
 * posted on the default EventBus.
 */
package com.garronix.im.btalk.view.trtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garronix.im.base.util.EventBusEvent;

import de.greenrobot.event.EventBus;

public class AVChatSuspendReceiver extends BroadcastReceiver {
    public static final String action = "AVChat.Notification.Receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; this string must match the one the suspend service puts
        // into its notification intent.
        if (action.equals(intent.getAction())) {
            EventBus.getDefault().post(new EventBusEvent.AVChatOpenOrCloseActivityEvent(true));
        }
    }
}
