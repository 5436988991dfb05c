/*
 * Forces a deferred measure and layout of itself after each layout request, reusing its current
 * size and position, so changes requested by its children are applied without a new pass from the
 * parent.
 */
package com.garronix.im.btalk.modules;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout that re-measures and re-lays out itself with its current bounds
 * after every requestLayout call.
 */

public class RequestLayoutFrameLayout extends FrameLayout {
    public RequestLayoutFrameLayout(Context context) {
        super(context);
    }

    public RequestLayoutFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RequestLayoutFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posting defers the pass until the current request has finished; several requests in a
        // row each post their own pass.
        post(measureAndLayout);
    }

    private final Runnable measureAndLayout = new Runnable() {
        @Override
        public void run() {
            measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
    };
}
