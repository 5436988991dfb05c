/*
 * Like MRejectMsgHandler, but copies only isSuccess from the incoming message onto the pending
 * local copy with the same id. It then removes that copy from InternDatas.sendingLine and posts a
 * status refresh for it. It always returns false, and ids with no pending entry are only logged.
 */
package com.garronix.im.base.presenter.messageHandler;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.InternDatas;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

public class MstatMsgHandler implements IMessageHandler {
    public static final String TAG = "MstatMsgHandler";
    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
        Log.d(TAG, "handleMessage() message:" + msg.toString());
        IMMessage localMsg = InternDatas.sendingLine.get(msg.getId());
        if (localMsg != null) {
            localMsg.setIsSuccess(msg.getIsSuccess());
            InternDatas.sendingLine.remove(msg.getId());
            EventBus.getDefault().post(new EventBusEvent.RefreshMessageStatusEvent(localMsg));
        }
        return false;
    }
}
