/*
 * Accepts broadcast messages that have a body or ext and rewrites them into the conversation of
 * the public network domain. The sender id becomes a fixed label, the conversation id becomes that
 * domain, and isSuccess becomes 2. A RecentConversation of type 2 is filled from the message in
 * this method. Empty messages return false untouched.
 */
package com.garronix.im.base.presenter.messageHandler;

import android.text.TextUtils;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.Constants;

public class HeadLineMsgHandler implements IMessageHandler {
    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
        if (TextUtils.isEmpty(msg.getBody()) && TextUtils.isEmpty(msg.getExt())) {
            return false;
        }
        // 构造最近会话记录
        String conversationId = msg.getConversationID();
        // Falls back to the bare jid of the sender when the message has no conversation id; the
        // domain set below replaces this id.
        if (TextUtils.isEmpty(conversationId))
            conversationId = BtalkStringUtils.parseBareJid(msg.getFromID());
        RecentConversation conversation = new RecentConversation();
        conversation.setId(conversationId);
        conversation.setConversationType(2);
        // 广播都归到公共网络Domain的会话
        String domain = Constants.Config.PUB_NET_XMPP_Domain;
        // This must run before setFullname, which copies the sender id, so the conversation's full
        // name becomes this label rather than the original sender.
        msg.setFromID("系统消息");
        msg.setConversationID(domain);
        conversation.setId(domain);
        msg.setIsSuccess(2);
        conversation.setFullname(msg.getFromID());
        conversation.setLastMsg(msg.getBody());
        conversation
                .setMsgType(msg.getMsgType());
        conversation.setLastMsgTime(msg.getTime()
                .getTime());
        // Adds one to whatever unread count the new object already holds.
        conversation
                .setUnread_msg_cont(conversation
                        .getUnread_msg_cont() + 1);
        return true;
    }
}
