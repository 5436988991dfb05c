package com.garronix.im.base.presenter.views;

import com.garronix.im.base.module.AVRoomInfo;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

/**
 * The call screen as the call presenter drives it.
 */
public interface IVChatView {

    AVRoomInfo getRoomInfo();

    void initTRTCManger();

    void initChatRoom(AVRoomInfo avRoomInfo, boolean isCreateGroup);

    void enterVChatRoom(String userSign, AVRoomInfo avRoomInfo);

    void setInviteView(AVRoomInfo avRoomInfo);

    void refreshContent(AVRoomInfo avRoomInfo);

    void refreshActionBar(AVRoomInfo avRoomInfo);

    void hideBottomView(AVRoomInfo avRoomInfo);

    void fromBackgroud(AVRoomInfo avRoomInfo);

    void setVideoView(AVRoomInfo avRoomInfo, String userName, boolean remove);

    void setAudioView(AVRoomInfo avRoomInfo, String userName, boolean isMute);

    void setScreenShareView(AVRoomInfo avRoomInfo, String userId, boolean isStart);

    void setVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume);

    void setCreateSuccTime(long createSuccTime);

    void startTime();

    boolean canShowTipAndAutoQuit();

    void showToast(String msg);

    void release();

    void finish();
}
