/*
 * Unit tests of the two polygon checks in MissionUtils, using square and crossing outlines built
 * by ring() around one large base point, like real map coordinates.
 */
package com.garralin.cloudquery_cqhxjs.image;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garralin.mobile.core.MapPos;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The polygon checks a hand-drawn parcel must pass before it is kept (points in map units, metres). */
public class MissionUtilsTest {
    private static final double X = 11850000, Y = 3440000;

    /**
     * Reads the arguments as x,y pairs, so an even count is needed; an odd count indexes past the
     * end.
     */
    private static List<MapPos> ring(double... xy) {
        List<MapPos> shape = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            shape.add(new MapPos(X + xy[i], Y + xy[i + 1]));
        }
        return shape;
    }

    @Test
    public void closingEdgeMustNotCrossTheOutline() {
        assertTrue(MissionUtils.isSimpleClosedPolygon(ring(0, 0, 200, 0, 200, 200, 0, 200)));
        // In the order (0,0),(200,0),(0,200),(200,200), the edge (200,0)-(0,200) and the closing
        // edge (200,200)-(0,0) cross at (100,100).
        assertFalse("a bow tie", MissionUtils.isSimpleClosedPolygon(ring(0, 0, 200, 0, 0, 200, 200, 200)));
        assertFalse("two points are no area", MissionUtils.isSimpleClosedPolygon(ring(0, 0, 200, 0)));
    }

    @Test
    public void lastDrawnEdgeMustNotCrossAnEarlierOne() {
        assertTrue(MissionUtils.isNotSelfIntersecting(ring(0, 0, 200, 0, 200, 200, 0, 200)));
        // The last edge, from (100,200) to (100,-100), crosses the first edge (0,0)-(200,0) at
        // (100,0).
        assertFalse(MissionUtils.isNotSelfIntersecting(ring(0, 0, 200, 0, 200, 200, 100, 200, 100, -100)));
    }
}
