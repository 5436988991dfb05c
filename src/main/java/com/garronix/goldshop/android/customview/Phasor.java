package com.garronix.goldshop.android.customview;

/**
 * A vector in the view's plane (z stays 0 but for cross products): from one point to another or
 * by its components.
 */
public class Phasor {
    public float x;
    public float y;
    public float z;

    public Phasor(float x, float y) {
        this(x, y, 0);
    }

    public Phasor(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Phasor(MyPointF from, MyPointF to) {
        this(to.x - from.x, to.y - from.y, to.z - from.z);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    /** The unit vector of the same direction (the zero vector stays zero). */
    public Phasor getDirectionPhasor() {
        float len = length();
        return len == 0 ? new Phasor(0, 0, 0) : new Phasor(x / len, y / len, z / len);
    }

    /** Dot product. */
    public float point(Phasor other) {
        return x * other.x + y * other.y + z * other.z;
    }

    /** Cross product. */
    public Phasor x(Phasor other) {
        return new Phasor(y * other.z - z * other.y, z * other.x - x * other.z, x * other.y - y * other.x);
    }

    /** The angle between the two vectors in radians, 0 to PI. */
    public double angleBy(Phasor other) {
        double lengths = (double) length() * other.length();
        if (lengths == 0) {
            return 0;
        }
        return Math.acos(Math.max(-1, Math.min(1, point(other) / lengths)));
    }

    /** Turns the vector by the angle (radians) in the plane, in place. */
    public Phasor rotate(double radian) {
        double cos = Math.cos(radian), sin = Math.sin(radian);
        float nx = (float) (x * cos - y * sin);
        float ny = (float) (x * sin + y * cos);
        x = nx;
        y = ny;
        return this;
    }

    /** Turns the vector a quarter turn, in place. */
    public Phasor vertical() {
        float nx = -y;
        y = x;
        x = nx;
        return this;
    }

    /** Points the vector the other way, in place. */
    public Phasor reverse() {
        x = -x;
        y = -y;
        z = -z;
        return this;
    }
}
