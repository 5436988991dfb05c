/*
 * Keeps one process-wide controller for a real-time audio/video call, wrapping the TRTC SDK engine
 * and holding the current room, its members and the call's UI flags. The first init registers the
 * instance on the EventBus, so the onEventMainThread handlers receive call signalling events
 * (incoming call, member connect, talk and quit, room quit) on the main thread. The second init
 * must run before any media wrapper has effect, because each wrapper skips the SDK call while the
 * engine field is null. Talk events fetch a user signature and enter the room, and quit events run
 * exitRoom, stop the floating service and destroy, in that order. Registered IVChatEventListener
 * objects are told of every room change.
 */
package com.garronix.im.base.trtc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.config.TRTCGetUserIDAndUserSig;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.base.module.AVChatType;
import com.garronix.im.base.module.AVMediaType;
import com.garronix.im.base.module.AVMemberStatus;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.presenter.impl.AVChargeDelegator;
import com.garronix.im.base.transit.IVChatEventListener;
import com.garronix.im.base.trtc.poxy.activity.JumpVChatActivityPoxy;
import com.garronix.im.base.trtc.poxy.suspend.AVChatSuspendPoxy;
import com.garronix.im.base.util.Constants;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.ProximityScreenManager;
import com.garronix.im.base.util.ShopDeviceUtil;
import com.garronix.im.base.util.float_window.FloatWindowUtil;
import com.google.gson.reflect.TypeToken;
import com.obdetro.react.utils.RequestRetryManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.evsafen.sdk.tool.PageRecorder;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.AppStateUtil;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.HandlerProvider;
import com.evsafen.sdk.utils.Log;
import com.evsafen.sdk.utils.OkHttpClientProvider;
import com.evsafen.sdk.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only per-call state on one eagerly created instance; destroy resets it so the next call
 * starts from the same defaults.
 */
public class TRTCManger {

    private static final String TAG = "TRTCManger";
    private static final int DEFAULT_FPS = 15;          // 帧率
    private static final int DEFAULT_BITRATE = 250;     // 码率

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final TRTCManger ourInstance = new TRTCManger();

    /**
     * Set by init(delegation, context) and cleared by destroy; every media method checks it for
     * null and does nothing outside a call.
     */
    private TRTCCloud mTRTCCloud;
    private TRTCCloudListenerImpl mTRTCCloudListener;
    /**
     * Listeners notified of room events in order of registration; the charge delegator is always
     * re-added by init(delegation, context), and addIVChatEventListener keeps entries unique.
     */
    private List<IVChatEventListener> mIVChatEventListenerList = new ArrayList<>(1);
    private TRTCGetUserIDAndUserSig mTRTCGetUserIDAndUserSig;
    /**
     * True from init(delegation, context) until destroy; the event handlers use it to ignore
     * member events outside a call and to reject a new incoming call during one.
     */
    private boolean isRunning;
    private AVChatSuspendPoxy mAVChatSuspendPoxy;
    private JumpVChatActivityPoxy mJumpVChatActivityPoxy;
    /**
     * The room the app is in, set from outside through setAVRoomInfo; member events merge server
     * data into its member list in place.
     */
    private AVRoomInfo mAVRoomInfo;
    private boolean isInvite = true;
    private boolean isOpenCamera = true;
    private boolean isMute = false;
    private boolean isHandsFree = true;
    /**
     * Set true by init and cleared by enterRoom, exitRoom and destroy; isCanShowTipAndAutoQuit
     * also needs isInvite to be false.
     */
    private boolean canShowTipAndAutoQuit = false;
    /**
     * Guards the group branch of the talk handler so only the first talk event with a connected
     * member starts a signature request and room entry.
     */
    private boolean groupHasEnter = false;
    /**
     * Wall-clock start of the call, set by initTime when the room is entered and reset to 0 by the
     * quit handlers; passed to the floating service so its timer matches.
     */
    private long startTime;
    private boolean isFront = true;
    private String mConversationToId;

    private long enterTime;
    /**
     * Token of the current enter/exit record pair; recordAV creates it on enter and clears it
     * after the exit record.
     */
    private String roomObjectToken;

    public static TRTCManger getInstance() {
        return ourInstance;
    }

    private TRTCManger() {
    }

    /**
     * App-level setup, to be called once: registering here is what makes the onEventMainThread
     * methods receive events, and the suspend proxy's receiver and the activity lifecycle
     * callbacks live for the whole process rather than for one call.
     */
    public void init(AVChatSuspendPoxy.AVChatSuspendInterface avChatSuspendInterface, JumpVChatActivityPoxy.JumpVChatActivityPoxyInterface jumpVChatActivityPoxyInterface) {
        EventBus.getDefault().register(this);
        mAVChatSuspendPoxy = new AVChatSuspendPoxy(avChatSuspendInterface);
        mAVChatSuspendPoxy.registerReceiver();
        mJumpVChatActivityPoxy = new JumpVChatActivityPoxy(jumpVChatActivityPoxyInterface);
        mTRTCGetUserIDAndUserSig = new TRTCGetUserIDAndUserSig(ApplicationUtil.getApplication());
        VChatActivityLifecyleCallbacks.getInstance().register();
    }

    /**
     * Per-call setup that obtains the shared SDK engine and resets the call flags to their
     * defaults: camera on, not muted, speaker on, front camera.
     */
    public void init(final TRTCListenerDelegation delegation, Context context) {
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        TRTCCloud.setLogLevel(2);
        // Forwards SDK log lines at or above level 3 to the app log; lower levels are dropped.
        TRTCCloud.setLogListener(new TRTCCloudListener.TRTCLogListener() {
            @Override
            public void onLog(String log, int level, String module) {
                if (level >= 3) {
                    Log.wl("VChatActivity_LOG", String.format("level:%d  log:%s", level, log));
                }
            }
        });
        canShowTipAndAutoQuit = true;
        isRunning = true;
        isOpenCamera = true;
        isMute = false;
        isHandsFree = true;
        isFront = true;
        mTRTCCloudListener = new TRTCCloudListenerImpl(delegation, AVChargeDelegator.getInstance());
        mTRTCCloud.setListener(mTRTCCloudListener);
        // Removing before adding keeps exactly one registration of the app-state listener, even if
        // init runs again without destroy in between.
        AppStateUtil.removeAppStateListener(VChatAppState.getInstance());
        AppStateUtil.addAppStateListener(VChatAppState.getInstance());
        // Runs after mTRTCCloud is set, so the call reaches the SDK; isHandsFree was just set
        // true, so this always selects the speaker route.
        setAudioRoute(isHandsFree ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);

        // Remove-then-add makes the charge delegator appear once and at the end of the list,
        // however many times init runs.
        mIVChatEventListenerList.remove(AVChargeDelegator.getInstance());
        mIVChatEventListenerList.add(AVChargeDelegator.getInstance());
    }

    /**
     * Swaps the receiver of SDK callbacks without rebuilding the engine listener; does nothing
     * before init(delegation, context) or after destroy.
     */
    public void setDelegation(final TRTCListenerDelegation delegation) {
        if (mTRTCCloudListener != null) {
            mTRTCCloudListener.setTRTCListenerDelegation(delegation);
        }
    }

    /**
     * Tears the call down: detaches the listener before dropping the engine reference, releases
     * the SDK shared instance even when no engine was held, resets room and flag state, silences
     * ringing and vibration and clears the cached video views. isOpenCamera, isMute, isHandsFree
     * and isFront are not reset here; init(delegation, context) resets them.
     */
    public void destroy() {
        if (mTRTCCloud != null) {
            mTRTCCloud.setListener(null);
            mTRTCCloudListener = null;
            mTRTCCloud = null;
        }
        TRTCCloud.destroySharedInstance();
        isRunning = false;
        isInvite = true;
        canShowTipAndAutoQuit = false;
        groupHasEnter = false;
        mAVRoomInfo = null;
        mConversationToId = null;
        stopVibrator();
        stopRingtone();
        AVChatTXTCViewManager.getInstance().clear();
        AppStateUtil.removeAppStateListener(VChatAppState.getInstance());
    }

    public boolean isRunning(){
        return isRunning;
    }

    /**
     * Joins the SDK room as uId; the enter record is written even when the engine is null, so a
     * later exitRoom can pair with it.
     */
    public void enterRoom(String uId, int roomId, String userSig) {
        Log.u("VChatActivity_AVRoom", "enterRoom: uId:" + uId + " roomId:" + roomId);
        if (mTRTCCloud != null) {
            // Clearing the flag on entry means isCanShowTipAndAutoQuit returns false from room
            // entry until the next init.
            canShowTipAndAutoQuit = false;

            // On the device type matched by ShopDeviceUtil the encoder gets a fixed resolution,
            // the 15 fps and 250 bitrate constants and a resolution mode before entering; other
            // devices keep SDK defaults.
            if (ShopDeviceUtil.isNLSDevice()) {
                // 调整视频分辨率
                TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
                encParam.videoResolution = 56;
                encParam.videoFps = DEFAULT_FPS;
                encParam.videoBitrate = DEFAULT_BITRATE;
                encParam.videoResolutionMode = 1;

                setVideoEncoderParam(encParam);
            }
            TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
            // The SDK app id comes from the config helper created in init(avChatSuspendInterface,
            // ...), so that init must have run first.
            params.sdkAppId = mTRTCGetUserIDAndUserSig.getSdkAppIdFromConfig();
            params.userId = uId;
            params.roomId = roomId;
            params.userSig = userSig;
            mTRTCCloud.enterRoom(params, 0);
        }
        recordAV(true);
    }

    /**
     * Leaves the SDK room and writes the exit record; the quit handlers call it before destroy,
     * because destroy nulls the engine and would turn this into a no-op.
     */
    public void exitRoom() {
        Log.u("VChatActivity_AVRoom", "exitRoom");
        canShowTipAndAutoQuit = false;
        groupHasEnter = false;
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom();
        }
        recordAV(false);
    }

    public void startLocalPreview(boolean isFrontCamera, TXCloudVideoView view) {
        Log.u("VChatActivity_AVRoom", "startLocalPreview");
        if (mTRTCCloud != null) {
            mTRTCCloud.startLocalPreview(isFrontCamera, view);
        }
    }

    public void stopLocalPreview() {
        Log.u("VChatActivity_AVRoom", "stopLocalPreview");
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalPreview();
        }
    }

    public void startRemoteView(String uId, TXCloudVideoView view) {
        Log.u("VChatActivity_AVRoom", "startRemoteView -- userId:" + StringUtils.nullToEmpty(uId));
        if (mTRTCCloud != null) {
            mTRTCCloud.startRemoteView(uId, view);
        }
    }

    /**
     * Besides starting the sub-stream view, fixes its fill mode to 0 immediately.
     */
    public void startRemoteSubStreamView(String uId, TXCloudVideoView view) {
        Log.u("VChatActivity_AVRoom", "startRemoteSubStreamView -- userId:" + StringUtils.nullToEmpty(uId));
        if (mTRTCCloud != null) {
            mTRTCCloud.startRemoteSubStreamView(uId, view);
            mTRTCCloud.setRemoteSubStreamViewFillMode(uId, 0);
        }
    }

    /**
     * Applies the same fill mode to both the main and the sub-stream view of that user.
     */
    public void setRemoteViewFillMode(String uId, int mod) {
        Log.u("VChatActivity_AVRoom", "setRemoteViewFillMode -- userId:" + StringUtils.nullToEmpty(uId) + ", mod:" + mod);
        if (mTRTCCloud != null) {
            mTRTCCloud.setRemoteViewFillMode(uId, mod);
            mTRTCCloud.setRemoteSubStreamViewFillMode(uId, mod);
        }
    }

    public void setLocalViewFillMode(int mod) {
        Log.u("VChatActivity_AVRoom", "setLocalViewFillMode -- mod:" + mod);
        if (mTRTCCloud != null) {
            mTRTCCloud.setLocalViewFillMode(mod);
        }
    }

    public void setRemoteViewRotation(String uId, int mod) {
        Log.u("VChatActivity_AVRoom", String.format("setRemoteViewRotation %s === %d", uId, mod));
        if (mTRTCCloud != null) {
            mTRTCCloud.setRemoteViewRotation(uId, mod);
        }
    }

    /**
     * The uId argument is only logged; the SDK call rotates the local view alone.
     */
    public void setLocalViewRotation(String uId, int mod) {
        Log.u("VChatActivity_AVRoom", String.format("setLocalViewRotation %s === %d", uId, mod));
        if (mTRTCCloud != null) {
            mTRTCCloud.setLocalViewRotation(mod);
        }
    }

    public void setRemoteSubStreamViewRotation(String uId, int mod) {
        Log.u("VChatActivity_AVRoom", String.format("setRemoteViewRotation %s === %d", uId, mod));
        if (mTRTCCloud != null) {
            mTRTCCloud.setRemoteSubStreamViewRotation(uId, mod);
        }
    }

    /**
     * An empty or null id returns before reaching the SDK, so a member without a user id cannot
     * stop every remote view.
     */
    public void stopRemoteView(String uId) {
        Log.u("VChatActivity_AVRoom", "stopRemoteView -- userId:" + StringUtils.nullToEmpty(uId));
        if (TextUtils.isEmpty(uId))
            return;
        if (mTRTCCloud != null) {
            mTRTCCloud.stopRemoteView(uId);
        }
    }

    public void stopRemoteSubStreamView(String uId) {
        Log.u("VChatActivity_AVRoom", "stopRemoteSubStreamView -- userId:" + StringUtils.nullToEmpty(uId));
        if (TextUtils.isEmpty(uId))
            return;
        if (mTRTCCloud != null) {
            mTRTCCloud.stopRemoteSubStreamView(uId);
        }
    }

    public void stopAllRemoteView() {
        Log.u("VChatActivity_AVRoom", "stopAllRemoteView");
        if (mTRTCCloud != null) {
            mTRTCCloud.stopAllRemoteView();
        }
    }

    public void muteLocalVideo(boolean mute) {
        Log.u("VChatActivity_AVRoom", "muteLocalVideo:" + String.valueOf(mute));
        if (mTRTCCloud != null) {
            mTRTCCloud.muteLocalVideo(mute);
        }
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam encParam) {
        if (mTRTCCloud != null) {
            mTRTCCloud.setVideoEncoderParam(encParam);
        }
    }

    public void startLocalAudio() {
        Log.u("VChatActivity_AVRoom", "startLocalAudio");
        if (mTRTCCloud != null) {
            mTRTCCloud.startLocalAudio();
        }
    }

    public void stopLocalAudio() {
        Log.u("VChatActivity_AVRoom", "stopLocalAudio");
        if (mTRTCCloud != null) {
            mTRTCCloud.stopLocalAudio();
        }
    }

    public void muteLocalAudio(boolean mute) {
        Log.u("VChatActivity_AVRoom", "muteLocalAudio:" + String.valueOf(mute));
        if (mTRTCCloud != null) {
            mTRTCCloud.muteLocalAudio(mute);
        }
    }

    public void setAudioRoute(int route) {
        Log.u("VChatActivity_AVRoom", "setAudioRoute:" + String.valueOf(route));
        if (mTRTCCloud != null) {
            mTRTCCloud.setAudioRoute(route);
        }
    }

    public void enableAudioVolumeEvaluation(int len) {
        Log.u("VChatActivity_AVRoom", "enableAudioVolumeEvaluation");
        if (mTRTCCloud != null) {
            mTRTCCloud.enableAudioVolumeEvaluation(len);
        }
    }

    /**
     * The SDK switchCamera takes no direction and toggles the camera, so isFront only records what
     * the caller passed and stays right only if callers pass the opposite of the current value.
     */
    public void switchCamera(boolean isFrontCamera) {
        Log.u("VChatActivity_AVRoom", "switchCamera");
        isFront = isFrontCamera;
        if (mTRTCCloud != null) {
            mTRTCCloud.switchCamera();
        }
    }

    /**
     * Duplicate registrations are ignored, so each listener gets each event once; removal of an
     * unregistered listener is harmless.
     */
    public void addIVChatEventListener(IVChatEventListener iVChatEventListener) {
        if (!mIVChatEventListenerList.contains(iVChatEventListener))
            mIVChatEventListenerList.add(iVChatEventListener);
    }

    public void removeIVChatEventListener(IVChatEventListener iVChatEventListener) {
        mIVChatEventListenerList.remove(iVChatEventListener);
    }

    /**
     * Handles a member-connect signal: the JSON payload must parse and name the current room, and
     * only group rooms are merged and announced; single-chat connect events are dropped after the
     * checks. Room ids are compared after turning a null server id into an empty string.
     */
    public void onEventMainThread(final EventBusEvent.AVChatOtherConnectEvent event) {
        if (!isRunning()) {
            Log.d(TAG, "otherConnect error, vchat is not running");
            return;
        }
        final AVRoomInfo serviceAVRoomInfo = getAVRoomInfo(event.avRoomInfo);
        if (serviceAVRoomInfo == null || !StringUtils.nullToEmpty(serviceAVRoomInfo.getAvRoomId()).equals(mAVRoomInfo.getAvRoomId())) {
            Log.d(TAG, "otherConnect error,roomInfo" + mAVRoomInfo);
            return;
        }
        if (serviceAVRoomInfo.getAvRoomChatType() == AVChatType.AVChatType_Group.getType()) {
            // Merges by user id: unknown members are appended to the local list, known ones only
            // take the server status, so local-only members stay in place.
            for (final AVChatMember inServiceMember : serviceAVRoomInfo.getMembers()) {
                AVChatMember avChatMember = getMemberById(inServiceMember.getUserInfo().userId, mAVRoomInfo.getMembers());
                if (avChatMember == null) {
                    mAVRoomInfo.getMembers().add(inServiceMember);
                } else {
                    avChatMember.setStatus(inServiceMember.getStatus());
                }
            }
            for (final IVChatEventListener iVChatEventListener : mIVChatEventListenerList) {
                iVChatEventListener.otherConnectEvent(mAVRoomInfo);
            }
        }
    }

    /**
     * Handles a talk signal. It merges server members into the local room and counts connected
     * members other than the current user; if the current user is listed but not connected it
     * stops without notifying. Otherwise listeners hear of the change and the room is entered, for
     * a single chat on every such event, for a group only once.
     */
    public void onEventMainThread(final EventBusEvent.AVChatOtherTalkEvent event) {
        if (!isRunning()) {
            Log.d(TAG, "otherTalk error, vchat is not running");
            return;
        }
        final AVRoomInfo serviceAVRoomInfo = getAVRoomInfo(event.avRoomInfo);
        if (serviceAVRoomInfo == null || !StringUtils.nullToEmpty(serviceAVRoomInfo.getAvRoomId()).equals(mAVRoomInfo.getAvRoomId())) {
            Log.d(TAG, "otherTalk error,roomInfo" + mAVRoomInfo);
            return;
        }

        boolean meHasTalk = false;
        AVChatMember meMember = null;
        int successCount = 0;
        // Counting example: the server lists me (connected), A (connected) and unknown B
        // (ringing); me is skipped, A counts and B is appended but not counted, so successCount is
        // 1.
        for (final AVChatMember inServiceMember : serviceAVRoomInfo.getMembers()) {
            AVChatMember avChatMember = getMemberById(inServiceMember.getUserInfo().userId, mAVRoomInfo.getMembers());
            if (avChatMember != null) {
                avChatMember.setStatus(inServiceMember.getStatus());
                // The current user's id is lowercased before comparing, so member ids are taken to
                // be stored in lower case.
                if (avChatMember.getUserInfo().userId.equals(CurrentPreference.getInstance().getUserId().toLowerCase())) {
                    meHasTalk = true;
                    meMember = avChatMember;
                    continue;
                } else if (avChatMember.getStatus() != AVMemberStatus.AVMemberStatus_Connect_Success.getType()) {
                    continue;
                }
            } else {
                mAVRoomInfo.getMembers().add(inServiceMember);
                if (inServiceMember.getStatus() != AVMemberStatus.AVMemberStatus_Connect_Success.getType()) {
                    continue;
                }
            }
            successCount++;
        }
        // meMember is non-null whenever meHasTalk is true, because both are set together.
        if (meHasTalk && meMember.getStatus() != AVMemberStatus.AVMemberStatus_Connect_Success.getType()) {
            return;
        }
        for (final IVChatEventListener iVChatEventListener : mIVChatEventListenerList) {
            iVChatEventListener.otherTalkEvent(mAVRoomInfo);
        }
        // A single chat is entered with online true, so audio-only rooms also get initChatRoom on
        // each listener.
        if (mAVRoomInfo.getAvRoomChatType() == AVChatType.AVChatType_Single.getType()) {
            mTRTCGetUserIDAndUserSig.getUserSigFromServer(new TRTCGetUserIDAndUserSig.IGetUserSigListener() {
                @Override
                public void onComplete(final String userSig, String resultMsg, int resultCode) {
                    // A non-zero result code aborts the call through quitRoomShowToast, which also
                    // posts the quit event that tears everything down.
                    if (resultCode != 0) {
                        quitRoomShowToast(resultMsg);
                        return;
                    }
                    // The signature arrives on the helper's callback thread, so room entry is
                    // posted to the main handler.
                    HandlerProvider.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            initGroup(mAVRoomInfo, userSig, ApplicationUtil.getContext(), true);
                        }
                    });
                    // Elapsed time since setCreateSuccTime was called is reported as answer
                    // latency; if it was never set the value is the raw current time.
                    final long time = System.currentTimeMillis() - getCreateSuccTime();
                    uploadWmonitor(time, mAVRoomInfo);
                }
            });
        }
        // Needs at least one other connected member and no earlier group entry; the flag is set
        // before the asynchronous request.
        if (mAVRoomInfo.getAvRoomChatType() == AVChatType.AVChatType_Group.getType() && !groupHasEnter && successCount != 0) {
            groupHasEnter = true;
            mTRTCGetUserIDAndUserSig.getUserSigFromServer(new TRTCGetUserIDAndUserSig.IGetUserSigListener() {
                @Override
                public void onComplete(final String userSig, String resultMsg, int resultCode) {
                    if (resultCode != 0) {
                        quitRoomShowToast(resultMsg);
                        return;
                    }

                    HandlerProvider.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            initGroup(mAVRoomInfo, userSig, ApplicationUtil.getContext(), false);
                            // The flag is already set before the signature request, so later talk
                            // events do not start another one.
                            groupHasEnter = true;
                        }
                    });
                    final long time = System.currentTimeMillis() - getCreateSuccTime();
                    uploadWmonitor(time, mAVRoomInfo);
                }
            });
        }
    }

    /**
     * Starts the call timer, pushes it to the floating service if that is already showing, then
     * tells every listener; called from initGroup just before enterRoom.
     */
    private void initTime() {
        startTime();
        if (mAVChatSuspendPoxy.isServiceRunning()) {
            mAVChatSuspendPoxy.setTime(startTime);
        }
        for (IVChatEventListener iVChatEventListener : mIVChatEventListenerList) {
            iVChatEventListener.startTime();
        }
    }

    /**
     * Shows the message through all listeners on the main thread and then ends the call by posting
     * a quit event with the room id, or an empty id when no room is set; a null message is shown
     * as empty text.
     */
    public void quitRoomShowToast(final String msg) {
        HandlerProvider.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (IVChatEventListener iVChatEventListener : mIVChatEventListenerList) {
                    iVChatEventListener.quitRoomShowToast(StringUtils.nullToEmpty(msg));
                }
            }
        });
        AVRoomInfo avRoomInfo = mAVRoomInfo;
        EventBus.getDefault().post(new EventBusEvent.AVChatQuitEvent(avRoomInfo == null ? "" : avRoomInfo.getAvRoomId()));
    }

    /**
     * Handles a member-quit signal whose payload is a JSON list of user ids: each id found in the
     * room gets a leave toast and is removed, unknown ids are skipped. A parse failure is only
     * logged, and listeners are still notified with the room as it stands.
     */
    public void onEventMainThread(final EventBusEvent.AVChatOtherQuitEvent event) {
        if (!isRunning()) {
            Log.d(TAG, "otherQuit error, vchat is not running");
            return;
        }
        try {
            List<String> ids = JsonUtils.getGson().fromJson(event.userIds, new TypeToken<List<String>>() {
            }.getType());
            for (final String id : ids) {
                AVChatMember avChatMember = getMemberById(id, mAVRoomInfo.getMembers());
                if (avChatMember == null)
                    continue;
                quitToast(avChatMember);
                mAVRoomInfo.getMembers().remove(avChatMember);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        for (IVChatEventListener iVChatEventListener : mIVChatEventListenerList) {
            iVChatEventListener.otherQuitEvent(mAVRoomInfo);
        }
    }

    /**
     * Shows the member's name, or the user id when the name is null, followed by the leave text
     * and, only when a reason exists, a separator and the reason.
     */
    private void quitToast(AVChatMember avChatMember) {
        for (final IVChatEventListener iVChatEventListener : mIVChatEventListenerList) {
            iVChatEventListener.quitRoomShowToast((avChatMember.getUserInfo().name == null ? avChatMember.getUserInfo().userId : avChatMember.getUserInfo().name) +
                    " ：离开房间" + (TextUtils.isEmpty(avChatMember.getQuitReason()) ? "" : " : ") + StringUtils.nullToEmpty(avChatMember.getQuitReason())
            );
        }
    }

    /**
     * Linear search returning the first member whose user id equals uId, or null when none matches
     * or the list is empty.
     */
    private AVChatMember getMemberById(String uId, List<AVChatMember> avChatMembers) {
        AVChatMember avChatMember = null;
        for (AVChatMember tmp : avChatMembers) {
            if (tmp.getUserInfo().userId.equals(uId)) {
                avChatMember = tmp;
                break;
            }
        }
        return avChatMember;
    }

    /**
     * Ends the call in a fixed order: listeners are told, a notification event is posted, the
     * timer is zeroed, then exitRoom runs while the engine still exists, the floating service
     * stops and destroy clears state last.
     */
    public void onEventMainThread(EventBusEvent.AVChatQuitEvent event) {
        Log.d(TAG, String.format("AVChatQuitEvent %s", event.avRoomId));
        for (IVChatEventListener iVChatEventListener : mIVChatEventListenerList) {
            iVChatEventListener.quitRoomEvent(event.avRoomId);
        }
        EventBus.getDefault().post(new EventBusEvent.PushVChatNotificationEvent());
        startTime = 0;
        exitRoom();
        stopSuspendService();
        destroy();
    }

    /**
     * Same teardown as the room-id quit, but listeners get the argument-free quitRoomEvent; the
     * conversation id is only logged.
     */
    public void onEventMainThread(EventBusEvent.AVChatQuitEventByConversationToId event) {
        Log.d(TAG, String.format("AVChatQuitEventByConversationToId %s", event.conversationToId));
        for (IVChatEventListener iVChatEventListener : mIVChatEventListenerList) {
            iVChatEventListener.quitRoomEvent();
        }
        EventBus.getDefault().post(new EventBusEvent.PushVChatNotificationEvent());
        startTime = 0;
        exitRoom();
        stopSuspendService();
        destroy();
    }

    /**
     * Opening suspends the call activity; closing while a room is set runs the quit handler
     * directly, synchronously rather than through the bus.
     */
    public void onEventMainThread(EventBusEvent.AVChatOpenOrCloseActivityEvent event) {
        Log.d(TAG, "AVChatOpenOrCloseActivityEvent:" + event.isOpen);
        if (event.isOpen) {
            mJumpVChatActivityPoxy.suspendVChatActivity();
        }
        if (!event.isOpen && mAVRoomInfo != null) {
            onEventMainThread(new EventBusEvent.AVChatQuitEvent(mAVRoomInfo.getAvRoomId()));
        }
    }

    /**
     * The incoming-call counter is sent before the running check, so calls rejected because
     * another call is active are counted too.
     */
    public void onEventMainThread(final EventBusEvent.AVChatOnCallEvent event) {

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "onCall");
            WmonitorUtils.counter("com.sharp.btalk.avroom.wmonitor", 1.0d, jsonObject, null);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        if (isRunning()) {
            Log.d(TAG, "onCall error, VChat is running");
            return;
        }
        // Parse failures and a null result abandon the call without ringing; on success ringtone
        // and vibration both run for 30000 ms before the server is acknowledged and the
        // incoming-call screen opens.
        try {
            final AVRoomInfo serviceAVRoomInfo = JsonUtils.getGson().fromJson(event.avRoomInfo, AVRoomInfo.class);
            if (serviceAVRoomInfo == null)
                return;
            startVibrator(30000L);
            startRingtone("call", 30000L);
            onCallAck(serviceAVRoomInfo.getAvRoomId());
            jumpToOnCallActivity(serviceAVRoomInfo);
        } catch (Exception e) {
            Log.u("com.error.vchat", e.toString());
        }
    }

    public void jumpToOnCallActivity(AVRoomInfo avRoomInfo) {
        mJumpVChatActivityPoxy.onCallVChatActivity(avRoomInfo);
    }

    private AVRoomInfo getAVRoomInfo(String msg) {
        AVRoomInfo serviceAVRoomInfo = null;
        try {
            serviceAVRoomInfo = JsonUtils.getGson().fromJson(msg, AVRoomInfo.class);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return serviceAVRoomInfo;
    }

    /**
     * Acknowledges the invitation with a GET carrying the room id, retried through
     * RequestRetryManager.
     */
    private void onCallAck(final String avRoomId) {
        Log.d(TAG, "OnCallAck");
        final Request request = new Request.Builder()
                .url(Constants.Config.HTTP_SERV_URL + "/v1/avroom/inviteAck?avRoomId=" + avRoomId)
                .get()
                .build();
        new RequestRetryManager(OkHttpClientProvider.getOkHttpClient(), 8000L, new RequestRetryManager.CallBack() {
            // Attempt counter shared by both callbacks: returning true asks for a retry. Trace:
            // first failure makes it 2 and retries, second makes it 3 and retries, third makes it
            // 4 and stops, so at most three attempts are made; a successful response stops at
            // once.
            int time = 1;

            @Override
            public boolean onFailure(Call call, IOException e) {
                time++;
                if (time > 3)
                    return false;
                else
                    return true;
            }

            @Override
            public boolean onResponse(Call call, Response response) throws IOException {
                time++;
                if (response.isSuccessful()) {
                    return false;
                } else {
                    if (time > 3) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }, new RequestRetryManager.IRequest() {
            @Override
            public Request getRequest() {
                return request;
            }
        }).start();
    }

    /**
     * Starts the floating call window only with overlay permission, when it is not already running
     * and a room is set. All remote and local rendering is stopped first so the window can take
     * over, and the current start time is passed on so its timer continues.
     */
    public void startSuspendService() {
        if (!FloatWindowUtil.checkPermission(ApplicationUtil.getApplication()))
            return;
        if (!mAVChatSuspendPoxy.isServiceRunning() && mAVRoomInfo != null) {
            Log.u("VChatActivity_AVRoom", "startSuspendService");
            stopAllRemoteView();
            stopLocalPreview();
            AVChatTXTCViewManager.getInstance().stopAllRemoteView();
            mAVChatSuspendPoxy.registerService(mAVRoomInfo.getAvRoomMediaType(), startTime);
        }
    }

    public void stopSuspendService() {
        Log.u("VChatActivity_AVRoom", "stopSuspendService");
        mAVChatSuspendPoxy.unregisterService();
    }

    public void startRingtone(String ringtoneType, long duration) {
        RingtoneHandler.getInstance().startRingtone(ringtoneType, duration);
    }

    public void stopRingtone() {
        RingtoneHandler.getInstance().stopRingtone();
    }

    public void startVibrator(long duration) {
        VibratorHandler.getInstance().startVibrator(duration);
    }

    public void stopVibrator() {
        VibratorHandler.getInstance().stopVibrator();
    }

    /**
     * The proximity screen helper is used only on Android 5.0 and later; on older versions both
     * start and stop do nothing.
     */
    public void startProximityScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ProximityScreenManager.getInstance(ApplicationUtil.getApplication()).acquire(ApplicationUtil.getApplication());
        }
    }

    public void stopProximityScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ProximityScreenManager.getInstance(ApplicationUtil.getApplication()).release();
        }
    }

    /**
     * Reports answer latency, then a second record tagged with the room's chat and media types;
     * JSON or monitoring errors are logged and never reach the caller.
     */
    private void uploadWmonitor(long time, final AVRoomInfo serviceAVRoomInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("action", "answering_time-onsuming");
            WmonitorUtils.average("com.sharp.btalk.avroom.wmonitor", time, jsonObject, null);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("action", "answer");
            jsonObject2.put("roomType", serviceAVRoomInfo.getAvRoomChatType());
            jsonObject2.put("mediaType", serviceAVRoomInfo.getAvRoomMediaType());
            WmonitorUtils.average("com.sharp.btalk.avroom.wmonitor", 1.0, jsonObject2, null);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Enters the SDK room for the given room info after silencing the ringtone and starting the
     * timer. A null info returns before any of that.
     */
    private void initGroup(AVRoomInfo info, String userSig, Context context, boolean online) {
        if (info == null)
            return;
        stopRingtone();
        initTime();
        if (online) {
            for (IVChatEventListener iVChatEventListener : mIVChatEventListenerList) {
                // initChatRoom is sent only for audio rooms, and only when online is true.
                if (info.getAvRoomMediaType() == AVMediaType.AVMediaType_Audio.getType()) {
                    iVChatEventListener.initChatRoom(info); //音频类型
                }
            }
        }
        String currentUserId = CurrentPreference.getInstance().getUserId();
        String gid = GidHelper.getInstance(context).getGid();

        // The SDK user id is the lowercased app user id joined to the gid by an underscore; the
        // room id must be a decimal integer string, otherwise Integer.valueOf throws
        // NumberFormatException.
        enterRoom(String.format("%s_%s", currentUserId.toLowerCase(), gid), Integer.valueOf(info.getAvRoomId()), userSig);
    }

    public AVRoomInfo getAVRoomInfo() {
        return mAVRoomInfo;
    }

    public void setAVRoomInfo(AVRoomInfo avRoomInfo) {
        mAVRoomInfo = avRoomInfo;
    }

    public boolean isInvite() {
        return isInvite;
    }

    public void setInvite(boolean invite) {
        isInvite = invite;
    }

    public void startTime() {
        startTime = System.currentTimeMillis();
    }

    public long getTime() {
        return startTime;
    }

    /**
     * Set from outside when the room is created; the talk handler subtracts it from the current
     * time to report answer latency.
     */
    private long createSuccTime = 0L;

    public long getCreateSuccTime() {
        return createSuccTime;
    }

    public void setCreateSuccTime(long createSuccTime) {
        this.createSuccTime = createSuccTime;
    }

    public boolean isOpenCamera() {
        return isOpenCamera;
    }

    public void setOpenCamera(boolean openCamera) {
        isOpenCamera = openCamera;
    }

    public boolean isMute() {
        return isMute;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public boolean isHandsFree() {
        return isHandsFree;
    }

    public void setHandsFree(boolean handsFree) {
        isHandsFree = handsFree;
    }

    /**
     * True only when the call is not an invite and the flag was set by init and not yet cleared by
     * enterRoom, exitRoom or destroy.
     */
    public boolean isCanShowTipAndAutoQuit() {
        return canShowTipAndAutoQuit && !isInvite;
    }

    /**
     * Relies on the suspend proxy created by the first init; calling this earlier fails with a
     * NullPointerException.
     */
    public boolean isRunningService() {
        return mAVChatSuspendPoxy.isServiceRunning();
    }

    public boolean isFront() {
        return isFront;
    }

    public void setFront(boolean front) {
        isFront = front;
    }

    public String getConversationToId() {
        return mConversationToId;
    }

    public void setConversationToId(String conversationToId) {
        this.mConversationToId = conversationToId;
    }

    public void setGroupHasEnter(boolean groupHasEnter) {
        this.groupHasEnter = groupHasEnter;
    }

    /**
     * Writes paired page-state records around a room visit: an enter creates a fresh token and
     * start time, and an exit reuses them and then clears the token. An exit without a preceding
     * enter writes nothing.
     */
    private void recordAV(boolean enter) {
        long curr = System.currentTimeMillis();
        if (enter) {
            roomObjectToken = PageRecorder.genObjectToken();
            enterTime = curr;
        }

        if (roomObjectToken == null) {
            return;
        }

        JSONObject extraInfo = new JSONObject();
        PageRecorder.putIfNonNull(extraInfo, "time", curr);
        PageRecorder.putIfNonNull(extraInfo, "objectToken", roomObjectToken);
        PageRecorder.putIfNonNull(extraInfo, "pageName", "AVRoomMock");
        PageRecorder.putIfNonNull(extraInfo, "pageDesc", "虚拟音视频");
        PageRecorder.putIfNonNull(extraInfo, "state", enter ? "actived" : "deactived");
        // Duration is sent only on exit, for example an enter at 1000 ms and an exit at 61000 ms
        // give 60000.
        PageRecorder.putIfNonNull(extraInfo, "duration", enter ? null : (curr - enterTime));

        PageRecorder.inst().pageStateChange(extraInfo);

        if (!enter) {
            roomObjectToken = null;
        }
    }

}
