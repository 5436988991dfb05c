/*
 * A FrameLayout around one ImageView that loads a ListenImageBean's content path with Glide and
 * records whether the load succeeded. The result is published through the view's tag as a Pair of
 * status and bean, so other code can read it from the view alone. setImageDate resets the status
 * to STATUS_INIT, and the Glide listener then sets STATUS_SUCC or STATUS_FAIL when the request
 * finishes.
 */
package com.garronix.im.btalk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garronix.im.base.common.image.ListenImageBean;
import com.garronix.im.btalk.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 图片检测的View
 */

public class ImageListenView extends FrameLayout {
    private static final String TAG = "ImageListenView";

    /**
     * These values go first in the tag Pair: 0 while loading or when there is no path, -1 after a
     * failed load and 1 after a successful one.
     */
    public static final int STATUS_INIT = 0 ;
    public static final int STATUS_FAIL= -1;
    public static final int STATUS_SUCC= 1;

    @BindView(R.id.atom_ui_image_listen_iv)
    ImageView mImageView ;

    private ListenImageBean mListenImageBean ;
    private int status = STATUS_INIT ;


    public ImageListenView(Context context) {
        super(context);
        init(context);
    }

    public ImageListenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageListenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.atom_ui_layout_image_listen, this);
        // Binding against the inflated view works because inflate with this as its root returns
        // this same view.
        ButterKnife.bind(view);
    }

    //设置监控的图片信息
    public void setImageDate(ListenImageBean imageBean){
        mListenImageBean = imageBean ;
        // The bean must not be null, because it is logged and read straight away.
        Log.d(TAG, mListenImageBean.toString());

        String path = mListenImageBean.getContentPath() ;
        status = STATUS_INIT ;
        // A new Pair is set each time instead of changing the old one, so anyone holding the
        // earlier tag still sees the earlier state.
        setTag(new Pair<>(status , mListenImageBean));
        // With no path, any pending Glide request on the image is cleared and the status stays
        // STATUS_INIT.
        if(TextUtils.isEmpty(path)) {
            Glide.clear(mImageView);
            return;
        }

        // Both listener methods return false, so Glide still handles the result itself and puts
        // the bitmap or the error into mImageView. The listener only records the status.
        Glide.with(getContext()).load(Uri.parse(path)).asBitmap().centerCrop().listener(new RequestListener<Uri, Bitmap>() {
            @Override
            public boolean onException(Exception e, Uri uri, Target<Bitmap> target, boolean isFirstResource) {
                status = STATUS_FAIL ;
                setTag(new Pair<>(status , mListenImageBean));
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Uri uri, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                status = STATUS_SUCC;
                setTag(new Pair<>(status , mListenImageBean));
                return false;
            }
        }).into(mImageView);
    }


}
