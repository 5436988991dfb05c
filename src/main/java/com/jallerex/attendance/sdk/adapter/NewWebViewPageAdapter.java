package com.jallerex.attendance.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jallerex.attendance.sdk.fragment.WebViewFragment;

import java.util.List;

/**
 * Pages are each fragment's WebView container added directly to the pager, with no fragment
 * transactions. The list is the activity's own, so page indices match tab indices.
 */
public class NewWebViewPageAdapter extends PagerAdapter {
    private List<WebViewFragment> viewList;

    public NewWebViewPageAdapter(List<WebViewFragment> viewList) {
        this.viewList = viewList;
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(viewList.get(position).getWebViewContainer());
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same container that instantiateItem added, so it can be added again later.
        container.removeView(viewList.get(position).getWebViewContainer());
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }
}
