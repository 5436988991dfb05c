/*
 * Scrolls an AbsListView so a given adapter position ends at the very top, using a second smooth
 * scroll once the first has come to rest. getChildAtPosition maps an adapter position to the
 * currently laid-out child view, and the scroll method uses it to skip the work when the target
 * row already sits at the top.
 */
package com.garronix.im.btalk.util;

import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

public class ListViewScrollUtil {

    public static void smoothScrollToPositionFromTop(final AbsListView view, final int position){
        final View child = getChildAtPosition(view, position);
        // Nothing is done when the row is visible and already at top 0, or lies below the top
        // while the list cannot scroll further down; an off-screen target always scrolls.
        if (child == null || !(child.getTop() == 0 || (child.getTop() > 0 && !view.canScrollVertically(1)) )) {
            // Replaces any scroll listener the caller had set; it removes itself on the first idle
            // state, leaving the list with no scroll listener.
            view.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView listView, int scrollState) {
                    if(scrollState == SCROLL_STATE_IDLE){
                        // 滚动停止后再滚动一次到目标位置
                        listView.setOnScrollListener(null);
                        // Handler() binds to the calling thread's Looper, so this method must be
                        // called from a Looper thread such as the UI thread.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                listView.smoothScrollToPositionFromTop(position, 0);
                            }
                        });
                    }
                }

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    view.smoothScrollToPositionFromTop(position, 0);
                }
            });
        }
    }

    public static View getChildAtPosition(final AdapterView view, final int position) {
        // Converts an adapter position to a child index: with first visible position 10, position
        // 12 gives index 2; positions outside the laid-out children return null.
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

}
