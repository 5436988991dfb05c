/*
 * Takes an invited-friends view and declares one no-argument call that loads target contacts.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IInvitedFriendsView;

public interface IInvitedFriendsPresenter {
    void setInvitedFriendsView(IInvitedFriendsView view);

    void loadTargetContacts();
}
