/*
 * Holds one cubic Bezier segment as four timed points, and estimates its length by sampling it.
 * The length method calls point once per axis at evenly spaced t values and sums the straight-line
 * distances between the samples it gets.
 */
package com.obdetro.react.modules.signature.utils;

/**
 * One Bezier curve according to a start point, end point, and two control points.
 */
public class Bezier {
    public TimedPoint startPoint;
    public TimedPoint control1;
    public TimedPoint control2;
    public TimedPoint endPoint;

    public Bezier(TimedPoint startPoint, TimedPoint control1,
                  TimedPoint control2, TimedPoint endPoint) {
        this.startPoint = startPoint;
        this.control1 = control1;
        this.control2 = control2;
        this.endPoint = endPoint;
    }

    /**
     * Samples 11 points at t = 0, 0.1, …, 1.0 and adds up the 10 chord lengths. A chord path never
     * exceeds the true arc length. For a straight segment from (0,0) to (10,0), with both controls
     * on that line, the result is 10.
     */
    public float length() {
        int steps = 10;
        float length = 0;
        double px = 0;
        double py = 0;

        for (int i = 0; i <= steps; i++) {
            float t = (float) i / steps;
            double cx = point(t, startPoint.x, control1.x, control2.x, endPoint.x);
            double cy = point(t, startPoint.y, control1.y, control2.y, endPoint.y);
            // The first sample only seeds px and py, since there is no earlier point to measure
            // from.
            if (i > 0) {
                double xdiff = cx - px;
                double ydiff = cy - py;
                double lengthDiff = length;
                length = (float) (lengthDiff + Math.sqrt(xdiff * xdiff + ydiff * ydiff));
            }
            px = cx;
            py = cy;
        }
        return length;
    }

    /**
     * Evaluates one coordinate of the cubic in Bernstein form, (1-t)^3·start + 3(1-t)^2·t·c1 +
     * 3(1-t)·t^2·c2 + t^3·end. For example, t = 0 gives start and t = 1 gives end.
     */
    public double point(float t, float start, float c1, float c2, float end) {
        double pos1 = start * (1.0 - t) * (1.0 - t) * (1.0 - t) + 3.0 * c1 * (1.0 - t) * (1.0 - t) * t;
        double pos2 = 3.0 * c2 * (1.0 - t) * t * t + end * t * t * t;
        return pos1 + pos2;
    }
}
