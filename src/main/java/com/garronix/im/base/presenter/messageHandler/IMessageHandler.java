/*
 * Contract shared by every message handler: it takes the message and the conversation presenter
 * and returns a boolean verdict.
 */
package com.garronix.im.base.presenter.messageHandler;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;

public interface IMessageHandler {
    boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter);
}
