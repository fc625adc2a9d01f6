/*
 * Finds the center of a list of points by averaging their coordinates, either as E6 integers or in
 * a map projection's own coordinates.
 */
package com.garralin.cloudquery_cqhxjs.util;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.List;

public class PointUtil {
    /**
     * Sums in doubles, then casts the averages to int, which truncates toward zero; for example
     * longitudes 1 and 2 give 1. The constructor takes latitude first. Null or empty input gives
     * null.
     */
    public static GeoPoint getCenterGeoPos(List<GeoPoint> posArr) {
        GeoPoint center = null;
        if (posArr != null && posArr.size() != 0) {
            double x = 0;
            double y = 0;
            for (GeoPoint p : posArr) {
                x += p.getLongitudeE6();
                y += p.getLatitudeE6();
            }
            y = y / posArr.size();
            x = x / posArr.size();
            center = new GeoPoint((int) y, (int) x);
        }
        return center;
    }

    /**
     * Averages in projected coordinates and then converts the average back to WGS84; null or empty
     * input gives null.
     */
    public static MapPos getCenterPosWgs84(Projection projection, List<MapPos> posArr) {
        MapPos center = null;
        if (posArr != null && posArr.size() != 0) {
            double x = 0;
            double y = 0;
            for (MapPos p : posArr) {
                // Reassigns only the loop variable, so the caller's list is left unchanged.
                p = projection.fromWgs84(p);
                x += p.getX();
                y += p.getY();
            }
            y = y / posArr.size();
            x = x / posArr.size();
            center = projection.toWgs84(new MapPos(x, y));
        }
        return center;
    }
}
