package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Group members one can @ : avatar, name and department of each.
 */
public class MembersAdapter extends ArrayAdapter<ChatRoomMember> {

    public MembersAdapter(Context context) {
        super(context, R.layout.atom_ui_item_searched_result);
    }

    /**
     * Shows exactly these members.
     */
    public void setMembers(List<ChatRoomMember> members) {
        setNotifyOnChange(false);
        clear();
        if (members != null) {
            addAll(members);
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(getContext(), convertView, parent,
                R.layout.atom_ui_item_searched_result, position);
        ChatRoomMember member = getItem(position);
        SimpleDraweeView avatarView = holder.getView(R.id.atom_search_result_gravatar);
        TextView nameView = holder.getView(R.id.atom_search_result_userName);
        TextView descView = holder.getView(R.id.atom_search_result_desc);
        if (member != null) {
            nameView.setText(member.getNickName());
            if (TextUtils.isEmpty(member.getDepartment())) {
                descView.setVisibility(View.GONE);
            } else {
                descView.setVisibility(View.VISIBLE);
                descView.setText(member.getDepartment());
            }
            ProfileUtils.displayUserAvatar(member.getJid(), member.getAvatar(), avatarView);
        }
        return holder.getConvertView();
    }
}
