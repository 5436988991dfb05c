/*
 * Turns a Throwable into printable stack text. It writes the throwable's own header and frames
 * first, then each directly suppressed throwable, then every throwable along the getCause chain,
 * with each block ending in a newline. Any failure while building the text yields a short fallback
 * string instead.
 */
package com.evsafen.sdk.errors.util;

import android.os.Build;

public class ErrorStackUtil {
    public static String getCrashStack(Throwable originThrowable) {
        try {
            StringBuilder log = new StringBuilder();
            log.append(getSingleThrowableStack(originThrowable, "", ""));
            log.append('\n');
            // Throwable.getSuppressed exists only from API 19, so older devices skip the
            // suppressed block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Throwable[] suppressArray = originThrowable.getSuppressed();
                if (suppressArray != null) {
                    for (Throwable suppress : suppressArray) {
                        log.append(getSingleThrowableStack(suppress, "Suppressed: ", "\t"));
                        log.append('\n');
                    }
                }
            }
            Throwable cause = originThrowable;
            // Walks the cause chain one link at a time; the suppressed throwables of the causes
            // are not listed.
            while (true) {
                cause = cause.getCause();
                if (cause == null) {
                    break;
                }
                log.append(getSingleThrowableStack(cause, "Caused by: ", "\t"));
                log.append('\n');
            }
            return log.toString();
        } catch (Throwable t) {
            return "getCrashStackError \noriginThrowable: " + originThrowable.getMessage() + "\nnewThrowable: " + t.getMessage();
        }
    }

    private static String getSingleThrowableStack(Throwable t, String headPrefix, String stackPrefix) {
        StringBuilder log = new StringBuilder();
        // The header line is the class name, a space and the message, which prints as "null" when
        // absent; each frame gets stackPrefix, then a tab, then "at".
        log.append(headPrefix).append(t.getClass().getName()).append(' ').append(t.getMessage()).append('\n');
        StackTraceElement[] stackTraceElemArray = t.getStackTrace();
        if (stackTraceElemArray != null) {
            for (StackTraceElement stackTraceElem : stackTraceElemArray) {
                log.append(stackPrefix).append("\tat ").append(stackTraceElem.toString()).append('\n');
            }
        }
        return log.toString();
    }
}
