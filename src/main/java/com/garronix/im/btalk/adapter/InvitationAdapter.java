package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garronix.im.base.jsonbean.SearchPersonData;
import com.garronix.im.btalk.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * People found by the invitation screen's search: avatar (loaded through the portrait handle),
 * name and department. Tapping one reports it to the listener.
 */
public class InvitationAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<SearchPersonData> mContacts = new ArrayList<>();
    private SearchResultChangeListerner mListener;
    private ProtrailHandle mProtrailHandle;

    public InvitationAdapter(Context context) {
        mContext = context;
    }

    public void setSearchResultChangeListner(SearchResultChangeListerner listener) {
        mListener = listener;
    }

    public void setProtrailHandle(ProtrailHandle protrailHandle) {
        mProtrailHandle = protrailHandle;
    }

    public void setAllContacts(List<SearchPersonData> contacts) {
        mContacts.clear();
        if (contacts != null) {
            mContacts.addAll(contacts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mContacts.size();
    }

    @Override
    public SearchPersonData getItem(int position) {
        return mContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder = CommonViewHolder.get(mContext, convertView, parent,
                R.layout.atom_ui_item_searched_result, position);
        final SearchPersonData person = mContacts.get(position);
        SimpleDraweeView avatarView = holder.getView(R.id.atom_search_result_gravatar);
        TextView nameView = holder.getView(R.id.atom_search_result_userName);
        TextView descView = holder.getView(R.id.atom_search_result_desc);
        nameView.setText(person.name);
        descView.setVisibility(TextUtils.isEmpty(person.dept) ? View.GONE : View.VISIBLE);
        descView.setText(person.dept);
        if (mProtrailHandle != null) {
            mProtrailHandle.onLoadUserProtrailLocal(avatarView, person.uid);
        }
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSelected(person);
                }
            }
        });
        return holder.getConvertView();
    }

    public interface SearchResultChangeListerner {
        void onSelected(SearchPersonData searchPersonData);
    }

    public interface ProtrailHandle {
        void onLoadUserProtrailLocal(SimpleDraweeView iv, String userId);
    }
}
