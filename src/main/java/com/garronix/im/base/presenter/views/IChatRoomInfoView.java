package com.garronix.im.base.presenter.views;

import android.content.Context;

import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;

import java.util.List;

/**
 * A screen showing one group: its info, members and the outcome of join / leave / update.
 */
public interface IChatRoomInfoView {

    String getRoomId();

    Context getContext();

    ChatRoom getChatroomInfo();

    void setChatroomInfo(ChatRoom chatRoom);

    /**
     * The members, the current user's power level in the group and the add-members scope.
     */
    void setMemberList(List<ChatRoomMember> members, int myPowerLevel, int addMembersScope);

    void setMemberCount(int count);

    void setJoinResult(boolean success, String errMsg);

    void setExitResult(boolean success);

    void setUpdateResult(boolean success, String errMsg);
}
