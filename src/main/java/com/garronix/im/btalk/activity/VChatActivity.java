/*
 * Runs the audio/video chat room screen. It binds an action bar, a bottom bar and a content view,
 * and passes their callbacks (mute, hands-free, camera, accept or reject an invite, quit) to a
 * VChatPresenter. The presenter calls back through IVChatView to update those views with members,
 * volumes, video and screen-share state, and the timer. Each window focus gain starts the
 * permission chain: runtime permissions first, then the overlay permission. Leaving the screen,
 * unless it is to open the search screen, calls startSuspend, which starts the suspend service and
 * finishes. finishListener makes sure the presenter is released at most once.
 */
package com.garronix.im.btalk.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.presenter.IVChatPresenter;
import com.garronix.im.base.presenter.impl.VChatPresenter;
import com.garronix.im.base.presenter.views.IVChatView;
import com.garronix.im.base.transit.IVChatBottomListener;
import com.garronix.im.base.transit.IVChatTopListener;
import com.garronix.im.base.trtc.AVChatTXTCViewManager;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.float_window.FloatWindowUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.trtc.VChatActionBar;
import com.garronix.im.btalk.view.trtc.VChatBottomView;
import com.garronix.im.btalk.view.trtc.VChatContentView;
import com.garronix.im.btalk.view.trtc.VChatContentVoiceView;
import com.garronix.im.btalk.view.trtc.VChatVideoItemView;
import com.garronix.im.permission.PermissionCallback;
import com.garronix.im.permission.PermissionDispatcher;
import com.garronix.im.permission.PermissionUtils;
import com.obdetro.react.modules.videorecorder.WakeLockManager;
import com.obdetro.tool.StatusBarUtil;
import com.tencent.trtc.TRTCCloudDef;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;
import com.evsafen.standardwormpex.toast.ShadowToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VChatActivity extends IMBaseActivity implements IVChatView, IVChatTopListener, IVChatBottomListener, PermissionCallback, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "VChatActivity";
    /**
     * Static, so it is shared by every instance; showToast reuses it so that a new message
     * replaces the text of the current toast instead of stacking another one.
     */
    private static Toast toast;
    /**
     * Taken from PermissionDispatcher when the activity is constructed; responsePermission
     * compares incoming results against it.
     */
    private final int SEND_VIDEO = PermissionDispatcher.getRequestCode();
    @BindView(R.id.atom_ui_vchat_top)
    VChatActionBar mVChatActionBar;
    @BindView(R.id.atom_ui_vchat_bottom)
    VChatBottomView mVChatBottomView;
    @BindView(R.id.atom_ui_vchat_content)
    VChatContentView mVChatContentView;
    private AlertDialog mFloatDialog;
    private AlertDialog mPowerDialog;
    /**
     * Gates the suspend-on-leave path in onPause and onStop. Window focus and a permission grant
     * set it, and the power dialog's button clears it. That way the system permission prompt,
     * which pauses the activity, does not suspend the call.
     */
    private boolean mFocusDuringOnPause; // 标识 onPause 期间是否曾获得过 Focus
    // 权限管理
    private String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };
    private IVChatPresenter mPresenter;
    /**
     * True means leaving the screen should suspend the call. inviteOtherPeople clears it before
     * opening the search screen, and onResume restores it.
     */
    private boolean isFinish = true;
    /**
     * Set once the user taps the power dialog's button. While it is set, each onPause re-arms
     * mFocusDuringOnPause.
     */
    private boolean isOpenPower = false;
    /**
     * onPause, onStop and onDestroy can all reach finishListener; this flag lets presenter release
     * run only once.
     */
    private AtomicBoolean isFinishlistener = new AtomicBoolean(false);

    /**
     * Order matters here. Views must be bound before listeners are attached, and the presenter
     * must exist before stopSuspendService and extraData use it. The dialogs must also exist
     * before onWindowFocusChanged can show them.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBarLightMode(getWindow(), false);
            StatusBarUtil.setStatusBackgroudColor(R.color.black, VChatActivity.this);
        }
        // Lets the call show over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.atom_ui_activity_vchat);
        ButterKnife.bind(this);
        mPresenter = new VChatPresenter(this);
        // Re-entering the screen stops the suspend service that startSuspend started when the
        // screen was left.
        stopSuspendService();
        initActionBar();
        initBottom();
        initDialog();
        extraData();
        mPresenter.onCreate();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
    }

    @Override
    protected void onResume() {
        // Re-arms suspension after returning from the search screen opened by inviteOtherPeople.
        isFinish = true;
        WakeLockManager.getInstance().acquire(this);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("vchat_is_inbackgroud", true);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        WakeLockManager.getInstance().release();
        // Suspends only if focus was seen, the user is not moving to the search screen, and the
        // activity is not already finishing. startSuspend calls finish, so the later onStop finds
        // isFinishing true and releases instead of suspending again.
        if (mFocusDuringOnPause && isFinish && !isFinishing()) {
            startSuspend();
        }
        // Re-arms the gate after the permission flow. The check above has already run, so a pause
        // during the permission prompt does not suspend.
        if (isOpenPower) {
            mFocusDuringOnPause = true;
        }
        if (isFinishing()) {
            finishListener();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Repeats the check because the gate may have been re-armed after the check in onPause.
        // For example: the flag is false, isOpenPower is true, onPause sets the flag afterwards,
        // and onStop then suspends.
        if (mFocusDuringOnPause && isFinish && !isFinishing()) {
            startSuspend();
        }
        if (isFinishing()) {
            finishListener();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On each focus gain: if any of the three permissions is missing, the power dialog is
        // shown (only if it is not already showing). Otherwise the full set is requested, and the
        // result arrives in responsePermission.
        if (hasFocus) {
            mFocusDuringOnPause = true;
            if (!PermissionUtils.checkPermissionAllGranted(permissions)) {
                if (!mPowerDialog.isShowing()) {
                    mPowerDialog.show();
                }
            } else {
                checkPower();
            }
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        EventBus.getDefault().unregister(this);
        // Showing dialogs are dismissed before the window goes away, so none leaks past the
        // activity.
        if (mFloatDialog.isShowing()) {
            mFloatDialog.dismiss();
        }
        if (mPowerDialog.isShowing()) {
            mPowerDialog.dismiss();
        }
        super.onDestroy();
        finishListener();
    }

    private void extraData() {
        mPresenter.extraData(getIntent());
    }

    private void initBottom() {
        mVChatBottomView.setIVChatBottomListener(this);
    }

    private void initActionBar() {
        mVChatActionBar.setIVChatTopListener(this);
    }

    /**
     * Neither dialog can be cancelled, so its button is the only way out. Results from the overlay
     * settings are handled in onActivityResult under request code 0.
     */
    private void initDialog() {
        mFloatDialog = new AlertDialog.Builder(VChatActivity.this)
                .setTitle("权限申请")
                .setMessage("请开启悬浮窗权限")
                .setPositiveButton("立即去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FloatWindowUtil.applyPermission(VChatActivity.this);
                    }
                })
                .setCancelable(false).create();
        mPowerDialog = new AlertDialog.Builder(VChatActivity.this)
                .setTitle("权限申请")
                .setMessage("请允许开启相机、录音、存储等权限")
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears the gate so the pause caused by the system permission prompt does
                        // not suspend the call; onPause re-arms it because isOpenPower is set.
                        mFocusDuringOnPause = false;
                        isOpenPower = true;
                        checkPower();
                    }
                }).setCancelable(false).create();
    }

    @Override
    public void closeChat() {  //退出视频聊天室
        mPresenter.quitRoom();
    }

    @Override
    public void muteLocalVoice(boolean isVoiceMute) { // 静音
        // User ids are lowercased here, matching the keys used for the local user's views and
        // audio state. Audio availability is the inverse of the mute flag.
        AVChatTXTCViewManager.getInstance().setAudioAvailable(CurrentPreference.getInstance().getUserId().toLowerCase(), !isVoiceMute);
        setAudioView(null, CurrentPreference.getInstance().getUserId().toLowerCase(), !isVoiceMute);
        mPresenter.muteLocalAudio(isVoiceMute);
    }

    @Override
    public void handsFree(boolean isHandsFreeOpen) { // 免提
        mPresenter.setAudioRoute(isHandsFreeOpen ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
    }

    @Override
    public void openOrCloseCamera(boolean open) { //视频打开和关闭
        // For each of the local user's video views, any enlarged state is cancelled, and the video
        // is hidden when the camera closes, before the presenter mutes local video.
        List<View> views = mVChatContentView.getView(CurrentPreference.getInstance().getUserId().toLowerCase());
        for (View view : views) {
            if (view instanceof VChatVideoItemView) {
                VChatVideoItemView videoItemView = ((VChatVideoItemView) view);
                videoItemView.cancelAmplificationByUserId(CurrentPreference.getInstance().getUserId().toLowerCase());
                videoItemView.hideOrShowVideo(!open);
            }
        }
        mPresenter.muteLocalVideo(!open);
    }

    @Override
    public void inviteClose() {   //拒绝邀请
        // The toast is shown before the room check, so it appears even when there is no room info.
        showToast("点击取消");
        if (checkIsStopQuit()) return;
        mPresenter.rejectAVRoom(getRoomInfo().getAvRoomId());
    }

    @Override
    public void inviteAnswer() {  //接受邀请
        if (checkIsStopQuit()) return;
        mPresenter.agreeAVRoom(getRoomInfo().getAvRoomId());
    }

    @Override
    public void showToast(String msg) {
        // Null or empty messages are ignored.
        if (TextUtils.isEmpty(msg)) return;
        if (toast != null) {
            toast.setText(msg);
            toast.setDuration(Toast.LENGTH_LONG);
            ShadowToast.show(toast);
        } else {
            toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
            ShadowToast.show(toast);
        }
    }

    @Override
    public void setInviteView(AVRoomInfo mAvRoomInfo) {
        // Starts ringing and vibration, then lays out every view in invite mode.
        mPresenter.startRingtoneAndVibrator();
        mVChatActionBar.showInvite();
        mVChatContentView.initView(true, mAvRoomInfo);
        mVChatBottomView.initView(true, mAvRoomInfo, false);
    }

    @Override
    public void initChatRoom(AVRoomInfo mAvRoomInfo, boolean isCreateGroup) {
        // Clearing the invite flag makes fromBackgroud rebuild the room layout instead of the
        // invite layout.
        mPresenter.setInvite(false);
        mVChatActionBar.initView(mAvRoomInfo.getAvRoomChatType(), mAvRoomInfo.getAvRoomMediaType(), mAvRoomInfo.getMembers(), isCreateGroup);
        mVChatContentView.initView(false, mAvRoomInfo);
        mVChatBottomView.initView(false, mAvRoomInfo, isCreateGroup);
    }

    @Override
    public void startSuspend() {
        // Finishing after starting the service makes onPause and onStop take their isFinishing
        // branch, which releases the presenter.
        startSuspendService();
        finish();
    }

    @Override
    public void changeCamera(boolean isfront) {
        mPresenter.switchCamera(isfront);
    }

    @Override
    public void inviteOtherPeople() {
        AVRoomInfo mAVRoomInfo = getRoomInfo();
        // Stops the pause caused by opening the search screen from suspending the call.
        isFinish = false;
        Intent intent = new Intent(this, VChatSearchActivity.class);
        intent.putExtra("chat_type", mAVRoomInfo.getAvRoomMediaType());
        intent.putExtra("group_id", mAVRoomInfo.getConversationToId());
        intent.putExtra("vchat_search_type", 0);
        intent.putExtra("vchat_room_info", mAVRoomInfo);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Overlay permission result: if it is still missing, the user leaves the room.
            case 0:
                if (!FloatWindowUtil.checkPermission(this)) {
                    mPresenter.quitRoom();
                    ShadowToast.show(Toast.makeText(VChatActivity.this, "授权失败", Toast.LENGTH_SHORT));
                } else {
                    ShadowToast.show(Toast.makeText(VChatActivity.this, "授权成功", Toast.LENGTH_SHORT));
                }
                break;
        }
    }

    private void startSuspendService() {
        // The hint toast is shown only when the overlay permission is held.
        if (FloatWindowUtil.checkPermission(ApplicationUtil.getApplication())) {
            showToast("页面收缩，点击浮层或通知重新进入");
        }
        mPresenter.startSuspendService();
    }

    private void stopSuspendService() {
        mPresenter.stopSuspendService();
    }

    @Override
    public AVRoomInfo getRoomInfo() {
        return mPresenter.getRoomInfo();
    }

    @Override
    public void refreshContent(AVRoomInfo mAvRoomInfo) {
        mVChatContentView.refreshData(mAvRoomInfo);
        mVChatActionBar.refreshBarData(mAvRoomInfo.getMembers());
    }

    @Override
    public void enterVChatRoom(String userSign, AVRoomInfo mAvRoomInfo) {
        // The TRTC user id is the lowercased user id, "_", then the gid; for example, "ABC" with
        // gid "42" gives "abc_42". Views are keyed by the part before "_". The room id must be
        // numeric, or Integer.valueOf throws NumberFormatException.
        mPresenter.enterRoom(CurrentPreference.getInstance().getUserId().toLowerCase() + "_" + GidHelper.getInstance(this).getGid(),
                Integer.valueOf(mAvRoomInfo.getAvRoomId()), userSign);
    }


    @Override
    public void startTime() {
        mVChatActionBar.startTime();
    }

    @Override
    public void release() {
        mVChatActionBar.stopTime();
    }

    @Override
    public void refreshActionBar(AVRoomInfo mAvRoomInfo) {
        mVChatActionBar.refreshBarData(mAvRoomInfo.getMembers());
    }

    @Override
    public void fromBackgroud(AVRoomInfo mAvRoomInfo) {
        // Re-attaches the presenter, then rebuilds either the invite layout or the room layout,
        // and restarts the timer.
        if (checkIsStopQuit()) return;
        mPresenter.setDelegation();
        if (mPresenter.isInvite()) {
            setInviteView(mAvRoomInfo);
        } else {
            initChatRoom(mAvRoomInfo, false);
        }
        mVChatActionBar.startTime();
    }

    @Override
    public void initTRTCManger() {
        mPresenter.initTRTCManager();
    }

    @Override
    public void hideBottomView(AVRoomInfo mAvRoomInfo) {
        mVChatBottomView.hideView(mAvRoomInfo);
    }

    @Override
    public boolean canShowTipAndAutoQuit() {
        return mPresenter.isCanShowTipAndAutoQuit();
    }

    @Override
    public void setCreateSuccTime(long createSuccTime) {
        mPresenter.setCreateSuccTime(createSuccTime);
    }

    @Override
    public void setVideoView(AVRoomInfo mAvRoomInfo, String userName, boolean remove) {
        // Audio-only rooms have no video views to update.
        if (mAvRoomInfo.getAvRoomMediaType() == AVMediaType.AVMediaType_Video.getType()) {
            startVideo(userName, remove);
        }
    }

    @Override
    public void setAudioView(AVRoomInfo mAvRoomInfo, String userName, boolean isMute) {
        // split strips the "_gid" suffix. A bare id, as passed by muteLocalVoice, stays unchanged.
        // Image views are shown when audio is available and hidden when it is not.
        List<View> views = mVChatContentView.getView(userName.split("_")[0]);
        for (View view : views) {
            if (view instanceof VChatContentVoiceView) {
                ((VChatContentVoiceView) view).setMute();
            }
            if (view instanceof VChatVideoItemView) {
                ((VChatVideoItemView) view).setMute();
            }
            if (view instanceof ImageView) {
                view.setVisibility(isMute ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Uses the full userName as the view key, without splitting. If the remote status is non-zero
     * and remove is set, the view is removed; in every other case the enlarged state is cancelled
     * and the status is set to connect success.
     */
    private void startVideo(String userName, boolean remove) {
        List<View> videoItems = mVChatContentView.getView(userName);
        for (View view : videoItems) {
            if (view instanceof VChatVideoItemView) {
                VChatVideoItemView itemView = (VChatVideoItemView) view;
                if (AVChatTXTCViewManager.getInstance().getStartRemoteStatusByUserId(userName) != 0) {
                    if (!remove) {
                        itemView.cancelAmplificationByUserId(userName);
                        itemView.setStatus(AVMemberStatus.AVMemberStatus_Connect_Success.getType());
                    } else {
                        itemView.startRemoveView();
                    }
                } else {
                    itemView.cancelAmplificationByUserId(userName);
                    itemView.setStatus(AVMemberStatus.AVMemberStatus_Connect_Success.getType());
                }
            }
        }
    }

    @Override
    public void setVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int totalVolume) {
        // Each volume entry is routed to every view of that user, found by the id with its "_gid"
        // suffix removed.
        for (TRTCCloudDef.TRTCVolumeInfo trtcVolumeInfo : arrayList) {
            List<View> views = mVChatContentView.getView(trtcVolumeInfo.userId.split("_")[0]);
            for (View view : views) {
                Log.d(TAG, "onUserVoiceVolume:userId:" + trtcVolumeInfo.userId + "volumes:" + String.valueOf(trtcVolumeInfo.volume));
                if (view instanceof VChatContentVoiceView) {
                    ((VChatContentVoiceView) view).setVolume(trtcVolumeInfo.volume);
                }
                if (view instanceof VChatVideoItemView) {
                    ((VChatVideoItemView) view).setVolume(trtcVolumeInfo.volume);
                }
            }
        }
    }

    @Override
    public void setScreenShareView(AVRoomInfo mAvRoomInfo, String userId, boolean isStart) {
        mVChatContentView.processScreenView(userId, isStart);
    }

    @Override
    public void responsePermission(int requestCode, boolean isGrant) {
        // Any denial quits the room; the settings hint appears only for this screen's own request
        // code.
        if (!isGrant) {
            if (requestCode == SEND_VIDEO) {
                ShadowToast.show(Toast.makeText(VChatActivity.this, "请在设置中打开存储权限，相机权限和麦克风权限，否则无法正常使用此功能", Toast.LENGTH_LONG));
            }
            mPresenter.quitRoom();
            return;
        }
        if (requestCode == SEND_VIDEO) {
            // Once permissions are granted, the gate is re-armed and the overlay permission is
            // checked next.
            mFocusDuringOnPause = true;
            checkFloatWindowsPower();
        }
    }

    private boolean checkIsStopQuit() {
        // Missing room info means the call is gone, so the screen finishes and callers stop.
        if (mPresenter.getRoomInfo() == null) {
            finish();
            return true;
        }
        return false;
    }

    private void finishListener() {
        if (isFinishlistener.compareAndSet(false, true)) {
            mPresenter.release();
        }
    }

    private void checkPower() {
        // Results come back through responsePermission under SEND_VIDEO.
        PermissionDispatcher.requestPermissionWithCheck(this,
                new int[]{PermissionDispatcher.CAMERA, PermissionDispatcher.RECORD_AUDIO, PermissionDispatcher.WRITE_STORAGE, PermissionDispatcher.READ_STORAGE},
                VChatActivity.this, SEND_VIDEO);
    }

    private void checkFloatWindowsPower() {
        // The dialog is shown only if the overlay permission is missing and the dialog is not
        // already showing.
        if (!FloatWindowUtil.checkPermission(ApplicationUtil.getApplication())) {
            if (!mFloatDialog.isShowing()) {
                mFloatDialog.show();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(TAG, "onAudioFocusChange:" + focusChange);
    }

    public void onEvent(EventBusEvent.AVChat.FullScreenEvent event) {
        // Acts only when the current orientation differs from the target, so a repeated event does
        // nothing. Full screen hides the action bar, switches to landscape and sets the window
        // flags the other way round.
        if (event.isFullScreen && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mVChatActionBar.setVisibility(View.GONE);
            mVChatBottomView.setPortrait(false);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else if (!event.isFullScreen && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mVChatActionBar.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mVChatBottomView.setPortrait(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void onEvent(EventBusEvent.AVChat.ShowBottomBarEvent event) {
        // auto toggles the bottom bar's current visibility; otherwise isShow sets it explicitly.
        if (event.auto) {
            mVChatBottomView.setVisibility(mVChatBottomView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else {
            mVChatBottomView.setVisibility(event.isShow ? View.VISIBLE : View.GONE);
        }
    }

}
