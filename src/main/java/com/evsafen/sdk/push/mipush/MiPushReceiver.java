package com.evsafen.sdk.push.mipush;

import android.content.Context;
import android.util.Log;

import com.garronix.pushcenter.Message;
import com.garronix.pushcenter.PushCommand;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * The receiver the MiPush SDK delivers to. It hands the registration result, messages and command
 * results on to the MI_PUSH notifier that MiPushIniter registered.
 */
public class MiPushReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushReceiver";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // A failed registration reports a null token.
        if (message.getResultCode() == 0 && !message.getCommandArguments().isEmpty()) {
            Log.i(TAG, "注册成功registerId:" + message.getCommandArguments().get(0));
            MiPushIniter.notifier.setToken(message.getCommandArguments().get(0));
        } else {
            Log.i(TAG, "注册失败code=" + message.getResultCode() + ",msg=" + message.getReason());
            MiPushIniter.notifier.setToken(null);
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        MiPushIniter.notifier.notifyReceiveMessage(toMessage(message));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        MiPushIniter.notifier.notifyMessageArrived(toMessage(message));
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        MiPushIniter.notifier.notifyMessageClicked(toMessage(message));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        MiPushIniter.notifier.notifyCommandResult(new PushCommand(message.getCommand(),
                message.getResultCode(), message.getReason(), message.getCommandArguments()));
    }

    private Message toMessage(MiPushMessage miPushMessage) {
        Message message = new Message();
        message.setMessageId(miPushMessage.getMessageId());
        message.setTitle(miPushMessage.getTitle());
        message.setDescription(miPushMessage.getDescription());
        message.setContent(miPushMessage.getContent());
        message.getExtra().putAll(miPushMessage.getExtra());
        return message;
    }
}
