/*
 * Rejects group messages whose body and ext are both empty. For accepted ones it first caches the
 * sender name under the sender id in InternDatas, but only when both are non-empty, and then
 * returns true.
 */
package com.garronix.im.base.presenter.messageHandler;

import android.text.TextUtils;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.util.InternDatas;

public class GroupMsgHandler implements IMessageHandler {
    public static final String TAG = "GroupMsgHandler";

    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
// 消息体和扩展内容都为空时不处理
        if (TextUtils.isEmpty(msg.getBody()) && TextUtils.isEmpty(msg.getExt())) {
            return false;
        }
// 缓存发送人的名字
        if (!TextUtils.isEmpty(msg.getFromID()) && !TextUtils.isEmpty(msg.getFromName())) {
            InternDatas.saveName(msg.getFromID(), msg.getFromName());
        }
        return true;
    }
}
