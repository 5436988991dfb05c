/*
 * Tracks recent conversations and routes incoming messages for the conversation list, as one
 * shared instance that registers itself with EventBus when it is built. Each received-messages
 * event goes to the handler registered for the message's chat type, and that handler decides
 * whether prompt runs. prompt announces the message on the bus and tells the listener whether the
 * conversation is in the do-not-disturb list. Delete calls read the target id from the attached
 * list view, call the native layer, and on success post a HasNewMessageEvent with no message.
 * showRecentConvs loads the list, caches it in convs and hands it to the view;
 * getRecentConversationById searches that cache.
 */
package com.garronix.im.base.presenter.impl;

import android.text.TextUtils;

import com.garronix.im.base.common.CurrentPreference;
import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.presenter.IConversationsManagePresenter;
import com.garronix.im.base.presenter.messageHandler.IMessageHandler;
import com.garronix.im.base.presenter.views.IConversationListView;
import com.garronix.im.base.sdkjni.BJniUtil;
import com.garronix.im.base.sdkjni.IRequestCallback;
import com.garronix.im.base.util.EventBusEvent;
import com.garronix.im.base.util.JsonUtils;
import com.evsafen.sdk.utils.Log;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class ConversationManagePresenter implements IConversationsManagePresenter, Observer {
    private static final String TAG = ConversationManagePresenter.class.getSimpleName();
    /**
     * Created when the class loads; getInstance always returns this object, so its EventBus
     * registration happens once.
     */
    private static final ConversationManagePresenter instance = new ConversationManagePresenter();
    public IConversationListView curConvView;
    /**
     * Holds the last list handed to the view; it stays null until showRecentConvs(List) first
     * runs.
     */
    public List<RecentConversation> convs;
    /**
     * Handlers are keyed by chat type; handleMessage drops any message whose chat type has no
     * entry here.
     */
    public Map<String, IMessageHandler> mRegisterHandlers = new HashMap<>();
    private OnReceiveMessageListener onReceiveMessageListener = null;

    public ConversationManagePresenter() {
        EventBus.getDefault().register(this);
    }

    public static ConversationManagePresenter getInstance() {
        return instance;
    }

    @Override
    public void setCoversationListView(IConversationListView convView) {
        this.curConvView = convView;
    }

    @Override
    public void deleteCoversation() {
        // The id comes from the view, so setCoversationListView must have been called first; an
        // empty id ends the call without a native request.
        String conversationId = curConvView.getDeletedId();
        Log.d(TAG, "deleteCoversation() id:" + conversationId);
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        BJniUtil.deleteConversation(conversationId, true, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "deleteConversation errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                // Success needs both a zero error code and a non-empty result; the event carries
                // null, so subscribers learn of a change without a message attached.
                if (errCode == 0 && !TextUtils.isEmpty(result)) {
                    EventBus.getDefault().post(new EventBusEvent.HasNewMessageEvent(null));
                }
            }
        });
    }

    @Override
    public void deleteChatRecord() {
        String conversationId = curConvView.getDeletedId();
        Log.d(TAG, "deleteChatRecord() id:" + conversationId);
        if (TextUtils.isEmpty(conversationId)) {
            return;
        }
        // Uses the same success test and the same null-message event as deleteCoversation.
        BJniUtil.deleteMsgsByConversationId(conversationId, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "OnDeleteMsgsByConverIdComplete errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                if (errCode == 0 && !TextUtils.isEmpty(result)) {
                    EventBus.getDefault().post(new EventBusEvent.HasNewMessageEvent(null));
                }
            }
        });
    }

    @Override
    public void showRecentConvs() {
        Log.d(TAG, "showRecentConvs()");
        if (curConvView == null) {
            return;
        }
        // A successful answer is parsed and handed to the view; a null parse gives an empty list.
        BJniUtil.getRecentConv4mLocal(-1, new IRequestCallback() {
            @Override
            public void handleCallback(String result, int errCode, String errMsg) {
                Log.d(TAG, "getRecentConv4mLocal callback errCode:" + errCode + ", errMsg:" + errMsg + ", result:" + result);
                if (errCode == 0 && !TextUtils.isEmpty(result)) {
                    List<RecentConversation> recentConvs = JsonUtils.getGson().fromJson(result, new TypeToken<List<RecentConversation>>() {
                    }.getType());
                    showRecentConvs(recentConvs == null ? new ArrayList<RecentConversation>() : recentConvs);
                }
            }
        });
    }

    @Override
    public void showRecentConvs(List<RecentConversation> recentConvs) {
        // Replaces the cache before handing it over, and unlike the no-argument overload does not
        // check that a view is attached.
        this.convs = recentConvs;
        curConvView.setRecentConvList(convs);
    }

    @Override
    public void handleMessage(IMMessage message) {
        IMessageHandler iMessageHandler = mRegisterHandlers.get(message.getChatType());
        if (iMessageHandler != null) {
            // The handler's return value decides whether the message goes on to prompt; false
            // means it was handled without a prompt.
            boolean isPrompt = iMessageHandler.handleMessage(message, this);
            if (isPrompt) {
                prompt(message, message.getConversationID());
            }
        }
    }

    private void prompt(IMMessage message, String conversationId) {
        // Every prompted message is announced on the bus, but the listener only hears of messages
        // whose type is not 15 and whose sender is not the current user; a null sender becomes an
        // empty string so equals cannot throw.
        EventBus.getDefault().post(new EventBusEvent.HasNewMessageEvent(message));
        String dndList = BJniUtil.getDisturbConversationsIdList();
        Log.d(TAG, "prompt() dndList:" + dndList);
        String myUid = CurrentPreference.getInstance().getUserId();
        String msgUid = (message.getFromID() == null) ? "" : message.getFromID();
        if (message.getMsgType() != 15 && !msgUid.equals(myUid)) {
            Log.d(TAG, "prompt() msg:" + message);
            if (onReceiveMessageListener != null) {
                onReceiveMessageListener.onReceiveHandledMessage(message, conversationId, contains(dndList, conversationId));
            }
        }
    }

    private boolean contains(String dndList, String conversationId) {
        // Matches the trimmed id wrapped in quotes, so with list ["a1","b2"] the id " b2 " finds
        // "b2" and gives true, while the id "b" looks for "b" in quotes and gives false.
        return !TextUtils.isEmpty(dndList) && !TextUtils.isEmpty(conversationId) && dndList.contains("\"" + conversationId.trim() + "\"");
    }

    public RecentConversation getRecentConversationById(String id) {
        // A linear scan of the cache returns null for an empty id, before any list is loaded, or
        // when no id matches.
        if (TextUtils.isEmpty(id)) return null;
        if (convs != null && convs.size() > 0) {
            for (RecentConversation conversation : convs) {
                if (id.equals(conversation.getId())) {
                    return conversation;
                }
            }
        }
        return null;
    }

    @Override
    public void markReadById() {

    }

    @Override
    public void update(Observable observable, Object data) {

    }

    /**
     * EventBus calls this for each received-messages event because the constructor registered this
     * object.
     */
    public void onEvent(EventBusEvent.onMsgsReceivedEvent event) {
        IMMessage message = event.mMessage;
        handleMessage(message);
    }

    public void onEvent(EventBusEvent.UsersStatusChange usersStatusChange) {
        // Status events that arrive while no list view is attached are ignored.
        if (curConvView == null) {
            return;
        }
        curConvView.refreshUserStatus();
    }

    /**
     * Only one listener is kept; setting a new one replaces the old, and null stops notifications.
     */
    public void setOnReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {
        this.onReceiveMessageListener = onReceiveMessageListener;
    }

    public interface OnReceiveMessageListener {
        public void onReceiveHandledMessage(IMMessage message, String conversationId, boolean isDndMessage);
    }

}
