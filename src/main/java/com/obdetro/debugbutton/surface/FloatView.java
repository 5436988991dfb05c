package com.obdetro.debugbutton.surface;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdetro.debugbutton.GlobalSettingActivity;

/**
 * The debug button floating at the left edge of every screen: a tap opens the debug settings, a
 * double tap calls the registered listener, dragging moves it up and down.
 */
public class FloatView extends FrameLayout {
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();

    public View.OnClickListener mOnDoubleClickListener;
    public int mAlpha = 255;
    public final ImageView mImageView;

    private float mRatio;
    private float mDownRawY;
    private float mDownTranslationY;
    private boolean mDragging;
    private long mLastTapTime;
    private final int mTouchSlop;

    private final Runnable mSingleTap = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getContext(), GlobalSettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    };

    public FloatView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
        mImageView = new ImageView(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.argb(200, 33, 150, 243));
        mImageView.setImageDrawable(circle);
        mImageView.setImageAlpha(mAlpha);
        addView(mImageView, new LayoutParams(size, size));
    }

    /** ratio: the button's height on the screen, 0 the top and 1 the bottom. */
    public void setPosition(float ratio, boolean animate) {
        mRatio = Math.max(0f, Math.min(1f, ratio));
        float y = mRatio * getResources().getDisplayMetrics().heightPixels;
        if (animate) {
            animate().translationY(y).setDuration(200).start();
        } else {
            setTranslationY(y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRawY = event.getRawY();
                mDownTranslationY = getTranslationY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - mDownRawY;
                if (mDragging || Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                    setTranslationY(mDownTranslationY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    int height = getResources().getDisplayMetrics().heightPixels;
                    mRatio = height > 0 ? getTranslationY() / height : 0;
                } else {
                    onTap();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onTap() {
        long now = System.currentTimeMillis();
        if (now - mLastTapTime < DOUBLE_TAP_TIMEOUT && mOnDoubleClickListener != null) {
            removeCallbacks(mSingleTap);
            mLastTapTime = 0;
            mOnDoubleClickListener.onClick(this);
            return;
        }
        mLastTapTime = now;
        if (mOnDoubleClickListener != null) {
            postDelayed(mSingleTap, DOUBLE_TAP_TIMEOUT);
        } else {
            mSingleTap.run();
        }
    }
}
