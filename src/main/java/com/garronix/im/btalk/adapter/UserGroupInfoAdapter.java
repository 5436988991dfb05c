/*
 * Binds search-result rows for users and groups. convert fills each reused row with a formatted
 * name-and-id label, an optional description and an avatar chosen by the item's type.
 * getHeaderView supplies a blank view as the section header. setDatas passes a new list to the
 * base adapter's changeData.
 */
package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garronix.im.base.common.FacebookImageUtil;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.base.view.BaseInfoBinderable;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * @Description: 用于显示用户或者群组
 * @see SectionedListAdapter.SectionAdapter
 */
public class UserGroupInfoAdapter extends CommonAdapter<BaseInfoBinderable>
        implements SectionedListAdapter.SectionAdapter {
    public UserGroupInfoAdapter(Context context, List<BaseInfoBinderable> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void setDatas(List<BaseInfoBinderable> datas) {
        super.changeData(datas);
    }

    @Override
    public void convert(CommonViewHolder holder, BaseInfoBinderable baseInfoBinderable) {
        SimpleDraweeView avatarView = (SimpleDraweeView) holder.getView(R.id.atom_search_result_gravatar);
        TextView nameView = (TextView) holder.getView(R.id.atom_search_result_userName);
        TextView descView = (TextView) holder.getView(R.id.atom_search_result_desc);

        nameView.setText(String.format(mContext.getString(R.string.atom_ui_user_name_and_id), baseInfoBinderable.name,
                baseInfoBinderable.id));
        // The description is hidden on every bind because row views are reused; without this
        // reset, a row with no description would keep the text of an earlier item.
        descView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(baseInfoBinderable.desc)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(baseInfoBinderable.desc);
        }

        // Contacts and groups each load their avatar from id and imageUrl, with groups falling
        // back to the chat-room drawable; any other type gets the default avatar resource.
        if (baseInfoBinderable.type == BaseInfoBinderable.CONTACT_TYPE) {// USER
            ProfileUtils.displayUserAvatar(baseInfoBinderable.id, baseInfoBinderable.imageUrl, avatarView);
        } else if (baseInfoBinderable.type == BaseInfoBinderable.GROUP_TYPE) {// group
            ProfileUtils.displayGroupAvatar(baseInfoBinderable.id, baseInfoBinderable.imageUrl,
                    R.drawable.atom_ui_ic_my_chatroom, mContext, avatarView);
        } else {
            FacebookImageUtil.loadFromResource(R.drawable.atom_ui_default_gravatar, avatarView);
        }
    }

    @Override
    public View getHeaderView(View view, ViewGroup viewGroup) {
        return new View(viewGroup.getContext());
    }
}
