package com.garronix.im.base.presenter.views;

import com.garronix.im.base.module.FavouriteMessage;

import java.util.List;

/**
 * The favourite-messages screen.
 */
public interface IFavourityMsgView {

    List<FavouriteMessage> getSelectedMsgs();

    void setFavourityMessages(List<FavouriteMessage> messages);
}
