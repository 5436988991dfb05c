package com.garronix.sharp.android.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad that draws the strokes of a finger, in the paint width and colour set from JavaScript, and
 * gives them as a bitmap on a transparent ground.
 */
public class SignatureView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Bitmap bitmap;
    private Canvas canvas;

    public SignatureView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(10f);
        paint.setColor(Color.BLACK);
    }

    public void setPaintWidth(float paintWidth) {
        paint.setStrokeWidth(paintWidth);
    }

    public void setPaintColor(String paintColor) {
        paint.setColor(Color.parseColor(paintColor));
    }

    public void clear() {
        path.reset();
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
    }

    public Bitmap getSignatureBitmap() {
        ensureBitmap();
        return bitmap;
    }

    private void ensureBitmap() {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Bitmap old = bitmap;
        bitmap = null;
        ensureBitmap();
        if (old != null) {
            canvas.drawBitmap(old, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureBitmap();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                canvas.drawPath(path, paint);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                canvas.drawPath(path, paint);
                path.reset();
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        c.drawPath(path, paint);
    }
}
