// Stand-in for React Native's ColorPropConverter: a JavaScript color value (a number as processed by
// JavaScript, or a color string) as an Android color int.
package com.facebook.react.bridge;

import android.content.Context;
import android.graphics.Color;

public class ColorPropConverter {
    public static Integer getColor(Object value, Context context) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return (int) ((Number) value).longValue();
        }
        if (value instanceof String) {
            return Color.parseColor((String) value);
        }
        throw new JSApplicationCausedNativeException("ColorValue: the value must be a number or a color string: " + value);
    }
}
