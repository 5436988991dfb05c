/*
 * Takes a view for transferring to recent conversations and declares one call that shows them.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.ITransferRecentConvView;

public interface ITransferRecentConVPresenter {
    void setView(ITransferRecentConvView view);

    void showRecentConvs();
}
