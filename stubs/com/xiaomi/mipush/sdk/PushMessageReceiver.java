// Stand-in for Xiaomi's com.xiaomi.mipush.sdk.PushMessageReceiver (push SDK, not available): the
// base of the app's receiver of MiPushClient.ACTION_RECEIVE_MESSAGE. A broadcast with the extra
// "messageType" carries what the push server sent (MiPushMessage.TYPE_*), in the extras
// "messageId", "title", "description", "content" and "extra" (a HashMap of strings); one without
// it carries a command result as MiPushClient sends it ("command", "resultCode", "reason", "param").
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("messageType")) {
            MiPushMessage message = new MiPushMessage(intent);
            switch (intent.getIntExtra("messageType", 0)) {
                case MiPushMessage.TYPE_PASS_THROUGH:
                    onReceivePassThroughMessage(context, message);
                    break;
                case MiPushMessage.TYPE_ARRIVED:
                    onNotificationMessageArrived(context, message);
                    break;
                case MiPushMessage.TYPE_CLICKED:
                    onNotificationMessageClicked(context, message);
                    break;
                default:
                    break;
            }
            return;
        }
        MiPushCommandMessage command = new MiPushCommandMessage(intent);
        if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
            onReceiveRegisterResult(context, command);
        }
        onCommandResult(context, command);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
