package com.garronix.im.btalk.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Turns pinch gestures over the scan preview into a zoom factor for the scanner view: the factor
 * starts at 1, follows the pinch and stays between 1 and MAX_SCALE.
 */
public class ZoomScanGestureDetector {
    private static final float MAX_SCALE = 4f;
    private final ScaleGestureDetector mDetector;
    private final View mScanView;
    private ZoomScaleListener mZoomScaleListener;
    private float mScale = 1f;

    public ZoomScanGestureDetector(Context context, View scanView) {
        mScanView = scanView;
        mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                if (scale != mScale) {
                    mScale = scale;
                    if (mZoomScaleListener != null && mScanView != null) {
                        mZoomScaleListener.zoomScale(mScale);
                    }
                }
                return true;
            }
        });
    }

    public void setZoomScaleListener(ZoomScaleListener listener) {
        mZoomScaleListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mDetector.onTouchEvent(event);
    }

    public interface ZoomScaleListener {
        void zoomScale(float scale);
    }
}
