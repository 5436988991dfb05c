package com.garronix.im.base.presenter.views;

import android.content.Context;

import com.garronix.im.base.module.RecentConversation;

import java.util.List;

/**
 * The recent-conversation list.
 */
public interface IConversationListView {

    Context getContext();

    /**
     * The id of the conversation to delete.
     */
    String getDeletedId();

    void setRecentConvList(List<RecentConversation> conversations);

    void refreshUserStatus();

    /**
     * Redraws the list with the data it has.
     */
    void refresh();

    /**
     * Puts the list back to its start.
     */
    void resetListView();
}
