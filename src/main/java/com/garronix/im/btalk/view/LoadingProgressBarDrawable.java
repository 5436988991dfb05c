package com.garronix.im.btalk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Progress drawable of an image being loaded: a ring filled clockwise with the load level
 * (Fresco sets the level, 0 to 10000), hidden once complete.
 */
public class LoadingProgressBarDrawable extends Drawable {
    private static final int MAX_LEVEL = 10000;
    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final RectF mArc = new RectF();

    public LoadingProgressBarDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mRadius = 16 * density;
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(3 * density);
        mBackPaint.setColor(0x66FFFFFF);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * density);
        mPaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int level = getLevel();
        if (level <= 0 || level >= MAX_LEVEL) {
            return;
        }
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        mArc.set(cx - mRadius, cy - mRadius, cx + mRadius, cy + mRadius);
        canvas.drawCircle(cx, cy, mRadius, mBackPaint);
        canvas.drawArc(mArc, -90, 360f * level / MAX_LEVEL, false, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        mBackPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        mBackPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
