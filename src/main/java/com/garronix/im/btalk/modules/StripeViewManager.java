package com.garronix.im.btalk.modules;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;

import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;

/**
 * Manager for a view whose background is diagonal stripes in stripeColor.
 */
public class StripeViewManager extends ReactViewManager {
    private static final double WIDTH_HEIGHT_RATIO = 0.75;
    /**
     * Stripe width, and gap width, of 4dp, converted to pixels once when the class loads.
     */
    private static final int MIN_LINE_WIDTH = (int) PixelUtil.toPixelFromDIP(4);

    @ReactProp(name = "stripeColor", customType = "Color", defaultInt = 0)
    public void setStripeColor(ReactViewGroup view, int color) {
        // Color 0, which is the default, removes the stripe background entirely.
        if (color == 0) {
            view.setTranslucentBackgroundDrawable(null);
        } else {
            view.setTranslucentBackgroundDrawable(new StripeDrawable(color));
        }
    }

    @Override
    public ReactViewGroup createViewInstance(ThemedReactContext context) {
        return super.createViewInstance(context);
    }

    @Override
    public String getName() {
        return "RNXStripeView";
    }

    /**
     * 斜条纹背景
     */
    static class StripeDrawable extends ColorDrawable {

        private final Paint mPaint = new Paint();

        public StripeDrawable(int color) {
            super(color);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            final int width = bounds.width();
            final int height = bounds.height();
            mPaint.setColor(getColor());
            mPaint.setStrokeWidth(MIN_LINE_WIDTH);
            // Horizontal slant of each stripe is 0.75 of the height, e.g. height 100 gives offset
            // 75.
            int offset = (int) (height * WIDTH_HEIGHT_RATIO);
            // Continues past the right edge by offset, so slanted lines still reach the
            // bottom-right corner. The step of twice the line width leaves gaps equal to the
            // lines.
            for (int i = MIN_LINE_WIDTH; i < width + offset; i = i + 2 * MIN_LINE_WIDTH) {
                canvas.drawLine(i, 0, i - offset, height, mPaint);
            }
        }
    }
}
