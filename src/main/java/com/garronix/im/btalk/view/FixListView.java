/*
 * A ListView that catches IndexOutOfBoundsException while drawing its children, logs it and skips
 * the rest of that draw instead of letting the exception propagate.
 */
package com.garronix.im.btalk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ListView;

import com.evsafen.sdk.utils.Log;

public class FixListView extends ListView {

    public FixListView(Context context) {
        super(context);
    }

    public FixListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Only IndexOutOfBoundsException is caught here; any other exception from drawing still
     * propagates.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (IndexOutOfBoundsException e) {
            Log.u("FixListView",e.toString());
            e.printStackTrace();
        }
    }
}
