package com.jallerex.attendance.sdk.utils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Shared look of the SDK's widgets.
 */
public class UITools {

    /**
     * The spinner colours of every pull-to-refresh in the SDK.
     */
    public static void setColorSchemeResources(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }
}
