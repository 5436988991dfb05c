package com.garronix.im.btalk.view.EditPictureView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Board of the picture editor: shows the picture being edited and, while editable, lets the
 * finger draw on it with the painter set by ScrawlTools. getDrawBitmap gives the picture with the
 * drawing.
 */
public class DrawingBoardView extends View {
    private Bitmap mDrawBitmap;
    private Canvas mDrawCanvas;
    private Bitmap mBrush;
    private final Paint mBrushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mEditable;
    private float mLastX;
    private float mLastY;

    public DrawingBoardView(Context context) {
        super(context);
    }

    public DrawingBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts a fresh drawing over a copy of the picture.
     */
    void setBackgroundBitmap(Bitmap bitmap) {
        mDrawBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        mDrawCanvas = new Canvas(mDrawBitmap);
        invalidate();
    }

    void setPainter(Bitmap brush, Paint paint) {
        mBrush = brush;
        mBrushPaint.set(paint);
    }

    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    public Bitmap getDrawBitmap() {
        return mDrawBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDrawBitmap != null) {
            canvas.drawBitmap(mDrawBitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEditable || mDrawCanvas == null) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stamp(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // Stamps along the segment so a fast stroke leaves no gaps.
                float dx = x - mLastX;
                float dy = y - mLastY;
                float step = Math.max(1f, mBrush != null ? mBrush.getWidth() / 4f : mBrushPaint.getStrokeWidth() / 2f);
                int steps = (int) Math.max(1, Math.sqrt(dx * dx + dy * dy) / step);
                float startX = mLastX;
                float startY = mLastY;
                for (int i = 1; i <= steps; i++) {
                    stamp(startX + dx * i / steps, startY + dy * i / steps);
                }
                break;
            default:
                break;
        }
        mLastX = x;
        mLastY = y;
        invalidate();
        return true;
    }

    private void stamp(float x, float y) {
        if (mBrush != null) {
            mDrawCanvas.drawBitmap(mBrush, x - mBrush.getWidth() / 2f, y - mBrush.getHeight() / 2f, mBrushPaint);
        } else {
            mDrawCanvas.drawCircle(x, y, mBrushPaint.getStrokeWidth() / 2f, mBrushPaint);
        }
        mLastX = x;
        mLastY = y;
    }
}
