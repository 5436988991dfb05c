package com.garronix.im.btalk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Dark mask over an image with a clear clip window in the middle (below a custom top bar, if
 * any). The window is clipWidth wide; its height follows the clip ratio when one is set. After
 * each draw the listener, if any, is told the window's place is known.
 */
public class ClipView extends View {
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int customTopBarHeight;
    private int clipWidth;
    private int clipHeight;
    private double clipRatio;
    private int clipLeftMargin;
    private int clipTopMargin;
    private OnDrawListenerComplete listenerComplete;

    public ClipView(Context context) {
        super(context);
        mMaskPaint.setColor(0xAA000000);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(0xFFFFFFFF);
        mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (clipWidth <= 0 || clipWidth > width) {
            clipWidth = width;
        }
        if (clipRatio > 0) {
            clipHeight = (int) (clipWidth * clipRatio);
        }
        if (clipHeight <= 0 || clipHeight > height - customTopBarHeight) {
            clipHeight = height - customTopBarHeight;
        }
        clipLeftMargin = (width - clipWidth) / 2;
        clipTopMargin = customTopBarHeight + (height - customTopBarHeight - clipHeight) / 2;
        RectF window = new RectF(clipLeftMargin, clipTopMargin, clipLeftMargin + clipWidth, clipTopMargin + clipHeight);
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, customTopBarHeight, width, height, Path.Direction.CW);
        mask.addRect(window, Path.Direction.CW);
        canvas.drawPath(mask, mMaskPaint);
        canvas.drawRect(window, mBorderPaint);
        if (listenerComplete != null) {
            listenerComplete.onDrawCompelete();
        }
    }

    public int getCustomTopBarHeight() {
        return customTopBarHeight;
    }

    public void setCustomTopBarHeight(int customTopBarHeight) {
        this.customTopBarHeight = customTopBarHeight;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void setClipHeight(int clipHeight) {
        this.clipHeight = clipHeight;
    }

    /**
     * Window height divided by width.
     */
    public void setClipRatio(double clipRatio) {
        this.clipRatio = clipRatio;
    }

    public int getClipLeftMargin() {
        return clipLeftMargin;
    }

    public int getClipTopMargin() {
        return clipTopMargin;
    }

    public void addOnDrawCompleteListener(OnDrawListenerComplete listener) {
        listenerComplete = listener;
    }

    public void removeOnDrawCompleteListener() {
        listenerComplete = null;
    }

    public interface OnDrawListenerComplete {
        void onDrawCompelete();
    }
}
