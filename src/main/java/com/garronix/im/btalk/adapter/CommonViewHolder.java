/*
 * Caches an inflated list item and its child views for adapters built on convertView reuse. get
 * either builds a new holder, which inflates the layout and tags the root with itself, or recovers
 * the holder from a recycled view's tag. getView finds each child once, and later calls are served
 * from the SparseArray cache.
 */
package com.garronix.im.btalk.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用的ViewHolder，缓存item中的子View
 */

public class CommonViewHolder {
    private View    mConvertView;
    private int mPostion;
    private final SparseArray<View> mViews;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        // 设置position为创建时的默认位置
        this.mPostion = position;
        // 使用SparseArray缓存子View
        mViews = new SparseArray<View>();

        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag links the root back to this holder, and get relies on it when the view is
        // recycled.
        mConvertView.setTag(this);
    }

    // 提供get，调用入口

    /**
     * 根据convertView是否可以复用，从Tag中获取ViewHolder
     * 如果不存在，创建新的ViewHolder
     * 如果可以复用，设置相应的position
     */
    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent,
                               int layoutId, int position) {
       CommonViewHolder holder = null;
        if (convertView == null) {
            // 没有可复用的convertView，创建新的ViewHolder
            holder = new CommonViewHolder(context, parent, layoutId, position);
        } else {
            // 从convertView的Tag中取出ViewHolder
            holder = (CommonViewHolder) convertView.getTag();
            // A recycled view without a holder tag is not reused: a fresh layout is inflated and
            // convertView is discarded.
            if (holder == null) {
                // Tag中没有ViewHolder，重新创建
                holder = new CommonViewHolder(context, parent, layoutId, position);
            } else {
                // Only the position changes on reuse; the cached child views still belong to the
                // same root.
                holder.mPostion = position; // 复用时绑定新的position
            }
        }
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    // 公用的方法，根据id来获取View
    public <T extends View> T getView(int viewId) {
        // An id that is missing from the layout is stored as null, so it is searched for again on
        // every call.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a caller expecting the wrong view class fails with
        // ClassCastException at its own assignment.
        return (T) view;
    }

}
