/*
 * Renders one call member's tile: an avatar, a camera view and a screen-share view, a title, and
 * mute and volume icons. It picks which of these to show from the member's connection status and
 * from what AVChatTXTCViewManager reports for that user. refreshData binds a member and starts
 * whichever remote stream is ready, and setStatus, showConnectSucc and setMute then settle
 * visibility. amplification switches between three layouts (SHOW_ONE, SHOW_TWO, SHOW_THREE), and
 * FullScreenEvent on the EventBus moves between the last two, where a tap toggles an overlay that
 * a delayed runnable hides again. Most methods dereference mAVChatMember, so a member must be set
 * before they run.
 */
package com.garronix.im.btalk.view.trtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.jsonbean.UserInfo;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.trtc.AVChatTXTCViewManager;
import com.garronix.im.base.trtc.TRTCManger;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.Utils;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.BtalkIconFontView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

public class VChatVideoItemView extends FrameLayout {
    private  static final String TAG="VChatVideoItemView";
    /**
     * Volume threshold for setVolume: a value of 10 or more shows the volume icon, and a lower
     * value hides it.
     */
    private static final int DEFAULT_VOICE = 10;
    @BindView(R.id.atom_vchat_item_icon)
    SimpleDraweeView mSimpleDraweeView;

    @BindView(R.id.atom_vchat_item_status)
    TextView mTextView;

    @BindView(R.id.atom_vchat_item_videoView)
    TXCloudVideoView mTXCloudVideoView;
    @BindView(R.id.atom_vchat_item_screen_share_View)
    TXCloudVideoView mTXCloudScreenShareView;


    // 声音，静音
    @BindView(R.id.atom_vchat_item_title)
    TextView mTitleTextView;
    @BindView(R.id.atom_vchat_item_not_full_screen_back)
    BtalkIconFontView mNotFullScreenBack;
    @BindView(R.id.atom_vchat_voice_volume)
    ImageView mVolume_iv;
    @BindView(R.id.atom_vchat_voice_mute)
    ImageView mMute_iv;
    // 数据
    private AVChatMember mAVChatMember;
    /**
     * Set by hideOrShowVideo. While true, showConnectSucc keeps the camera and screen-share views
     * gone even when a stream is available.
     */
    private boolean isHidden = false;
    // 放大或者缩小监听
    private onAmplificationLisenter mOnClickLisenter;
    /**
     * Current layout. It starts as SHOW_ONE and changes only through amplification; taps and the
     * auto-hide timer act differently in SHOW_THREE.
     */
    private ShowStatus mShowStatus = ShowStatus.SHOW_ONE;


    /**
     * The back icon only posts a request to leave full screen. onEvent in each registered tile
     * then drops SHOW_THREE back to SHOW_TWO.
     */
    @OnClick(R.id.atom_vchat_item_not_full_screen_back)
    public void fullScreenBackOnClick(View view) {
        EventBus.getDefault().post(new EventBusEvent.AVChat.FullScreenEvent(false));
    }

    public enum  ShowStatus{
        SHOW_ONE,
        SHOW_TWO,
        SHOW_THREE
    }

    public VChatVideoItemView(Context context) {
        super(context);
        init(context);
    }

    public VChatVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VChatVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root and attach true returns this FrameLayout, so ButterKnife
        // binds the annotated fields of this tile.
        final View view = LayoutInflater.from(context).inflate(R.layout.atom_ui_vchat_content_video_item,this,true);
        ButterKnife.bind(view);
        // One listener serves both video surfaces. In SHOW_THREE, when fullScreenClean is true it
        // shows the bottom bar, back icon and title and re-arms the five-second timer; when false
        // it hides them and cancels the timer; then it flips the flag. Outside SHOW_THREE the tap
        // goes to the listener, if one is set.
        View.OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowStatus == ShowStatus.SHOW_THREE) {
                    EventBus.getDefault().post(EventBusEvent.AVChat.ShowBottomBarEvent.controlShow(fullScreenClean));
                    mNotFullScreenBack.setVisibility(fullScreenClean ? View.VISIBLE:View.GONE);
                    mTitleTextView.setVisibility(fullScreenClean ? View.VISIBLE :View.GONE);
                    refreshCleanRunnable(fullScreenClean);
                    fullScreenClean = !fullScreenClean;
                }else if(mOnClickLisenter != null) {
                    mOnClickLisenter.amplificationOrCancel(VChatVideoItemView.this);
                }
            }
        };
        mTXCloudVideoView.setClickable(true);
        mTXCloudVideoView.setOnClickListener(onClickListener);
        mTXCloudScreenShareView.setClickable(true);
        mTXCloudScreenShareView.setOnClickListener(onClickListener);
    }

    /**
     * True while the full-screen overlay (bottom bar, back icon, title) is hidden. The auto-hide
     * runnable sets it, taps flip it and amplification resets it to false.
     */
    private boolean fullScreenClean = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach. onDetachedFromWindow is the only place that unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any pending auto-hide so it cannot run after detach. It then posts events to
        // leave full screen and to show the bottom bar again.
        removeCallbacks(fullScreenAutoCleanRunnable);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().post(new EventBusEvent.AVChat.FullScreenEvent(false));
        EventBus.getDefault().post(EventBusEvent.AVChat.ShowBottomBarEvent.controlShow(true));

    }

    /**
     * Posted only by refreshCleanRunnable in SHOW_THREE. It hides the bar, back icon and title and
     * marks the state clean, so the next tap restores them.
     */
    private Runnable fullScreenAutoCleanRunnable = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(EventBusEvent.AVChat.ShowBottomBarEvent.controlShow(false));
            mNotFullScreenBack.setVisibility(View.GONE);
            mTitleTextView.setVisibility(View.GONE);
            fullScreenClean = true;
        }
    };


    public AVChatMember getAVChatMember() {
        return mAVChatMember;
    }

    public void setAVChatMember(AVChatMember AVChatMember) {
        mAVChatMember = AVChatMember;
    }

    /**
     * Stores the member before the null check, so later calls still have it when user info is null
     * and the method returns early. For a user in the room, sub status ALLOW_SHOW starts the
     * screen share; sub status NOT_ALLOW together with camera status ALLOW_SHOW starts the camera
     * stream.
     */
    public void refreshData(AVChatMember data) {
        mAVChatMember = data;
        UserInfo userInfo = data.getUserInfo();
        if (userInfo == null) return;
        boolean isEnterRoom = AVChatTXTCViewManager.getInstance().isEnterRoomByUserId(userInfo.userId);
        if (isEnterRoom) {
            int startRemoteStatus = AVChatTXTCViewManager.getInstance().isStartSubRemoteByUserId(userInfo.userId);
            if (AVChatTXTCViewManager.ViewStatus.ALLOW_SHOW == startRemoteStatus) {
                //表示屏幕分享,订阅了远程屏幕分享
                AVChatTXTCViewManager.getInstance().startScreenShareView(mTXCloudScreenShareView, userInfo.userId);
            }
            if (AVChatTXTCViewManager.ViewStatus.NOT_ALLOW == startRemoteStatus) {
                //表示视频聊天
                int statusByUserId = AVChatTXTCViewManager.getInstance().getStartRemoteStatusByUserId(userInfo.userId);
                if (AVChatTXTCViewManager.ViewStatus.ALLOW_SHOW == statusByUserId) {
                    AVChatTXTCViewManager.getInstance().startRemoteView(mTXCloudVideoView, userInfo.userId);
                }
            }
        }
        refreshTitle();
        FacebookImageUtil.loadWithCache(BtalkStringUtils.getGravatar(mAVChatMember.getUserInfo().avatar, true), mSimpleDraweeView);
        // Hidden is true only for the local user with the camera closed. Ids are compared
        // case-insensitively, with null treated as empty: own id "Abc" against "abc" with the
        // camera off gives true; a remote user, or the own tile with the camera on, gives false,
        // which runs setStatus.
        hideOrShowVideo(!StringUtils.nullToEmpty(CurrentPreference.getInstance().getUserId()).toLowerCase().equals(StringUtils.nullToEmpty(userInfo.userId).toLowerCase()) || TRTCManger.getInstance().isOpenCamera() ? false:true );
    }

    /**
     * Maps a member status to visibility. Connecting shows the status text in place of both
     * videos, and success defers to showConnectSucc. The mute icon and the title are refreshed for
     * every status.
     */
    public  void setStatus(int status) {
        if (status == AVMemberStatus.AVMemberStatus_Connecting.getType()) {
            mTXCloudScreenShareView.setVisibility(View.GONE);
            mTXCloudVideoView.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(AVMemberStatus.AVMemberStatus_Connecting.getText());
        }


        if (status == AVMemberStatus.AVMemberStatus_Connect_Success.getType()) {
            showConnectSucc();
        }

        if (status == AVMemberStatus.AVMemberStatus_Connect_Failed.getType()) {
            mTXCloudScreenShareView.setVisibility(View.GONE);
            mTXCloudVideoView.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
            mTextView.setText(AVMemberStatus.AVMemberStatus_Connect_Failed.getText());
        }
        setMute();
        refreshTitle();
    }

    private void refreshTitle() {
        UserInfo userInfo = mAVChatMember.getUserInfo();
        if (userInfo == null) {
            return;
        }
        int startRemoteStatus = AVChatTXTCViewManager.getInstance().isStartSubRemoteByUserId(userInfo.userId);
        // Uses name, or userId when name is null. The sharing suffix is appended only when the
        // manager reports this user's screen share as SHOW.
        mTitleTextView.setText((userInfo.name == null ? userInfo.userId:  userInfo.name) + (AVChatTXTCViewManager.ViewStatus.SHOW == startRemoteStatus ? "正在共享" : ""));
    }

    /**
     * Starts the camera stream on the camera view, then reapplies the member's status so
     * visibility matches. When user info is null it only logs.
     */
    public void startRemoveView() {
        UserInfo userInfo = mAVChatMember.getUserInfo();
        if (userInfo == null) {
            Log.d(TAG,"userInfo is null");
           return;
        }
        AVChatTXTCViewManager.getInstance().startRemoteView(mTXCloudVideoView, userInfo.userId);
        setStatus(mAVChatMember.getStatus());
    }


    /**
     * Same as startRemoveView, but for the screen-share stream and its view.
     */
    public void startScreenShareVIew() {
        UserInfo userInfo = mAVChatMember.getUserInfo();
        if (userInfo == null) {
            Log.d(TAG,"userInfo is null");
            return;
        }
        AVChatTXTCViewManager.getInstance().startScreenShareView(mTXCloudScreenShareView, userInfo.userId);
        setStatus(mAVChatMember.getStatus());
    }


    public void setOnClickLisenter(onAmplificationLisenter onClickLisenter) {
        mOnClickLisenter =  onClickLisenter;
    }

    /**
     * 隐藏视频直接显示占位图
     * @param isHidden
     */
    public void hideOrShowVideo(boolean isHidden) {
        // Showing re-runs setStatus, so visibility again follows status and streams. Hiding only
        // clears the camera view and the status text.
        this.isHidden = isHidden;
        if (!isHidden) {
            setStatus(mAVChatMember.getStatus());
        }else {
            mTXCloudVideoView.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards to the listener and does nothing when none is set.
     */
    public  void cancelAmplificationByUserId(String userId){
        if (mOnClickLisenter != null) {
            mOnClickLisenter.cancelAmplificationByUserId(userId);
        }

    }

    /**
     * Records the state, shows the title, resets fullScreenClean and re-arms the auto-hide timer,
     * which only starts in SHOW_THREE. Each case sets this user's fill mode (0 for SHOW_ONE, 1 for
     * the others), title padding, background and anchoring. SHOW_ONE and SHOW_TWO also post an
     * AVChatScrollEvent, true and false respectively.
     */
    public void amplification(ShowStatus isAmplification) {
        mShowStatus = isAmplification;
        String userId = mAVChatMember.getUserInfo().userId;
        String myUserId  =  CurrentPreference.getInstance().getUserId();
        // The title must sit in a RelativeLayout, or this cast throws ClassCastException.
        RelativeLayout.LayoutParams tilelayoutParams = (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams();
        mTitleTextView.setVisibility(View.VISIBLE);
        fullScreenClean = false;
        refreshCleanRunnable(true);
        int dPadding10 = Utils.dpToPx(getContext(),10);
        int dtopPadding = Utils.dpToPx(getContext(), 15);
        switch (mShowStatus) {
            case SHOW_ONE:
                Log.u("com.vchat.video", String.format("用户：%s 状态：%s", myUserId, "缩小"));
                mNotFullScreenBack.setVisibility(View.GONE);
                AVChatTXTCViewManager.getInstance().setViewFillMode(userId, 0);
                int topPadding = Utils.dpToPx(getContext(),6);
                mTitleTextView.setPadding(dPadding10,topPadding,dPadding10,topPadding);
                mTitleTextView.setBackgroundResource(R.color.atom_ui_vchat_item_text_backgroud);
                tilelayoutParams.bottomMargin= Utils.dpToPx(getContext(),0);
                tilelayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                tilelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                EventBus.getDefault().post(new EventBusEvent.AVChatScrollEvent(true));
                break;
            case SHOW_TWO:// 状态： 放大
                Log.u("com.vchat.video", String.format("用户：%s 状态：%s", myUserId, "放大，未旋转"));
                mNotFullScreenBack.setVisibility(View.GONE);
                AVChatTXTCViewManager.getInstance().setViewFillMode(userId, 1);
                mTitleTextView.setPadding(dtopPadding,dPadding10,dtopPadding,dPadding10);
                mTitleTextView.setBackgroundResource(R.drawable.atom_ui_vchat_left_semicircle_title);
                tilelayoutParams.bottomMargin= Utils.dpToPx(getContext(),0);
                tilelayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                // Rules stay on the shared params between calls, so SHOW_TWO clears the left and
                // bottom rules before anchoring right.
                tilelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,0);
                tilelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tilelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
                EventBus.getDefault().post(new EventBusEvent.AVChatScrollEvent(false));
                break;
            case SHOW_THREE:
                Log.u("com.vchat.video", String.format("用户：%s 状态：%s", myUserId, "放大，旋转"));
                mNotFullScreenBack.setVisibility(View.VISIBLE);
                AVChatTXTCViewManager.getInstance().setViewFillMode(userId, 1);
                mTitleTextView.setPadding(dtopPadding,dPadding10,dtopPadding,dPadding10);
                mTitleTextView.setBackgroundResource(R.drawable.atom_ui_vchat_right_semicircle_title);
                tilelayoutParams.bottomMargin= Utils.dpToPx(getContext(),30);
                tilelayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                // SHOW_THREE clears the right rule, anchors left and bottom, and lifts the title
                // by a 30dp bottom margin.
                tilelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
                tilelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                tilelayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
        }
    }

    /**
     * Always cancels first, so at most one auto-hide is queued. It reposts with a 5000 ms delay
     * only when showing in SHOW_THREE.
     */
    private  void refreshCleanRunnable(boolean isShow) {
        removeCallbacks(fullScreenAutoCleanRunnable);
        if (isShow && mShowStatus ==ShowStatus.SHOW_THREE) {
            postDelayed(fullScreenAutoCleanRunnable,5 * 1000);
        }
    }

    /**
     * Sub status NOT_ALLOW means no screen share: the share view is hidden, and the camera view
     * shows only when camera status is SHOW and the tile is not hidden. Any other sub status shows
     * the share view unless hidden and hides the camera view. The status text ends up gone in
     * every branch.
     */
    private  void showConnectSucc() {
        int screenShare = AVChatTXTCViewManager.getInstance().isStartSubRemoteByUserId(mAVChatMember.getUserInfo().userId);
        if (screenShare == AVChatTXTCViewManager.ViewStatus.NOT_ALLOW) {
            mTXCloudScreenShareView.setVisibility(View.GONE);
            int statusByUserId = AVChatTXTCViewManager.getInstance().getStartRemoteStatusByUserId(mAVChatMember.getUserInfo().userId);
            if (AVChatTXTCViewManager.ViewStatus.SHOW != statusByUserId) {
                // 表示没有 进入二房间，第一次显示图片占位
                mTXCloudVideoView.setVisibility(View.GONE);
                mTextView.setVisibility(View.GONE);
                mTextView.setText("");
            }else {
                //表示摄像头打开标志
                mTXCloudVideoView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
                mTextView.setVisibility(View.GONE);
                mTextView.setText(AVMemberStatus.AVMemberStatus_Connect_Success.getText());
            }
        } else {
            //表示屏幕分享,订阅了远程屏幕分享
            mTXCloudScreenShareView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
            mTXCloudVideoView.setVisibility(View.GONE);
            mTextView.setVisibility(View.GONE);
            mTextView.setText(AVMemberStatus.AVMemberStatus_Connect_Success.getText());
        }
    }

    // ----- 音量大小显示
    public  void setVolume(int volume) {
      // Without audio for this user the icon stays gone whatever the volume. Otherwise volume 9
      // hides it and 10 shows it, and visibility changes only when it differs.
      if  (!AVChatTXTCViewManager.getInstance().getAudioAvailable(mAVChatMember.getUserInfo().userId)) {
          mVolume_iv.setVisibility(View.GONE);
          return;
      }
      if (volume < DEFAULT_VOICE && mVolume_iv.getVisibility() == View.VISIBLE) {
          mVolume_iv.setVisibility(View.GONE);
      }
      if (volume >= DEFAULT_VOICE && mVolume_iv.getVisibility() == View.GONE) {
          mVolume_iv.setVisibility(View.VISIBLE);
      }
    }

    //是否静音
    public  void setMute() {
        // Audio available hides the mute icon. Unavailable shows it and also hides the volume
        // icon, so the two don't show together.
        if (AVChatTXTCViewManager.getInstance().getAudioAvailable(mAVChatMember.getUserInfo().userId)) {
            mMute_iv.setVisibility(GONE);
        }else {
            mMute_iv.setVisibility(VISIBLE);
            mVolume_iv.setVisibility(GONE);
        }
    }


    /**
     * Moves only between the enlarged states: full screen from SHOW_TWO goes to SHOW_THREE, and
     * leaving from SHOW_THREE returns to SHOW_TWO. SHOW_ONE tiles ignore the event.
     */
    public void onEvent(EventBusEvent.AVChat.FullScreenEvent event){
        if (event.isFullScreen && mShowStatus ==ShowStatus.SHOW_TWO) {
            amplification(ShowStatus.SHOW_THREE);
        }else if (!event.isFullScreen && mShowStatus ==ShowStatus.SHOW_THREE) {
            amplification(ShowStatus.SHOW_TWO);
        }
    }


    /**
     * amplificationOrCancel receives the tapped tile outside SHOW_THREE.
     * cancelAmplificationByUserId is reached through the tile's method of the same name.
     */
    public interface onAmplificationLisenter {

        void amplificationOrCancel(VChatVideoItemView m);

        void cancelAmplificationByUserId(String userId);
    }
}
