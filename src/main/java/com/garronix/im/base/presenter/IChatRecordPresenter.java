/*
 * Takes a chat-record view and declares paging toward older and toward newer messages, with no
 * arguments.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IChatRecordView;

public interface IChatRecordPresenter {
    void setLocalChatRecordView(IChatRecordView chatRecordView);

    void loadOlderMsg();

    void loadNewerMsg();
}
