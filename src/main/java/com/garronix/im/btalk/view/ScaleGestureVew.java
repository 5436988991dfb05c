package com.garronix.im.btalk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent layer over the scan preview that hands touches to the zoom gesture detector.
 */
public class ScaleGestureVew extends View {
    private ZoomScanGestureDetector mZoomScanGestureDetector;

    public ScaleGestureVew(Context context) {
        super(context);
    }

    public ScaleGestureVew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomScanGestureDetector(ZoomScanGestureDetector detector) {
        mZoomScanGestureDetector = detector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mZoomScanGestureDetector != null) {
            return mZoomScanGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
