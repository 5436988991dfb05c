/*
 * The top bar of a call screen, showing the call title, answered/total counts for group calls, a
 * waiting text or mm:ss clock, and buttons to minimise or go full screen. Once inflated from XML,
 * it binds its views with ButterKnife and registers with EventBus, then unregisters when detached.
 * ShowFullScreenIconEvent toggles the full-screen icon. The host calls initView to set up the
 * labels, refreshBarData when member statuses change, and startTime/stopTime to drive the clock,
 * whose start comes from TRTCManger.
 */
package com.garronix.im.btalk.view.trtc;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVChatType;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.transit.IVChatTopListener;
import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtalkIconFontView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VChatActionBar extends FrameLayout {
    /**
     * Static and shared by every instance, so stopTime removes callbacks posted by any bar, not
     * only this one.
     */
    private static Handler mHandler = new Handler();
    @BindView(R.id.vchat_top_title)
    TextView topTitle_tv;//音视频标题
    @BindView(R.id.vchat_top_subtitle)
    TextView subTitle_tv;//已接听人数
    @BindView(R.id.vchat_top_time)
    TextView mTime_tv;//未计时则显示等待接听
    @BindView(R.id.atom_ui_vchat_top_full_screen)
    BtalkIconFontView topFullScreen;//全屏icon
    @BindView(R.id.atom_ui_vchat_top_expend)
    BtalkIconFontView topExpend_iv;//最小化按钮

    private long startTime;
    private IVChatTopListener mIVChatTopListener;

    public VChatActionBar(Context context) {
        super(context);

    }

    public VChatActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public VChatActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Minimising is delegated to the listener and does nothing until setIVChatTopListener has been
     * called.
     */
    @OnClick(R.id.atom_ui_vchat_top_expend)
    public void suspend(View view) {
        if (mIVChatTopListener != null) {
            mIVChatTopListener.startSuspend();
        }
    }

    @OnClick(R.id.atom_ui_vchat_top_full_screen)
    public void fullScreen(View view) {
        // The bar only posts FullScreenEvent(true); it does not handle that event itself.
        EventBus.getDefault().post(new EventBusEvent.AVChat.FullScreenEvent(true));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound only here, so the annotated fields stay null unless the bar is inflated
        // from layout XML.
        ButterKnife.bind(this);
        // EventBus delivers events to the public onEvent method below, matched by name and
        // parameter type.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(EventBusEvent.AVChat.ShowFullScreenIconEvent showFullScreenIconEvent) {
        if (showFullScreenIconEvent.isShow) {
            topFullScreen.setVisibility(VISIBLE);
        } else {
            topFullScreen.setVisibility(GONE);
        }
    }

    public void setIVChatTopListener(IVChatTopListener listener) {
        mIVChatTopListener = listener;
    }

    public void showInvite() {
        topTitle_tv.setVisibility(GONE);
        subTitle_tv.setVisibility(GONE);
        topExpend_iv.setVisibility(View.VISIBLE);
    }

    /**
     * The checks are independent. A TRTC time of 0 means the call clock has not started, so a
     * single call shows the dialling text to the caller and the waiting text to the callee, while
     * a group call gets no waiting text.
     */
    public void initView(int chatType, int mediaType, List<AVChatMember> dataList, boolean isCaller) {
        if (chatType == AVChatType.AVChatType_Single.getType()) {
            initSingleView(mediaType);

        }
        if (chatType == AVChatType.AVChatType_Group.getType()) {
            initGroupView(mediaType, dataList);
        }
        if (chatType == AVChatType.AVChatType_Single.getType()) {
            if (TRTCManger.getInstance().getTime() == 0) {
                if (isCaller) {
                    showWaitDialingText();
                } else {
                    showWaitAnswerText();
                }
            }
        }
    }

    private void showWaitAnswerText() {
        mTime_tv.setText("等待对方接听...");
        mTime_tv.setVisibility(VISIBLE);
    }

    private void showWaitDialingText() {
        mTime_tv.setText("拨号中...");
        mTime_tv.setVisibility(VISIBLE);

    }

    public void refreshBarData(List<AVChatMember> dataList) {
        int hasAnswerNum = getActionMember(dataList, AVMemberStatus.AVMemberStatus_Connect_Success.getType());
        int invitedNum = getActionMember(dataList, AVMemberStatus.AVMemberStatus_Connecting.getType());
        // For example, 2 connected and 3 connecting members show as "2/5". Members with any other
        // status are not counted.
        subTitle_tv.setText(String.format("%d/%d", hasAnswerNum, hasAnswerNum + invitedNum));
    }

    private void initSingleView(int mediaType) {
        topTitle_tv.setVisibility(VISIBLE);
        subTitle_tv.setVisibility(GONE);
        topExpend_iv.setVisibility(View.VISIBLE);
        // Any media type other than video is labelled as a voice call.
        topTitle_tv.setText(mediaType == AVMediaType.AVMediaType_Video.getType() ? "视频通话" : "语音通话");
    }

    private void initGroupView(int mediaType, List<AVChatMember> dataList) {
        topTitle_tv.setVisibility(VISIBLE);
        subTitle_tv.setVisibility(VISIBLE);
        topExpend_iv.setVisibility(View.VISIBLE);
        // In a group call, a media type that is neither video nor audio leaves the title text
        // unchanged.
        if (mediaType == AVMediaType.AVMediaType_Video.getType()) {
            topTitle_tv.setText("视频通话");
        }

        if (mediaType == AVMediaType.AVMediaType_Audio.getType()) {
            topTitle_tv.setText("音频通话");
        }
        refreshBarData(dataList);
    }

    /**
     * Counts the members whose status equals type; dataList must be non-null.
     */
    private int getActionMember(List<AVChatMember> dataList, int type) {
        int size = 0;
        for (AVChatMember avChatMember : dataList) {
            if (avChatMember.getStatus() == type) {
                size++;
            }
        }
        return size;
    }

    public void startTime() {
        long time = TRTCManger.getInstance().getTime();
        // A time of 0 means no call clock yet, so the view keeps whatever waiting text initView
        // set.
        if (time != 0) {
            mTime_tv.setVisibility(VISIBLE);
            startTime = time;
            mHandler.post(mRunnable);
        }
    }

    public void stopTime() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            StringBuilder sb = new StringBuilder();
            // Elapsed seconds are split into minutes and seconds without wrapping into hours. For
            // example, 3725 s gives 62 and 5, shown as "62:05".
            long time = (System.currentTimeMillis() - startTime) / 1000;
            long min = time / 60;
            if (min < 10) {
                sb.append("0");
            }
            sb.append(min);
            sb.append(":");
            long s = time % 60;
            if (s < 10) {
                sb.append("0");
            }
            sb.append(s);
            mTime_tv.setText(sb.toString());
            mHandler.postDelayed(this, 1000);
        }
    };
}
