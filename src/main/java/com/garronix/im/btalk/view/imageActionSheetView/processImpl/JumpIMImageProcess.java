/*
 * Adds the image action-sheet entry that opens the chat screen at the message that holds the
 * image. When the entry runs, exce returns early on a null message. Otherwise it posts a
 * close-chat-room event on the default EventBus and hands the message to jumpToIM. jumpToIM queues
 * the start of ChatActivity on the main thread, with the conversation id, a group-chat flag, the
 * message time and the message id as extras. The button label comes from getName.
 */
package com.garronix.im.btalk.view.imageActionSheetView.processImpl;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.btalk.activity.ChatActivity;
import com.garronix.im.btalk.view.imageActionSheetView.ImageFunProcess;
import com.obdetro.react.modules.alert.SimpleButton;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

public class JumpIMImageProcess implements ImageFunProcess {

    private static final String TAG = "JumpIMImageProcess";

    @Override
    public SimpleButton getSimpleButton(int index) {
        return new SimpleButton(index, getName());
    }

    @Override
    public void exce(final Context context, final IMMessage message, Pair<String, String> imageInfo, Object object) {
        Log.u("com.garronix.sharp.chatview.image.longpress.scrolltolocation", "{}");
        Log.d(TAG, String.format("%s  =>  %s", message, imageInfo));
        // A null message leaves nothing to locate, so neither the close event nor the navigation
        // happens.
        if (message == null) {
            return;
        }

        //关闭聊天室
        EventBus.getDefault().post(new EventBusEvent.CloseChatRoomEvent("", true));
        // The close event is posted before the jump is queued, so its subscribers are notified
        // before ChatActivity is started.
        jumpToIM(context, message, imageInfo);
    }

    private void jumpToIM(final Context context, final IMMessage message, Pair<String, String> imageInfo) {
        // The activity start is posted to the main handler, so it runs on the UI thread after the
        // current main-thread work, whichever thread called exce.
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                String imJid = message.getConversationID();
                String chatType = message.getChatType();
                // The message time is converted to epoch milliseconds and then passed boxed as a
                // Long under chat_scroll_to_time.
                long scrollToTime = message.getTime().getTime();
                String id = message.getId();
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("jid", imJid);
                // The flag is true only for chat type "groupchat"; calling equals on the literal
                // turns a null chat type into false.
                intent.putExtra("isFromChatRoom", "groupchat".equals(chatType));
                intent.putExtra("chat_scroll_to_time", Long.valueOf(scrollToTime));
                intent.putExtra("chat_message_id", id);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public String getName() {
        return "定位到聊天位置";
    }

}
