/*
 * Takes a conversation list view and declares showing recent conversations, handling one incoming
 * message, and marking read or deleting records and conversations.
 */
package com.garronix.im.base.presenter;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.views.IConversationListView;

import java.util.List;

public interface IConversationsManagePresenter {

    void setCoversationListView(IConversationListView conversationview);

    /**
     * This overload receives the list to show, while the no-argument overload below must get its
     * list elsewhere.
     */
    void showRecentConvs(List<RecentConversation> recentConvs);

    void handleMessage(IMMessage message);

    void markReadById();

    void deleteChatRecord();

    void deleteCoversation();

    void showRecentConvs();
}
