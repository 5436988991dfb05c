/*
 * Logs the revoke message and accepts it by returning true, without changing the message or using
 * the presenter.
 */
package com.garronix.im.base.presenter.messageHandler;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.util.LogUtil;

public class RevokeHandler implements IMessageHandler {
    public static final String TAG = "RevokeHandler";

    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
        LogUtil.d(TAG, "handleMessage() msg:" + msg);
        return true;
    }
}
