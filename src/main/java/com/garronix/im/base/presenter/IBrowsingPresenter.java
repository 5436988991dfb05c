/*
 * Takes an image-browsing view through a setter and declares one call that loads the current
 * conversation's images.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.presenter.views.IBrowsingConversationImageView;

public interface IBrowsingPresenter {

    void loadImgsOfCurrentConversation();

    void setBrowsingConversationImageView(IBrowsingConversationImageView Browsingview);

}
