/*
 * Takes a chat room info view and declares no-argument room actions such as join, leave, destroy
 * and refresh, plus member listing and a scope change.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IChatRoomInfoView;

public interface IChatroomInfoPresenter {
    void setView(IChatRoomInfoView chatRoomInfoView);

    void joinChatRoom();

    void destroy();

    void showMembers(boolean isGroupMember);

    void leave();

    void showInfo();

    void updataMucInfo();

    void showSingler();

    /**
     * Of all the calls here, only this one takes an id and an int scope; the others act without
     * naming a room.
     */
    void changeAddMemberScope(String mgPublicId, int addMemberScope);
}
