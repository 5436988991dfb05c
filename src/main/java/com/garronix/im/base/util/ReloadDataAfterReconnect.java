/*
 * Sets the direction of messages reloaded after a reconnect by comparing their sender with the
 * current user's id.
 */
package com.garronix.im.base.util;

import android.text.TextUtils;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.IMMessage;

public class ReloadDataAfterReconnect {

    private static final String TAG = "ReloadDataAfterReconnect";

    /**
     * 设置方向：0 我发送的  1 别人发送的
     */
    public static void preHandleSingle(IMMessage message, String otherID, String conversationID) {
        // Messages already marked as sent are left untouched.
        if (message.getDirection() == IMMessage.DIRECTION_SEND) {
            return;
        }
        // The sender is otherID when one is given, and otherwise the local part of the from id.
        // The conversation id is rewritten only when that sender is the current user.
        String fromID = TextUtils.isEmpty(otherID) ? BtalkStringUtils.parseLocalpart(message.getFromID()) : otherID;
        boolean isIsend = fromID.equals(CurrentPreference.getInstance().getUserId());
        if (isIsend) {
            message.setConversationID(conversationID);
            message.setDirection(IMMessage.DIRECTION_SEND);
        } else {
            message.setDirection(IMMessage.DIRECTION_RECV);
        }
    }

    /**
     * Direction follows the message's own real-from value, and a null value there makes the
     * message received. The realFrom argument only decides whether the message is changed at all.
     */
    public static void preHandleMulti(IMMessage message, String realFrom) {
        if (realFrom == null) {
            return;
        }
        if (null != message.getRealFrom() && message.getRealFrom().equals(CurrentPreference.getInstance().getUserId())) {
            message.setDirection(IMMessage.DIRECTION_SEND);
        } else {
            message.setDirection(IMMessage.DIRECTION_RECV);
        }
    }
}
