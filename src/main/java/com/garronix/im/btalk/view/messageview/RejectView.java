/*
 * Shows a rejection notice for a message and, when the sender may still edit it, appends a
 * tappable re-edit link. setData builds the text and stores the message's content type as the
 * TextView's tag. Tapping the link makes mClickSpan read that tag and post a ReeditMessageEvent on
 * the default EventBus.
 */
package com.garronix.im.btalk.view.messageview;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.ExtTextRefer;
import com.garronix.im.base.module.ReeditBean;
import com.garronix.im.base.util.ChatTextHelper;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.btalk.BtalkApplication;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.baseView.BaseColorClickSpan;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

public class RejectView extends FrameLayout {

    @BindView(R.id.atom_ui_reedit_text)
    TextView mReeditTextView;

    /**
     * Edit window, compared in setData against the milliseconds elapsed since the message time.
     */
    private static final long MAX_REEDIT_TIME = BtalkApplication.mRevokeDelayTime;
    private static final String REEDIT_CONTENT = "重新编辑";
    private static final String TAG = "ReeditView";

    /**
     * The widget passed to onClick is the TextView holding the span, so its tag is the one setData
     * set; a tag that is not a String posts nothing.
     */
    private BaseColorClickSpan mClickSpan = new BaseColorClickSpan() {
        @Override
        public void onClick(View widget) {
            Object tag = widget.getTag();
            if (tag instanceof String) {
                EventBus.getDefault().post(new EventBusEvent.ReeditMessageEvent((String) tag));
            }
        }

        @Override
        public void update(TextPaint ds) {
            ds.setColor(RejectView.this.getContext().getResources().getColor(R.color.atom_ui_im_link_color));
        }
    };

    public RejectView(Context context) {
        super(context);
        init(context);
    }

    public RejectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RejectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflated without a parent, so the layout root's own layout attributes are not applied.
        // Binding has to follow addView so the text view can be found under this view.
        View convertView = LayoutInflater.from(context).inflate(R.layout.atom_ui_reedit_msg_layout, null, false);
        addView(convertView);
        ButterKnife.bind(this);
    }

    public void setData(ReeditBean reeditBean) {
        Log.d(TAG, reeditBean.toString());
        String rejectMsg = reeditBean.getRejectMsg();
        int originMsgType = reeditBean.getOriginMsgType();
        ExtTextRefer.Refer refer = reeditBean.getRefer();
        String originMsg = reeditBean.getOriginBody();
        SpannableStringBuilder builder = new SpannableStringBuilder(rejectMsg);
        // Only type 1 messages sent by the current user can get the link; all others show the
        // plain notice. fromid must not be null here.
        if (originMsgType == 1) {
            String currentuid = CurrentPreference.getInstance().getUserId();
            String fromid = reeditBean.getFrom();
            if (fromid.equals(currentuid)) { //自己发出的消息
                boolean isContainImage = ChatTextHelper.isTextMsgBodyContainImage(reeditBean.getOriginBody());
                long senTime = reeditBean.getTime();
                long timeNow = System.currentTimeMillis();
                long validPeriod = timeNow - senTime;
                // The link is left out when the body holds an image, the message quotes another,
                // or the message is MAX_REEDIT_TIME ms old or older, since the test uses >=.
                if (isContainImage || validPeriod >= MAX_REEDIT_TIME || refer != null) {
                } else {
                    String type = ChatTextHelper.showContentType(originMsg, reeditBean.getOriginMsgType(), false);
                    mReeditTextView.setTag(type);
                    SpannableString sp = new SpannableString(REEDIT_CONTENT);
                    sp.setSpan(mClickSpan, 0, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(" ");
                    builder.append(sp);
                    // Without LinkMovementMethod, taps would not reach the click span.
                    mReeditTextView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
        mReeditTextView.setText(builder);
    }
}
