package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.btalk.activity.ChatroomInvitationActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Contacts tree of the invitation screen. The map goes from a parent node's key to its children
 * (key -1: the top level). A root node opens or closes on a tap; a contact is checked or
 * unchecked, which adds it to or removes it from the shared selection, except contacts whose id
 * must not change.
 */
public class InviteTreeAdapter<T> extends BaseAdapter {
    private static final int TOP_KEY = -1;
    private final Context mContext;
    private final ChatroomInvitationActivity.ICheckboxClickedListener mListener;
    private Map<Integer, List<ChatRoomMember>> mNodes;
    private List<ChatRoomMember> mSelectedList = new ArrayList<>();
    private List<String> mNotChangeList = new ArrayList<>();
    private final List<ChatRoomMember> mVisible = new ArrayList<>();
    private final List<Integer> mDepths = new ArrayList<>();

    public InviteTreeAdapter(View listView, Context context,
                             ChatroomInvitationActivity.ICheckboxClickedListener listener) throws IllegalAccessException {
        if (listView == null) {
            throw new IllegalAccessException("the tree needs its list view");
        }
        mContext = context;
        mListener = listener;
    }

    public void setNodes(Map<Integer, List<ChatRoomMember>> nodes) {
        mNodes = nodes;
        notifyDataSetChanged();
    }

    public void setSelectedList(List<ChatRoomMember> selectedList) {
        mSelectedList = selectedList;
        notifyDataSetChanged();
    }

    public void setNotChangeList(List<String> notChangeList) {
        mNotChangeList = notChangeList == null ? new ArrayList<String>() : notChangeList;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        mVisible.clear();
        mDepths.clear();
        if (mNodes != null) {
            flatten(TOP_KEY, 0);
        }
        super.notifyDataSetChanged();
    }

    private void flatten(int parentKey, int depth) {
        List<ChatRoomMember> children = mNodes.get(parentKey);
        if (children == null) {
            return;
        }
        for (ChatRoomMember node : children) {
            mVisible.add(node);
            mDepths.add(depth);
            if (node.isRoot() && node.isExpand() && node.getKey() != parentKey) {
                flatten(node.getKey(), depth + 1);
            }
        }
    }

    private int indexOfSelected(String jid) {
        for (int i = 0; i < mSelectedList.size(); i++) {
            if (jid != null && jid.equals(mSelectedList.get(i).getJid())) {
                return i;
            }
        }
        return -1;
    }

    private void onNodeClick(ChatRoomMember node) {
        if (node.isRoot()) {
            node.setExpand(!node.isExpand());
            notifyDataSetChanged();
            return;
        }
        if (mNotChangeList.contains(node.getJid())) {
            return;
        }
        int index = indexOfSelected(node.getJid());
        if (index >= 0) {
            mSelectedList.remove(index);
        } else {
            mSelectedList.add(node);
        }
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.CheckobxClicked();
        }
    }

    @Override
    public int getCount() {
        return mVisible.size();
    }

    @Override
    public ChatRoomMember getItem(int position) {
        return mVisible.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatRoomMember node = mVisible.get(position);
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        row.setPadding((int) ((12 + 16 * mDepths.get(position)) * density), 0, 0, 0);
        TextView name = new TextView(mContext);
        if (node.isRoot()) {
            name.setText((node.isExpand() ? "▾ " : "▸ ") + node.getNickName());
        } else {
            CheckBox checkBox = new CheckBox(mContext);
            checkBox.setClickable(false);
            checkBox.setChecked(indexOfSelected(node.getJid()) >= 0);
            checkBox.setEnabled(!mNotChangeList.contains(node.getJid()));
            row.addView(checkBox);
            SimpleDraweeView avatar = new SimpleDraweeView(mContext);
            row.addView(avatar, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
            ProfileUtils.displayUserAvatar(node.getJid(), node.getAvatar(), avatar);
            name.setText(node.getNickName());
        }
        row.addView(name);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNodeClick(node);
            }
        });
        return row;
    }
}
