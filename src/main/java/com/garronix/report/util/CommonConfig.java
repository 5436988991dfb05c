/*
 * Holds a compile-time flag; while it is false, LogUtil writes nothing.
 */
package com.garronix.report.util;

public class CommonConfig {
    public static final boolean isDebug = false;
}
