/*
 * Adapts BigImageView to React Native: it holds the source and scale type set by the view manager,
 * loads the image only when the manager calls maybeUpdateView after a prop batch, and reports taps
 * and loading to JavaScript. Clicks become BigImagePressEvent and loader callbacks become
 * ImageLoadEvent, both sent through UIManagerAdapter with the view's id as the React tag. Load
 * events can be switched off with setShouldNotifyLoadEvents; press events cannot. After a cache
 * hit or miss the stored scale type is applied again.
 */
package com.evsafen.rnx.bigimageviewer;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.image.ImageLoadEvent;
import com.github.piasy.biv.view.BigImageView;
import com.obdetro.react.adapter.UIManagerAdapter;

import java.io.File;

public class ReactBigImage extends BigImageView {

    /**
     * Raw string from the src prop; it is parsed as a Uri only when the image is shown.
     */
    private String source;
    /**
     * Kept separately so a resizeMode that arrives before the image view exists is still applied
     * after loading. It starts as centerInside.
     */
    private int scaleType = INIT_SCALE_TYPE_CENTER_INSIDE;

    //是否需要监听BigImage加载事件，并dispatch出去
    private boolean shouldNotify = true;

    // Set when a new source arrives; the image is shown on the next view update
    private boolean isDirty;

    public ReactBigImage(Context context) {
        super(context);


        // The view's id is its React tag, so the event reaches the handler of this component
        // instance; the context cast relies on the view being built with a React context, as
        // createViewInstance does.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIManagerAdapter.dispatchEvent(
                        (ReactContext) getContext(),
                        BigImagePressEvent.buildPressEvent(getId()));
            }
        });

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UIManagerAdapter.dispatchEvent(
                        (ReactContext) getContext(),
                        BigImagePressEvent.buildLongPressEvent(getId()));
                // Returning false leaves the long click unconsumed, so Android still performs the
                // click on release and onPress follows onLongPress.
                return false;
            }
        });
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Children added after this view was laid out get its measured size and are laid out at
        // the origin at once, so they show without another layout pass; before the first measure
        // both sizes are 0.
        child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    public void setShouldNotifyLoadEvents(boolean shouldNotify) {
        this.shouldNotify = shouldNotify;
    }


    public void maybeUpdateView() {
        // Only a src change triggers a load; other prop batches return here, so an image is not
        // reloaded on unrelated updates.
        if (!isDirty) {
            return;
        }
        // The flag is cleared even when source is null, so clearing src loads nothing and is not
        // retried on the next batch. Setting src twice in one batch gives a single showImage with
        // the last value.
        isDirty = false;
        if (this.source != null) {
            showImage(Uri.parse(this.source));
        }
    }

    public void setSource(String source) {
        this.source = source;
        isDirty = true;
    }

    public void setScaleType(String resizeMode) {
        // A null mode is treated as an empty string and falls through to default, leaving
        // scaleType unchanged, as does any name with no case.
        switch (resizeMode == null ? "" : resizeMode) {
            case "cover":
                // TODO set corresponding scaleType
                break;
            case "contain":
                // TODO set corresponding scaleType
                break;
            case "stretch":
                // TODO set corresponding scaleType
                break;
            case "center":
                scaleType = INIT_SCALE_TYPE_CENTER;
                break;
            case "focusCrop":
                // TODO set corresponding scaleType
                break;
            case "fitCenter":
                scaleType = INIT_SCALE_TYPE_FIT_CENTER;
                break;
            case "fitXy":
                scaleType = INIT_SCALE_TYPE_FIT_XY;
                break;
            case "fitStart":
                scaleType = INIT_SCALE_TYPE_FIT_START;
                break;
            case "fitEnd":
                scaleType = INIT_SCALE_TYPE_FIT_END;
                break;
            case "centerCrop":
                scaleType = INIT_SCALE_TYPE_CENTER_CROP;
                break;
            case "centerInside":
                scaleType = INIT_SCALE_TYPE_CENTER_INSIDE;
                break;
            default:
                break;

        }

        // When getSSIV() returns null the mode is only stored; imageLoadEnd applies it later.
        if(getSSIV() != null) {
            setInitScaleType(scaleType);
        }
    }

    @Override
    public void onCacheHit(int imageType, File image) {
        // Both cache callbacks end in imageLoadEnd so the stored scale type is applied to the
        // image that was found.
        super.onCacheHit(imageType, image);

        dispatchEvent(ImageLoadEvent.ON_LOAD_END);
        imageLoadEnd();
    }

    @Override
    public void onCacheMiss(int imageType, File image) {
        super.onCacheMiss(imageType, image);

        imageLoadEnd();
    }

    @Override
    public void onStart() {
        super.onStart();
        dispatchEvent(ImageLoadEvent.ON_LOAD_START);
    }

    @Override
    public void onProgress(int progress) {
        super.onProgress(progress);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        dispatchEvent(ImageLoadEvent.ON_LOAD_END);
    }

    @Override
    public void onSuccess(File image) {
        super.onSuccess(image);
        dispatchEvent(ImageLoadEvent.ON_LOAD);
    }

    @Override
    public void onFail(Exception error) {
        super.onFail(error);
        dispatchEvent(ImageLoadEvent.ON_ERROR);
    }

    private void dispatchEvent(int type) {
        // Gates only the load events; press events are sent straight from the listeners.
        if (!shouldNotify) {
            return;
        }

        UIManagerAdapter.dispatchEvent(
                (ReactContext) getContext(),
                new ImageLoadEvent(getId(), type));
    }

    private void imageLoadEnd() {
        // When getSSIV() returns null there is nothing to apply to yet, and the stored value waits
        // for the next cache callback or setScaleType.
        if(getSSIV() == null) {
            return;
        }

        setInitScaleType(scaleType);
    }
}
