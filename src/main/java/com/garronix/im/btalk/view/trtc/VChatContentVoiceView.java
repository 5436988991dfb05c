/*
 * Renders one participant in an audio call: avatar, name and id, connection status, a volume
 * indicator and a mute icon. setAVChatMember stores the member, then refreshData draws everything
 * from it. setVolume is fed level values repeatedly, and setMute re-reads the mute state. Both ask
 * AVChatTXTCViewManager whether this member's audio is available, so the member must be set before
 * any of these calls.
 */
package com.garronix.im.btalk.view.trtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.jsonbean.UserInfo;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.trtc.AVChatTXTCViewManager;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class VChatContentVoiceView extends FrameLayout {

    @BindView(R.id.atom_vchat_voice_icon)
    SimpleDraweeView icon_iv;
    @BindView(R.id.atom_vchat_voice_name)
    TextView         name_tv;
    @BindView(R.id.atom_vchat_voice_uid)
    TextView         uId_tv;
    @BindView(R.id.atom_vchat_voice_status)
    TextView         status_tv;
    @BindView(R.id.atom_vchat_voice_volume)
    ImageView        mVolume_iv;
    @BindView(R.id.atom_vchat_voice_mute)
    ImageView        mMute_iv;

    private AVChatMember mAVChatMember;

    /**
     * Volume threshold: levels at or above 10 show the indicator, and lower levels hide it.
     */
    private static final int DEFAULT_VOICE = 10;

    public VChatContentVoiceView(Context context) {
        super(context);
        init(context);
    }

    public VChatContentVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VChatContentVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.atom_ui_vchat_content_voice, this, true);
        ButterKnife.bind(rootView);
    }

    /**
     * The avatar value is passed through BtalkStringUtils.getGravatar before loading, whereas the
     * video tile loads it as given.
     */
    private void showIcon(String url) {
        String avatarUrl = BtalkStringUtils.getGravatar(url, true);
        FacebookImageUtil.loadWithCache(avatarUrl, icon_iv);
    }

    public void refreshData() {
        UserInfo userInfo = mAVChatMember.getUserInfo();
        showIcon(mAVChatMember.getUserInfo().avatar);
        setStatus(mAVChatMember.getStatus());
        setNameAndId(userInfo.name, userInfo.userId);
        setMute();
    }

    /**
     * Nothing changes if either value is null. The current user is recognized by a match on full
     * name, not id, and then gets a fixed label with the id line hidden.
     */
    private void setNameAndId(String name, String userId) {
        if (name == null || userId == null) {
            return;
        }
        if (name.equals(CurrentPreference.getInstance().getFullName())) {
            name_tv.setText("我");
            uId_tv.setVisibility(GONE);
        } else {
            uId_tv.setVisibility(VISIBLE);
            name_tv.setText(name);
            uId_tv.setText(userId);
        }
    }

    /**
     * Only the status text changes, and unknown types leave it as it is. On success the text is
     * hidden without being replaced.
     */
    public void setStatus(int type) {
        if (AVMemberStatus.AVMemberStatus_Connecting.getType() == type) {
            status_tv.setText(AVMemberStatus.AVMemberStatus_Connecting.getText());
            status_tv.setVisibility(VISIBLE);
        }
        if (AVMemberStatus.AVMemberStatus_Connect_Failed.getType() == type) {
            status_tv.setText(AVMemberStatus.AVMemberStatus_Connect_Failed.getText());
            status_tv.setVisibility(VISIBLE);
        }
        if (AVMemberStatus.AVMemberStatus_Connect_Success.getType() == type) {
            status_tv.setVisibility(GONE);
        }
    }

    public void setAVChatMember(AVChatMember mAVChatMember) {
        this.mAVChatMember = mAVChatMember;
    }

    public AVChatMember getAVChatMember() {
        return mAVChatMember;
    }

    /**
     * Without available audio, the indicator is always hidden. Otherwise it switches only when the
     * level crosses the threshold: 4 hides a visible indicator, 25 shows a gone one, and 10 counts
     * as loud. An INVISIBLE indicator is left unchanged by both checks.
     */
    public void setVolume(int volume) {
        if (!AVChatTXTCViewManager.getInstance().getAudioAvailable(mAVChatMember.getUserInfo().userId)) {
            mVolume_iv.setVisibility(GONE);
            return;
        }
        if (volume < DEFAULT_VOICE && mVolume_iv.getVisibility() == VISIBLE) {
            mVolume_iv.setVisibility(GONE);
        }
        if (volume >= DEFAULT_VOICE && mVolume_iv.getVisibility() == GONE) {
            mVolume_iv.setVisibility(VISIBLE);
        }
    }

    /**
     * A muted member also loses the volume indicator; for an unmuted member the indicator is left
     * for setVolume to restore.
     */
    public void setMute() {
        if (AVChatTXTCViewManager.getInstance().getAudioAvailable(mAVChatMember.getUserInfo().userId)) {
            mMute_iv.setVisibility(GONE);
        } else {
            mMute_iv.setVisibility(VISIBLE);
            mVolume_iv.setVisibility(GONE);
        }
    }

}
