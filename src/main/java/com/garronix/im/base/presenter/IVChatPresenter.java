/*
 * Contract for an audio/video call presenter: it covers accepting or rejecting a room by id,
 * entering a room with a user id, Integer room id and signature, and muting, camera and
 * audio-route control. It also declares quitting, releasing, starting and stopping a suspend
 * service, reacting to other members, and reading extras from an Intent.
 */
package com.garronix.im.base.presenter;

import android.content.Intent;

import com.garronix.im.base.module.AVRoomInfo;

public interface IVChatPresenter{

    void agreeAVRoom(String roomId);

    void rejectAVRoom(String roomId);

    void setDelegation();

    /**
     * roomId is a boxed Integer, so it may be null, and unboxing a null throws
     * NullPointerException.
     */
    void enterRoom(String userId, Integer roomId, String userSig);

    void startRingtoneAndVibrator();

    void setAudioRoute(int route);

    /**
     * Three boolean queries in a row; only isInvite has a matching setter, setInvite.
     */
    boolean isCanShowTipAndAutoQuit();

    boolean isInvite();

    void setInvite(boolean isInvite);

    void setCreateSuccTime(long currentTime);

    void muteLocalAudio(boolean mute);

    void muteLocalVideo(boolean mute);

    /**
     * A final parameter in an interface method has no effect on implementers, who may declare it
     * with or without final.
     */
    void switchCamera(final boolean isFront);

    void quitRoom();

    void quitRoomByOther();

    void release();

    void startSuspendService();

    void onCreate();

    AVRoomInfo getRoomInfo();

    void initTRTCManager();

    void stopSuspendService();

    void otherQuit(String roomId, String otherIds);

    void otherTalk(AVRoomInfo roomInfo);

    void otherConnect(AVRoomInfo roomInfo);

    void extraData(Intent intent);
}
