package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garronix.im.base.module.ChatRoomMember;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.btalk.activity.ChatroomInvitationActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Avatars of the contacts selected so far, in a row above the tree. Tapping one removes it from
 * the selection, unless its id must not change.
 */
public class InviteToChatroomHorizonalListviewAdapter extends BaseAdapter {
    private final Context mContext;
    private final ChatroomInvitationActivity.ICheckboxClickedListener mListener;
    private List<ChatRoomMember> mSelectedNodes = new ArrayList<>();
    private List<String> mNoChangeIds = new ArrayList<>();

    public InviteToChatroomHorizonalListviewAdapter(Context context, ChatroomInvitationActivity.ICheckboxClickedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void setSelectedNodes(List<ChatRoomMember> selectedNodes) {
        mSelectedNodes = selectedNodes;
        notifyDataSetChanged();
    }

    public void setNoChangeIds(List<String> noChangeIds) {
        mNoChangeIds = noChangeIds == null ? new ArrayList<String>() : noChangeIds;
    }

    @Override
    public int getCount() {
        return mSelectedNodes.size();
    }

    @Override
    public ChatRoomMember getItem(int position) {
        return mSelectedNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChatRoomMember member = mSelectedNodes.get(position);
        int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
        SimpleDraweeView avatar = new SimpleDraweeView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 8, 0, size / 8, 0);
        avatar.setLayoutParams(params);
        avatar.setContentDescription(member.getNickName());
        ProfileUtils.displayUserAvatar(member.getJid(), member.getAvatar(), avatar);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNoChangeIds.contains(member.getJid())) {
                    return;
                }
                mSelectedNodes.remove(member);
                if (mListener != null) {
                    mListener.CheckobxClicked();
                }
            }
        });
        return avatar;
    }
}
