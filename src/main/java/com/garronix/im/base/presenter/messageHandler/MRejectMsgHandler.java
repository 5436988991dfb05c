/*
 * Matches an incoming reject message by id against the pending local copy in
 * InternDatas.sendingLine. It overwrites that copy's status, body, chat type, message type and
 * ext, removes it from the pending map and posts a status refresh for it. It always returns false.
 * An id with no pending entry changes nothing beyond the log line.
 */
package com.garronix.im.base.presenter.messageHandler;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.InternDatas;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

public class MRejectMsgHandler implements IMessageHandler {
    public static final String TAG = "MRejectMsgHandler";
    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
        Log.d(TAG, "handleMessage() message:" + msg.toString());
        // 用回执更新发送中的本地消息，并通知刷新消息状态
        IMMessage localMsg = InternDatas.sendingLine.get(msg.getId());
        if (localMsg != null) {
            localMsg.setIsSuccess(msg.getIsSuccess());
            localMsg.setBody(msg.getBody());
            localMsg.setChatType(msg.getChatType());
            localMsg.setMsgType(msg.getMsgType());
            localMsg.setExt(msg.getExt());
            // The event carries the updated local object, which is no longer pending once removed.
            InternDatas.sendingLine.remove(msg.getId());
            EventBus.getDefault().post(new EventBusEvent.RefreshMessageStatusEvent(localMsg));
        }
        return false;
    }
}
