package com.evsafen.sdk.utils;

import android.os.SystemClock;

/**
 * Measures a span: made at the start, end logs the message with the elapsed milliseconds.
 */
public class Tick {
    private final String mTag;
    private final boolean mLog;
    private final long mStart = SystemClock.elapsedRealtime();

    public Tick(String tag, boolean log) {
        mTag = tag;
        mLog = log;
    }

    /**
     * The elapsed ms; the message is formatted with String.format.
     */
    public long end(String format, Object... args) {
        long cost = SystemClock.elapsedRealtime() - mStart;
        if (mLog) {
            Log.d(mTag, String.format(format, args) + " cost:" + cost + "ms");
        }
        return cost;
    }
}
