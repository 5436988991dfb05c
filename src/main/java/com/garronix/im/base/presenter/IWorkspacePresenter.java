package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IWorkspaceView;

/**
 * Takes a workspace view and declares querying unread info, reading the total, and updating the
 * count stored for one jid.
 */
public interface IWorkspacePresenter {

    void setView(IWorkspaceView view);

    void queryUnreadInfo();

    int getTotalUnreadNum();

    void updateUnreadCountMap(String jid, int totalUnreadNum);
}
