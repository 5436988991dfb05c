/*
 * Builds a printable stack report for a throwable. The report lists the throwable itself, then its
 * suppressed exceptions, then each cause found by walking getCause, with every block followed by
 * an empty line. Suppressed and cause blocks get a label and one extra tab before each "at" frame
 * line.
 */
package com.evsafen.sdk.uelogutil;

import android.os.Build;

public class ULErrorStackUtil {

    public static String getCrashStack(Throwable t) {
        StringBuilder sb = new StringBuilder();
        sb.append(getSingleThrowableStack(t, "", "")).append('\n');

        // getSuppressed exists only from API 19 (KitKat), so older devices omit suppressed
        // exceptions. Only the top throwable's suppressed list is read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Throwable[] throwables = t.getSuppressed();
            if (throwables != null) {
                for (Throwable throwable : throwables) {
                    sb.append(getSingleThrowableStack(throwable, "Suppressed: ", "\t")).append('\n');
                }
            }
        }

        Throwable throwable = t;
        while ((throwable = throwable.getCause()) != null) {
            sb.append(getSingleThrowableStack(throwable, "Caused by: ", "\t")).append('\n');
        }

        return sb.toString();
    }

    private static String getSingleThrowableStack(Throwable t, String headPrefix, String tailPrefix) {
        StringBuilder sb = new StringBuilder();
        // A null message is written as the text "null".
        sb.append(headPrefix).append(t.getClass().getName()).append(' ').append(t.getMessage()).append('\n');
        StackTraceElement[] elements = t.getStackTrace();
        if (elements != null) {
            for (StackTraceElement item : elements) {
                sb.append(tailPrefix).append("\tat ").append(item.toString()).append('\n');
            }
        }
        return sb.toString();
    }
}
