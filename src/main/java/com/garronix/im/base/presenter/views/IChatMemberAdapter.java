package com.garronix.im.base.presenter.views;

import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;

import java.util.List;

/**
 * An IChatRoomInfoView for screens that only need some of it (e.g. the member list); the rest
 * does nothing.
 */
public abstract class IChatMemberAdapter implements IChatRoomInfoView {

    @Override
    public ChatRoom getChatroomInfo() {
        return null;
    }

    @Override
    public void setChatroomInfo(ChatRoom chatRoom) {
    }

    @Override
    public void setMemberList(List<ChatRoomMember> members, int myPowerLevel, int addMembersScope) {
    }

    @Override
    public void setMemberCount(int count) {
    }

    @Override
    public void setJoinResult(boolean success, String errMsg) {
    }

    @Override
    public void setExitResult(boolean success) {
    }

    @Override
    public void setUpdateResult(boolean success, String errMsg) {
    }
}
