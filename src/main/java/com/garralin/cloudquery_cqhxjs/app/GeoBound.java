/*
 * Holds a latitude/longitude rectangle as a centre GeoPoint plus longitude and latitude spans in
 * millionths of a degree. It is built from a centre and spans or from a point list, grown with the
 * two union methods, and tested with intersects. The edge getters derive left, right, top and
 * bottom from the centre plus or minus half a span. A null centre marks an empty bound: the
 * getters then return 0 and a union adopts its operand.
 */
package com.garralin.cloudquery_cqhxjs.app;

import com.garralin.mobile.core.MapPos;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 经纬度矩形范围
 */
public class GeoBound {
    /**
     * The list constructors and both unions store the latitude span as bottom minus top, which is
     * zero or negative, so getTop yields the larger latitude.
     */
    public int mLongSpanE6, mLatSpanE6; //经纬度span
    public GeoPoint mGeoCenter; //中心点经纬度

    /**
     * Starts empty; clear returns the bound to this same state.
     */
    public GeoBound() {
        mGeoCenter = null;
        mLongSpanE6 = 0;
        mLatSpanE6 = 0;
    }

    public GeoBound(double dCenterX, double dCenterY, double dLonSpan, double dLatSpan) {
        mGeoCenter = GeoPointEx.Double2GeoPoint(dCenterX, dCenterY);
        // Spans are scaled to E6 and truncated toward zero, so 0.0123456789 degrees becomes 12345;
        // the latitude span keeps whatever sign the caller passes.
        mLongSpanE6 = (int) (dLonSpan * 1E6);
        mLatSpanE6 = (int) (dLatSpan * 1E6);
    }

    public GeoBound(GeoPoint geoCenter, int iLatSpanE6, int iLonSpanE6) {
        // Takes the latitude span before the longitude span; the centre is copied into a new
        // GeoPoint so the caller's instance is not held, and a null centre throws.
        mGeoCenter = new GeoPoint(geoCenter.getLatitudeE6(), geoCenter.getLongitudeE6());
        mLongSpanE6 = iLonSpanE6;
        mLatSpanE6 = iLatSpanE6;
    }

    public GeoBound(ArrayList<GeoPoint> arrGeos) {
        if (arrGeos != null && arrGeos.size() != 0) {
            //求出边界
            double minX = GeoPointEx.getdX(arrGeos.get(0));
            double maxX = GeoPointEx.getdX(arrGeos.get(0));
            double minY = GeoPointEx.getdY(arrGeos.get(0));
            double maxY = GeoPointEx.getdY(arrGeos.get(0));
            double geoX = 0.0f, geoY = 0.0f;
            for (GeoPoint geo : arrGeos) {
                geoX = GeoPointEx.getdX(geo);
                geoY = GeoPointEx.getdY(geo);
                // The else-if suffices because minX never exceeds maxX, so a value below minX
                // cannot also lie above maxX; the first point seeds both and is harmlessly visited
                // again. A null or empty list leaves the bound empty.
                if (minX > geoX)
                    minX = geoX;
                else if (maxX < geoX)
                    maxX = geoX;
                if (maxY < geoY)
                    maxY = geoY;
                else if (minY > geoY)
                    minY = geoY;
            }
            mGeoCenter = GeoPointEx.Double2GeoPoint((minX + maxX) / 2, (maxY + minY) / 2);
            mLongSpanE6 = (int) ((maxX - minX) * 1E6);
            // Minimum minus maximum gives a non-positive span: Y values 30 and 34 give (30 - 34) *
            // 1E6 = -4000000, so getTop adds 2000000 to the centre latitude and getBottom
            // subtracts it.
            mLatSpanE6 = (int) ((minY - maxY) * 1E6);
        }
    }

    public GeoBound(List<MapPos> arrGeos) {
        if (arrGeos != null && arrGeos.size() != 0) {
            //求出边界
            double minX = arrGeos.get(0).getX();
            double maxX = arrGeos.get(0).getX();
            double minY = arrGeos.get(0).getY();
            double maxY = arrGeos.get(0).getY();
            double geoX = 0.0f, geoY = 0.0f;
            for (MapPos geo : arrGeos) {
                geoX = geo.getX();
                geoY = geo.getY();
                if (minX > geoX)
                    minX = geoX;
                else if (maxX < geoX)
                    maxX = geoX;
                if (maxY < geoY)
                    maxY = geoY;
                else if (minY > geoY)
                    minY = geoY;
            }
            mGeoCenter = GeoPointEx.Double2GeoPoint((minX + maxX) / 2, (maxY + minY) / 2);
            mLongSpanE6 = (int) ((maxX - minX) * 1E6);
            mLatSpanE6 = (int) ((minY - maxY) * 1E6);
        }
    }

    public void clear() {
        mGeoCenter = null;
        mLongSpanE6 = 0;
        mLatSpanE6 = 0;
    }

    public int getBottom() {
        if (!isValid())
            return 0;
        return mGeoCenter.getLatitudeE6() + (mLatSpanE6 / 2);
    }

    public int getLeft() {
        if (!isValid())
            return 0;
        // Halving truncates: a centre of 10 with a span of 5 gives edges 8 and 12, a width of 4,
        // not 5.
        return mGeoCenter.getLongitudeE6() - (mLongSpanE6 / 2);
    }

    public int getRight() {
        if (!isValid())
            return 0;
        return mGeoCenter.getLongitudeE6() + (mLongSpanE6 / 2);
    }

    public int getTop() {
        if (!isValid())
            return 0;
        return mGeoCenter.getLatitudeE6() - (mLatSpanE6 / 2);
    }

    /**
     * 判断两个矩形是否相交
     */
    public boolean intersects(GeoBound other) {
        // Strict comparisons mean bounds that only share an edge do not intersect; top is tested
        // as the greater latitude, matching the non-positive span, and other must be non-null.
        if (getLeft() < other.getRight() && other.getLeft() < getRight() && getTop() > other.getBottom()
                && other.getTop() > getBottom())
            return true;
        return false;
    }

    public boolean isValid() {
        return (mGeoCenter != null);
    }

    /**
     * 两个矩形合并
     */
    public void union(GeoBound other) {
        if (other == null || !other.isValid())
            return;
        // An empty receiver copies other's centre and spans.
        if (!isValid()) {
            mGeoCenter = new GeoPoint(other.mGeoCenter.getLatitudeE6(), other.mGeoCenter.getLongitudeE6());
            mLongSpanE6 = other.mLongSpanE6;
            mLatSpanE6 = other.mLatSpanE6;
        } else {
            int left = other.getLeft();
            int right = other.getRight();
            int top = other.getTop();
            int bottom = other.getBottom();

            int newL = getLeft();
            int newR = getRight();
            int newT = getTop();
            int newB = getBottom();

            // Keeps the smaller left, larger right, larger top and smaller bottom, so top stays
            // the larger latitude.
            if (left <= newL) {
                newL = left;
            }
            if (right >= newR) {
                newR = right;
            }
            if (top >= newT) {
                newT = top;
            }
            if (bottom <= newB) {
                newB = bottom;
            }
            // Rebuilding the centre with integer division can move edges: left 1 and right 4 give
            // centre 2 and span 3, after which getRight returns 3.
            mGeoCenter = new GeoPoint((newB + newT) / 2, (newL + newR) / 2);
            mLongSpanE6 = newR - newL;
            mLatSpanE6 = newB - newT;
        }
    }

    /**
     * 矩形并上一点
     */
    public void union(GeoPoint geoPoint) {
        if (geoPoint == null) {
            return;
        }
        // An empty bound becomes a zero-size box at the point.
        if (!isValid()) {
            mGeoCenter = new GeoPoint(geoPoint.getLatitudeE6(), geoPoint.getLongitudeE6());
            mLongSpanE6 = 0;
            mLatSpanE6 = 0;
        } else {
            int left = getLeft();
            int right = getRight();
            int top = getTop();
            int bottom = getBottom();

            if (left > geoPoint.getLongitudeE6()) {
                left = geoPoint.getLongitudeE6();
            }
            if (right < geoPoint.getLongitudeE6()) {
                right = geoPoint.getLongitudeE6();
            }
            if (top < geoPoint.getLatitudeE6()) {
                top = geoPoint.getLatitudeE6();
            }
            if (bottom > geoPoint.getLatitudeE6()) {
                bottom = geoPoint.getLatitudeE6();
            }
            mGeoCenter = new GeoPoint((top + bottom) / 2, (left + right) / 2);
            mLongSpanE6 = right - left;
            mLatSpanE6 = bottom - top;
        }
    }

}
