/*
 * Converts coordinates between WGS84 and GCJ-02. delta computes a latitude/longitude offset from
 * two polynomial-plus-sine series around a reference point. The forward conversion adds that
 * offset and the reverse subtracts it. Points outside a rectangular bounding box pass through
 * unchanged. The public overloads differ only in how they take and return coordinates:
 * latitude-first arrays, MapPos with x as longitude, or microdegree GeoPoints.
 */
package com.garralin.cloudquery_cqhxjs.util;

import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * WGS84 与 GCJ-02（国测局）坐标互转。MapPos 的 x 为经度、y 为纬度；GeoPoint 为微度(1E6)整数。
 */
public class GCJ02Util {

    private static final double PI = Math.PI;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    private static boolean outOfChina(double lat, double lon) {
        // Degree bounds; a point outside this box gets no offset at all.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * @return {纬度偏移, 经度偏移}
     */
    private static double[] delta(double lat, double lon) {
        // Both series take coordinates relative to longitude 105 and latitude 35.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // Turns the raw series values into degrees by dividing by the arc length of one degree at
        // this latitude, taken from the ellipsoid constants A and EE; the longitude term shrinks
        // by cos(latitude).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLon};
    }

    /**
     * 纬度在前，如 gps84ToGcj02(lat, lon)。
     * @return {纬度, 经度}
     */
    public static double[] gps84ToGcj02Array(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double[] d = delta(lat, lon);
        return new double[]{lat + d[0], lon + d[1]};
    }

    /**
     * 纬度在前。
     * @return {纬度, 经度}
     */
    public static double[] gcj02ToGps84Array(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        // The offset is evaluated at the given GCJ-02 point itself and subtracted once.
        double[] d = delta(lat, lon);
        return new double[]{lat - d[0], lon - d[1]};
    }

    public static MapPos gps84ToGcj02(double lat, double lon) {
        double[] p = gps84ToGcj02Array(lat, lon);
        // MapPos takes longitude first, so the latitude-first array is swapped here.
        return new MapPos(p[1], p[0]);
    }

    public static MapPos gps84ToGcj02(MapPos pos) {
        return gps84ToGcj02(pos.getY(), pos.getX());
    }

    public static MapPos gps84ToGcj02(GeoPoint point) {
        // Microdegree integers become degrees, e.g. 39900000 becomes 39.9.
        return gps84ToGcj02(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
    }

    public static GeoPoint gps84ToGcj02Geo(GeoPoint point) {
        double[] p = gps84ToGcj02Array(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
        // Rounded back to microdegrees rather than truncated.
        return new GeoPoint((int) Math.round(p[0] * 1E6), (int) Math.round(p[1] * 1E6));
    }

    public static MapPos gcj02ToGps84(MapPos pos) {
        double[] p = gcj02ToGps84Array(pos.getY(), pos.getX());
        return new MapPos(p[1], p[0]);
    }
}
