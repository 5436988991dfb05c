package com.garronix.im.btalk.view.chatextfunc;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garronix.im.btalk.model.chatextfunc.FuncItem;
import com.garronix.im.btalk.model.chatextfunc.FuncMap;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" panel of the chat input: a grid of the registered function items (icon and title);
 * a click runs the item's handler.
 */
public class OperationView extends LinearLayout {
    private static final int COLUMNS = 4;
    private final GridView mGridView;
    private final List<FuncItem> mItems = new ArrayList<>();

    public OperationView(Context context) {
        this(context, null);
    }

    public OperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mGridView = new GridView(context);
        mGridView.setNumColumns(COLUMNS);
        mGridView.setSelector(android.R.color.transparent);
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void init(Context context, FuncMap funcMap) {
        mItems.clear();
        mItems.addAll(funcMap.getItems());
        mGridView.setAdapter(new FuncAdapter(context));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FuncItem item = mItems.get(position);
                if (item.hanlder != null) {
                    item.hanlder.handelClick();
                }
            }
        });
    }

    private class FuncAdapter extends BaseAdapter {
        private final Context context;
        private final int iconSize;

        FuncAdapter(Context context) {
            this.context = context;
            iconSize = (int) (context.getResources().getDisplayMetrics().density * 48);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public FuncItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mItems.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout cell;
            SimpleDraweeView icon;
            TextView title;
            if (convertView == null) {
                cell = new LinearLayout(context);
                cell.setOrientation(VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.WRAP_CONTENT));
                icon = new SimpleDraweeView(context);
                cell.addView(icon, new LayoutParams(iconSize, iconSize));
                title = new TextView(context);
                title.setGravity(Gravity.CENTER);
                cell.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            } else {
                cell = (LinearLayout) convertView;
                icon = (SimpleDraweeView) cell.getChildAt(0);
                title = (TextView) cell.getChildAt(1);
            }
            FuncItem item = mItems.get(position);
            icon.setImageURI(item.icon == null ? null : Uri.parse(item.icon));
            title.setText(item.textId);
            return cell;
        }
    }
}
