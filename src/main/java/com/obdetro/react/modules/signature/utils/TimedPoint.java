package com.obdetro.react.modules.signature.utils;

/**
 * A point of a signature stroke and when it was drawn.
 */
public class TimedPoint {
    public final float x;
    public final float y;
    public final long timestamp;

    public TimedPoint(float x, float y) {
        this.x = x;
        this.y = y;
        this.timestamp = System.currentTimeMillis();
    }
}
