// Stand-in for Tencent's com.tencent.trtc.TRTCCloud (TRTC audio/video SDK with native media
// engine and servers, not available): a room stand-in in this process. It checks the enter
// parameters, keeps the room, local user and media state (preview / remote views, mute flags,
// fill modes, rotations, camera side, audio route through AudioManager) and makes the
// TRTCCloudListener callbacks on the main thread. With no server, no remote user ever joins, so
// remote views stay bound to the ids given but show nothing.
package com.tencent.trtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

    /** onEnterRoom / onError code for missing or invalid enter parameters. */
    private static final int ERR_ENTER_ROOM_PARAM = -3316;
    private static final int LOG_LEVEL_INFO = 2;
    private static final int LOG_LEVEL_ERROR = 4;

    private static TRTCCloud sInstance;
    private static int sLogLevel = LOG_LEVEL_INFO;
    private static TRTCCloudListener.TRTCLogListener sLogListener;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TRTCCloudListener mListener;

    private boolean mInRoom;
    private TRTCCloudDef.TRTCParams mParams;

    private TXCloudVideoView mLocalView;
    private boolean mFrontCamera = true;
    private int mLocalFillMode;
    private int mLocalRotation;
    private boolean mLocalVideoMuted;
    private boolean mLocalAudioStarted;
    private boolean mLocalAudioMuted;
    private int mVolumeIntervalMs;
    private TRTCCloudDef.TRTCVideoEncParam mEncParam;

    private final Map<String, TXCloudVideoView> mRemoteViews = new HashMap<>();
    private final Map<String, TXCloudVideoView> mRemoteSubViews = new HashMap<>();
    private final Map<String, Integer> mRemoteFillModes = new HashMap<>();
    private final Map<String, Integer> mRemoteSubFillModes = new HashMap<>();
    private final Map<String, Integer> mRemoteRotations = new HashMap<>();
    private final Map<String, Integer> mRemoteSubRotations = new HashMap<>();

    private TRTCCloud(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud(context);
        }
        return sInstance;
    }

    /** Leaves the room (without callbacks) and drops the shared instance. */
    public static synchronized void destroySharedInstance() {
        if (sInstance != null) {
            sInstance.mInRoom = false;
            sInstance.mListener = null;
            sInstance = null;
        }
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void setLogListener(TRTCCloudListener.TRTCLogListener listener) {
        sLogListener = listener;
    }

    private static void log(int level, String msg) {
        TRTCCloudListener.TRTCLogListener l = sLogListener;
        if (l != null && level >= sLogLevel) {
            l.onLog(msg, level, "TRTCCloud");
        }
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    private void post(final Callback c) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                TRTCCloudListener l = mListener;
                if (l != null) {
                    c.call(l);
                }
            }
        });
    }

    private interface Callback {
        void call(TRTCCloudListener l);
    }

    /** Enters params.roomId as params.userId; a room already entered is left first. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        if (params == null || params.sdkAppId == 0 || params.roomId <= 0
                || TextUtils.isEmpty(params.userId) || TextUtils.isEmpty(params.userSig)) {
            log(LOG_LEVEL_ERROR, "enterRoom: invalid params");
            post(new Callback() {
                @Override
                public void call(TRTCCloudListener l) {
                    l.onError(ERR_ENTER_ROOM_PARAM, "enter room param invalid", null);
                }
            });
            // a separate callback: a listener removed on the error does not hear it
            post(new Callback() {
                @Override
                public void call(TRTCCloudListener l) {
                    l.onEnterRoom(ERR_ENTER_ROOM_PARAM);
                }
            });
            return;
        }
        if (mInRoom) {
            exitRoom();
        }
        mInRoom = true;
        mParams = params;
        log(LOG_LEVEL_INFO, "enterRoom: room " + params.roomId + " user " + params.userId);
        post(new Callback() {
            @Override
            public void call(TRTCCloudListener l) {
                l.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            }
        });
    }

    public void exitRoom() {
        if (!mInRoom) {
            return;
        }
        mInRoom = false;
        mParams = null;
        mRemoteViews.clear();
        mRemoteSubViews.clear();
        log(LOG_LEVEL_INFO, "exitRoom");
        post(new Callback() {
            @Override
            public void call(TRTCCloudListener l) {
                l.onExitRoom(0);
            }
        });
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        mFrontCamera = frontCamera;
        mLocalView = view;
    }

    public void stopLocalPreview() {
        mLocalView = null;
    }

    public void switchCamera() {
        mFrontCamera = !mFrontCamera;
    }

    public void muteLocalVideo(boolean mute) {
        mLocalVideoMuted = mute;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        mEncParam = param;
    }

    public void setLocalViewFillMode(int mode) {
        mLocalFillMode = mode;
    }

    public void setLocalViewRotation(int rotation) {
        mLocalRotation = rotation;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        mRemoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        mRemoteViews.remove(userId);
    }

    public void startRemoteSubStreamView(String userId, TXCloudVideoView view) {
        mRemoteSubViews.put(userId, view);
    }

    public void stopRemoteSubStreamView(String userId) {
        mRemoteSubViews.remove(userId);
    }

    public void stopAllRemoteView() {
        mRemoteViews.clear();
        mRemoteSubViews.clear();
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        mRemoteFillModes.put(userId, mode);
    }

    public void setRemoteSubStreamViewFillMode(String userId, int mode) {
        mRemoteSubFillModes.put(userId, mode);
    }

    public void setRemoteViewRotation(String userId, int rotation) {
        mRemoteRotations.put(userId, rotation);
    }

    public void setRemoteSubStreamViewRotation(String userId, int rotation) {
        mRemoteSubRotations.put(userId, rotation);
    }

    public void startLocalAudio() {
        mLocalAudioStarted = true;
    }

    public void stopLocalAudio() {
        mLocalAudioStarted = false;
    }

    public void muteLocalAudio(boolean mute) {
        mLocalAudioMuted = mute;
    }

    /** Routes call audio to the speaker (TRTC_AUDIO_ROUTE_SPEAKER) or the earpiece. */
    public void setAudioRoute(int route) {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(route == TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        }
    }

    /**
     * Kept as state: with no audio engine here, onUserVoiceVolume is never reported.
     */
    public void enableAudioVolumeEvaluation(int intervalMs) {
        mVolumeIntervalMs = intervalMs;
    }
}
