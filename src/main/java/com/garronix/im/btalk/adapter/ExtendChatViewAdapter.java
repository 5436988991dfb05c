package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garronix.im.base.module.IMMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Chat list adapter of the chat screen. Adds the multi-select ("share") mode, in which tapping a
 * row selects or deselects its message, and the highlight of the message jumped to from a search.
 * chatJid is the conversation's jid (the group's for a group chat).
 */
public class ExtendChatViewAdapter extends ChatViewAdapter {
    private static final int LIGHT_COLOR = Color.parseColor("#33FFC107");
    private static final int SELECTED_COLOR = Color.parseColor("#1A2196F3");

    private final String chatJid;
    private boolean shareStatus;
    private final Set<String> selectedIds = new LinkedHashSet<>();
    private String lightMessageId;
    private long lightTime;
    private AfterListener afterListener;

    public ExtendChatViewAdapter(Context c, String toId, Handler handler, boolean showNick, String chatJid) {
        super(c, toId, handler, showNick);
        this.chatJid = chatJid;
    }

    public String getChatJid() {
        return chatJid;
    }

    /**
     * The message shown highlighted: by id, or, when the id is empty, the one sent at the time.
     */
    public void setLightMessage(String messageId, long time) {
        lightMessageId = messageId;
        lightTime = time;
    }

    /**
     * Turning the mode on or off clears the selection.
     */
    public void changeShareStatus(boolean status) {
        shareStatus = status;
        selectedIds.clear();
    }


    /**
     * The selected messages, in list order.
     */
    public List<IMMessage> getSharingMsg() {
        List<IMMessage> result = new ArrayList<>();
        for (IMMessage message : getMessages()) {
            if (selectedIds.contains(message.getId())) {
                result.add(message);
            }
        }
        return result;
    }

    public void setAfterListener(AfterListener afterListener) {
        this.afterListener = afterListener;
    }

    private boolean isLight(IMMessage message) {
        if (!TextUtils.isEmpty(lightMessageId)) {
            return lightMessageId.equals(message.getId());
        }
        return lightTime > 0 && message.getTime() != null && message.getTime().getTime() == lightTime;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final IMMessage message = getItem(position);
        if (shareStatus) {
            view.setBackgroundColor(selectedIds.contains(message.getId()) ? SELECTED_COLOR : Color.TRANSPARENT);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!selectedIds.remove(message.getId())) {
                        selectedIds.add(message.getId());
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            view.setOnClickListener(null);
            view.setClickable(false);
            view.setBackgroundColor(isLight(message) ? LIGHT_COLOR : Color.TRANSPARENT);
        }
        if (afterListener != null) {
            afterListener.afterListener(view, message);
        }
        return view;
    }

    /**
     * Runs after each row is bound, with the row and its message.
     */
    public interface AfterListener {
        void afterListener(View view, IMMessage imMessage);
    }
}
