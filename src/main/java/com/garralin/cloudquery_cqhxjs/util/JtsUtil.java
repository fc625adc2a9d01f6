/*
 * Converts geometries between well-known binary and well-known text with the JTS readers and
 * writers: each method parses its input into a Geometry and serializes it in the other format.
 * Null is returned for missing input and for input that fails to parse.
 */
package com.garralin.cloudquery_cqhxjs.util;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

public class JtsUtil {
    public static final String wkbToWkt(byte[] wkb) {
        String wktString = null;
        // Null or zero-length input returns null without building a reader.
        if (wkb == null || wkb.length == 0) {
            return wktString;
        }
        WKBReader wkbReader = new WKBReader();
        WKTWriter wktWriter = new WKTWriter();
        try {
            Geometry geom = wkbReader.read(wkb);
            if (geom != null) {
                wktString = wktWriter.write(geom);
            }
        } catch (ParseException e) {
            // A parse failure is only printed, so the caller sees null, the same as for missing
            // input.
            e.printStackTrace();
        }
        return wktString;
    }
    public static final byte[] wktToWkb(String wktString) {
        byte[] wkb = null;
        // Only null is short-circuited here; any other string goes to the reader.
        if (wktString == null) {
            return wkb;
        }
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        try {
            Geometry geom = wktReader.read(wktString);
            if (geom != null) {
                wkb = wkbWriter.write(geom);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return wkb;
    }
}
