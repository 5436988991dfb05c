/*
 * Feeds the chat message list into a ListView, with each row a chat base view that renders one
 * message. Callers install the click, profile and context-menu handlers through the setters, but
 * getView passes them only to newly inflated rows, so a handler set later does not reach rows
 * already created. Messages arrive through setMessages, through addNewMsgs (appended at the end)
 * and through addOldMsg (prepended at the start). Before merging, both add methods drop existing
 * messages that share a timestamp and id with the boundary of the incoming batch, so a re-fetched
 * boundary message is not shown twice.
 */
package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.LogUtil;
import com.garronix.im.btalk.R;
import com.garronix.im.btalk.view.baseView.IMChatBaseView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 聊天主界面的适配器
 */
public class ChatViewAdapter extends BaseAdapter {

    private final String TAG = "ChatViewAdapter";

    protected UserProfileHandler userProfileHandler;
    protected LeftImageLongClickHandler leftImageLongClickHandler;
    protected AvatarImageClickHandler avatarImageClickHandler;
    protected RightErrorImageClickHandler rightErrorImageClickHandler;
    protected ContextMenuRegister contextMenuRegister;
    protected CancelImageClickHandler mCancelImageClickHandler;

    protected WeakReference<Context> context;
    protected String toId;
    /**
     * This is the global nick switch; getView shows a nick only when it is true and the message
     * was received.
     */
    protected boolean showNick = true;
    /**
     * Starts as an empty list so getCount works before setMessages. setMessages keeps the caller's
     * list object itself, so later adds and removes here change that same list.
     */
    private List<IMMessage> messages = new ArrayList<>();
    protected Handler handler;

    public boolean getShowNick() {
        return showNick;
    }

    public ChatViewAdapter(Context c, String toId, Handler handler, boolean showNick) {
        super();
        this.showNick= showNick;
        // The context is held only weakly, and row inflation in getView needs it to still be
        // alive.
        context = new WeakReference<Context>(c);
        this.toId = toId;
        this.handler = handler;
    }

    public ChatViewAdapter(Context c, String toId, Handler handler) {
        this(c, toId, handler, true);
    }

    public void setLeftImageLongClickHandler(LeftImageLongClickHandler handler) {
        this.leftImageLongClickHandler = handler;
    }

    public void setAvatarImageClickHandler(AvatarImageClickHandler handler) {
        this.avatarImageClickHandler = handler;
    }

    public void setUserProfileHandler(UserProfileHandler handler) {
        this.userProfileHandler = handler;
    }

    public void setContextMenuRegister(ContextMenuRegister handler) {
        this.contextMenuRegister = handler;
    }

    public void setRightErrorImageClickHandler(RightErrorImageClickHandler handler) {
        this.rightErrorImageClickHandler = handler;
    }

    public void setCancelImageClickHandler(CancelImageClickHandler handler) {
        this.mCancelImageClickHandler = handler;
    }

    public void setMessages(List<IMMessage> messages) {
        if (messages != null) {
            this.messages = messages;
        } else {
            // A null argument clears the current list in place, which also empties any list that
            // an earlier call handed in.
            this.messages.clear();
        }
        this.notifyDataSetChanged();
    }

    public void setShowNick(boolean showNick) {
        this.showNick = showNick;
    }

    public void addNewMsg(IMMessage message) {
        // Appends with none of the duplicate filtering that addNewMsgs does.
        messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * 新消息的更新
     *
     * @param msgs 新消息的列表,按时间从先到后的顺序，msg的key是时间，相同时间的消息用message的key再次区分
     */
    public void addNewMsgs(List<IMMessage> msgs) {
        if (msgs == null || msgs.size() == 0) {
            return;
        }
        // Gathers the ids of the leading run of incoming messages that share the first message's
        // timestamp.
        Set<String> ids = new HashSet<>();
        // 获取与第一条消息时间相同的消息id
        IMMessage chatMessage = msgs.get(0);
        ids.add(chatMessage.getId());
        // The loop stops at the first message with a different time, so only the leading run
        // counts. With times [5, 5, 7], the two ids at time 5 are collected. Index 0 is added
        // again, which the set absorbs.
        for (int i = 0; i < msgs.size() && equalTime(msgs.get(i).getTime(), chatMessage.getTime()); i++) {
            ids.add(msgs.get(i).getId());
        }
        // 在旧数据中查找相同时间的消息并从列表中移除
        Iterator<IMMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            IMMessage oldMessage = iterator.next();
            if (equalTime(oldMessage.getTime(), chatMessage.getTime()) && ids.contains(oldMessage.getId())) {
                iterator.remove();
            }
        }

        // The batch goes after what remains, so the list stays in time order only if msgs is
        // oldest first.
        messages.addAll(msgs);
        notifyDataSetChanged();
    }

    /**
     * 历史消息的更新
     *
     * @param msgs 更早的历史消息，key是时间，相同时间的消息用message的key再次区分
     */
    public void addOldMsg(List<IMMessage> msgs) {
        if (msgs == null || msgs.size() == 0) {
            return;
        }
        // An empty current list has nothing to overlap, so the batch is simply inserted.
        if (!messages.isEmpty()) {
            //获取与最后一条消息时间相同的消息id
            IMMessage chatMessage = msgs.get(msgs.size() - 1);
            Set<String> ids = new HashSet<>();
            ids.add(chatMessage.getId());
            // Walks backward from the second-to-last message and collects ids while the timestamp
            // equals the last message's. With times [3, 4, 4], both ids at time 4 are collected.
            for (int i = msgs.size() - 2; i >= 0; i--) {
                IMMessage item = msgs.get(i);
                if (equalTime(chatMessage.getTime(), item.getTime())) {
                    ids.add(item.getId());
                } else {
                    break;
                }
            }
            //在旧数据开头查找相同时间的消息并从列表中移除
            Iterator<IMMessage> iterator = messages.iterator();
            // Only the head of the current list is checked. The scan stops at the first message
            // that is not a duplicate of that boundary run, since older history can overlap only
            // at the start.
            while (iterator.hasNext()) {
                IMMessage oldMessage = iterator.next();
                if (equalTime(oldMessage.getTime(), chatMessage.getTime()) && ids.contains(oldMessage.getId())) {
                    iterator.remove();
                } else {
                    break;
                }
            }
        }
        // Prepending keeps the batch's own order ahead of the current messages.
        messages.addAll(0, msgs);
        if (messages != null && messages.size() > 0) {
            notifyDataSetChanged();
        }
    }

    public void replaceItem(IMMessage msg) {
        // indexOf uses IMMessage.equals and replaces only the first equal entry. There is no
        // notify here, so the change shows only on the next redraw.
        int index = messages.indexOf(msg);
        if (index > -1) {
            messages.set(index, msg);
        }
    }

    public void removeItem(IMMessage msg) {
        int i = messages.indexOf(msg);
        if (i > -1) {
            messages.remove(i);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置消息发送结果
     * @param message
     */
    public void setMessageSuccess(IMMessage message){
        // Copies the result onto every entry whose id is non-empty and equal. This does not notify
        // either.
        for (IMMessage item:messages){
            if (!TextUtils.isEmpty(item.getId()) && item.getId().equals(message.getId())){
                item.setIsSuccess(message.getIsSuccess());
            }
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public IMMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null entry gets -1; otherwise the position is the id, so ids change when messages are
        // inserted before a row.
        if(getItem(position)==null){
            return -1;
        }
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogUtil.d(TAG, "getView " + position);
        IMChatBaseView chatView;
        View view;
        // Only freshly inflated rows receive the handlers; recycled rows keep the ones they were
        // given when created.
        if (convertView == null) {
            // The layout is inflated without a parent and its root is cast directly, so that root
            // must be an IMChatBaseView.
            chatView = (IMChatBaseView) LayoutInflater.from(context.get()).inflate(R.layout.atom_ui_item_chat_extend, null);
            chatView.setUserProfileHandler(userProfileHandler);
            chatView.setLeftImageLongClickHandler(leftImageLongClickHandler);
            chatView.setAvatarImageClickHandler(avatarImageClickHandler);
            chatView.setRightErrorImageClickHandler(rightErrorImageClickHandler);
            chatView.setCancelImageClickHandler(mCancelImageClickHandler);
            chatView.setContextMenuRegister(contextMenuRegister);
            view = chatView;
        } else {
            view = convertView;
            chatView = (IMChatBaseView) convertView;
        }
        IMMessage chatMessage = getItem(position);

        // direction 1 为接收的消息
        if (chatMessage.getDirection() == IMMessage.DIRECTION_RECV && TextUtils.isEmpty(chatMessage.getFromID())) {
            chatMessage.setFromID(toId);
        }
        // A failure while rendering one message is logged and the row is still returned, so one
        // bad message does not abort the list.
        try {
            chatView.setMessage(this, handler, chatMessage, position);
        } catch (Exception e) {
            LogUtil.e(TAG, "ERROR", e);
        }
        // This local combines the global switch with the direction, so sent messages never show a
        // nick.
        boolean showNick = this.showNick && chatMessage.getDirection() == IMMessage.DIRECTION_RECV;
        chatView.setNickStatus(showNick);
        return view;
    }

    public interface UserProfileHandler {
        void requestDepartment(String uid, TextView textView);

        void requestAvatarAndName(String uid, SimpleDraweeView imageView, TextView textView);
    }

    public interface LeftImageLongClickHandler {
        void onLeftImageLongClickEvent(String fromId, String fromName);
    }

    public interface AvatarImageClickHandler {
        void onAvatarImageClickEvent(String uid);
    }

    public interface RightErrorImageClickHandler {
        void onRightErrorImageClickEvent(IMMessage message);
    }

    public interface ContextMenuRegister {
        void registerContextMenu(View view);
    }

    public interface CancelImageClickHandler {
        void onCancelImageClickEvent(String fileUrl);
    }

    public List<IMMessage> getMessages() {
        return messages;
    }

    /**
     * Returns the first index with a matching id, or -1. id must be non-null, because equals is
     * called on it.
     */
    public int getMessagePosition(String id) {
        for (int i = 0; i < messages.size(); i++) {
            if (id.equals(messages.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null time on either side counts as unequal, so messages without a time never match in the
     * duplicate checks of the add methods.
     */
    private boolean equalTime(Date time1, Date time2) {
        if (time1 == null || time2 == null) {
            return false;
        }
        if (time1.getTime() == time2.getTime()) {
            return true;
        }
        return false;
    }

}
