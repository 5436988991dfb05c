/*
 * Renders a job card message from JSON in the message's ext field, filling only the non-empty
 * fields and falling back to the default rendering when parsing gives null. A click is debounced
 * across all instances by a shared timestamp, logged, and forwards the card's scheme to
 * SchemeManager, but only when the item's context is an IMBaseActivity.
 */
package com.garronix.im.btalk.view.baseView.processor;

import android.view.View;
import android.view.ViewGroup;

import com.garronix.im.base.jsonbean.bean.JobMessageBean;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.UelogUtil;
import com.garronix.im.btalk.activity.ChatDetailActivity;
import com.garronix.im.btalk.activity.IMBaseActivity;
import com.garronix.im.btalk.view.baseView.IMessageItem;
import com.garronix.im.btalk.view.baseView.ViewPool;
import com.garronix.im.btalk.view.messageview.JobMsgView;
import com.obdetro.react.modules.scheme.SchemeManager;
import com.evsafen.sdk.utils.StringUtils;

import org.json.JSONObject;

public class JobMessageProcessor extends DefaultMessageProcessor {
    @Override
    public void processChatView(ViewGroup contentLayout, final IMessageItem item) {
        final IMMessage msg = item.getMessage();
        // Card data comes from ext, not the body.
        final JobMessageBean jobMessageBean = JsonUtils.getGson().fromJson(msg.getExt(), JobMessageBean.class);
        if (jobMessageBean == null) {
            super.processChatView(contentLayout, item);
            return;
        }
        JobMsgView jobMessage = ViewPool.getView(JobMsgView.class, item.getContext());

        jobMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps within one second are ignored.
                if (isFastClick()) return;
                if (item.getContext() instanceof IMBaseActivity) {
                    // 名片消息 - 点击
                    UelogUtil.saveCardMsgLog(item.getMessage(), item.getContext() instanceof ChatDetailActivity);
                    IMBaseActivity activity = (IMBaseActivity) item.getContext();
                    // The scheme result is not used.
                    SchemeManager.inst().sendScheme(jobMessageBean.getScheme(), new SchemeManager.Callback() {
                        @Override
                        public void onSchemeResult(int resultCode, JSONObject message) {

                        }
                    });
                }
            }
        });

        // Empty or null fields leave whatever the pooled view already shows.
        if (!StringUtils.nullToEmpty(jobMessageBean.getJobTitle()).isEmpty()) {
            jobMessage.setJobTitle(jobMessageBean.getJobTitle());
        }

        if (!StringUtils.nullToEmpty(jobMessageBean.getJobSubtitle()).isEmpty()) {
            jobMessage.setJobSubTitle(jobMessageBean.getJobSubtitle());
        }

        if (!StringUtils.nullToEmpty(jobMessageBean.getJobUser()).isEmpty()) {
            jobMessage.setJobUser(jobMessageBean.getJobUser());
        }

        if (!StringUtils.nullToEmpty(jobMessageBean.getJobCode()).isEmpty()) {
            // The job code is shown with a fixed "ID：" prefix.
            jobMessage.setJobCode("ID：" + jobMessageBean.getJobCode());
        }
        if (!StringUtils.nullToEmpty(jobMessageBean.getJobIcon()).isEmpty()) {
            jobMessage.setJobIcon(jobMessageBean.getJobIcon());
        }

        contentLayout.addView(jobMessage);

    }

    private final static int MIN_DELAY_TIME = 1000;
    /**
     * Static, so one timestamp is shared by every card; it starts at 0, so the first call is never
     * a fast click.
     */
    private static long lastClickTime;

    public static boolean isFastClick() {

        long time = System.currentTimeMillis();
        boolean flag;
        if (time - lastClickTime < MIN_DELAY_TIME) {
            flag = true;
        } else {
            flag = false;
        }
        // Updated on every call, even a rejected one: taps at 0, 600 and 1300 ms are all rejected
        // after the first, since each gap is under 1000.
        lastClickTime = time;

        return flag;
    }

}
