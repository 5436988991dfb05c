package com.garronix.im.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.garronix.im.base.presenter.views.IBrowsingConversationImageView;
import com.garronix.im.btalk.view.facebookimageview.zoomable.ZoomableDraweeView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the conversation's image gallery: one zoomable image per page, tagged with its
 * PreImage, showing the small picture until the original arrives. A long press opens the
 * listener's context menu; a tap closes the activity.
 */
public class ImagePageViewAdapter extends PagerAdapter {
    private final Context mContext;
    private final List<IBrowsingConversationImageView.PreImage> mDatas = new ArrayList<>();
    private View.OnCreateContextMenuListener mListener;
    private Activity mActivity;

    public ImagePageViewAdapter(Context context) {
        mContext = context;
    }

    public void setListener(View.OnCreateContextMenuListener listener) {
        mListener = listener;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setDatas(List<IBrowsingConversationImageView.PreImage> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        IBrowsingConversationImageView.PreImage image = mDatas.get(position);
        ZoomableDraweeView view = new ZoomableDraweeView(mContext);
        view.setmHomeActvity(mActivity);
        view.setTag(image);
        view.setOnCreateContextMenuListener(mListener);
        view.setController(Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(TextUtils.isEmpty(image.smallUrl) ? null : ImageRequest.fromUri(Uri.parse(image.smallUrl)))
                .setImageRequest(TextUtils.isEmpty(image.originUrl) ? null : ImageRequest.fromUri(Uri.parse(image.originUrl)))
                .setAutoPlayAnimations(true)
                .setOldController(view.getController())
                .build());
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
