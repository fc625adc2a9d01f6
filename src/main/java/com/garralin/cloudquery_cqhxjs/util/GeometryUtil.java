/*
 * Converts geometries between WKT text and WKB bytes with JTS readers and writers. Each direction
 * returns null for blank input or when parsing fails.
 */
package com.garralin.cloudquery_cqhxjs.util;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

/**
 * WKT与WKB互转
 */
public class GeometryUtil {

    public static byte[] getWkbFromWkt(String wkt) {
        // Whitespace-only text counts as empty and returns null without calling the parser.
        if (wkt == null || wkt.trim().length() == 0) {
            return null;
        }
        try {
            Geometry geometry = new WKTReader().read(wkt);
            // Any reader or writer exception collapses to null, so a caller cannot tell invalid
            // text from empty text.
            return new WKBWriter().write(geometry);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getWktFromWkb(byte[] wkb) {
        if (wkb == null || wkb.length == 0) {
            return null;
        }
        try {
            Geometry geometry = new WKBReader().read(wkb);
            return new WKTWriter().write(geometry);
        } catch (Exception e) {
            return null;
        }
    }
}
