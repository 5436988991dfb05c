/*
 * Accepts a chat message unless its body and ext are both empty, returning false in that case; it
 * changes nothing and ignores the presenter.
 */
package com.garronix.im.base.presenter.messageHandler;

import android.text.TextUtils;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.util.LogUtil;

public class ChatMsgHandler implements IMessageHandler {
    public static final String TAG = "ChatMsgHandler";
    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
        LogUtil.d(TAG, "handleMessage() message:" + msg);
        if (TextUtils.isEmpty(msg.getBody()) && TextUtils.isEmpty(msg.getExt())) {
            return false;
        }
        return true;
    }
}
