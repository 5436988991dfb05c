package com.obdetro.watermark.utils;

import android.content.Context;

public class SizeUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
