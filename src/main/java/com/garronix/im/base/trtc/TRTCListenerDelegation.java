package com.garronix.im.base.trtc;

import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

/**
 * Receiver for TRTC room callbacks relayed by TRTCCloudListenerImpl. Each method matches the
 * TRTCCloudListener callback of the same name.
 */
public interface TRTCListenerDelegation {
    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onEnterRoom(long l);

    void onExitRoom(int i);

    void onUserEnter(String s);

    void onUserExit(String s, int i);

    void onUserVideoAvailable(String s, boolean b);

    void onUserSubStreamAvailable(String s, boolean b);

    void onUserAudioAvailable(String s, boolean b);

    void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> arrayList, int i);

    void onRemoteUserEnterRoom(String s);

    void onRemoteUserLeaveRoom(String s, int i);
}
