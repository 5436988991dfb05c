package com.garronix.im.base.presenter.views;

import com.garronix.im.base.module.ChatRoomMember;

import java.util.List;
import java.util.Map;

/**
 * The invite-to-group screen.
 */
public interface IInvitedFriendsView {

    String getRoomId();

    String getFullName();

    List<ChatRoomMember> getSelectedFriends();

    /**
     * The candidates grouped by section.
     */
    void initTreeView(Map<Integer, List<ChatRoomMember>> mapList);

    void setResult(boolean isSuccess);
}
