/*
 * Turns GeoPoint lists, whose coordinates are integer millionths of a degree, into an area in
 * square kilometres and a path length in kilometres, both returned as strings. getArea converts
 * the points to degree lists for calcArea. calcArea finds the angle at each vertex on a unit
 * sphere, takes the spherical excess, and scales it by a fixed radius squared. getDistances adds
 * up great-circle segment lengths from distance. Both results go through getBigDecimalNum, which
 * truncates to DEFAULT_NUM decimal places, so output looks like "12.3456". metre2Km formats a
 * metre count on its own.
 */
package garralin.tdtlibrary.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MeasureUtil {
    /**
     * Equatorial radius in metres, used only by distance; calcArea uses its own literal radius.
     */
    private static final int RADIUS_EARTH_METERS = 6378137;
    /**
     * Decimal places kept by getBigDecimalNum, so every area and distance string has exactly this
     * many digits after the point.
     */
    private static int DEFAULT_NUM = 4;     //保留小数位数
    /**
     * Degrees-to-radians factor stored as a float, so distance carries float precision in its
     * angle conversion.
     */
    private static final float DEG2RAD = 0.017453292F; //度转弧度

    /**
     * Expects lons and lats in degrees, of equal length and in vertex order. Returns an empty
     * string when there are two or fewer points, and "0.0000" when fewer than three remain after
     * repeated neighbours are removed. The B variables take longitudes and the L variables take
     * latitudes.
     */
    private static String calcArea(ArrayList<Double> lons, ArrayList<Double> lats, String BasemapName) {
        int size = lons.size();
        double dfCnt = 0, dbCnt = 0;
        double dfSum = 0, dbSum = 0;
        double dX2, dY2, dZ2, dX1, dY1, dZ1, dX0, dY0, dZ0, dfSinfi;
        double N0, K0, K1;
        double B0, B1, B2, L0, L1, L2;
        String sArea = "";

        // With two or fewer points, sArea stays the empty string and that is what is returned.
        if (size > 2) {
            //去除相邻重复点
            ArrayList<Double> uLons = new ArrayList<Double>();
            ArrayList<Double> uLats = new ArrayList<Double>();
            for (int i = 0; i < size; i++) {
                // j wraps to 0, so the last point is compared with the first, and a point is kept
                // only if it differs from the next one. For example, the closed ring [A,B,C,A]
                // becomes [A,B,C], because the trailing A equals the first.
                int j = (i + 1) % size;
                if (lons.get(i).doubleValue() != lons.get(j).doubleValue() || lats.get(i).doubleValue() != lats.get(j).doubleValue()) {
                    uLons.add(lons.get(i));
                    uLats.add(lats.get(i));
                }
            }
            // getBigDecimalNum(0) at scale 4 prints "0.0000", so a degenerate ring gives zero
            // rather than an empty string.
            if (uLons.size() < 3) {
                return getBigDecimalNum(0).toString();
            }
            lons = uLons;
            lats = uLats;
            size = lons.size();

            //计算球面上多边形的面积S=(an+∑ai-(n-2)π）R*R;
            //其中：
            //n为多边形的边数;
            //∑ai为多边形各内夹角之和。ai是第i弓形弧所对的圆心角。
            //R为地球平均半径;
            for (int i = 0; i < size; i++) {

                // Picks the previous, current and next vertex, wrapping at both ends so that the
                // first and last vertices also get two neighbours.
                if (i == 0) {
                    B0 = lons.get(size - 1).doubleValue() * Math.PI / 180;
                    L0 = lats.get(size - 1).doubleValue() * Math.PI / 180;
                    B1 = lons.get(0).doubleValue() * Math.PI / 180;
                    L1 = lats.get(0).doubleValue() * Math.PI / 180;
                    B2 = lons.get(1).doubleValue() * Math.PI / 180;
                    L2 = lats.get(1).doubleValue() * Math.PI / 180;
                } else if (i == size - 1) {
                    B0 = lons.get(size - 2).doubleValue() * Math.PI / 180;
                    L0 = lats.get(size - 2).doubleValue() * Math.PI / 180;
                    B1 = lons.get(size - 1).doubleValue() * Math.PI / 180;
                    L1 = lats.get(size - 1).doubleValue() * Math.PI / 180;
                    B2 = lons.get(0).doubleValue() * Math.PI / 180;
                    L2 = lats.get(0).doubleValue() * Math.PI / 180;
                } else {
                    B0 = lons.get(i - 1).doubleValue() * Math.PI / 180;
                    L0 = lats.get(i - 1).doubleValue() * Math.PI / 180;
                    B1 = lons.get(i).doubleValue() * Math.PI / 180;
                    L1 = lats.get(i).doubleValue() * Math.PI / 180;
                    B2 = lons.get(i + 1).doubleValue() * Math.PI / 180;
                    L2 = lats.get(i + 1).doubleValue() * Math.PI / 180;
                }
                // Unit vectors on the sphere for the current vertex here, the previous vertex
                // below, and the next vertex after that.
                dX1 = Math.cos(L1) * Math.cos(B1);
                dY1 = Math.cos(L1) * Math.sin(B1);
                dZ1 = Math.sin(L1);
                dX0 = Math.cos(L0) * Math.cos(B0);
                dY0 = Math.cos(L0) * Math.sin(B0);
                dZ0 = Math.sin(L0);

                dX2 = Math.cos(L2) * Math.cos(B2);
                dY2 = Math.cos(L2) * Math.sin(B2);
                dZ2 = Math.sin(L2);
                // N0 is the squared length of the current unit vector, 1 up to rounding. K0 and K1
                // are its dot products with the neighbours, that is, the cosines of the arcs to
                // them.
                N0 = dX1 * dX1 + dY1 * dY1 + dZ1 * dZ1;
                K0 = dX1 * dX0 + dY1 * dY0 + dZ1 * dZ0;
                K1 = dX1 * dX2 + dY1 * dY2 + dZ1 * dZ2;


                // Scaling a neighbour by N0/K0 moves it onto the plane tangent at the current
                // vertex, and subtracting the vertex leaves a tangent vector pointing toward that
                // neighbour. Its dot product with the vertex becomes N0 - N0 = 0.
                dX0 = (N0 / K0) * dX0 - dX1;
                dY0 = (N0 / K0) * dY0 - dY1;
                dZ0 = (N0 / K0) * dZ0 - dZ1;
                dX2 = (N0 / K1) * dX2 - dX1;
                dY2 = (N0 / K1) * dY2 - dY1;
                dZ2 = (N0 / K1) * dZ2 - dZ1;
                // The angle between the two tangent vectors is the polygon's angle at this vertex.
                // Clamping to [-1, 1] stops rounding from pushing the ratio just past 1, which
                // would make acos return NaN.
                double dfCosv = Math.max(-1, Math.min(1, (dX2 * dX0 + dY2 * dY0 + dZ2 * dZ0) /
                        (Math.sqrt(dX2 * dX2 + dY2 * dY2 + dZ2 * dZ2) *
                                Math.sqrt(dX0 * dX0 + dY0 * dY0 + dZ0 * dZ0))));
                double V = Math.acos(dfCosv);

                // The cross product of the two tangents is parallel to the vertex vector. Dividing
                // one of its components by the matching non-zero vertex component gives a signed
                // multiple, and that sign tells which way the boundary turns here.
                if (dX1 != 0)
                    dfSinfi = (dY2 * dZ0 - dZ2 * dY0) / dX1;
                else if (dY1 != 0)
                    dfSinfi = (dZ2 * dX0 - dX2 * dZ0) / dY1;
                else
                    dfSinfi = (dX2 * dY0 - dY2 * dX0) / dZ1;


                // Vertex angles are split into two groups by turn direction, with a count and an
                // angle sum kept for each.
                if (dfSinfi > 0) {
                    dbCnt++;
                    dbSum += V;
                } else {
                    dfCnt++;
                    dfSum += V;
                }

            }
            // The group with the smaller angle sum is taken as reflex, and each of its angles is
            // replaced by 2π minus the angle, giving the total of interior angles. For a convex
            // ring where every vertex turns the same way, the other group is empty, so the total
            // is just the larger sum.
            if (dbSum > dfSum) {
                dfSinfi = dfCnt * Math.PI * 2 - dfSum + dbSum;
            } else {
                dfSinfi = dbCnt * Math.PI * 2 - dbSum + dfSum;
            }
            // Area = R²·(angle sum − (n−2)π). For example, an excess of 1e-6 rad gives
            // 6378000²·1e-6 ≈ 40,678,884 m², which prints as "40.6788" km². abs makes the result
            // independent of winding direction.
            K0 = 6378000.0;
            K1 = (dfSinfi - (size - 2) * Math.PI);
            K0 = K0 * K0 * K1;
            dfSinfi = Math.abs(K0);
            sArea = getBigDecimalNum(dfSinfi / 1000000).toString();
        }
        return sArea;//单位平方公里
    }

    /**
     * 利用球面坐标系，计算两点的弧面之间的长度
     *
     * @param start 开始点
     * @param end   结束点
     * @return 两点间的距离（单位：m）
     */
    private static int distance(GeoPoint start, GeoPoint end) {
        //RADIUS_EARTH_METERS：地球的赤道半径（单位：m）
        //计算公式用到了余弦Cos、正弦Sin、反余弦Acos
        //先求出start和end的弧度
        double startLat = (double) DEG2RAD * start.getLatitudeE6() / 1e6;
        double startLon = (double) DEG2RAD * start.getLongitudeE6() / 1e6;
        double endLat = (double) DEG2RAD * end.getLatitudeE6() / 1e6;
        double endLon = (double) DEG2RAD * end.getLongitudeE6() / 1e6;
        //求出Cos(startLat)、Cos(endLat)
        double cosStartLat = Math.cos(startLat);
        double cosEndLat = Math.cos(endLat);
        //Cos(startLat)Cos(endLat)Cos(startLon)Cos(endLon)+Cos(startLat)Cos(endLat)Sin(startLon)Sin(endLon)+Sin(startLat)Sin(endLat)
        double i = cosStartLat * cosEndLat
                * Math.cos(startLon)
                * Math.cos(endLon);
        double j = cosStartLat * cosEndLat
                * Math.sin(startLon)
                * Math.sin(endLon);
        double k = Math.sin(startLat) * Math.sin(endLat);
        // i + j equals cos(lat1)·cos(lat2)·cos(lon1 − lon2), so the sum is the cosine of the
        // central angle (spherical law of cosines), and acos returns that angle in radians.
        double l = Math.acos(i + j + k);
        // Arc length is the radius times the angle, truncated to whole metres by the int cast. For
        // example, 1° ≈ 0.0174533 rad gives about 111319 m.
        return (int) (RADIUS_EARTH_METERS * l);
    }

    /**
     * Passes null as the basemap name. Lists with two or fewer points therefore return an empty
     * string, not "0.0000".
     */
    public static String getArea(List<GeoPoint> lsPoint) {
        ArrayList<Double> AreaLon = new ArrayList<Double>();
        ArrayList<Double> AreaLat = new ArrayList<Double>();
        for (GeoPoint lsp : lsPoint) {
            AreaLon.add(Double.valueOf(lsp.getLongitudeE6() / 1e6));
            AreaLat.add(Double.valueOf(lsp.getLatitudeE6() / 1e6));
        }
        return calcArea(AreaLon, AreaLat, null);
    }

    /**
     * new BigDecimal(double) throws for NaN or infinity, and that case falls back to zero.
     * ROUND_DOWN truncates toward zero, so 1.23459 becomes 1.2345 and -0.001 becomes -0.0010.
     */
    private static BigDecimal getBigDecimalNum(double num)//截断到DEFAULT_NUM位小数
    {
        BigDecimal bdNum;
        try {
            bdNum = new BigDecimal(num);
        } catch (Exception e) {
            bdNum = new BigDecimal(0);
        }
        return bdNum.setScale(DEFAULT_NUM, BigDecimal.ROUND_DOWN);
    }

    /**
     * A null list gives -1 m, which prints as "-0.0010". Zero or one point gives "0.0000".
     * Otherwise consecutive segments are summed without closing back to the first point, so 1500 m
     * prints as "1.5000".
     */
    public static String getDistances(List<GeoPoint> lsPoint) {
        double dis = 0.0;
        if (lsPoint == null) {
            dis = -1;
        } else {
            if (lsPoint.size() == 0 || lsPoint.size() == 1) {
                dis = 0.0;
            } else {
                int sz = lsPoint.size();
                for (int i = 0; i < sz - 1; i++) {
                    dis += distance(lsPoint.get(i), lsPoint.get(i + 1));
                }
            }
        }
        return (getBigDecimalNum(dis/1000)).toString();
    }


    /**
     * Zero yields an empty string. Otherwise float division plus the kilometre suffix is returned,
     * so 1500 becomes 1.5 followed by the suffix.
     */
    public static String metre2Km(int distance) {
        if (distance == 0)
            return "";
        return distance / 1000.0F + "公里";
    }
}
