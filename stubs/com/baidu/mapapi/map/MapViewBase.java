// Part of the stand-in for Baidu's map views (native renderer, not available): the view that
// owns a BaiduMap, tells it its size (the first non-empty size counts as the map having loaded)
// and hands it taps, long presses and scrolling. It draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.SDKInitializer;

abstract class MapViewBase extends FrameLayout {

    private final BaiduMap mMap = new BaiduMap();
    private final GestureDetector mGestures;
    private boolean mResumed = true;

    MapViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        SDKInitializer.rememberContext(context);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mMap.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mMap.onLongPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mMap.onScroll(distanceX, distanceY);
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return mMap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mMap.onViewSized(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mResumed && mGestures.onTouchEvent(event);
    }

    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    public void onDestroy() {
        mResumed = false;
        mMap.clear();
    }
}
