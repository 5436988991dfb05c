package com.garronix.im.base.presenter.views;

import com.garronix.im.base.module.IMMessage;

import java.util.List;

/**
 * A conversation's message record, paged by time.
 */
public interface IChatRecordView {

    String getFromId();

    boolean getIsGroup();

    long getCurrentMsgRecTime();

    void addHistoryMessage(List<IMMessage> historyMessage);

    void insertHistory2Head(List<IMMessage> historyMessage);
}
