/*
 * A RelativeLayout used as a root view that forwards window focus changes to its children but
 * catches any Exception thrown during that dispatch, so the failure is logged instead of leaving
 * the view tree. The stored context is not read anywhere else here.
 */
package com.garronix.im.btalk.view.test;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garronix.im.base.util.LogUtil;
import com.garronix.im.base.util.UelogUtil;

public class RelativeLayoutRootView extends RelativeLayout {
    public static final String TAG = "ConversationListRootViewTest";
    Context mContext;

    public RelativeLayoutRootView(Context context) {
        super(context);
        this.mContext = context;
    }

    public RelativeLayoutRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public RelativeLayoutRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        try {
            super.dispatchWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            LogUtil.d(TAG, "dispatchWindowFocusChanged exception :" + e);
            // The debug log gets the exception text, while the saved log entry records only the
            // tag path and a fixed message.
            UelogUtil.saveLog(TAG + "/dispatchWindowFocusChanged", "dispatchWindowFocusChanged exception");
        }
    }
}
