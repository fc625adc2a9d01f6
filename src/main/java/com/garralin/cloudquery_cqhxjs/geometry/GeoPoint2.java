/*
 * Mutable plain point that only stores two doubles and exposes them through getters and setters.
 */
package com.garralin.cloudquery_cqhxjs.geometry;

/**
 * 平面点（双精度 x、y），用于线段相交判断
 */
public class GeoPoint2 {

    private double x;
    private double y;

    /**
     * The empty constructor leaves the point at (0, 0).
     */
    public GeoPoint2() {
    }

    public GeoPoint2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
