/*
 * Takes a chat view and declares loading more older or newer messages, each flagged by whether a
 * scroll listener triggered it.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IChatView;

public interface ICloudRecordPresenter {

    void showMoreOldMsg(boolean byscrollListener);

    void showMoreNewMsg(boolean byscrollListener);

    void setView(IChatView chatView);

}
