package com.garronix.im.base.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Each method silently does nothing when no vibrator service is returned.
 */
public class VibratorUtil {

    /**
     * @param milliseconds The number of milliseconds to vibrate.
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(milliseconds);
        }
    }

    /**
     * @param pattern an array of longs of times for which to turn the vibrator on or off.
     * @param repeat  the index into pattern at which to repeat, or -1 if you don't want to repeat.
     */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        // With repeat -1 the pattern plays once. Any other index loops from there until cancel is
        // called.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(pattern, repeat);
        }
    }

    /**
     * Also stops a repeating pattern started above.
     */
    public static void cancel(Context context){
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null){
            v.cancel();
        }
    }
}
