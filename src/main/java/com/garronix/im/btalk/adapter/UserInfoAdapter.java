/*
 * Reuses the parent's user/group row binding and changes only the section header: a titled
 * contacts header when there are rows, and nothing visible when the list is empty.
 */
package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronix.im.base.view.BaseInfoBinderable;
import com.garronix.im.btalk.R;

import java.util.List;

public class UserInfoAdapter extends UserGroupInfoAdapter {
    public UserInfoAdapter(Context context, List<BaseInfoBinderable> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public View getHeaderView(View view, ViewGroup viewGroup) {
        View headerLayout;
        // With zero rows a bare View is returned, so an empty section shows no title.
        if (getCount() == 0) {
            headerLayout = new View(viewGroup.getContext());
        } else {
            // Inflating against the parent with attachToRoot false gives the header the parent's
            // layout params without adding it; the caller places the returned view.
            headerLayout = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.atom_ui_search_list_header_view, viewGroup, false);
            TextView title = (TextView) headerLayout.findViewById(R.id.atom_search_list_header_title);
            title.setText(viewGroup.getContext().getText(R.string.atom_ui_tab_contacts));
        }
        return headerLayout;
    }
}
