/*
 * Adds an x-range test and the slope and intercept of the line through the two end points, with
 * MAX_K standing in for the slope of a vertical segment.
 */
package com.garronix.goldshop.android.customview;

public class LineSegment extends Line {

    static final float MAX_K = 100001;

    public LineSegment(MyPointF p1, MyPointF p2) {
        super(p1, p2);
    }

    /**
     * Only x is checked, inclusive of both ends; y is ignored.
     */
    public boolean contain(MyPointF p) {
        boolean result;
        float maxX = Math.max(p1.x, p2.x);
        float minX = Math.min(p1.x, p2.x);
        if (p.x >= minX && p.x <= maxX) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Example: (0,0) to (2,4) gives k=2, and getB(2) gives 0-2*0=0.
     */
    public float getK() { // 获取直线的斜率
        if (Math.abs(p1.x - p2.x) <= 0.00001) {
            return MAX_K;
        } else {
            return (p2.y - p1.y) / (p2.x - p1.x);
        }
    }

    public float getB(float k) { // 获取直线的Y轴截距
        float b = p1.y - k * p1.x;
        return b;
    }

}
