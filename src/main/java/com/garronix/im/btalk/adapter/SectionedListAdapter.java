package com.garronix.im.btalk.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One list made of several sections in the order added; each section is its header view followed
 * by its rows. Header rows have no item (getItem gives null).
 */
public class SectionedListAdapter extends BaseAdapter {
    private final List<SectionAdapter> sections = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addSection(SectionAdapter adapter) {
        sections.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (SectionAdapter section : sections) {
            count += section.getCount() + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        for (SectionAdapter section : sections) {
            if (position == 0) {
                return null;
            }
            int size = section.getCount() + 1;
            if (position < size) {
                return section.getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return sections.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            SectionAdapter section = sections.get(i);
            if (position == 0) {
                return IGNORE_ITEM_VIEW_TYPE;
            }
            int size = section.getCount() + 1;
            if (position < size) {
                return i + 1;
            }
            position -= size;
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (SectionAdapter section : sections) {
            if (position == 0) {
                return section.getHeaderView(convertView, parent);
            }
            int size = section.getCount() + 1;
            if (position < size) {
                return section.getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    /**
     * A section: a list adapter that also gives the view shown above its rows.
     */
    public interface SectionAdapter extends ListAdapter {
        View getHeaderView(View convertView, ViewGroup parent);
    }
}
