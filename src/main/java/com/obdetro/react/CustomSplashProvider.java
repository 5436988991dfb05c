package com.obdetro.react;

import android.content.Context;
import android.view.View;

/**
 * An Application that gives the React screens their own splash view.
 */
public interface CustomSplashProvider {
    View setCustomSplashImpl(Context context);

    /** Image shown as splash when the custom view is not used; not positive for none. */
    int getSplashImageId();
}
