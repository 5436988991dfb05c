/*
 * Pages through a conversation's stored message history in two directions from the message
 * currently shown, asking BJniUtil for pages of 20 and passing each page to the view. Older pages
 * go to the head of the view's list and newer pages to its tail. Each direction keeps its own
 * timestamp cursor and its own end-of-history flag in instance fields. A cursor starts at zero, is
 * seeded from the view on first use, and then moves just past the edge message of each page, so
 * the next request continues where the previous one ended. Failed requests reach the view as null.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.presenter.IChatRecordPresenter;
import com.garronix.im.base.presenter.views.IChatRecordView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * P层，负责读取聊天记录
 */
public class ChatRecordPresenter implements IChatRecordPresenter {

    public static final String TAG = "ChatRecordPresenter";

    /**
     * Page size sent with every request, in either direction.
     */
    private int mNumPerPage = 20;

    private IChatRecordView mChatRecordView;
    // 每次分页查询,最老的消息的时间戳,作为唯一key
    private long mHighTime;
    // 每次分页查询,最新的消息的时间戳,作为唯一key
    private long mLowTime;
    /**
     * Set once the end-of-history notice has been shown for older messages; nothing here clears
     * it, so the notice appears at most once per presenter.
     */
    private boolean mNoOlderMsg = false;
    /**
     * Same role as mNoOlderMsg, for the newer direction.
     */
    private boolean mNoNewerMsg = false;

    @Override
    public void setLocalChatRecordView(IChatRecordView chatRecord) {
        this.mChatRecordView = chatRecord;
    }

    @Override
    public void loadOlderMsg() {
        LogUtil.d(TAG, "loadOlderMsg() mHighTime:" + mHighTime);
        // Zero means no page has been fetched yet, so the cursor is seeded from the view's current
        // message time plus 10000; a time of 5000 gives 15000.
        if (mHighTime == 0) {
            mHighTime = mChatRecordView.getCurrentMsgRecTime() + 10000;
        }
        // The cursor is copied at call time; the callback replaces mHighTime and does not read
        // this copy.
        final long highTime = mHighTime;
        // The last argument before the callback is 0 here and 1 in loadNewerMsg, which, apart from
        // the cursor, is the only difference between the two requests.
        BJniUtil.fetchHistoryMsgsByConversationId(mChatRecordView.getFromId(),
                highTime, mNumPerPage, mChatRecordView.getIsGroup(), true,
                0, new IRequestCallback() {
                    @Override
                    public void handleCallback(String result, int errCode, String errMsg) {
                        LogUtil.d(TAG, "showMoreOldMsg callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                        Gson gson = JsonUtils.getGson();
                        if (TextUtils.isEmpty(result) || errCode != 0) {
                            mChatRecordView.insertHistory2Head(null);
                            return;
                        }
                        List<IMMessage> historyMessages = gson.fromJson(result, new TypeToken<List<IMMessage>>() {
                        }.getType());
                        // An empty page means history is exhausted. The first time, a synthetic
                        // notice message with direction 2 and type 1 is sent on its own; after
                        // that, null is sent.
                        if (historyMessages == null || historyMessages.size() == 0) {
                            // 没有更多消息，显示，只显示一次
                            if (!mNoOlderMsg) {
                                if (historyMessages == null) {
                                    historyMessages = new ArrayList<>();
                                }
                                IMMessage message = new IMMessage();
                                message.setDirection(2);
                                message.setMsgType(1);
                                message.setBody("没有更多消息了");
                                historyMessages.add(0, message);
                                mChatRecordView.insertHistory2Head(historyMessages);
                                mNoOlderMsg = true;
                            } else {
                                mChatRecordView.insertHistory2Head(null);
                            }
                            return;
                        }
                        if (historyMessages.size() > 0) {
                            // The first element is taken as the oldest, and setting the cursor 1
                            // below its time keeps that message out of the next page; an oldest
                            // time of 1000 gives a next cursor of 999.
                            mHighTime = historyMessages.get(0).getTime().getTime() - 1;
                        }
                        mChatRecordView.insertHistory2Head(historyMessages);
                    }
                });
    }

    @Override
    public void loadNewerMsg() {
        LogUtil.d(TAG, "loadNewerMsg() mLowTime:" + mLowTime);
        if (mLowTime == 0) {
            // Seeded one above the older side's seed, so with a current time of 5000 the older
            // cursor starts at 15000 and this one at 15001.
            mLowTime = mChatRecordView.getCurrentMsgRecTime() + 10000 + 1;
        }
        LogUtil.d(TAG, "final mLowTime:" + mLowTime);
        final long lowTime = mLowTime;
        BJniUtil.fetchHistoryMsgsByConversationId(mChatRecordView.getFromId(),
                lowTime, mNumPerPage, mChatRecordView.getIsGroup(), true,
                1, new IRequestCallback() {
                    @Override
                    public void handleCallback(String result, int errCode, String errMsg) {
                        LogUtil.d(TAG, "showMoreNewMsg callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                        if (TextUtils.isEmpty(result) || errCode != 0) {
                            mChatRecordView.addHistoryMessage(null);
                            return;
                        }
                        Gson gson = JsonUtils.getGson();
                        List<IMMessage> historyMessages = gson.fromJson(result, new TypeToken<List<IMMessage>>() {
                        }.getType());
                        if (historyMessages == null || historyMessages.size() == 0) {
                            // 没有更多消息，显示，只显示一次
                            if (!mNoNewerMsg) {
                                if (historyMessages == null) {
                                    historyMessages = new ArrayList<>();
                                }
                                IMMessage message = new IMMessage();
                                message.setDirection(2);
                                message.setMsgType(1);
                                message.setBody("没有更多消息了");
                                // Appended rather than prepended, since newer pages go to the tail
                                // of the view's list.
                                historyMessages.add(message);
                                mChatRecordView.addHistoryMessage(historyMessages);
                                mNoNewerMsg = true;
                            } else {
                                mChatRecordView.addHistoryMessage(null);
                            }
                            return;
                        }
                        if (historyMessages.size() > 0) {
                            // The last element is taken as the newest, and adding 1 skips it next
                            // time; a newest time of 2000 yields a cursor of 2001.
                            mLowTime = historyMessages.get(historyMessages
                                    .size() - 1).getTime().getTime() + 1;
                        }
                        mChatRecordView.addHistoryMessage(historyMessages);
                    }
                });
    }
}
