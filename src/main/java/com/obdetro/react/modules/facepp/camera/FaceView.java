package com.obdetro.react.modules.facepp.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Marks one found face over the camera picture: the drawable given (or a red frame) placed on the
 * face's rect, scaled from the frame's size to the picture's.
 */
public class FaceView extends View {
    private final int mPreviewWidth;
    private final int mPreviewHeight;
    private final int mResourceId;
    private final Paint mPaint = new Paint();

    public FaceView(Context context, int previewWidth, int previewHeight, int resourceId) {
        super(context);
        mPreviewWidth = previewWidth;
        mPreviewHeight = previewHeight;
        mResourceId = resourceId;
        if (resourceId != 0) {
            setBackgroundResource(resourceId);
        }
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
    }

    /** rect is in the coordinates of a frame frameWidth x frameHeight. */
    public void onRefresh(RectF rect, int frameWidth, int frameHeight) {
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        float sx = (float) mPreviewWidth / frameWidth;
        float sy = (float) mPreviewHeight / frameHeight;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                Math.max(1, (int) (rect.width() * sx)), Math.max(1, (int) (rect.height() * sy)));
        params.leftMargin = (int) (rect.left * sx);
        params.topMargin = (int) (rect.top * sy);
        setLayoutParams(params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mResourceId == 0) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        }
    }
}
