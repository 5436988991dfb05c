/*
 * Runs a group chat screen. It titles the conversation and caches member names and avatars from
 * the group info, then loads, pages and appends messages, pushing every result into the inherited
 * chatView. Loading runs reloadMessages, then refreshChatView, which falls back to
 * fetchHistoryMessage when its first fetch yields nothing; showMoreOldMsg and showMoreNewMsg then
 * page backward and forward from stored timestamps. All callbacks share paging state from
 * ChatPresenter: historyTime holds the time of the first message of the last backward page,
 * curMsgNum tracks how many messages are loaded, noMsg records that the end-of-history line was
 * shown, and endTouch gates refreshChatView. When chatView.singlePreview() is true, message
 * fetches use fetchMessageListV1 with an UP or DOWN direction instead of fetchHistoryMessages, and
 * load phases are reported to a React Native bridge handler as start and end actions.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;

import com.garronix.im.base.module.ChatRoom;
import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.module.ExtendInfo;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.IAddEmojiconPresenter;
import com.garronix.im.base.presenter.ICloudRecordPresenter;
import com.garronix.im.base.presenter.IShowNickPresenter;
import com.garronix.im.base.presenter.model.impl.DictionaryDataModel;
import com.garronix.im.base.presenter.views.IShowNickView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.BJniWrapper;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.InternDatas;
import com.garronix.im.base.util.JsonUtils;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.MessageUtils;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.reflect.TypeToken;
import com.obdetro.react.init.RnxInitHelper;
import com.obdetro.react.modules.rnxbridgemodule.RnxBridgeManager;
import com.evsafen.sdk.errors.ErrorStackUtil;
import com.evsafen.sdk.utils.Log;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group-specific half of the chat presenter: ChatPresenter supplies chatView and the paging
 * fields, and this class decides how group conversations are fetched, titled and paged.
 */
public class MultipleSessionPresenter extends ChatPresenter implements ICloudRecordPresenter, IAddEmojiconPresenter, IShowNickPresenter {
    public static final String TAG = "MultipleSessionPresenter";

    IShowNickView showNickView;


    /**
     * Only sets up the inherited dictionaryDataModel; chatView must be non-null before propose or
     * any fetch runs, since each of them reads it.
     */
    public MultipleSessionPresenter() {
        dictionaryDataModel = new DictionaryDataModel();

    }

    @Override
    public void sendTypingStatus() {

    }

    /**
     * Entry point when the screen opens. The title is set in up to two stages, first from the
     * locally cached name and then from the server reply. Message loading and the forbid check
     * start right after the info request is issued, without waiting for its callback.
     */
    @Override
    public void propose() {
        final String name = InternDatas.getName(chatView.getToId());
        LogUtil.e(TAG, "roomId = " + chatView.getToId() + "name=" + name);

        // The placeholder name 讨论组 ("discussion group") is not shown, so the title stays unset
        // until the server reply supplies a real name or the id.
        if (!TextUtils.isEmpty(name) && !name.equals("讨论组")) {
            chatView.setTitle(name);
        }

        IRequestCallback requestCallback = new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.e(TAG, "groupinfo:" + result + "errCode:" + errCode + ",errMsg:" + errMsg);

                if (TextUtils.isEmpty(result) || errCode != 0) {
                    // Fall back to the room id only when the cached name was not already used as
                    // the title; a usable cached name stays on screen after a failed request.
                    if (TextUtils.isEmpty(name) || name.equals("讨论组")) {
                        chatView.setTitle(chatView.getToId());
                    }
                } else {
                    ChatRoom room = JsonUtils.getGson().fromJson(result, ChatRoom.class);
                    if (room == null) {
                        if (TextUtils.isEmpty(name) || name.equals("讨论组")) {
                            chatView.setTitle(chatView.getToId());
                        }
                    } else {
                        // set ChatRoom extend info, contain some toolbar setting
                        String ext = room.getExt();
                        if (ext != null && ext.length() > 0) {
                            ExtendInfo extendInfo = null;
                            // Malformed ext JSON is swallowed and treated as absent, so a bad
                            // extension never blocks the member and title handling below.
                            try {
                                extendInfo = JsonUtils.getGson().fromJson(ext, ExtendInfo.class);
                            } catch (Exception e) {
                                extendInfo = null;
                            }
                            if (extendInfo != null && extendInfo.getSetting() != null) {
                                chatView.setToolbarSetting(extendInfo.getSetting());
                            }
                        }

                        List<ChatRoomMember> members = room.getMembers();
                        if (members != null && members.size() > 0) {
                            // Each member's nickname and avatar go into InternDatas keyed by jid;
                            // empty values are skipped, so any earlier cached value stays in
                            // place.
                            for (ChatRoomMember member : members) {
                                if (!TextUtils.isEmpty(member.getNickName())) {
                                    InternDatas.saveName(member.getJid(), member.getNickName());
                                }
                                if (!TextUtils.isEmpty(member.getAvatar())) {
                                    InternDatas.uidToAvatar.put(member.getJid(), member.getAvatar());
                                }
                            }
                        }

                        // The server name wins over the cached one and is also cached for the room
                        // jid; without it the title becomes the raw id, even if a usable cached
                        // name was shown earlier.
                        if (!TextUtils.isEmpty(room.getName())) {
                            InternDatas.saveName(room.getJid(), room.getName());
                            chatView.setTitle(room.getName());
                        } else {
                            chatView.setTitle(chatView.getToId());
                        }

                        if (!TextUtils.isEmpty(room.getPicUrl())) {
                            InternDatas.uidToAvatar.put(room.getJid(), room.getPicUrl());
                        }
                    }
                }
            }
        };
        // Single-preview mode reads only the name field of the conversation info;
        // JSONObject.getString throws when it is missing, and the catch turns that into the id
        // title.
        if (chatView.singlePreview()) {
            BJniWrapper.fetchConversationInfo("chat", chatView.getToId(), new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    LogUtil.e(TAG, "singlePreview groupinfo:" + result + "errCode:" + errCode + ",errMsg:" + errMsg);
                    if (TextUtils.isEmpty(result) || errCode != 0) {
                        chatView.setTitle(chatView.getToId());
                    } else {
                        try {
                            String name1 = new JSONObject(result).getString("name");
                            chatView.setTitle(name1);
                        } catch (Throwable e) {
                            chatView.setTitle(chatView.getToId());
                            Log.u(TAG, "fetchConversionInfo Error", e);
                        }
                    }
                }
            });
        } else {
            BJniWrapper.getGroupInfo(chatView.getToId(), chatView.getPreview(), requestCallback);
        }
        reloadMessages();
        checkForbid();
    }

    @Override
    public void receiveMsg(IMMessage message) {
        if (message != null) {
            // Type -1 only asks the list to redraw; it is not appended and does not count toward
            // curMsgNum.
            if (message.getMsgType() == -1) {
                chatView.refreshDataSet();
            } else {
                // curMsgNum is kept in step with what is on screen so refreshChatView can later
                // reload the same number of messages.
                curMsgNum++;
                LogUtil.d(TAG, "receive Msg setNewMsg2DialogueRegion" + message);
                chatView.setNewMsg2DialogueRegion(message);

                // Only incoming messages are marked read, one at a time as they arrive; the reply
                // is ignored.
                if (message.getDirection() == IMMessage.DIRECTION_RECV) {
                    BJniUtil.markMessageAsRead(message.getId(), chatView.getToId(), 1, new IRequestCallback() {
                        @Override
                        public void handleCallback(String result, int errCode, String errMsg) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a job-card message of type 66 with a fixed sender name and a fixed ext JSON, counts
     * it, sends it and appends it locally. The send result is not awaited here; it is broadcast on
     * EventBus as a SendMessageCallback event.
     */
    @Override
    public void sendJob(String jobUrl) {
        IMMessage message = generateIMMessage();

        message.setBody(jobUrl);
        message.setFromName("测试用户");
        String ext = "{\"jobTitle\":\"11\",\"jobSubtitle\":\"11\",\"jobUser\":\"11\",\"jobCode\":\"11\",\"jobIcon\":\"0\",\"scheme\":\"sharp://native/open?viewName=groupchat&groupId=0712500fe4c000000712500fe4c01000\"}";
        message.setExt(ext);
        message.setMsgType(66);
        curMsgNum++;
        BJniUtil.sendMessageBySdk(message, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "sendMessageBySdk result:" + result);
                EventBus.getDefault().post(new EventBusEvent.SendMessageCallback(result, errCode, errMsg));
            }
        });
        // The message is appended locally right after the send call is made, before the callback
        // reports success or failure.
        chatView.setNewMsg2DialogueRegion(message);
    }


    /**
     * Pages backward from historyTime; each successful page moves historyTime to the time of its
     * first message, so repeated calls walk further back.
     */
    @Override
    public void showMoreOldMsg(boolean isRefresh) {
        LogUtil.d(TAG, "showMoreOldMsg()");
        // Zero means nothing is loaded yet. The deprecated Date constructor adds 1900 to the year,
        // giving a time far beyond any message, so the fetch starts from the newest one.
        if (historyTime == 0) {
            historyTime = new Date(9999, 1, 1).getTime();
        }
        IRequestCallback iRequestCallback = new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "fetchHistoryMessages callback errcode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                if (TextUtils.isEmpty(result) || errCode != 0) {
                    chatView.setHistoryMessage(null, 0, true);
                } else {
                    Type listType = new TypeToken<List<IMMessage>>() {
                    }.getType();
                    List<IMMessage> arrayList = JsonUtils.getGson().fromJson(result,
                            listType);
                    singlePreviewSingleShow(arrayList);
                    // getUseMessage decides how many fetched messages count against historyTime;
                    // zero means the page brought nothing further back.
                    int useMessage = chatView.getUseMessage(arrayList, historyTime);
                    if (useMessage == 0) {
                        // The first empty page prepends one local line reading 没有更多消息了 ("no more
                        // messages") and sets noMsg; later empty pages only call
                        // setHistoryMessage(null, 0, true), so the line is added once.
                        if (!noMsg) {
                            if (arrayList == null) {
                                arrayList = new ArrayList<>();
                            }
                            IMMessage iMMessage = new IMMessage();
                            iMMessage.setDirection(2);
                            iMMessage.setMsgType(1);
                            iMMessage.setBody("没有更多消息了");
                            arrayList.add(0, iMMessage);
                            chatView.addHistoryMessage(arrayList);
                            noMsg = true;
                        } else {
                            chatView.setHistoryMessage(null, 0, true);
                        }
                    } else {
                        // The next backward request starts from this page's first message: a page
                        // whose first message is at time 1000 makes the next call fetch from 1000.
                        curMsgNum += useMessage;
                        historyTime = arrayList.get(0).getTime().getTime();
                        chatView.addHistoryMessage(arrayList);
                    }
                }
            }
        };
        if (chatView.singlePreview()) {
            BJniWrapper.fetchMessageListV1("chat", chatView.getToId(), "UP", historyTime, numPerPage, iRequestCallback);
        } else {
            BJniWrapper.fetchHistoryMessages(chatView.getToId(), historyTime, numPerPage, true, false, 0, chatView.getPreview(), true, iRequestCallback);
        }
    }

    /**
     * Tags every message with NO_SEARCH in single-preview mode; a null or empty list, or any other
     * mode, is left untouched.
     */
    private void singlePreviewSingleShow(List<IMMessage> list) {
        if (list != null && !list.isEmpty() && chatView.singlePreview()) {
            for (IMMessage message : list) {
                message.setShowExtraData("NO_SEARCH");
            }
        }
    }


    /**
     * Pages forward from the view's newest loaded time. Reaching the bottom is signalled by
     * setEndTouch(true) plus view mode 1, which also lets refreshChatView run again.
     */
    @Override
    public void showMoreNewMsg(boolean isRefresh) {
        Log.u(TAG, "showMoreNewMsg");
        final long currentNewTime = chatView.getCurrentNewTime();
        // A zero newest time means there is nothing to page from, so the view is told at once that
        // the bottom is reached.
        if (currentNewTime == 0) {
            chatView.addNewMessage(null);
            setEndTouch(true);
            chatView.setViewMode(1);
        } else {
            IRequestCallback iRequestCallback = new IRequestCallback() {
                @Override
                public void handleCallback(String result, int errCode, String errMsg) {
                    Log.d(TAG, "fetchHistoryMessages callback errcode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                    // A failed request adds nothing and leaves endTouch alone, so a later call can
                    // try again; an empty reply instead means the bottom was reached.
                    if (errCode != 0) {
                        chatView.addNewMessage(null);
                    } else if (TextUtils.isEmpty(result)) {
                        chatView.addNewMessage(null);
                        setEndTouch(true);
                        chatView.setViewMode(1);
                    } else {
                        Type listType = new TypeToken<List<IMMessage>>() {
                        }.getType();
                        List<IMMessage> arrayList = JsonUtils.getGson().fromJson(result,
                                listType);
                        singlePreviewSingleShow(arrayList);
                        if (arrayList == null) {
                            arrayList = new ArrayList<>();
                        }
                        // Counted against the time the request started from, before the list is
                        // handed to the view.
                        int useMessage = chatView.getUseMessage(arrayList, currentNewTime);
                        chatView.addNewMessage(arrayList);
                        curMsgNum += useMessage;

                        // A short page marks the end: with numPerPage 20, a reply of 7 messages
                        // means no newer ones remain.
                        if (arrayList.size() < numPerPage) {
                            setEndTouch(true);
                            chatView.setViewMode(1);
                        }
                        // New messages are marked read in bulk unless getPreview() is 1.
                        if (chatView.getPreview() != 1) {
                            markMsgsAsReadByConversationId(chatView.getToId(), 1);
                        }
                    }
                }
            };
            // The DOWN direction here and the 1 passed to fetchHistoryMessages are the forward
            // counterparts of the UP and 0 used by showMoreOldMsg.
            if (chatView.singlePreview()) {
                BJniWrapper.fetchMessageListV1("chat", chatView.getToId(), "DOWN", currentNewTime, numPerPage, iRequestCallback);
            } else {
                BJniWrapper.fetchHistoryMessages(chatView.getToId(), currentNewTime, numPerPage, true, false, 1, chatView.getPreview(), true, iRequestCallback);
            }
        }
    }


    /**
     * @param historyTime 拉取历史消息的基准时间
     * @param num         拉取历史消息的数量
     */
    private void fetchHistoryMessage(final RecentConversation rc, long historyTime, final int num, int isUp) {
        // Fallback loader used by refreshChatView when its first fetch fails or returns no
        // messages. Unlike that caller, it reports to the view and runs searchUnReadOrAt and the
        // end event even for an empty list; only a failed or unparsable reply ends in an empty,
        // finished history.
        IRequestCallback iRequestCallback = new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "fetchHistoryFromServer :" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                if (TextUtils.isEmpty(result) || errCode != 0) {
                    chatView.setHistoryMessage(null, 0, true);
                } else {
                    Type listType = new TypeToken<List<IMMessage>>() {
                    }.getType();
                    List<IMMessage> ary = JsonUtils.getGson().fromJson(result, listType);
                    singlePreviewSingleShow(ary);
                    if (ary == null) {
                        chatView.setHistoryMessage(null, 0, true);
                    } else {
                        // curMsgNum is set from the page size before the unread marker is
                        // inserted, so the marker is never counted.
                        curMsgNum = ary.size();
                        if (curMsgNum > 0) {
                            IMMessage iMMessage = ary.get(0);
                            MultipleSessionPresenter.this.historyTime = iMMessage.getTime().getTime();
                            // The marker goes before the last unread-count messages: with 20
                            // messages and 5 unread it lands at index 15. If more are unread than
                            // were fetched, no marker is added.
                            if (rc.getUnread_msg_cont() > 0) {
                                //创建未读标识
                                IMMessage unreadMarkerMsg = new IMMessage();
                                unreadMarkerMsg.setChatType("groupchat");
                                unreadMarkerMsg.setMsgType(-321);
                                unreadMarkerMsg.setId(BJniUtil.generateMsgID());
                                if (ary.size() - rc.getUnread_msg_cont() >= 0)
                                    ary.add(ary.size() - rc.getUnread_msg_cont(), unreadMarkerMsg);
                            }

                            boolean isEnd = false;
                            // isEnd is true only when the page came back exactly as large as
                            // requested.
                            if (num == curMsgNum) {
                                isEnd = true;
                            }
                            chatView.setHistoryMessage(ary, rc.getUnread_msg_cont(), isEnd);
                        } else {
                            chatView.setHistoryMessage(ary, 0, true);
                        }
                        searchUnReadOrAt(1);
                        // Reports the end of the refresh to the RNXRecordApmLog handler; any
                        // bridge failure is only logged.
                        try {
                            JSONObject toRN = new JSONObject();
                            toRN.put("endAction", "NativeRefreshChatView");
                            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", toRN, new RnxBridgeManager.RequestCallback() {
                                @Override
                                public void onSuccess(JSONObject result) throws JSONException {
                                    Log.i("RNXRecordApmLog", "success => " + result.toString());
                                }

                                @Override
                                public void onFail(int errorCode, String errorMessage) {
                                    Log.e("RNXRecordApmLog", "fail => " + errorCode + " " + errorMessage);
                                }
                            });
                        } catch (Exception e) {
                            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                        }
                    }

                }
            }
        };
        if (chatView.singlePreview()) {
            // In single-preview mode isUp 0 maps to UP and any other value to DOWN; the group call
            // receives isUp as it is.
            BJniWrapper.fetchMessageListV1("chat", rc.getId(), isUp == 0 ? "UP" : "DOWN", historyTime, num, iRequestCallback);
        } else {
            BJniWrapper.fetchHistoryMessages(rc.getId(), historyTime,
                    num, true, false, isUp, chatView.getPreview(), true, iRequestCallback);
        }
    }

    /**
     * Loads a window of messages ending at the conversation's latest time, or at chatView's scroll
     * target. It does nothing while endTouch is false, which is the state this method itself sets
     * when it jumps to a scroll target, until showMoreNewMsg reaches the bottom again.
     */
    public void refreshChatView(final RecentConversation rc) {
        if (!endTouch) {
            return;
        }

        try {
            JSONObject toRN = new JSONObject();
            toRN.put("startAction", "NativeRefreshChatView");
            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", toRN, new RnxBridgeManager.RequestCallback() {
                @Override
                public void onSuccess(JSONObject result) throws JSONException {
                    Log.i("RNXRecordApmLog", "success => " + result.toString());
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    Log.e("RNXRecordApmLog", "fail => " + errorCode + " " + errorMessage);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }

        // Reload as many messages as are already counted, so a refresh keeps the list the same
        // length; with none counted, one page.
        int num;
        if (curMsgNum >
                0) {
            num = curMsgNum;
        } else {
            num = numPerPage;
        }
        long time = rc.getLastMsgTime();
        // With a scroll target and earlier backward paging, the reload restarts from historyTime
        // instead of the conversation's last message time.
        if (chatView.getScrollToTime() > 0 && historyTime > 0) {
            time = historyTime;
        }

        // First jump to a scroll target: load one page from there, switch to view mode 3 and clear
        // endTouch so further refreshes wait until forward paging reports the bottom.
        if (chatView.getScrollToTime() > 0 && historyTime == 0) {
            setEndTouch(false);
            chatView.setViewMode(3);
            time = chatView.getScrollToTime();
            num = numPerPage;
        }

        // A zero or negative time falls back to the far-future value, so the fetch starts from the
        // newest message.
        final long finalStartMessageTime = time <= 0 ? new Date(9999, 1, 1).getTime() : time;
        LogUtil.d(TAG, "---refreshChatView fetchHistory start---");
        final int finalCount = num;
        IRequestCallback iRequestCallback = new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "fetchHistory :" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                if (TextUtils.isEmpty(result) || errCode != 0) {
                    // A failed, unparsable or empty reply retries once through fetchHistoryMessage
                    // with the same start time and count.
                    fetchHistoryMessage(rc, finalStartMessageTime, finalCount, 0);
                } else {
                    Type listType = new TypeToken<List<IMMessage>>() {
                    }.getType();
                    List<IMMessage> ary = JsonUtils.getGson().fromJson(result, listType);
                    singlePreviewSingleShow(ary);
                    if (ary == null) {
                        fetchHistoryMessage(rc, finalStartMessageTime, finalCount, 0);
                    } else {
                        curMsgNum = ary.size();
                        if (curMsgNum > 0) {
                            IMMessage iMMessage = ary.get(0);
                            MultipleSessionPresenter.this.historyTime = iMMessage.getTime().getTime();
                            if (rc.getUnread_msg_cont() > 0) {
                                //创建未读标识
                                IMMessage unreadMarkerMsg = new IMMessage();
                                unreadMarkerMsg.setChatType("groupchat");
                                unreadMarkerMsg.setMsgType(-321);
                                unreadMarkerMsg.setId(BJniUtil.generateMsgID());
                                if (ary.size() - rc.getUnread_msg_cont() >= 0)
                                    ary.add(ary.size() - rc.getUnread_msg_cont(), unreadMarkerMsg);
                            }

                            boolean isEnd = false;
                            if (finalCount == curMsgNum) {
                                isEnd = true;
                            }
                            chatView.setHistoryMessage(ary, rc.getUnread_msg_cont(), isEnd);
                            searchUnReadOrAt(1);
                            try {
                                JSONObject toRN = new JSONObject();
                                toRN.put("endAction", "NativeRefreshChatView");
                                RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", toRN, new RnxBridgeManager.RequestCallback() {
                                    @Override
                                    public void onSuccess(JSONObject result) throws JSONException {
                                        Log.i("RNXRecordApmLog", "success => " + result.toString());
                                    }

                                    @Override
                                    public void onFail(int errorCode, String errorMessage) {
                                        Log.e("RNXRecordApmLog", "fail => " + errorCode + " " + errorMessage);
                                    }
                                });
                            } catch (Exception e) {
                                Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                            }
                        } else {
                            fetchHistoryMessage(rc, finalStartMessageTime, finalCount, 0);
                        }

                    }
                }
            }
        };
        if (chatView.singlePreview()) {
            BJniWrapper.fetchMessageListV1("chat", rc.getId(), "UP", finalStartMessageTime, num, iRequestCallback);
        } else {
            // Differs from the fallback call in fetchHistoryMessage only in the fifth argument,
            // true here and false there.
            BJniWrapper.fetchHistoryMessages(rc.getId(), finalStartMessageTime,
                    num, true, true, 0, chatView.getPreview(), true, iRequestCallback);
        }


    }

    /**
     * Looks up the conversation record first because refreshChatView needs its latest message time
     * and unread count; when the lookup fails, a record carrying only the id is used, so loading
     * still proceeds.
     */
    @Override
    public void reloadMessages() {
        LogUtil.d(TAG, "---reloadMessage start---");
        LogUtil.d(TAG, "reloadMessage id ：" + chatView.getToId());

        // Records the start of the reload on the React Native side; bridge errors are logged and
        // never stop the load.
        try {
            JSONObject toRN = new JSONObject();
            toRN.put("startAction", "NativeReloadMessages");
            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", toRN, new RnxBridgeManager.RequestCallback() {
                @Override
                public void onSuccess(JSONObject result) throws JSONException {
                    Log.i("RNXRecordApmLog", "success => " + result.toString());
                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    Log.e("RNXRecordApmLog", "fail => " + errorCode + " " + errorMessage);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, ErrorStackUtil.getCrashStack(e));
        }

        IRequestCallback requestCallback = new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                LogUtil.d(TAG, "getRecentConvById:" + result + ",errCode:" + errCode + ",errMsg:" + errMsg);
                if (TextUtils.isEmpty(result) || errCode != 0) {
                    RecentConversation rc = new RecentConversation();
                    rc.setId(chatView.getToId());
                    refreshChatView(rc);
                } else {
                    RecentConversation rc = JsonUtils.getGson().fromJson(result, RecentConversation.class);
                    if (rc == null) {
                        rc = new RecentConversation();
                        rc.setId(chatView.getToId());
                    }
                    refreshChatView(rc);
                    // The end event is sent only on the successful-lookup path, right after
                    // refreshChatView has been called.
                    try {
                        JSONObject toRN = new JSONObject();
                        toRN.put("endAction", "NativeReloadMessages");
                        RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "RNXRecordApmLog", toRN, new RnxBridgeManager.RequestCallback() {
                            @Override
                            public void onSuccess(JSONObject result) throws JSONException {
                                Log.i("RNXRecordApmLog", "success => " + result.toString());
                            }

                            @Override
                            public void onFail(int errorCode, String errorMessage) {
                                Log.e("RNXRecordApmLog", "fail => " + errorCode + " " + errorMessage);
                            }
                        });
                    } catch (Exception e) {
                        Log.e(TAG, ErrorStackUtil.getCrashStack(e));
                    }
                }
            }
        };

        BJniUtil.getRecentConvById(chatView.getToId(), requestCallback);

    }

    /**
     * 检查群信息是否需要填写
     */
    @Override
    public void checkGroupInfoPending() {
        // Asks the React Native handler whether this group has pending info to fill in; the answer
        // arrives on a bridge callback and is moved to the UI thread before any view is touched.
        try {
            JSONObject obj = new JSONObject();
            obj.put("groupId", chatView.getToId());

            RnxBridgeManager.getInstance().request(RnxInitHelper.mainProjectId, "com.sharp.group.desc.todo.check", obj, new RnxBridgeManager.RequestCallback() {
                @Override
                public void onSuccess(final JSONObject data) throws JSONException {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have closed while the request was out, so nothing is
                            // drawn on a destroyed view.
                            if (chatView.isDestroyed()) {
                                return;
                            }
                            if (data.has("data") == false)
                                return;
                            JSONObject viewData = data.optJSONObject("data");
                            // 更新界面
                            if (viewData.has("title")) {
                                chatView.setGroupInfoPendingView(viewData.optJSONObject("title"));
                            }
                            if (viewData.has("action")) {
                                // optLong gives 0 when id is absent, so the action is then tagged
                                // with "0".
                                chatView.setGroupInfoPendingAction(viewData.optJSONObject("action"), String.valueOf(viewData.optLong("id")));
                            }
                        }
                    });

                }

                @Override
                public void onFail(int errorCode, String errorMessage) {
                    Log.e("com.sharp.group.desc.todo.check", "fail => " + errorCode + " " + errorMessage);
                }
            });
        } catch (Exception e) {
            // Errors while building or sending the request are only logged; no pending view is
            // shown.
            Log.e(TAG, "Check Group Info Todo Failed: " + e.toString());
        }
    }

    /**
     * sendJob gets its message from here, which builds a group message from fromId to toId through
     * MessageUtils.
     */
    @Override
    protected IMMessage generateIMMessage() {
        return MessageUtils.generateMucIMMessage(chatView.getFromId(), chatView.getToId());
    }

    @Override
    public void setShowNickView(IShowNickView view) {
        showNickView = view;
    }

}
