/*
 * Takes a panel view and a nick view through separate setters, and declares no-argument calls to
 * show and change the top and dnd states.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IChatingPanelView;
import com.garronix.im.base.presenter.views.IShowNickView;

public interface IChatingPanelPresenter {

    void setPanelView(IChatingPanelView view);

    void setShowNickView(IShowNickView populateMembersView);

    void showIsTop();

    void showIsDnd();

    void topMessage();

    void dnd();
}
