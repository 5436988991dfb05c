/*
 * For msgType 5101 or 5103 it starts an activity from a webrtc deep link under
 * CommonConfig.schema. The link carries the current user id, the sender's bare jid and the message
 * id, with video=true for 5101 and video=false for 5103. Every message, matched or not, is then
 * posted as a WebRtcMessage event, and the handler returns false.
 */
package com.garronix.im.base.presenter.messageHandler;

import android.content.Intent;
import android.net.Uri;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.impl.ConversationManagePresenter;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.common.CommonConfig;

import de.greenrobot.event.EventBus;

public class WebRtcHandler implements IMessageHandler {
    @Override
    public boolean handleMessage(IMMessage msg, ConversationManagePresenter presenter) {
        if (msg.getMsgType() == 5101) {
            // fromid is the local user and toid is the sender's bare jid, so the link points back
            // at whoever sent the message.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonConfig.schema + "://qcrtc/webrtc?fromid=" + CurrentPreference.getInstance().getUserId() + "&toid=" + BtalkStringUtils.parseBareJid(msg.getFromID()) + "&offer=true&video=true&msgid=" + msg.getId()));
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // presenter.curConvView must be non-null for these two types, since its context starts
            // the activity.
            presenter.curConvView.getContext().startActivity(intent);
        }else if (msg.getMsgType() == 5103) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(CommonConfig.schema + "://qcrtc/webrtc?fromid=" + CurrentPreference.getInstance().getUserId() + "&toid=" + BtalkStringUtils.parseBareJid(msg.getFromID()) + "&offer=true&video=false&msgid=" + msg.getId()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            presenter.curConvView.getContext().startActivity(intent);
        }
        // Posted for all message types, including those that started no activity.
        EventBus.getDefault().post(new EventBusEvent.WebRtcMessage(msg));
        return false;
    }
}
