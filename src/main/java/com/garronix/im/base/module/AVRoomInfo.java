/*
 * Describes one audio/video room: its id, status, media and chat type codes, the conversation id,
 * the creator and the member list. AboveMessageBean carries one of these in its roomInfo field.
 */
package com.garronix.im.base.module;

import java.io.Serializable;
import java.util.List;

public class AVRoomInfo implements Serializable {


    private String avRoomId;
    private int avRoomStatus;
    /**
     * Holds AVMediaType.getType() values rather than the enum itself, so callers convert with
     * getType() when writing and compare ints when reading; the chat type field below works the
     * same way with AVChatType.
     */
    private int avRoomMediaType; //音视频类型，0音频  1视频
    private int avRoomChatType; //音视频类型 单人（0），多人（1）
    private String conversationToId;
    private String creator;
    /**
     * Null until setMembers is called. The setter keeps the caller's list reference, so later
     * changes to that list show up here.
     */
    private List<AVChatMember> members;

    public String getAvRoomId() {
        return avRoomId;
    }

    public void setAvRoomId(String avRoomId) {
        this.avRoomId = avRoomId;
    }

    public int getAvRoomMediaType() {
        return avRoomMediaType;
    }

    public int getAvRoomStatus() {
        return avRoomStatus;
    }

    public void setAvRoomStatus(int avRoomStatus) {
        this.avRoomStatus = avRoomStatus;
    }

    public void setAvRoomMediaType(int avRoomMediaType) {
        this.avRoomMediaType = avRoomMediaType;
    }

    public int getAvRoomChatType() {
        return avRoomChatType;
    }

    public void setAvRoomChatType(int avRoomChatType) {
        this.avRoomChatType = avRoomChatType;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public List<AVChatMember> getMembers() {
        return members;
    }

    public void setMembers(List<AVChatMember> members) {
        this.members = members;
    }

    public String getConversationToId() {
        return conversationToId;
    }

    public void setConversationToId(String conversationToId) {
        this.conversationToId = conversationToId;
    }

    @Override
    public String toString() {
        return "AVRoomInfo{" +
                "avRoomId='" + avRoomId + '\'' +
                ", avRoomStatus=" + avRoomStatus +
                ", avRoomMediaType=" + avRoomMediaType +
                ", avRoomChatType=" + avRoomChatType +
                ", conversationToId='" + conversationToId + '\'' +
                ", creator='" + creator + '\'' +
                ", members=" + members +
                '}';
    }
}
