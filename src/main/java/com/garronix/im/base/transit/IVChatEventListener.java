/*
 * Callbacks for call-room events: room setup, start of timing, leaving by this user with or
 * without a message, and other members joining, leaving or talking.
 */
package com.garronix.im.base.transit;

import com.garronix.im.base.module.AVRoomInfo;

public interface IVChatEventListener {
    /**
     * 初始化聊天室回调
     */
    void initChatRoom(AVRoomInfo iAvRoomInfo);

    /**
     * 开始计算时长回调
     */
    void startTime();

    /**
     * 本人退出聊天室回调
     */
    void quitRoomEvent();

    /**
     * 本人退出聊天室回调
     *
     * @param alertMessage 退出需要显示的Toast信息
     */
    void quitRoomEvent(String alertMessage);

    /**
     * 本人退出聊天室回调
     */
    void quitRoomShowToast(String alertMessage);

    /**
     * 监听其他人退出聊天室回调
     */
    void otherQuitEvent(AVRoomInfo iAvRoomInfo);

    /**
     * 监听其他人加入聊天室回调
     */
    void otherConnectEvent(AVRoomInfo iAvRoomInfo);

    /**
     * Called with the room info when another member talks.
     */
    void otherTalkEvent(AVRoomInfo iAvRoomInfo);

}
