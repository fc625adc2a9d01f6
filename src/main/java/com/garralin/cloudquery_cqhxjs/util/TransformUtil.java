/*
 * Converts latitude/longitude pairs among WGS-84, GCJ-02 and BD-09; every method takes latitude
 * first and returns a two-element array in the same order. The WGS-to-GCJ offset comes from
 * transformLat and transformLon, evaluated relative to 105°E 35°N and scaled to degrees at the
 * given latitude. Wgs2Gcj applies this offset to every point. delta, gps84ToGcj02 and gcj02ToGps84
 * skip points outside the rectangle tested in outOfChina. wgs2Bd chains Wgs2Gcj and Gcj2Bd.
 */
package com.garralin.cloudquery_cqhxjs.util;

public class TransformUtil {
    private static double Pi = 3.14159265358979324;
    private static double semiMajorAxis = 6378245.0;
    private static double eccentricitySquared = 0.00669342162296594323;
    public static double XPi = 52.35987755982988;

    /**
     * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换 即 百度 转 谷歌、高德
     *
     * @return GCJ_02 坐标
     */
    public static double[] bd2Gcj(double bd_lat, double bd_lon) {
        // Removes the fixed BD-09 shift first, then shrinks the radius and rotates the angle by
        // small position-dependent amounts; Gcj2Bd applies the same terms with opposite signs in
        // reverse order, so a round trip is close but not exact.
        double x = bd_lon - 0.0065;
        double y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * XPi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * XPi);

        double gg_lat = z * Math.sin(theta);
        double gg_lng = z * Math.cos(theta);

        return new double[]{gg_lat, gg_lng};
    }

    /**
     * 火星坐标系 (GCJ-02) 与百度坐标系 (BD-09) 的转换算法 将 GCJ-02 坐标转换成 BD-09 坐标
     *
     * @return BD-09 坐标
     */
    public static double[] Gcj2Bd(double gg_lat, double gg_lng) {

        // Treats longitude and latitude as plane coordinates x and y: radius and angle are nudged
        // first, then the fixed shift is added.
        double x = gg_lng, y = gg_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * XPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * XPi);

        double bd_lng = z * Math.cos(theta) + 0.0065;
        double bd_lat = z * Math.sin(theta) + 0.006;

        return new double[]{bd_lat, bd_lng};
    }

    /**
     * WGS-84 转 GCJ-02 即 ：
     * 地球座标（WGS-84）转换成 google、高德坐标，传入的参数 wgs84Lat=纬度 wgs84Lng=经度
     */
    public static double[] Wgs2Gcj(double wgs84Lat, double wgs84Lng) {
        // The series take offsets from 105°E 35°N, e.g. a point at 39.9°N 116.4°E uses x = 11.4
        // and y = 4.9.
        double dLat = transformLat(wgs84Lng - 105.0, wgs84Lat - 35.0);
        double dLon = transformLon(wgs84Lng - 105.0, wgs84Lat - 35.0);
        double radLat = wgs84Lat / 180.0 * Pi;
        double magic = Math.sin(radLat);
        // magic is 1 - e²·sin²φ; a(1-e²)/magic^1.5 is the meridian radius and a/√magic·cosφ the
        // parallel radius, and dividing by radius·π/180 turns each offset into degrees.
        magic = 1 - eccentricitySquared * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * Pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * Pi);
        return new double[]{wgs84Lat + dLat, wgs84Lng + dLon};
    }

    /**
     * Has no outOfChina check, unlike gps84ToGcj02.
     */
    public static double[] wgs2Bd(double wgs84Lat, double wgs84Lng) {
        double[] gcj = Wgs2Gcj(wgs84Lat, wgs84Lng);
        double[] bd = Gcj2Bd(gcj[0], gcj[1]);
        return bd;
    }

    /**
     * 是否在国外
     */
    public static boolean outOfChina(double lat, double lon) {
        // A point counts as outside if either coordinate leaves the rectangle; values equal to a
        // bound count as inside.
        if (lon < 72.004 || lon > 137.8347) {
            return true;
        } else if (lat < 0.8293 || lat > 55.8271) {
            return true;
        }
        return false;
    }

    /**
     * x and y are degree offsets from the reference point; taking the square root of |x| keeps the
     * term defined for points west of it.
     */
    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Pi) + 20.0 * Math.sin(2.0 * x * Pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Pi) + 40.0 * Math.sin(y / 3.0 * Pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Pi) + 320 * Math.sin(y * Pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Pi) + 20.0 * Math.sin(2.0 * x * Pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Pi) + 40.0 * Math.sin(x / 3.0 * Pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Pi) + 300.0 * Math.sin(x / 30.0 * Pi)) * 2.0 / 3.0;
        return ret;
    }

    /**
     * 计算 WGS-84 与 GCJ-02 之间的偏移量；国外坐标原样返回
     */
    public static double[] delta(double latitude, double longitude) {
        double[] m_delta = new double[2];
        if (outOfChina(latitude, longitude)) {
            // Outside the rectangle the array holds the input coordinates themselves, not zero
            // offsets; the two callers below return early in that case.
            m_delta[0] = latitude;
            m_delta[1] = longitude;
        } else {
            // Same computation as Wgs2Gcj, but only the offsets are returned.
            double dLat = transformLat(longitude - 105.0, latitude - 35.0);
            double dLon = transformLon(longitude - 105.0, latitude - 35.0);
            double radLat = latitude / 180.0 * Pi;
            double magic = Math.sin(radLat);
            magic = 1 - eccentricitySquared * magic * magic;
            double sqrtMagic = Math.sqrt(magic);
            dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - eccentricitySquared)) / (magic * sqrtMagic) * Pi);
            dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * Pi);
            m_delta[0] = dLat;
            m_delta[1] = dLon;
        }
        return m_delta;
    }

    /**
     * 纠偏后转伪偏(GCJ-02 转 WGS-84)
     */
    public static double[] gcj02ToGps84(double latitude, double longitude) {
        // 国外坐标没有偏移
        if (outOfChina(latitude, longitude)) {
            return new double[]{latitude, longitude};
        }
        // The offset is evaluated at the GCJ-02 point rather than at the unknown WGS-84 point, so
        // subtracting it gives a one-step approximation of the inverse.
        double[] m_delta = delta(latitude, longitude);
        latitude = latitude - m_delta[0];
        longitude = longitude - m_delta[1];
        return new double[]{latitude, longitude};
    }

    /**
     * 伪偏转纠偏(WGS-84 转 GCJ-02)
     */
    public static double[] gps84ToGcj02(double latitude, double longitude) {
        // 国外坐标没有偏移
        if (outOfChina(latitude, longitude)) {
            return new double[]{latitude, longitude};
        }
        // Inside the rectangle this gives the same result as Wgs2Gcj.
        double[] m_delta = delta(latitude, longitude);
        latitude = latitude + m_delta[0];
        longitude = longitude + m_delta[1];
        return new double[]{latitude, longitude};
    }
}
