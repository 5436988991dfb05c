/*
 * Declares unread-count updates for conversations and the workspace, plus a shortcut badge
 * refresh.
 */
package com.garronix.im.base.presenter;

public interface IMainPresenter {

    void getUnreadConversationMessage(int num);

    void setWorkspaceUnreadNum(int number);

    void updateShortcutBadgeNum();

}
