/*
 * Pages a ViewPager through a list of GridViews. instantiateItem adds the grid at that position to
 * the pager and returns that grid as the page key. isViewFromObject then matches pages by
 * identity, and destroyItem removes the same grid.
 */
package com.garronix.im.btalk.adapter;

import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewPaperAdapter extends PagerAdapter {
    private List<GridView> pageViews;

    public ViewPaperAdapter(List<GridView> initialGridViews) {
        pageViews = initialGridViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Delegating keeps PagerAdapter's default of POSITION_UNCHANGED, so existing pages are not
        // rebuilt on notifyDataSetChanged.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(pageViews.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(pageViews.get(position));
        return pageViews.get(position);
    }
}
