package com.garronix.im.base.presenter.views;

import com.garronix.im.base.module.ChatRoomMember;

import java.util.List;

/**
 * A group's member management screen.
 */
public interface IChatmemberManageView {

    String getRoomId();

    List<ChatRoomMember> getSelectMembers();

    void setMembers(List<ChatRoomMember> members, int myPowerLevel);

    void setRemoveUserResult(boolean success);
}
