/*
 * On a read mark it posts a HasNewMessageEvent with a null payload and returns false; neither the
 * message nor the presenter is read.
 */
package com.garronix.im.base.presenter.messageHandler;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.util.EventBusEvent;

import de.greenrobot.event.EventBus;

public class ReadMarkMsgHandler implements IMessageHandler {
    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
        EventBus.getDefault().post(new EventBusEvent.HasNewMessageEvent(null));
        return false;
    }
}
