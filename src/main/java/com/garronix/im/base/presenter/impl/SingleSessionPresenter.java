/*
 * Drives a one-to-one chat screen: it loads the conversation record and a first page of messages,
 * pages older and newer history on request, and sets the title from the peer's profile. Work
 * starts in propose, which calls reloadMessages; that fetches the conversation and hands it to
 * refreshChatView, which falls back to fetchHistoryMessage when its first fetch returns nothing
 * usable. The inherited historyTime, curMsgNum, noMsg and end-touch state link these calls, and
 * later pages build on what earlier ones stored. Native calls answer through callbacks, and paired
 * start and end APM records go through the React bridge.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;

import com.garronix.im.base.jsonbean.UserInfo;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.ICloudRecordPresenter;
import com.garronix.im.base.presenter.IShakeMessagePresenter;
import com.garronix.im.base.presenter.model.impl.DictionaryDataModel;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.BtalkStringUtils;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.MessageUtils;
import com.garronix.im.base.util.ProfileUtils;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.reflect.TypeToken;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logic control class of single session
 */
public class SingleSessionPresenter extends ChatPresenter implements ICloudRecordPresenter, IShakeMessagePresenter {
    public static final String TAG = "SingleSessionPresenter";
    private String cn;

    /**
     * The dictionary model is set before any other method runs, so inherited code that reads
     * dictionaryDataModel finds it assigned.
     */
    public SingleSessionPresenter() {
        dictionaryDataModel = new DictionaryDataModel();
    }

    @Override
    public void propose() {
        // The message load and the profile load are both asynchronous and run side by side; the
        // title may be set before or after the first page appears.
        reloadMessages();
        // Any resource part of the peer id is dropped before the profile lookup, so the fallback
        // title is the bare id.
        final String uid = BtalkStringUtils.parseBareJid(chatView.getToId());
        ProfileUtils.loadUserInfo(uid, new ProfileUtils.LoadUserInfoCallback() {
            @Override
            public void finish(UserInfo userInfo) {
                setUserInfo(userInfo, uid);
            }
        });

        checkForbid();
    }

    /**
     * Profile callbacks may arrive off the main thread, so the view update is posted to the UI
     * thread. With no profile or an empty name, the bare uid becomes the title and the status is
     * cleared with nulls.
     */
    private void setUserInfo(final UserInfo userInfo, final String uid) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (userInfo != null && !TextUtils.isEmpty(userInfo.name)) {
                    chatView.setTitle(userInfo.name);
                    chatView.setPersonalStatus(userInfo.personalStatusName, userInfo.personalStatusIcon);
                } else {
                    chatView.setTitle(uid);
                    chatView.setPersonalStatus(null, null);
                }
            }
        });
    }

    @Override
    public void receiveMsg(final IMMessage msg) {
        LogUtil.d(TAG, "receiveMsg:" + msg);
        if (msg != null) {
            // A message type of -1 carries nothing to show and only triggers a redraw; it is not
            // counted in curMsgNum.
            if (msg.getMsgType() == -1) {
                chatView.refreshDataSet();
            } else {
                curMsgNum++;
                chatView.setNewMsg2DialogueRegion(msg);
                // mark the message as read
                if (msg.getDirection() == IMMessage.DIRECTION_RECV) {
                    BJniUtil.markMessageAsRead(msg.getId(), chatView.getToId(), 0, new IRequestCallback() {
                        @Override
                        public void handleCallback(String result, int errCode, String errMsg) {
                            LogUtil.d(TAG, "markMessageAsRead callback");
                        }
                    });
                }
            }
        }
    }

    @Override
    public void showMoreOldMsg(boolean newMsg) {
        // With no earlier page loaded, the start time becomes a far-future timestamp. The
        // deprecated Date constructor adds 1900 to the year and counts months from zero, so it
        // gives February 1 of year 11899, later than any real message time.
        if (historyTime == 0) {
            historyTime = new Date(9999, 1, 1).getTime();
        }

        LogUtil.d(TAG, "BJniUtil.fetchHistoryMsgsByConversationId() historyTime:" + historyTime);
        BJniUtil.fetchHistoryMsgsByConversationId(chatView.getToId(), historyTime, numPerPage, false, false, 0, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "showMoreOldMsg fetchHistoryMsgsByConversationId callback "
                        + "errCode:" + errCode
                        + ", errMsg:" + errMsg
                        + ", result:" + result
                );
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    List<IMMessage> his = JsonUtils.getGson().fromJson(result, new TypeToken<List<IMMessage>>() {
                    }.getType());
                    // getUseMessage returns how many fetched messages are usable relative to
                    // historyTime; zero means the older end has been reached.
                    int size = chatView.getUseMessage(his, historyTime);
                    if (size == 0) {
                        // noMsg makes the local tip row appear once. Later empty pages only tell
                        // the view loading has finished, so repeated pulls do not stack tips.
                        if (!noMsg) {// add the "no more messages" tip only once
                            if (his == null) {
                                his = new ArrayList<>();
                            }
                            IMMessage message = new IMMessage();
                            // The tip is built locally with direction 2 and type 1 and is never
                            // sent; it goes at index 0 so it sits at the head of the prepended
                            // page.
                            message.setDirection(2);
                            message.setMsgType(1);
                            message.setBody("没有更多消息了");
                            his.add(0, message);
                            chatView.addHistoryMessage(his);
                            noMsg = true;
                        } else {
                            chatView.setHistoryMessage(null, 0, true);
                        }
                    } else {
                        curMsgNum += size;
                        // The time of the first returned message becomes the start point for the
                        // next older page, so each pull continues where the last one ended.
                        historyTime = his.get(0).getTime().getTime();
                        chatView.addHistoryMessage(his);
                    }
                } else {
                    // A failed or empty fetch also ends the loading state, so the view does not
                    // keep waiting.
                    chatView.setHistoryMessage(null, 0, true);
                }
            }
        });
    }

    @Override
    public void showMoreNewMsg(boolean newMsg) {
        com.evsafen.sdk.utils.Log.u(TAG, "showMoreNewMsg");
        // Zero means the view has no newest-message time to page forward from, so the newer end
        // counts as reached with no fetch.
        final long currentNewTime = chatView.getCurrentNewTime();
        if (currentNewTime == 0) {
            chatView.addNewMessage(null);
            setEndTouch(true);
            chatView.setViewMode(1);
            return;
        }
        BJniUtil.fetchHistoryMsgsByConversationId(chatView.getToId(), currentNewTime, numPerPage, false, false, 1, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                com.evsafen.sdk.utils.Log.d(TAG, "fetchHistoryMsgsByConversationId callback " + "errcode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);

                // On an error the end flag and view mode are left unchanged, so a later pull can
                // retry; on an empty result the newer end counts as reached.
                if (errCode != 0) {
                    chatView.addNewMessage(null);
                    return;
                }

                if (TextUtils.isEmpty(result)) {
                    chatView.addNewMessage(null);
                    setEndTouch(true);
                    chatView.setViewMode(1);

                    return;
                }

                List<IMMessage> his = JsonUtils.getGson().fromJson(result, new TypeToken<List<IMMessage>>() {
                }.getType());

                if (his == null) {
                    his = new ArrayList<>();
                }

                int size = chatView.getUseMessage(his, currentNewTime);
                chatView.addNewMessage(his);
                curMsgNum += size;
                // A short page means nothing newer remains. With numPerPage of 20 and 7 returned,
                // end touch is set and the view goes to mode 1; with 20 returned, another pull may
                // follow.
                if (his.size() < numPerPage) {
                    setEndTouch(true);
                    chatView.setViewMode(1);
                }
                // Messages are marked read only when the view is not in preview mode 1.
                if (chatView.getPreview() != 1) {
                    markMsgsAsReadByConversationId(chatView.getToId(), 0);
                }
            }
        });
    }

    @Override
    public void sendTypingStatus() {
        // Typing notices are limited to one per 4000 ms. With sends at 0 ms, 3000 ms is skipped
        // and 4500 ms sends again. The timestamp is taken after the send call whatever the
        // callback reports.
        if (System.currentTimeMillis() - latestTypingTime > 4000L) {
            IMMessage typingMsg = generateIMMessage();
            typingMsg.setChatType("typing");
            typingMsg.setMsgType(0);
            LogUtil.d(TAG, "sendTypingStatus() typingMsg:" + typingMsg);
            BJniUtil.sendMessageBySdk(typingMsg, new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    LogUtil.d(TAG, "sendTypingStatus callback "
                            + "errCode:" + errCode
                            + ", errMsg:" + errMsg
                            + ", result:" + result
                    );
                }
            });
            latestTypingTime = System.currentTimeMillis();
        }
    }

    /**
     * Fallback loader used by refreshChatView when its first fetch gives nothing usable; it
     * repeats the request with the fourth argument false instead of true and the same start time,
     * count and refresh value. Unlike the first path, an empty list is still passed to the view.
     */
    private void fetchHistoryMessage(final RecentConversation rc, final long startTime, final int count, int refresh) {
        BJniUtil.fetchHistoryMsgsByConversationId(rc.getId(), startTime, count, false, false, refresh, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "fetchHistoryMsgsFromeServer callback "
                        + "errCode:" + errCode
                        + ", errMsg:" + errMsg
                        + ", result:" + result
                );
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    List<IMMessage> historyMsg = JsonUtils.getGson().fromJson(result, new TypeToken<List<IMMessage>>() {
                    }.getType());
                    if (historyMsg == null) {
                        chatView.setHistoryMessage(null, 0, true);
                        return;
                    }
                    // curMsgNum is taken before the divider is added, so the divider row is never
                    // counted as a message.
                    curMsgNum = historyMsg.size();
                    if (curMsgNum > 0) {
                        IMMessage msg = historyMsg.get(0);
                        historyTime = msg.getTime().getTime();
                        if (rc.getUnread_msg_cont() > 0) {
                            IMMessage divideLineMessage = new IMMessage();
                            divideLineMessage.setId(BJniUtil.generateMsgID());
                            divideLineMessage.setChatType("chat");
                            divideLineMessage.setMsgType(-321);
                            divideLineMessage.setTime(new Date());
                            // The divider goes before the last unread-count entries: with 20
                            // messages and 3 unread it is inserted at index 17. When more are
                            // unread than were returned, no divider is added.
                            if (historyMsg.size() - rc.getUnread_msg_cont() >= 0)
                                historyMsg.add((historyMsg.size() - rc.getUnread_msg_cont()), divideLineMessage);
                        }
                        // The last argument is true only when a full page came back, for example
                        // 20 of 20 requested.
                        chatView.setHistoryMessage(historyMsg, rc.getUnread_msg_cont(), curMsgNum == count);
                    } else {
                        chatView.setHistoryMessage(historyMsg, 0, true);
                    }
                    // search unread or @message
                    searchUnReadOrAt(0);
                    // record APM log
                    try {
                        // JSONObject.put can throw JSONException, so the APM record is wrapped;
                        // any failure here is only logged and does not affect the loaded messages.
                        JSONObject params = new JSONObject();
                        params.put("endAction", "NativeRefreshChatView");
                        RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", params, new RnxBridgeManager.RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject response) throws JSONException {
                                Log.i("RNXRecordApmLog", "success => " + response.toString());
                            }

                            @Override
                            public void onFail(int code, String message) {
                                Log.e("RNXRecordApmLog", "fail => " + code + " " + message);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                    }
                } else {// no data
                    chatView.setHistoryMessage(null, 0, true);
                }
            }
        });

    }

    /**
     * Runs only while end touch is set. Jump-to-time mode below clears it, so later calls do
     * nothing until paging newer messages sets it again.
     */
    public void refreshChatView(final RecentConversation rc) {
        if (!getEndTouch()) return;
        LogUtil.d(TAG, "refreshChatView() rc:" + rc);
        // record APM log
        try {
            JSONObject params = new JSONObject();
            params.put("startAction", "NativeRefreshChatView");
            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", params, new RnxBridgeManager.RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    Log.i("RNXRecordApmLog", "success => " + response.toString());
                }

                @Override
                public void onFail(int code, String message) {
                    Log.e("RNXRecordApmLog", "fail => " + code + " " + message);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }
        // A reload asks for as many messages as are already shown, so the list does not shrink;
        // with none shown it asks for one page.
        int firstLoadCount = curMsgNum > 0 ? curMsgNum : numPerPage;
        long lastMessageTime = rc.getLastMsgTime();
        // When jumping to a time and a page is already loaded, loading restarts from the stored
        // oldest-page time instead of the conversation's last message time.
        if (chatView.getScrollToTime() > 0 && historyTime > 0) {
            lastMessageTime = historyTime;
        }
        final int refresh = 0;

        // The first jump to a time clears end touch, sets view mode 3 and loads one page from the
        // target time, so later refreshes are held off until the newer end is reached.
        if (chatView.getScrollToTime() > 0 && historyTime == 0) {
            setEndTouch(false);
            chatView.setViewMode(3);
            lastMessageTime = chatView.getScrollToTime();
            firstLoadCount = numPerPage;
        }
        final int finalFirstLoadCount = firstLoadCount;

        LogUtil.d(TAG, "BJniUtil.fetchHistoryMsgsByConversationId() rcId:" + rc.getId());
        // With no jump target and no known last message time, as for a conversation built from its
        // id alone, the far-future timestamp is used so loading starts from the newest messages.
        final long finalStartMessageTime = chatView.getScrollToTime() == 0 && lastMessageTime <= 0 ? new Date(9999, 1, 1).getTime() : lastMessageTime;
        LogUtil.d(TAG, "rc.lastMsgTime:" + finalStartMessageTime + ", firstLoadCount:" + finalFirstLoadCount);
        BJniUtil.fetchHistoryMsgsByConversationId(rc.getId(), finalStartMessageTime, finalFirstLoadCount, false, true, refresh, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "fetchHistoryMsgsByConversationId callback "
                        + "errCode:" + errCode
                        + ", errMsg:" + errMsg
                        + ", result:" + result
                );
                if (!TextUtils.isEmpty(result) && errCode == 0) {
                    List<IMMessage> historyMsg = JsonUtils.getGson().fromJson(result, new TypeToken<List<IMMessage>>() {
                    }.getType());
                    // A null parse, an empty list, an error or an empty result all retry once
                    // through fetchHistoryMessage with the same start time and count.
                    if (historyMsg == null) {
                        fetchHistoryMessage(rc, finalStartMessageTime, finalFirstLoadCount, refresh);
                        return;
                    }
                    curMsgNum = historyMsg.size();
                    if (curMsgNum > 0) {
                        IMMessage msg = historyMsg.get(0);
                        historyTime = msg.getTime().getTime();
                        if (rc.getUnread_msg_cont() > 0) {
                            IMMessage divideLineMessage = new IMMessage();
                            divideLineMessage.setId(BJniUtil.generateMsgID());
                            divideLineMessage.setChatType("chat");
                            divideLineMessage.setMsgType(-321);
                            divideLineMessage.setTime(new Date());
                            if (historyMsg.size() - rc.getUnread_msg_cont() >= 0)
                                historyMsg.add((historyMsg.size() - rc.getUnread_msg_cont()), divideLineMessage);
                        }
                        // The unread count goes to the view with the list, and the flag is true
                        // when the page came back full.
                        chatView.setHistoryMessage(historyMsg, rc.getUnread_msg_cont(), curMsgNum == finalFirstLoadCount);

                        // search unread or @message
                        searchUnReadOrAt(0);
                        // record APM log
                        try {
                            JSONObject params = new JSONObject();
                            params.put("endAction", "NativeRefreshChatView");
                            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", params, new RnxBridgeManager.RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject response) throws JSONException {
                                    Log.i("RNXRecordApmLog", "success => " + response.toString());
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    Log.e("RNXRecordApmLog", "fail => " + code + " " + message);
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                        }
                    } else {
                        fetchHistoryMessage(rc, finalStartMessageTime, finalFirstLoadCount, refresh);
                    }
                } else {// no data
                    fetchHistoryMessage(rc, finalStartMessageTime, finalFirstLoadCount, refresh);
                }
            }
        });
    }

    @Override
    public void reloadMessages() {
        // Entry point for loading a conversation. The start record is sent before the lookup and
        // the end record only on the parsed path, after refreshChatView has started its own
        // asynchronous fetch.
        LogUtil.d(TAG, "reloadMessages()");
        LogUtil.d(TAG, "BJniUtil.getRecentConvById() id:" + chatView.getToId());
        // record APM log
        try {
            JSONObject params = new JSONObject();
            params.put("startAction", "NativeReloadMessages");
            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", params, new RnxBridgeManager.RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) throws JSONException {
                    Log.i("RNXRecordApmLog", "success => " + response.toString());
                }

                @Override
                public void onFail(int code, String message) {
                    Log.e("RNXRecordApmLog", "fail => " + code + " " + message);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }
        BJniUtil.getRecentConvById(chatView.getToId(), new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "getRecentConvById callback "
                        + "errCode:" + errCode
                        + ", errMsg:" + errMsg
                        + ", result:" + result
                );
                // When no conversation record comes back, a record holding only the id is built so
                // the chat still loads. This path returns before the end APM record is sent.
                if (TextUtils.isEmpty(result) || errCode != 0) {
                    RecentConversation rc = new RecentConversation();
                    rc.setId(chatView.getToId());
                    refreshChatView(rc);
                    return;
                }
                RecentConversation rc = JsonUtils.getGson().fromJson(result, RecentConversation.class);
                if (rc == null) {
                    rc = new RecentConversation();
                    rc.setId(chatView.getToId());
                }
                refreshChatView(rc);
                // record APM log
                try {
                    JSONObject params = new JSONObject();
                    params.put("endAction", "NativeReloadMessages");
                    RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", params, new RnxBridgeManager.RequestCallback() {
                        @Override
                        public void onSuccess(JSONObject response) throws JSONException {
                            Log.i("RNXRecordApmLog", "success => " + response.toString());
                        }

                        @Override
                        public void onFail(int code, String message) {
                            Log.e("RNXRecordApmLog", "fail => " + code + " " + message);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                }
            }
        });
    }

    @Override
    protected IMMessage generateIMMessage() {
        // Every outgoing message is built from the view's own and peer ids plus cn.
        return MessageUtils.generateSingleIMMessage(chatView.getFromId(), chatView.getToId(), cn);
    }

    @Override
    public void checkGroupInfoPending() {

    }

    @Override
    public void setShakeMessage() {
        // The shake message is shown and counted at once, before the send callback; the outcome is
        // posted on the default EventBus as a SendMessageCallback for other listeners.
        IMMessage msg = generateIMMessage();
        msg.setBody("[窗口抖动]");
        msg.setMsgType(10);
        curMsgNum++;
        BJniUtil.sendMessageBySdk(msg, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "sendMessageBySdk result:" + result);
                EventBus.getDefault().post(new EventBusEvent.SendMessageCallback(result, errCode, errMsg));
            }
        });
        chatView.setNewMsg2DialogueRegion(msg);
    }

    @Override
    public void sendJob(String jdType) {
        IMMessage msg = generateIMMessage();
        msg.setBody(jdType);
        msg.setFromName("测试用户");
        msg.setExt("{\"jobTitle\":\"11\",\"jobSubtitle\":\"11\",\"jobUser\":\"11\",\"jobCode\":\"11\",\"jobIcon\":\"0\",\"scheme\":\"sharp://native/open?viewName=groupchat&groupId=0712500fe4c000000712500fe4c01000\"}");
        msg.setMsgType(66);
        curMsgNum++;
        BJniUtil.sendMessageBySdk(msg, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "sendMessageBySdk result:" + result);
                EventBus.getDefault().post(new EventBusEvent.SendMessageCallback(result, errCode, errMsg));
            }
        });
        chatView.setNewMsg2DialogueRegion(msg);
    }

    /**
     * greenrobot EventBus delivers UserInfoEvent here when this object is a registered subscriber.
     * Events for other users are ignored by comparing the full peer id, and a profile that fails
     * to parse leaves the title unchanged.
     */
    public void onEvent(final EventBusEvent.UserInfoEvent event) {
        if (!chatView.getToId().equals(event.uid)) {
            return;
        }
        UserInfo userInfo = JsonUtils.getGson().fromJson(event.userInfo, UserInfo.class);
        if (userInfo != null) {
            setUserInfo(userInfo, chatView.getToId());
        }

    }
}
