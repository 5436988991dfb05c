package com.garronix.im.base.presenter.views;

/**
 * A conversation list that can be told to reload.
 */
public interface IRefreshConversation {

    void refreshConversation();
}
