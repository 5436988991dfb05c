/*
 * Holds one participant of an audio/video chat: the participant's UserInfo, the inviter id, two
 * independent int status codes and a quit reason. AVRoomInfo keeps a list of these. Because the
 * class is Serializable, serializing one also needs UserInfo to be serializable, or Java throws
 * NotSerializableException.
 */
package com.garronix.im.base.module;

import com.garronix.im.base.jsonbean.UserInfo;

import java.io.Serializable;

public class AVChatMember implements Serializable {

    private UserInfo userInfo;
    private String inviter;
    /**
     * Both status and avStatus start at 0 until set, and nothing in this class ties either of them
     * to a named constant.
     */
    private int status;
    private int avStatus;
    private String quitReason;

    public AVChatMember() {

    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getInviter() {
        return inviter;
    }

    public void setInviter(String inviter) {
        this.inviter = inviter;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAvStatus() {
        return avStatus;
    }

    public void setAvStatus(int avStatus) {
        this.avStatus = avStatus;
    }

    public String getQuitReason() {
        return quitReason;
    }

    public void setQuitReason(String quitReason) {
        this.quitReason = quitReason;
    }
}
