package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.jsonbean.UserInfo;
import com.garronix.im.base.module.AVChatMember;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * One page of the members of the call shown in the chat's top hint: avatar and name of each.
 */
public class GridChatTopHintAdapter extends CommonAdapter<AVChatMember> {
    public GridChatTopHintAdapter(Context context, List<AVChatMember> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(CommonViewHolder holder, AVChatMember member) {
        SimpleDraweeView avatar = holder.getView(R.id.atom_ui_grid_chat_top_hint_avatar);
        TextView name = holder.getView(R.id.atom_ui_grid_chat_top_hint_name);
        UserInfo userInfo = member.getUserInfo();
        if (userInfo == null) {
            name.setText("");
            avatar.setImageURI((Uri) null);
            return;
        }
        name.setText(userInfo.name != null ? userInfo.name : userInfo.userId);
        FacebookImageUtil.loadWithCache(userInfo.avatar, avatar);
    }
}
