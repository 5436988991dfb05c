/*
 * Extends PointF with a z value and moves the point in place along a Phasor, returning this so
 * calls can be chained.
 */
package com.garronix.goldshop.android.customview;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * Description:自定义PointF
 */


public class MyPointF extends PointF implements Cloneable {

    public float z;

    public MyPointF(float x, float y) {
        this(x, y, 0);
    }

    public MyPointF(float x, float y, float z) {
        super(x, y);
        this.z = z;
    }

    /**
     * 根据方向角进行移动
     */
    public MyPointF moveTo(Phasor phasor, float distance) {
        return moveTo(phasor, distance, false);
    }

    /**
     * 根据方向进行移动
     *
     * @param direction true表示phasor提供的就是direction，false表示phasor提供的角度，需要转化为direction
     */
    public MyPointF moveTo(Phasor phasor, float distance, boolean direction) {
        // When direction is false, the phasor is first converted by getDirectionPhasor. Either way
        // each axis moves by component times distance, e.g. (2,3) with direction (1,0) and
        // distance 5 becomes (7,3).
        if (direction) {
            x += phasor.x * distance;
            y += phasor.y * distance;
        } else {
            Phasor direPhasor = phasor.getDirectionPhasor();
            x += direPhasor.x * distance;
            y += direPhasor.y * distance;
        }
        return this;
    }

    /**
     * Adds the phasor's components unscaled.
     */
    public MyPointF moveTo(Phasor direction) {
        x += direction.x;
        y += direction.y;
        return this;
    }

    public Point toPoint() {
        // Math.round rounds halves up, e.g. 2.5 to 3 and -2.5 to -2.
        return new Point(Math.round(x), Math.round(y));
    }

    @Override
    public MyPointF clone() {
        return new MyPointF(x, y, z);
    }

    @Override
    public String toString() {
        return String.format("(%f,%f,%f)", x, y, z);
    }
}
