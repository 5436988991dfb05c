/*
 * Receives TRTC room callbacks, logs most of them, updates the shared AVChatTXTCViewManager and
 * TRTCManger singletons, and forwards each event to up to two TRTCListenerDelegation targets. For
 * every callback the primary delegate is called before the charge delegate, and a null delegate is
 * skipped. Remote user ids are mostly cut at the first underscore before reaching the view
 * manager, matching the "<userId>_<gid>" form built for the local user in onEnterRoom. In the
 * enter, exit and user-exit paths, the TRTCManger audio and view work runs after both delegates.
 */
package com.garronix.im.base.trtc;

import android.os.Bundle;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.util.BundleUtil;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.evsafen.sdk.uelog.GidHelper;
import com.evsafen.sdk.uelog.WmonitorUtils;
import com.evsafen.sdk.utils.ApplicationUtil;
import com.evsafen.sdk.utils.Log;

import java.util.ArrayList;

public class TRTCCloudListenerImpl extends TRTCCloudListener {

    private static final String TAG = "TRTCCloudListenerImpl";

    /**
     * Primary receiver of forwarded events; it can be swapped at any time through
     * setTRTCListenerDelegation, and a null value stops forwarding to it.
     */
    private TRTCListenerDelegation mTRTCListenerDelegation;

    /**
     * Second receiver, fixed at construction; it gets each event after the primary one.
     */
    private TRTCListenerDelegation mChargeDelegator;

    /**
     * Refresh value handed to TRTCManger.enableAudioVolumeEvaluation once the room is entered.
     */
    private static final int DEFAULT_VOICE_REFRESH = 500;

    public TRTCCloudListenerImpl(TRTCListenerDelegation TRTCListenerDelegation,
                                 TRTCListenerDelegation chargeDelegator) {
        mTRTCListenerDelegation = TRTCListenerDelegation;
        mChargeDelegator = chargeDelegator;

    }

    /**
     * Replaces only the primary delegate; the charge delegate from the constructor is kept.
     */
    public void setTRTCListenerDelegation(TRTCListenerDelegation TRTCListenerDelegation) {
        this.mTRTCListenerDelegation = TRTCListenerDelegation;
    }

    /**
     * Logs the error and reports it with the extra info converted to JSON through BundleUtil. It
     * then forwards the unchanged arguments to both delegates.
     */
    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        Log.u("VChatActivity_AVRoom", String.format("onError == errCode: %s == errMsg: %s",
                String.valueOf(errCode), String.valueOf(errMsg)));
        WmonitorUtils.error("com.sharp.btalk.avroom.trtc.sdk.wmonitor", null, errMsg, null,
                BundleUtil.bundle2Json(extraInfo));
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onError(errCode, errMsg, extraInfo);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onError(errCode, errMsg, extraInfo);
        }
    }

    /**
     * The local user is registered with the view manager as "<lowercased user id>_<gid>", for
     * example "alice_42", while remote-view permission is granted to the plain id "alice". Local
     * audio and volume evaluation start only after both delegates have seen the event.
     */
    @Override
    public void onEnterRoom(long result) {
        Log.u("VChatActivity_AVRoom", String.format("onEnterRoom == elapsed: %s", String.valueOf(result)));
        AVChatTXTCViewManager.getInstance().enterRoom(CurrentPreference.getInstance().getUserId().
                toLowerCase() + "_" + GidHelper.getInstance(ApplicationUtil.getApplication()).getGid());
        AVChatTXTCViewManager.getInstance().allowStartRemoteById(
                CurrentPreference.getInstance().getUserId().toLowerCase());
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onEnterRoom(result);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onEnterRoom(result);
        }
        TRTCManger.getInstance().startLocalAudio();
        TRTCManger.getInstance().enableAudioVolumeEvaluation(DEFAULT_VOICE_REFRESH);
    }

    /**
     * Removes the local user from the view manager by the lowercased id and notifies the
     * delegates. Local audio and preview are stopped last.
     */
    @Override
    public void onExitRoom(int reason) {
        Log.u("VChatActivity_AVRoom", String.format("onExitRoom == reason:%s", String.valueOf(reason)));
        AVChatTXTCViewManager.getInstance().exitRoom(CurrentPreference.getInstance().
                getUserId().toLowerCase());
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onExitRoom(reason);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onExitRoom(reason);
        }
        TRTCManger.getInstance().stopLocalAudio();
        TRTCManger.getInstance().stopLocalPreview();
    }

    /**
     * Unlike the other user callbacks, this passes the full id to the view manager without cutting
     * it at the underscore.
     */
    @Override
    public void onUserEnter(String userId) {
        Log.u("VChatActivity_AVRoom", String.format("onUserEnter == userId: %s",
                userId));
        AVChatTXTCViewManager.getInstance().enterRoom(userId);
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onUserEnter(userId);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onUserEnter(userId);
        }

    }

    @Override
    public void onUserExit(String userId, int reason) {
        Log.u("VChatActivity_AVRoom", String.format("onUserExit == userId: %s == reason: %s",
                userId, String.valueOf(reason)));
        // split("_")[0] keeps the text before the first underscore, so "bob_17" becomes "bob", and
        // an id without an underscore is used whole. A null id throws here, before any delegate is
        // notified.
        AVChatTXTCViewManager.getInstance().exitRoom(userId.split("_")[0]);
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onUserExit(userId, reason);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onUserExit(userId, reason);
        }
        // Remote video is stopped after the delegates run. The view manager gets the short id, but
        // TRTCManger.stopRemoteView gets the full id from the SDK.
        AVChatTXTCViewManager.getInstance().stopRemoteById(userId.split("_")[0]);
        TRTCManger.getInstance().stopRemoteView(userId);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        Log.u("VChatActivity_AVRoom", String.format("onUserVideoAvailable == userId: %s == available: %s",
                userId, String.valueOf(available)));
        // When video goes away, the SDK view is stopped by full id and the view manager entry by
        // short id. When video returns, the view manager is only allowed to start it again.
        if (!available) {
            TRTCManger.getInstance().stopRemoteView(userId);
            AVChatTXTCViewManager.getInstance().stopRemoteById(userId.split("_")[0]);
        } else {
            AVChatTXTCViewManager.getInstance().allowStartRemoteById(userId.split("_")[0]);
        }
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onUserVideoAvailable(userId, available);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onUserVideoAvailable(userId, available);
        }
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean available) {
        Log.u("VChatActivity_AVRoom", String.format("onUserSubStreamAvailable == userId: %s == available: %s",
                userId, String.valueOf(available)));
        // Same pattern as onUserVideoAvailable, applied to the sub stream.
        if (!available) {
            TRTCManger.getInstance().stopRemoteSubStreamView(userId);
            AVChatTXTCViewManager.getInstance().stopSubRemoteById(userId.split("_")[0]);
        } else {
            AVChatTXTCViewManager.getInstance().allowStartSubRemoteById(userId.split("_")[0]);
        }
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onUserSubStreamAvailable(userId, available);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onUserSubStreamAvailable(userId, available);
        }
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        Log.u("VChatActivity_AVRoom", String.format("onUserAudioAvailable == userId: %s == available: %s",
                userId, String.valueOf(available)));
        // The view manager gets the short id, while the delegates get the original one.
        AVChatTXTCViewManager.getInstance().setAudioAvailable(userId.split("_")[0], available);
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onUserAudioAvailable(userId, available);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onUserAudioAvailable(userId, available);
        }
    }

    /**
     * Volume and remote enter/leave callbacks are only forwarded, with no logging or view-manager
     * update.
     */
    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onUserVoiceVolume(userVolumes, totalVolume);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onUserVoiceVolume(userVolumes, totalVolume);
        }
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onRemoteUserEnterRoom(userId);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onRemoteUserEnterRoom(userId);
        }
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        if (mTRTCListenerDelegation != null) {
            mTRTCListenerDelegation.onRemoteUserLeaveRoom(userId, reason);
        }
        if (mChargeDelegator != null) {
            mChargeDelegator.onRemoteUserLeaveRoom(userId, reason);
        }
    }
}
