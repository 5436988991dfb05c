/*
 * Pages through a list of image URLs as zoomable PhotoViews loaded by Picasso, closing the hosting
 * Activity when a photo is tapped.
 */
package com.jallerex.attendance.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerAdapter extends PagerAdapter implements PhotoViewAttacher.OnPhotoTapListener{
    private List<String> items;
    /**
     * Caches one PhotoView per position; a cached view is added to the container only once, since
     * destroyItem clears its image but never removes it.
     */
    private Map<Integer, PhotoView> photoViewHashMap = new HashMap<>();
    private Context context;

    public ImagePagerAdapter(Context context, List<String> items) {
        this.context = context;
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // 对超出范围的资源进行销毁
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ImageView iv = (ImageView) object;
        iv.invalidate();
        // Dropping the bitmap frees memory while the view stays in the cache for reuse.
        iv.setImageBitmap(null);
    }

    // 对需要显示的资源进行保存
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView;
        if (photoViewHashMap.containsKey(position)) {
            photoView = photoViewHashMap.get(position);
        } else {
            photoView = new PhotoView(context);
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setOnPhotoTapListener(this);
            container.addView(photoView);
            photoViewHashMap.put(position, photoView);
        }
        // Loads on every instantiation, because destroyItem may have cleared the image since the
        // last load.
        Picasso.with(context).load(items.get(position)).into(photoView);
        return photoView;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Closing only works when the adapter was built with an Activity context.
        if(context instanceof Activity){
            ((Activity) context).finish();
        }
    }
}
