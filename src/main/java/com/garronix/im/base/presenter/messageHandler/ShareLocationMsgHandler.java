/*
 * Forwards the whole message inside a ShareLocationMessage event on the default EventBus and
 * returns false; nothing is stored or changed here.
 */
package com.garronix.im.base.presenter.messageHandler;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.util.EventBusEvent;

import de.greenrobot.event.EventBus;

public class ShareLocationMsgHandler implements IMessageHandler {
    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
        EventBus.getDefault().post(new EventBusEvent.ShareLocationMessage(msg));
        return false;
    }
}
