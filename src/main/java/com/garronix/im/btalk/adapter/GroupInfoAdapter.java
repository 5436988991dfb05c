package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garronix.im.base.view.BaseInfoBinderable;
import com.garronix.im.btalk.R;

import java.util.List;

/**
 * Group search results, under a "groups" title while there are any.
 */
public class GroupInfoAdapter extends UserGroupInfoAdapter {
    public GroupInfoAdapter(Context context, List<BaseInfoBinderable> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public View getHeaderView(View view, ViewGroup viewGroup) {
        if (getCount() == 0) {
            return new View(viewGroup.getContext());
        }
        View headerLayout = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.atom_ui_search_list_header_view, viewGroup, false);
        TextView title = (TextView) headerLayout.findViewById(R.id.atom_search_list_header_title);
        title.setText(viewGroup.getContext().getText(R.string.atom_ui_tab_group));
        return headerLayout;
    }
}
