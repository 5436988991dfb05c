/*
 * Posts a TypingEvent that carries only the message's conversation id and returns false; no other
 * part of the message is used.
 */
package com.garronix.im.base.presenter.messageHandler;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.util.EventBusEvent;

import de.greenrobot.event.EventBus;

public class TypingMsgHandler implements IMessageHandler {
    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
        EventBus.getDefault().post(new EventBusEvent.TypingEvent(msg.getConversationID()));
        return false;
    }
}
