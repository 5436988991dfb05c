package com.obdetro.react;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.react.uimanager.ReactRoot;

/**
 * A project's React root view with its splash laid over it until the project hides it.
 */
public class ReactRootViewWithSplash extends FrameLayout {
    private ReactRoot mReactRootView;
    private View mSplashView;
    private ImageView mSplashImage;

    public ReactRootViewWithSplash(Context context) {
        super(context);
    }

    public void setReactRootView(ReactRoot reactRootView) {
        if (mReactRootView != null) {
            removeView((View) mReactRootView);
        }
        mReactRootView = reactRootView;
        addView((View) reactRootView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ReactRoot getReactRootView() {
        return mReactRootView;
    }

    public void setSplashView(View splashView) {
        removeSplash();
        mSplashView = splashView;
        if (splashView != null) {
            addView(splashView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public View getSplashView() {
        return mSplashView;
    }

    public void setSplashImage(int resId) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageResource(resId);
        setSplashView(image);
        mSplashImage = image;
    }

    public ImageView getSplashImage() {
        return mSplashImage;
    }

    private void removeSplash() {
        if (mSplashView != null && mSplashView.getParent() == this) {
            removeView(mSplashView);
        }
        mSplashView = null;
        mSplashImage = null;
    }
}
