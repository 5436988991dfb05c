package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garronix.im.base.module.RecentConversation;
import com.garronix.im.base.util.DateTimeUtils;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent conversations: avatar, name, the last message (after its unread-count prefix) and its
 * time. Conversation type 1 is a group.
 */
public class RecentConvsAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<RecentConversation> mConversations = new ArrayList<>();

    public RecentConvsAdapter(Context context) {
        mContext = context;
    }

    public void setRecentConversationList(List<RecentConversation> conversations) {
        mConversations.clear();
        if (conversations != null) {
            mConversations.addAll(conversations);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mConversations.size();
    }

    /**
     * null for a position outside the list (e.g. a header row's shifted position).
     */
    @Override
    public RecentConversation getItem(int position) {
        if (position < 0 || position >= mConversations.size()) {
            return null;
        }
        return mConversations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent,
                R.layout.atom_ui_item_searched_result, position);
        RecentConversation conversation = mConversations.get(position);
        SimpleDraweeView avatarView = holder.getView(R.id.atom_search_result_gravatar);
        TextView nameView = holder.getView(R.id.atom_search_result_userName);
        TextView descView = holder.getView(R.id.atom_search_result_desc);
        nameView.setText(conversation.getFullname());
        String lastMsg = conversation.getCombinedLastMsg();
        String time = conversation.getLastMsgTime() > 0 ? DateTimeUtils.getTime(conversation.getLastMsgTime(), false) : "";
        descView.setVisibility(View.VISIBLE);
        descView.setText((lastMsg == null ? "" : lastMsg) + (time.isEmpty() ? "" : "  " + time));
        if (conversation.getConversationType() == 1) {
            ProfileUtils.displayGroupAvatar(conversation.getId(), conversation.getAvatar(),
                    R.drawable.atom_ui_ic_my_chatroom, mContext, avatarView);
        } else {
            ProfileUtils.displayUserAvatar(conversation.getId(), conversation.getAvatar(), avatarView);
        }
        return holder.getConvertView();
    }
}
