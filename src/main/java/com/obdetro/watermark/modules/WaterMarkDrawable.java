package com.obdetro.watermark.modules;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The watermark: its text, asked for at each draw, written in slanted rows over the whole bounds.
 */
public class WaterMarkDrawable extends Drawable {
    private static final float ANGLE = -30f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GetValueLisenter mGetValueLisenter;

    public interface GetValueLisenter {
        String getValue();
    }

    public WaterMarkDrawable(int color) {
        mPaint.setColor(color);
    }

    public void setGetValueLisenter(GetValueLisenter lisenter) {
        mGetValueLisenter = lisenter;
        invalidateSelf();
    }

    public void setTextSize(int px) {
        mPaint.setTextSize(px);
        invalidateSelf();
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        String text = mGetValueLisenter == null ? null : mGetValueLisenter.getValue();
        if (text == null || text.isEmpty()) {
            return;
        }
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        float textWidth = mPaint.measureText(text);
        float stepX = textWidth + mPaint.getTextSize() * 4;
        float stepY = mPaint.getTextSize() * 6;
        int diagonal = (int) Math.sqrt((double) width * width + (double) height * height);
        canvas.save();
        canvas.rotate(ANGLE, bounds.centerX(), bounds.centerY());
        for (float y = bounds.centerY() - diagonal / 2f; y < bounds.centerY() + diagonal / 2f; y += stepY) {
            for (float x = bounds.centerX() - diagonal / 2f; x < bounds.centerX() + diagonal / 2f; x += stepX) {
                canvas.drawText(text, x, y, mPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
