package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garronix.im.base.module.IMMessage;
import com.garronix.im.base.util.ProfileUtils;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Messages found by a search: sender and text, under a "chat records" title while there are any.
 */
public class SearchChatingAdapter extends CommonAdapter<IMMessage> implements SectionedListAdapter.SectionAdapter {

    public SearchChatingAdapter(Context context, List<IMMessage> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public void setDatas(List<IMMessage> datas) {
        super.changeData(datas);
    }

    @Override
    public void convert(CommonViewHolder holder, IMMessage message) {
        SimpleDraweeView avatarView = (SimpleDraweeView) holder.getView(R.id.atom_search_result_gravatar);
        TextView nameView = (TextView) holder.getView(R.id.atom_search_result_userName);
        TextView descView = (TextView) holder.getView(R.id.atom_search_result_desc);
        String name = !TextUtils.isEmpty(message.getFromUserName()) ? message.getFromUserName()
                : (!TextUtils.isEmpty(message.getFromName()) ? message.getFromName() : message.getFromID());
        nameView.setText(name);
        descView.setVisibility(View.VISIBLE);
        descView.setText(message.getBody());
        ProfileUtils.displayUserAvatar(message.getFromID(), message.getFromHeaderSrc(), avatarView);
    }

    @Override
    public View getHeaderView(View view, ViewGroup viewGroup) {
        if (getCount() == 0) {
            return new View(viewGroup.getContext());
        }
        View headerLayout = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.atom_ui_search_list_header_view, viewGroup, false);
        TextView title = (TextView) headerLayout.findViewById(R.id.atom_search_list_header_title);
        title.setText(viewGroup.getContext().getText(R.string.atom_ui_search_chat_record));
        return headerLayout;
    }
}
