/*
 * Shows one call participant's video tile: an avatar and status text while connecting or after a
 * failure, and a hosted TXCloudVideoView once connected. The caller stores an AVChatMember with
 * setAVChatMember, then calls refreshData to draw the avatar and status from it. setTXCloudView
 * hands over a video view, and startTRTC routes the local camera preview or a remote stream into
 * it through the TRTCManger singleton. refreshData and startTRTC both read the stored member, so
 * setAVChatMember has to come first.
 */
package com.garronix.im.btalk.view.trtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class VChatContentVideoView extends FrameLayout {

    @BindView(R.id.atom_vchat_item_icon)
    SimpleDraweeView icon_iv;

    @BindView(R.id.atom_vchat_item_status)
    TextView         status_tv;

    /**
     * Container that hosts the TXCloudVideoView; setStatus swaps its visibility against the avatar
     * and the status text.
     */
    @BindView(R.id.atom_vchat_item_videoView)
    FrameLayout      mItemContent;

    /**
     * Video view last placed into mItemContent by setTXCloudView; startTRTC renders into it and
     * reads its user id to avoid re-binding the same stream.
     */
    private TXCloudVideoView mTXCloudView;

    private AVChatMember     mAVChatMember;

    public VChatContentVideoView(Context context) {
        super(context);
        init(context);
    }

    public VChatContentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VChatContentVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void refreshData() {
        showIcon(mAVChatMember.getUserInfo().avatar);
        setStatus(mAVChatMember.getStatus());
    }

    public void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.atom_ui_vchat_content_video, this, true);
        ButterKnife.bind(rootView);
    }

    /**
     * A null url leaves whatever image the avatar view already shows.
     */
    public void showIcon(String url) {
        if (url == null) {
            return;
        }
        FacebookImageUtil.loadWithCache(url, icon_iv);
    }

    /**
     * Each known status sets all three views' visibility, and an unrecognized type changes
     * nothing. Connecting shows the avatar and text, success shows only the video container, and
     * failure shows the avatar alone with the text hidden.
     */
    public void setStatus(int type) {
        if (type == AVMemberStatus.AVMemberStatus_Connecting.getType()) {
            mItemContent.setVisibility(GONE);
            icon_iv.setVisibility(VISIBLE);
            status_tv.setVisibility(VISIBLE);
            status_tv.setText(AVMemberStatus.AVMemberStatus_Connecting.getText());
        }
        if (type == AVMemberStatus.AVMemberStatus_Connect_Success.getType()) {
            mItemContent.setVisibility(VISIBLE);
            icon_iv.setVisibility(GONE);
            status_tv.setVisibility(GONE);
            status_tv.setText(AVMemberStatus.AVMemberStatus_Connect_Success.getText());
        }
        if (type == AVMemberStatus.AVMemberStatus_Connect_Failed.getType()) {
            mItemContent.setVisibility(GONE);
            icon_iv.setVisibility(VISIBLE);
            status_tv.setVisibility(GONE);
            status_tv.setText(AVMemberStatus.AVMemberStatus_Connect_Failed.getText());
        }
    }

    /**
     * Three cases are handled. With no parent, the container is cleared, the view is attached and
     * remembered. If it is already in this container, only the visibility is set. Under another
     * parent, that parent is emptied of all its children so addView can accept the view, then it
     * is attached here and the method returns before touching visibility.
     */
    public void setTXCloudView(TXCloudVideoView txCloudVideoView) {
        if (txCloudVideoView == null) {
            return;
        }
        if (txCloudVideoView.getParent() == null || txCloudVideoView.getParent() == mItemContent) {
            if (txCloudVideoView.getParent() == null) {
                mItemContent.removeAllViews();
                // Existing params are resized and reused; when absent, plain
                // ViewGroup.LayoutParams are created, which FrameLayout converts during addView.
                ViewGroup.LayoutParams layoutParams = txCloudVideoView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                }
                txCloudVideoView.setLayoutParams(layoutParams);
                mItemContent.addView(txCloudVideoView);
                mTXCloudView = txCloudVideoView;
            }
        } else {
            ((ViewGroup) txCloudVideoView.getParent()).removeAllViews();
            // Clearing first keeps at most one video view in the container.
            mItemContent.removeAllViews();
            ViewGroup.LayoutParams layoutParams = txCloudVideoView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            txCloudVideoView.setLayoutParams(layoutParams);
            mItemContent.addView(txCloudVideoView);
            mTXCloudView = txCloudVideoView;
            return;
        }
        // Reached only by the no-parent and already-here cases.
        mItemContent.setVisibility(VISIBLE);
    }

    public TXCloudVideoView getTXCloudVideoView() {
        return mTXCloudView;
    }

    public AVChatMember getAVChatMember() {
        return mAVChatMember;
    }

    public void setAVChatMember(AVChatMember mAVChatMember) {
        this.mAVChatMember = mAVChatMember;
    }

    /**
     * Does nothing unless TRTCManger reports a running session. The member id is compared with the
     * id tagged on the video view, so repeat calls don't restart a stream. The current user's id
     * is lower-cased before comparing, so a member id matches as local only in lower case. The
     * local user gets a camera preview using the manager's front or back choice, and others get
     * their remote stream.
     */
    public void startTRTC() {
        if (TRTCManger.getInstance().isRunning()) {
            String userId = mAVChatMember.getUserInfo().userId;
            if (userId.equals(mTXCloudView.getUserId())) {
                return;
            }
            if (userId.equals(CurrentPreference.getInstance().getUserId().toLowerCase())) {
                TRTCManger.getInstance().startLocalPreview(TRTCManger.getInstance().isFront(), mTXCloudView);
            } else {
                TRTCManger.getInstance().startRemoteView(mAVChatMember.getUserInfo().userId, mTXCloudView);
            }
            // Tagging after starting makes the next call for the same member return early.
            mTXCloudView.setUserId(userId);
        }
    }

    public FrameLayout getItemContent() {
        return mItemContent;
    }
}
