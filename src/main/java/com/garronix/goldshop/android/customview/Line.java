/*
 * Holds two end points that can be filled one at a time, moved together, rotated about a centre,
 * swapped, drawn, or returned as a pair of integer Points.
 */
package com.garronix.goldshop.android.customview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Pair;

class Line {
    MyPointF p1;
    MyPointF p2;

    public Line(MyPointF p1, MyPointF p2) {
        this.p1 = p1;
        this.p2 = p2;
    }

    public Line() {
    }

    public boolean isIntegrated() { // 两点确定一条直线
        if (p1 != null && p2 != null) {
            return true;
        }
        return false;
    }

    /**
     * Fills p1 first, then p2; once both are set, further calls are ignored.
     */
    public void add(MyPointF p) {
        if (p1 == null) {
            p1 = p;
        } else if (p2 == null) {
            p2 = p;
        }
    }

    public Phasor getDirection() { // 该线段的方向
        return new Phasor(p1, p2);
    }

    /**
     * Both ends take the same phasor, so the direction and length stay the same.
     */
    public void moveTo(Phasor phasor) { // 移动该线段的位置
        p1.moveTo(phasor);
        p2.moveTo(phasor);
    }

    /**
     * Each end becomes a vector from the centre, is rotated by offset, and is re-added to a clone
     * of the centre; p1 and p2 are then replaced by these new points.
     */
    public void rotate(MyPointF centralPoint, double offset) {
        Phasor p1 = new Phasor(centralPoint, this.p1);
        p1.rotate(offset);
        this.p1 = centralPoint.clone().moveTo(p1);

        Phasor p2 = new Phasor(centralPoint, this.p2);
        p2.rotate(offset);
        this.p2 = centralPoint.clone().moveTo(p2);
    }

    public void reverse() {
        MyPointF tmp = p1;
        p1 = p2;
        p2 = tmp;
    }

    public void draw(Canvas canvas, Paint paint) {
        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
    }

    public Pair<Point, Point> toPair() {
        return new Pair<>(p1.toPoint(), p2.toPoint());
    }
}
