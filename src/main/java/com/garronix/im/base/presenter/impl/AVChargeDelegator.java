/*
 * Turns TRTC room callbacks into billing subscriptions through AVChargeUtil, as one shared
 * singleton. onEnterRoom resets the tracked user sets and reports room entry. Remote join and
 * leave callbacks keep the set of TRTC users, and video availability keeps the set of users with
 * video. Video and sub-stream callbacks start or stop "VIDEO_SD" and "VIDEO_FHD" subscriptions for
 * each remote user. "AUDIO" for the conversation peer runs only while the two set sizes differ, so
 * a set must be updated before the audio check reads its size. quitRoom leaves the room last
 * entered.
 */
package com.garronix.im.base.presenter.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.AVRoomInfo;
import com.garronix.im.base.presenter.AVChargeUtil;
import com.garronix.im.base.transit.IVChatEventListener;
import com.garronix.im.base.trtc.TRTCListenerDelegation;
import com.garronix.im.base.trtc.TRTCManger;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AVChargeDelegator implements TRTCListenerDelegation, IVChatEventListener {
    private static final String TAG = "AVChargeDelegator";

    /**
     * Created eagerly when the class loads, and the private constructor allows no other instance,
     * so the sets below are shared by every caller of getInstance.
     */
    private static final AVChargeDelegator instance = new AVChargeDelegator();
    /**
     * Holds raw TRTC user ids, not the parsed uid, of remote users whose main video is on; only
     * its size is compared with the TRTC user set.
     */
    private Set<String> currentAvaliableVideoUserList = new HashSet<>();
    /**
     * Remote TRTC user ids present in the room; filled by onRemoteUserEnterRoom and emptied by
     * onRemoteUserLeaveRoom or by a new onEnterRoom.
     */
    private Set<String> currentTRTCUserList = new HashSet<>();

    // to leave room
    private String currentRoomId = null;

    private AVChargeDelegator() {
    }

    public static AVChargeDelegator getInstance() {
        return instance;
    }

    /**
     * Leaves the room whose id was stored by the last onEnterRoom call that found room info.
     */
    public void quitRoom() {
        AVChargeUtil.leaveTRTCRoom(currentRoomId);
    }


    @Override
    public void quitRoomEvent(String message) {
        quitRoom();
    }

    @Override
    public void quitRoomEvent() {
        quitRoom();
    }

    @Override
    public void startTime() {

    }

    @Override
    public void quitRoomShowToast(String message) {

    }

    @Override
    public void otherTalkEvent(AVRoomInfo avRoomInfo) {

    }

    @Override
    public void otherConnectEvent(AVRoomInfo avRoomInfo) {

    }

    @Override
    public void otherQuitEvent(AVRoomInfo avRoomInfo) {

    }

    @Override
    public void initChatRoom(AVRoomInfo avRoomInfo) {

    }

    @Override
    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {

    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {

    }

    @Override
    public void onEnterRoom(long result) {
        // Both sets are cleared before anything else so counts from an earlier room can't skew the
        // audio check; this happens even when room info turns out to be missing.
        currentTRTCUserList.clear();
        currentAvaliableVideoUserList.clear();

        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        // With no room info nothing is reported, and currentRoomId keeps its earlier value.
        if (null == avRoomInfo) {
            return;
        }
        // for leave room
        currentRoomId = avRoomInfo.getAvRoomId();
        AVChargeUtil.enterTRTCRoom(avRoomInfo);
    }

    @Override
    public void onExitRoom(int reason) {

    }

    @Override
    public void onUserEnter(String userId) {

    }

    @Override
    public void onUserExit(String userId, int reason) {

    }

    @Override
    public void onRemoteUserEnterRoom(String uid) {
        currentTRTCUserList.add(uid);
    }

    @Override
    public void onRemoteUserLeaveRoom(String uid, int reason) {
        currentTRTCUserList.remove(uid);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (null == avRoomInfo) {
            return;
        }

        String uid = getRealUid(userId);
        // curUid returns "" rather than null, so this comparison can't throw; the local user's own
        // stream is not billed.
        if (curUid().equals(uid)) {
            // opt self action, not need to deal with
            return;
        }

        // Each set is changed before its check so the sizes include this event. Example: two
        // remote users, both with video, give sizes 2 and 2, so the stop check stops AUDIO; when
        // one turns video off the sizes become 1 and 2, and AUDIO starts again.
        if (isVideoAvailable) {
            AVChargeUtil.startSubscribeMediaType(avRoomInfo.getAvRoomId(), uid, "VIDEO_SD");
            currentAvaliableVideoUserList.add(userId);

            // video is available , audio bill log will not charge
            stopAudioBillLogIfNeed();
        } else {
            AVChargeUtil.stopSubscribeMediaType(avRoomInfo.getAvRoomId(), uid, "VIDEO_SD");
            currentAvaliableVideoUserList.remove(userId);

            // currentAvaliableVideoUserList size is decrease, to recalculate  audio bill log
            startAudioBillLogIfNeed();
        }
    }

    // the real uid is the second-to-last "_"-separated part of the TRTC user id
    private String getRealUid(String userId) {
        // Example: "a_b_c" yields "b", "x_y" yields "x", and "abc", which has one part, is
        // returned whole.
        String[] array = userId.split("_");
        if (array.length < 2) {
            return userId;
        }
        return array[array.length - 2];
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean isAudioAvailable) {
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (null == avRoomInfo) {
            return;
        }

        String uid = getRealUid(userId);
        if (curUid().equals(uid)) {
            // opt self action, not need to deal with
            return;
        }

        // Audio toggles change neither set, so whether AUDIO actually starts or stops still
        // depends on how many users have video.
        if (isAudioAvailable) {
            startAudioBillLogIfNeed();
        } else {
            stopAudioBillLogIfNeed();
        }
    }

    @Override
    public void onUserSubStreamAvailable(String userId, boolean isVideoAvailable) {
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (null == avRoomInfo) {
            return;
        }

        String uid = getRealUid(userId);
        if (curUid().equals(uid)) {
            // opt self action, not need to deal with
            return;
        }

        // Sub-stream video is tracked per user under "VIDEO_FHD" and plays no part in the audio
        // size check.
        if (isVideoAvailable) {
            AVChargeUtil.startSubscribeMediaType(avRoomInfo.getAvRoomId(), uid, "VIDEO_FHD");
        } else {
            AVChargeUtil.stopSubscribeMediaType(avRoomInfo.getAvRoomId(), uid, "VIDEO_FHD");
        }
    }

    private void stopAudioBillLogIfNeed() {
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (null == avRoomInfo) {
            return;
        }

        // AUDIO is keyed to the conversation peer, not to the user whose stream changed.
        String uid = avRoomInfo.getConversationToId();
        String roomId = avRoomInfo.getAvRoomId();

        // Equal sizes, including both sets being empty, stop the AUDIO subscription.
        boolean isNeedCharge = (currentAvaliableVideoUserList.size() == currentTRTCUserList.size());
        if (isNeedCharge) {
            AVChargeUtil.stopSubscribeMediaType(roomId, uid, "AUDIO");
        }
    }

    private void startAudioBillLogIfNeed() {
        AVRoomInfo avRoomInfo = TRTCManger.getInstance().getAVRoomInfo();
        if (null == avRoomInfo) {
            return;
        }

        String uid = avRoomInfo.getConversationToId();
        String roomId = avRoomInfo.getAvRoomId();

        // Any size difference, in either direction, starts the AUDIO subscription.
        boolean isNeedCharge = (currentAvaliableVideoUserList.size() != currentTRTCUserList.size());
        if (isNeedCharge) {
            AVChargeUtil.startSubscribeMediaType(roomId, uid, "AUDIO");
        }
    }

    private String curUid() {
        String uid = CurrentPreference.getInstance().getUserId();
        return TextUtils.isEmpty(uid) ? "" : uid;
    }
}
