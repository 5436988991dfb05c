/*
 * Declines every consult message by returning false, without reading the message or the presenter.
 */
package com.garronix.im.base.presenter.messageHandler;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;

public class ConsultMsgHandler implements IMessageHandler {
    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
        return false;
    }
}
