/*
 * Takes an emotion view and declares loading local emotions, plus add and delete calls that each
 * report a boolean.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IManageEmotionView;

public interface IManageEmotionPresenter {
    void setView(IManageEmotionView manageFavoriteEmotionView);

    void loadLocalEmotions();

    boolean addEmotions();

    boolean deleteEmotions();
}
