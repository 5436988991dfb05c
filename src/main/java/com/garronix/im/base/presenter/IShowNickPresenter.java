/*
 * Declares only a setter that attaches an IShowNickView to the presenter.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IShowNickView;

public interface IShowNickPresenter {
    void setShowNickView(IShowNickView populateMembersView);
}
