// Stand-in for Baidu's com.baidu.mapapi.map.Stroke (map SDK not available): outline width and
// ARGB colour.
package com.baidu.mapapi.map;

public final class Stroke {
    public final int strokeWidth;
    public final int color;

    public Stroke(int width, int color) {
        this.strokeWidth = width;
        this.color = color;
    }
}
