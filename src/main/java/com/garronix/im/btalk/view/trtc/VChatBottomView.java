/*
 * Bottom control strip of an audio or video call screen, switching between an invite layout with
 * large answer and decline buttons and an in-call bar with mute, hands-free, camera and hang-up
 * controls. Each toggle handler flips state held in the TRTCManger singleton, sets the button
 * label from the new state, then tells the IVChatBottomListener if one is set. initView picks the
 * layout from the room's media type, chat type and invite flag, and setPortrait re-applies the
 * bar's padding on rotation. Hang-up, answer and decline clicks are throttled to one per second.
 */
package com.garronix.im.btalk.view.trtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garronix.im.base.module.AVChatType;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.transit.IVChatBottomListener;
import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.util.RxUtil;
import com.garronix.im.btalk.view.BtalkIconFontView;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

public class VChatBottomView extends FrameLayout {
    @BindView(R.id.atom_vchat_bottom_invite_close)
    BtalkIconFontView bottomInviteClose_iv;
    @BindView(R.id.atom_vchat_bottom_invite_answer)
    BtalkIconFontView bottomInviteAnswer_iv;
    @BindView(R.id.atom_vchat_bottom_add_member)
    BtalkIconFontView bottomAddMember_iv;
    @BindView(R.id.atom_vchat_change_camera)
    BtalkIconFontView bottomChangeCamera_iv;
    @BindView(R.id.atom_vchat_bottom_hf)
    BtalkIconFontView bottomHF_iv;
    @BindView(R.id.atom_vchat_bottom_mute)
    BtalkIconFontView bottomMute_iv;
    @BindView(R.id.atom_vchat_bottom_close_camera)
    BtalkIconFontView bottomCloseCamera_iv;
    @BindView(R.id.atom_vchat_bottom_close)
    BtalkIconFontView bottomClose_iv;
    @BindView(R.id.atom_vchat_bottom_invite)
    LinearLayout bottomInviteRoot;
    @BindView(R.id.atom_vchat_bottom)
    LinearLayout bottomRoot;
    @BindView(R.id.atom_vchat_bottom_invite_answer_big)
    ImageView bottomInviteAnswerBig_iv;
    @BindView(R.id.atom_vchat_bottom_invite_close_big)
    ImageView bottomInviteCloseBig_iv;
    /**
     * May be null; toggle handlers still flip manager state and labels, but no one is told of any
     * click.
     */
    private IVChatBottomListener mIVChatBottomListener;
    /**
     * Starts true, so a first call to setPortrait(true) returns early and leaves the padding
     * untouched.
     */
    private boolean portrait = true;
    /**
     * Set by showInvite and cleared by showSingleAudioCall; it decides whether the big close
     * button declines an invite or ends the call.
     */
    private boolean isInvite;

    /**
     * PORTRAIT_BUTTON shows the invite row with big buttons; the two bar modes show the normal bar
     * and differ only in bottom padding.
     */
    private enum ShowMode{
        PORTRAIT_BAR,//竖屏通话 bar
        PORTRAIT_BUTTON,//竖屏邀请 大button
        LANDSCAPE_BAR//横屏通话 bar
    }

    //开关视频
    @OnClick(R.id.atom_vchat_bottom_close_camera)
    public void closeCamera(View view){
        // The state is flipped first and then read back, so the label and the listener both see
        // the new value.
        TRTCManger.getInstance().setOpenCamera(!TRTCManger.getInstance().isOpenCamera());
        bottomCloseCamera_iv.setText(!TRTCManger.getInstance().isOpenCamera() ? R.string.atom_vchat_close_video
                : R.string.atom_vchat_open_video);

        if (mIVChatBottomListener != null){
            mIVChatBottomListener.openOrCloseCamera(TRTCManger.getInstance().isOpenCamera());
        }
    }

    //前后置摄像头
    @OnClick(R.id.atom_vchat_change_camera)
    public void changeCamera(View view){
        if (mIVChatBottomListener != null){
            // Asks for the facing opposite to the current one; this view does not change the
            // manager's front flag itself.
            mIVChatBottomListener.changeCamera(!TRTCManger.getInstance().isFront());
        }
    }

    //麦克风开关
    @OnClick(R.id.atom_vchat_bottom_mute)
    public void muteCamera(View view){
        // Same flip-then-read order as closeCamera, applied to the manager's mute flag.
        TRTCManger.getInstance().setMute(!TRTCManger.getInstance().isMute());
        bottomMute_iv.setText(!TRTCManger.getInstance().isMute() ? R.string.atom_vchat_open_voice
                : R.string.atom_vchat_close_voice);

        if (mIVChatBottomListener != null){
            mIVChatBottomListener.muteLocalVoice(TRTCManger.getInstance().isMute());
        }
    }

    //免提开关
    @OnClick(R.id.atom_vchat_bottom_hf)
    public void handsFree(View view){
        // Same flip-then-read order, applied to hands-free; the label mapping matches the one used
        // in init and initViewCheck.
        TRTCManger.getInstance().setHandsFree(!TRTCManger.getInstance().isHandsFree());
        bottomHF_iv.setText(TRTCManger.getInstance().isHandsFree() ? R.string.atom_vchat_open_hf
                : R.string.atom_vchat_close_hf);

        if (mIVChatBottomListener != null){
            mIVChatBottomListener.handsFree(TRTCManger.getInstance().isHandsFree());
        }
    }

    //添加群成员
    @OnClick(R.id.atom_vchat_bottom_add_member)
    public void addMember(View view){
        if (mIVChatBottomListener != null){
            mIVChatBottomListener.inviteOtherPeople();
        }
    }

    public VChatBottomView(Context context) {
        super(context);
        init(context);
    }

    public VChatBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VChatBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * inflate with attachToRoot true returns this view itself, so bind fills this instance's
     * fields. Binding must come before the label setup and click subscriptions below, which use
     * those fields. Mute and camera labels start fixed, while the hands-free label reads the
     * current manager state.
     */
    private void init(Context context){
        LayoutInflater inflater = LayoutInflater.from(context);
        ButterKnife.bind(inflater.inflate(R.layout.atom_ui_layout_vchat_bottom, this, true));
        bottomMute_iv.setText(R.string.atom_vchat_close_voice);
        bottomCloseCamera_iv.setText(R.string.atom_vchat_open_video);
        bottomHF_iv.setText(TRTCManger.getInstance().isHandsFree() ? R.string.atom_vchat_open_hf
                : R.string.atom_vchat_close_hf);

        // throttleFirst passes the first click and drops others for the next 1000 ms; taps at 0,
        // 400 and 1200 ms give closeChat calls at 0 and 1200 only.
        RxUtil.clickView(bottomClose_iv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (mIVChatBottomListener != null){
                    mIVChatBottomListener.closeChat();
                }
            }
        });

        RxUtil.clickView(bottomInviteAnswer_iv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (mIVChatBottomListener != null){
                    mIVChatBottomListener.inviteAnswer();
                }
            }
        });

        RxUtil.clickView(bottomInviteClose_iv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (mIVChatBottomListener != null){
                    mIVChatBottomListener.inviteClose();
                }
            }
        });

        RxUtil.clickView(bottomInviteAnswerBig_iv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (mIVChatBottomListener != null){
                    mIVChatBottomListener.inviteAnswer();
                }
            }
        });

        // The big close button serves two layouts: during an invite it declines, and in the
        // single-audio waiting layout, where isInvite is false, it ends the call.
        RxUtil.clickView(bottomInviteCloseBig_iv).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                if (mIVChatBottomListener != null){
                    if (isInvite){
                        mIVChatBottomListener.inviteClose();
                    }else {
                        mIVChatBottomListener.closeChat();
                    }
                }
            }
        });
    }

    public void setIVChatBottomListener(IVChatBottomListener listener) {
        this.mIVChatBottomListener = listener;
    }

    /**
     * Returns early if the orientation is unchanged. Otherwise it applies a bar mode, which also
     * hides the invite row if it was showing.
     */
    public void setPortrait(boolean portrait){
        //屏幕方向未变化
        if (portrait == this.portrait) return;
        this.portrait = portrait;
        setShowMod(portrait ? ShowMode.PORTRAIT_BAR : ShowMode.LANDSCAPE_BAR);
    }

    /**
     * The large answer button shows an audio or a video icon to match the incoming call's media
     * type.
     */
    private void showInvite(boolean isAudio){
        isInvite = true;
        setShowMod(ShowMode.PORTRAIT_BUTTON);
        bottomInviteAnswerBig_iv.setVisibility(VISIBLE);
        if (isAudio){
            bottomInviteAnswerBig_iv.setImageResource(R.drawable.atom_ui_vchat_invite_answer_audio);
        } else {
            bottomInviteAnswerBig_iv.setImageResource(R.drawable.atom_ui_vchat_invite_answer_video);
        }
    }

    /**
     * Reuses the big-button layout but hides the answer button, leaving only the big close button.
     */
    private void showSingleAudioCall(){
        isInvite = false;
        setShowMod(ShowMode.PORTRAIT_BUTTON);
        bottomInviteAnswerBig_iv.setVisibility(GONE);
    }

    /**
     * Audio calls keep mute, hands-free and hang-up, and hide both camera controls.
     */
    private void showCommunicateByVoice(){
        setShowMod(portrait ? ShowMode.PORTRAIT_BAR : ShowMode.LANDSCAPE_BAR);
        bottomInviteAnswer_iv.setVisibility(GONE);
        bottomInviteClose_iv.setVisibility(GONE);
        bottomClose_iv.setVisibility(VISIBLE);
        bottomMute_iv.setVisibility(VISIBLE);
        bottomHF_iv.setVisibility(VISIBLE);
        bottomCloseCamera_iv.setVisibility(GONE);
        bottomChangeCamera_iv.setVisibility(GONE);
    }

    private void showCommunicateByVideo(){
        setShowMod(portrait ? ShowMode.PORTRAIT_BAR : ShowMode.LANDSCAPE_BAR);
        bottomInviteAnswer_iv.setVisibility(GONE);
        bottomInviteClose_iv.setVisibility(GONE);
        bottomClose_iv.setVisibility(VISIBLE);
        bottomMute_iv.setVisibility(VISIBLE);
        bottomHF_iv.setVisibility(VISIBLE);
        bottomCloseCamera_iv.setVisibility(VISIBLE);
        bottomChangeCamera_iv.setVisibility(VISIBLE);
    }

    /**
     * Bottom padding is given in dp and converted to pixels: 50 dp for the invite row, 40 dp for
     * the portrait bar, 20 dp for the landscape bar.
     */
    private void setShowMod(ShowMode mod){
        switch (mod){
            case PORTRAIT_BAR: {
                bottomInviteRoot.setVisibility(GONE);
                bottomRoot.setVisibility(VISIBLE);
                this.setPadding(0, 0, 0, Utils.dpToPx(getContext(), 40));
                break;
            }
            case LANDSCAPE_BAR: {
                bottomInviteRoot.setVisibility(GONE);
                bottomRoot.setVisibility(VISIBLE);
                this.setPadding(0, 0, 0, Utils.dpToPx(getContext(), 20));
                break;
            }
            case PORTRAIT_BUTTON: {
                bottomInviteRoot.setVisibility(VISIBLE);
                bottomRoot.setVisibility(GONE);
                this.setPadding(0, 0, 0, Utils.dpToPx(getContext(), 50));
                break;
            }
        }
    }

    private void showCommunicateBySingle(AVRoomInfo mRoomInfo){
        // A time of 0 on the manager selects the hiding step; hideView only acts on audio rooms,
        // so a video room is unaffected.
        if (TRTCManger.getInstance().getTime() == 0) {
            hideView(mRoomInfo);
        }
    }

    /**
     * An invite always gets the invite layout. Otherwise, a single audio room with manager time 0
     * gets the waiting layout and returns before the labels are refreshed. Any other room gets the
     * voice or video bar by media type, a single room may then hide audio controls, and a group
     * room also shows add-member. Finally all labels are synced to the manager state. Example: a
     * single video room at time 0 shows the video bar, and hideView leaves it unchanged.
     */
    public void initView(boolean isInvite, AVRoomInfo mRoomInfo, boolean isOnlyMe) {
        if (isInvite) {
            showInvite(mRoomInfo.getAvRoomMediaType() == AVMediaType.AVMediaType_Audio.getType());
        }else {
            if (mRoomInfo.getAvRoomMediaType() == AVMediaType.AVMediaType_Audio.getType()
                    && mRoomInfo.getAvRoomChatType() == AVChatType.AVChatType_Single.getType()
                    && TRTCManger.getInstance().getTime() == 0){
                showSingleAudioCall();
                return;
            }
            if (mRoomInfo.getAvRoomMediaType() == AVMediaType.AVMediaType_Audio.getType()) {
                showCommunicateByVoice();
            }
            if (mRoomInfo.getAvRoomMediaType() == AVMediaType.AVMediaType_Video.getType()) {
                showCommunicateByVideo();
            }

            if (mRoomInfo.getAvRoomChatType() == AVChatType.AVChatType_Single.getType()) {
                showCommunicateBySingle(mRoomInfo);
            }
            if (mRoomInfo.getAvRoomChatType() == AVChatType.AVChatType_Group.getType()) {
                bottomAddMember_iv.setVisibility(VISIBLE);
            }
            initViewCheck();
        }
    }

    /**
     * Re-derives all three toggle labels from the manager, so they reflect state changed before
     * this view was set up.
     */
    private void initViewCheck(){
        bottomMute_iv.setText(!TRTCManger.getInstance().isMute() ? R.string.atom_vchat_open_voice
                : R.string.atom_vchat_close_voice);
        bottomCloseCamera_iv.setText(!TRTCManger.getInstance().isOpenCamera() ? R.string.atom_vchat_close_video
                : R.string.atom_vchat_open_video);
        bottomHF_iv.setText(TRTCManger.getInstance().isHandsFree() ? R.string.atom_vchat_open_hf
                : R.string.atom_vchat_close_hf);
    }

    /**
     * Only audio rooms lose mute and hands-free; within this class only showCommunicateByVoice and
     * showCommunicateByVideo make them visible again.
     */
    public void hideView(AVRoomInfo mRoomInfo) {
        if (mRoomInfo.getAvRoomMediaType() == AVMediaType.AVMediaType_Audio.getType()){
            bottomMute_iv.setVisibility(View.GONE);
            bottomHF_iv.setVisibility(View.GONE);
        }
    }
}
