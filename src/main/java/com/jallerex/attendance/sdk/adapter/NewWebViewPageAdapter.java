package com.jallerex.attendance.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.jallerex.attendance.sdk.fragment.WebViewFragment;

import java.util.List;

/**
 * Pages are the views of the activity's attached fragments, added directly to the pager. The
 * list is the activity's own, so page indices match tab indices.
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
        View page = viewList.get(position).getView();
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, so it can be added again later.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
