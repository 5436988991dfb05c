/*
 * Takes a member-management view and declares loading members and kicking a user, both without
 * arguments.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IChatmemberManageView;

public interface IChatMemberPresenter {
    void loadMembers();
    void setChatmemberManageView(IChatmemberManageView chatmemberManageView);
    void kickUser();
}
