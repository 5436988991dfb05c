// Stand-in for the rn30 fork's UIManagerModuleConstants (fork: replaceJSUIConstants): the Dimensions
// constants JavaScript lays out with, which the app may replace by metrics of its own.
package com.facebook.rn30.react.uimanager;

import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

public class UIManagerModuleConstants {
    private static DisplayMetrics sJSScreenDisplayMetrics;
    private static DisplayMetrics sJSWindowDisplayMetrics;

    public static void replaceJSUIConstants(DisplayMetrics screenDisplayMetrics, DisplayMetrics windowDisplayMetrics) {
        sJSScreenDisplayMetrics = screenDisplayMetrics;
        sJSWindowDisplayMetrics = windowDisplayMetrics;
    }

    /** {"windowPhysicalPixels": {...}, "screenPhysicalPixels": {...}}, from the replaced metrics when set. */
    public static Map<String, Object> getDimensionsConstants() {
        DisplayMetrics window = sJSWindowDisplayMetrics != null ? sJSWindowDisplayMetrics : DisplayMetricsHolder.getWindowDisplayMetrics();
        DisplayMetrics screen = sJSScreenDisplayMetrics != null ? sJSScreenDisplayMetrics : DisplayMetricsHolder.getScreenDisplayMetrics();
        Map<String, Object> dimensions = new HashMap<>();
        dimensions.put("windowPhysicalPixels", physicalPixels(window));
        dimensions.put("screenPhysicalPixels", physicalPixels(screen));
        return dimensions;
    }

    private static Map<String, Object> physicalPixels(DisplayMetrics metrics) {
        Map<String, Object> map = new HashMap<>();
        map.put("width", metrics.widthPixels);
        map.put("height", metrics.heightPixels);
        map.put("scale", metrics.density);
        map.put("fontScale", metrics.scaledDensity);
        map.put("densityDpi", metrics.densityDpi);
        return map;
    }
}
