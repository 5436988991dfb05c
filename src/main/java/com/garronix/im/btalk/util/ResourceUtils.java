/*
 * Returns the pixel size of 2 dip for the context's display density.
 */
package com.garronix.im.btalk.util;

import android.content.Context;

import com.garronix.im.base.util.Utils;

public class ResourceUtils {

    public static int getFontSizeIntervalPX(Context context) {
        return Utils.dipToPixels(context, 2);
    }

}
