/*
 * Shows a swipeable full-screen gallery of the image strings passed in the "images" extra,
 * starting at the "index" extra, and finishes at once when no images are given. ImagePagerAdapter
 * supplies the pages. A row of dot views in progressDotViewGroup marks the current page;
 * initBanner builds the dots lazily and keeps them in viewSparseArray by position, so later page
 * changes only update which dot is activated. The dot row is hidden when there is a single image.
 */
package com.jallerex.attendance.sdk.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.jallerex.attendance.sdk.R;
import com.jallerex.attendance.sdk.adapter.ImagePagerAdapter;

import java.util.Arrays;

public class ImageGalleryActivity extends BaseActivity {

    ViewPager viewPager;

    ViewGroup progressDotViewGroup;

    /**
     * One dot view per page position, so each dot is created once and later calls only toggle its
     * activated state.
     */
    private SparseArray<View> viewSparseArray = new SparseArray<>();

    private ImagePagerAdapter imagePagerAdapter;

    private int progressDotSize;

    private int progressDotMargin;

    @Override
    protected int getLayoutId() {
        return R.layout.woqu_activity_gallery;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        viewPager = findViewById(R.id.view_pager);
        progressDotViewGroup = findViewById(R.id.progress_dot);

        Intent intent = getIntent();
        String[] images = intent.getStringArrayExtra("images");
        // Nothing to show: the screen finishes and returns before any further setup, so the
        // adapter is never created.
        if (images == null || images.length == 0) {
            finish();
            return;
        }
        Resources resources = getResources();
        progressDotSize = resources.getDimensionPixelSize(R.dimen.image_progress_dot_size);
        progressDotMargin = resources.getDimensionPixelSize(R.dimen.image_progress_dot_margin);
        int currentItem = intent.getIntExtra("index", 0);
        // Clamps the start index into range, e.g. with 3 images an index of 5 becomes 2 and -1
        // becomes 0.
        if (currentItem < 0) {
            currentItem = 0;
        } else if (currentItem >= images.length) {
            currentItem = images.length - 1;
        }

        imagePagerAdapter = new ImagePagerAdapter(this, Arrays.asList(images));
        viewPager.setAdapter(imagePagerAdapter);
        // Set before the listener is attached, so the first dot selection comes from
        // initBannerPageDot rather than onPageSelected.
        viewPager.setCurrentItem(currentItem);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                initBanner(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int pageState) {
            }
        });

        initBannerPageDot();
    }

    /**
     * Clears the cached dots and the container so the row is rebuilt from scratch for the current
     * adapter count.
     */
    private void initBannerPageDot() {
        viewSparseArray.clear();
        progressDotViewGroup.removeAllViews();
        if (imagePagerAdapter.getCount() <= 1) {
            progressDotViewGroup.setVisibility(View.GONE);
        } else {
            progressDotViewGroup.setVisibility(View.VISIBLE);
        }
        initBanner(viewPager.getCurrentItem());
    }

    private void initBanner(int selectItem) {
        int bannerSize = imagePagerAdapter.getCount();
        for (int i = 0; i < bannerSize; i++) {
            View contentView = viewSparseArray.get(i);
            if (contentView == null) {
                contentView = new View(this);
                contentView.setBackgroundResource(R.drawable.woqu_bg_image_progress_dot);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(progressDotSize, progressDotSize);
                params.setMargins(progressDotMargin, progressDotMargin, progressDotMargin, progressDotMargin);
                contentView.setLayoutParams(params);
                progressDotViewGroup.addView(contentView);
                viewSparseArray.put(i, contentView);
            }
            // Only the dot at selectItem is activated; every other dot is reset, which turns off
            // the previous page's dot.
            contentView.setActivated(i == selectItem);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the closing transition with a fade-out; it is called right after super.finish
        // so the transition applies to this exit.
        overridePendingTransition(0, R.anim.woqu_fade_out);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }
}
