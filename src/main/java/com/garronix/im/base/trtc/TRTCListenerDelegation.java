/*
 * Declares the callbacks that TRTCCloudListenerImpl forwards from the TRTC SDK, with the same
 * parameters the SDK passes. Implementations receive the raw user ids, including any "_" suffix,
 * and may be used in either the primary or the charge role.
 */
package com.garronix.im.base.trtc;

import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

public interface TRTCListenerDelegation {
    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onEnterRoom(long result);

    void onExitRoom(int reason);

    void onUserEnter(String userId);

    void onUserExit(String userId, int reason);

    void onUserVideoAvailable(String userId, boolean available);

    void onUserSubStreamAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);

    void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume);

    void onRemoteUserEnterRoom(String userId);

    void onRemoteUserLeaveRoom(String userId, int reason);
}
