package com.obdetro.debugbutton;

import android.view.View;
import android.widget.FrameLayout;

public class Utils {
    /** The window's decor view (a FrameLayout) above the given view. */
    public static FrameLayout getDecorView(View view) {
        return (FrameLayout) view.getRootView();
    }
}
