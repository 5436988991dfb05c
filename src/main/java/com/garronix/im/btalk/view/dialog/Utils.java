package com.garronix.im.btalk.view.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

/**
 * Colours of the bottom dialog's entries.
 */
class Utils {

    /**
     * Dark text, lighter while pressed and grey when disabled.
     */
    static ColorStateList colorStateListText(Context context) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_enabled},
                new int[]{}
        };
        int[] colors = new int[]{Color.parseColor("#888888"), Color.parseColor("#BBBBBB"), Color.parseColor("#333333")};
        return new ColorStateList(states, colors);
    }
}
