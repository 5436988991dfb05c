/*
 * A ScrollView that broadcasts its vertical offset over EventBus on every scroll change, and whose
 * touch scrolling an AVChatScrollEvent can switch off. It subscribes only while attached to a
 * window, so events posted while it is detached are not applied.
 */
package com.garronix.im.btalk.view.trtc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.garronix.im.base.util.EventBusEvent;

import de.greenrobot.event.EventBus;

public class VChatScrollView extends ScrollView {

    private static final String TAG = "VChatScrollView";

    /**
     * True lets touches scroll; false consumes them without scrolling.
     */
    private boolean mScroll = true;

    public VChatScrollView(Context context) {
        super(context);
    }

    public VChatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VChatScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.d(TAG, "onScrollChanged:" + getScrollY());
        EventBus.getDefault().post(new EventBusEvent.AVChatScrollYEvent(getScrollY()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mScroll) {
            return super.onTouchEvent(ev);
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        Log.i(TAG, "onAttachedToWindow");
        EventBus.getDefault().register(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.i(TAG, "onDetachedFromWindow");
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * EventBus delivers each posted AVChatScrollEvent to this method on the main thread.
     */
    public void onEventMainThread(EventBusEvent.AVChatScrollEvent event) {
        mScroll = event.scroll;
    }

}
