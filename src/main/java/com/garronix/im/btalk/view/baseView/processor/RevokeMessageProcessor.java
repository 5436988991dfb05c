/*
 * Renders a revoked message with the same RejectView as RejectMessageProcessor. It differs in two
 * ways: parse errors are logged, and the message's time, sender and body are applied to every
 * bean, including the fallback.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.view.View;
import android.view.ViewGroup;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.ReeditBean;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.RejectView;

public class RevokeMessageProcessor extends DefaultMessageProcessor {
    public static final String TAG = "RevokeMessageProcessor";

    @Override
    public void processChatView(ViewGroup root, IMessageItem item) {
        IMMessage message = item.getMessage();
        RejectView rejectView = ViewPool.getView(RejectView.class, item.getContext());
        rejectView.setData(getData(message));
        root.addView(rejectView);
        root.setVisibility(View.VISIBLE);
    }

    private ReeditBean getData(IMMessage message) {
        ReeditBean reeditBean = null;
        try {
            reeditBean = JsonUtils.getGson().fromJson(message.getExt(), ReeditBean.class);
        } catch (Exception e) {
            // Only the failure is logged. The null check below still supplies a bean.
            LogUtil.e(TAG, "From JSON Exception: " + e);
        }
        if (reeditBean == null) {
            // Empty fields here are overwritten by the three setters that follow, so only the two
            // empty strings and the trailing 0 remain from of().
            reeditBean = ReeditBean.of("", "", message.getFromID(), 0);
        }
        reeditBean.setTime(message.getTime().getTime());
        reeditBean.setFrom(message.getFromID());
        reeditBean.setRejectMsg(message.getBody());
        return reeditBean;
    }
}
