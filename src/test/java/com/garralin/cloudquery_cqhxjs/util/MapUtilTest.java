package com.garralin.cloudquery_cqhxjs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Map jobs 4 and 5: the area (m², mu) and edge lengths of a drawn or stored parcel, and the parcel's
 * WKT read back for its centre and vertices, on known coordinates in Chongqing.
 */
@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {
    /** 0.001 deg x 0.001 deg at 106.45E 29.56N: 96.91 m east-west by 110.85 m north-south on WGS84. */
    private static final String SQUARE = "POLYGON((106.45 29.56, 106.451 29.56, 106.451 29.561, 106.45 29.561, 106.45 29.56))";
    private static final double SQUARE_M2 = 96.909 * 110.845;

    @Test
    public void aStoredParcelsAreaIsInSquareMetresAndMu() {
        assertEquals(SQUARE_M2, MapUtil.getArea(SQUARE), SQUARE_M2 * 0.002);
        // as the task pages store it: m² / 666.66 -> mu
        assertEquals(16.11, MapUtil.getArea(SQUARE) / 666.66, 0.03);
        // a hole of a quarter of the square is taken off
        String withHole = "POLYGON((106.45 29.56, 106.451 29.56, 106.451 29.561, 106.45 29.561, 106.45 29.56),"
                + "(106.45 29.56, 106.4505 29.56, 106.4505 29.5605, 106.45 29.5605, 106.45 29.56))";
        assertEquals(SQUARE_M2 * 0.75, MapUtil.getArea(withHole), SQUARE_M2 * 0.003);
        // the parts of a multipolygon add up
        String two = "MULTIPOLYGON(((106.45 29.56, 106.451 29.56, 106.451 29.561, 106.45 29.561, 106.45 29.56)),"
                + "((106.46 29.56, 106.461 29.56, 106.461 29.561, 106.46 29.561, 106.46 29.56)))";
        assertEquals(2 * SQUARE_M2, MapUtil.getArea(two), SQUARE_M2 * 0.004);
    }

    @Test
    public void noAreaForLinesPointsEmptyOrBrokenWkt() {
        assertEquals(0.0, MapUtil.getArea("LINESTRING(106.45 29.56, 106.451 29.561)"), 0);
        assertEquals(0.0, MapUtil.getArea("POINT(106.45 29.56)"), 0);
        assertEquals(0.0, MapUtil.getArea(""), 0);
        assertEquals(0.0, MapUtil.getArea("POLYGON((106.45 29.56, 106.451"), 0);
        assertNull(MapUtil.getListPoints("not wkt"));
        assertNull(MapUtil.getCenterPoint(""));
    }

    @Test
    public void aParcelsWktGivesBackItsVerticesAndCentre() {
        List<GeoPoint> pts = MapUtil.getListPoints(SQUARE);
        assertEquals(5, pts.size()); // the ring keeps its closing vertex
        assertEquals(29561000, pts.get(2).getLatitudeE6(), 1);
        assertEquals(106451000, pts.get(2).getLongitudeE6(), 1);
        // the centre (read through WKB as the app does) is the mean of the ring's vertices
        GeoPoint c = MapUtil.getCenterPoint(SQUARE);
        assertEquals(29560400, c.getLatitudeE6(), 1);
        assertEquals(106450400, c.getLongitudeE6(), 1);
    }

    @Test
    public void aPolygonDrawnOnTheMapMeasuresTheSameAsItsWkt() {
        // the plot-area pages keep the clicked map positions (Web Mercator) and measure them in degrees
        Projection proj = new MapView(RuntimeEnvironment.getApplication()).getOptions().getBaseProjection();
        double[][] corners = {{106.45, 29.56}, {106.451, 29.56}, {106.451, 29.561}, {106.45, 29.561}};
        List<MapPos> clicked = new ArrayList<>();
        for (double[] c : corners) {
            clicked.add(proj.fromWgs84(new MapPos(c[0], c[1])));
        }
        List<MapPos> wgs = new ArrayList<>();
        for (MapPos p : clicked) {
            wgs.add(proj.toWgs84(p));
        }
        assertEquals(MapUtil.getArea(SQUARE), Spatialcalculate.toAreaMapPos(wgs), SQUARE_M2 * 0.003); // vertices truncated to 1e-6 deg
        // an edge: 0.001 deg of latitude is 111.32 m on the 6378137 m sphere
        assertEquals(111.32, Spatialcalculate.toMetersMapPos(wgs.get(1), wgs.get(2)), 1.0);
        assertEquals(111.32, com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.toMetersComplete(
                Spatialcalculate.MapPosToGeoPoint(wgs.get(1)), Spatialcalculate.MapPosToGeoPoint(wgs.get(2))), 1.0);
        // fewer than three vertices have no area
        assertEquals(0.0, Spatialcalculate.toAreaMapPos(wgs.subList(0, 2)), 0);
    }
}
