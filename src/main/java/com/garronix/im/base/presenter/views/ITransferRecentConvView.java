package com.garronix.im.base.presenter.views;

import com.garronix.im.base.module.RecentConversation;

import java.util.List;

/**
 * A picker of recent conversations (to forward to).
 */
public interface ITransferRecentConvView {

    void setRecentConvList(List<RecentConversation> conversations);
}
