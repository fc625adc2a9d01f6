/*
 * Plain JUnit checks of MeasureUtil against fixed points. Results come back as strings, so numeric
 * cases parse them and compare within a tolerance, while GeoArithmetic must give exactly the same
 * strings.
 */
package garralin.tdtlibrary.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The library's distance and area measures (km, km²) on known coordinates, and their empty/short inputs. */
public class MeasureUtilTest {
    /**
     * Coordinates are millionths of a degree, latitude first: 39904200 is 39.9042 N.
     */
    private static final GeoPoint BEIJING = new GeoPoint(39904200, 116407400);
    private static final GeoPoint SHANGHAI = new GeoPoint(31230400, 121473700);
    private static final GeoPoint GUANGZHOU = new GeoPoint(23129100, 113264400);

    /** 0.01 deg x 0.01 deg at 106.45E 29.56N on the 6378000 m sphere: 967.9 m x 1113.2 m = 1.0778 km². */
    private static final List<GeoPoint> SQUARE = Arrays.asList(new GeoPoint(29560000, 106450000),
            new GeoPoint(29560000, 106460000), new GeoPoint(29570000, 106460000), new GeoPoint(29570000, 106450000));

    @Test
    public void pathLengthAndAreaOnKnownPoints() {
        // great circle Beijing-Shanghai 1068.5 km, Shanghai-Guangzhou 1213.25 km on the 6378137 m sphere
        List<GeoPoint> path = Arrays.asList(BEIJING, SHANGHAI, GUANGZHOU);
        assertEquals(1068.5, Double.parseDouble(MeasureUtil.getDistances(path.subList(0, 2))), 0.1);
        // The three-point path sums both legs, and the wider 0.3 km tolerance allows for the error
        // of two legs.
        assertEquals(1068.5 + 1213.25, Double.parseDouble(MeasureUtil.getDistances(path)), 0.3);
        assertEquals(MeasureUtil.getDistances(path), GeoArithmetic.getDistances(path));

        assertEquals(1.0778, Double.parseDouble(MeasureUtil.getArea(SQUARE)), 0.002);
        List<GeoPoint> reversed = new java.util.ArrayList<>(SQUARE);
        Collections.reverse(reversed);
        // Reversing the vertex order leaves the area string unchanged, so the winding direction
        // does not turn the area negative.
        assertEquals(MeasureUtil.getArea(SQUARE), MeasureUtil.getArea(reversed));
        assertEquals(MeasureUtil.getArea(SQUARE), GeoArithmetic.getArea(SQUARE));
    }

    @Test
    public void emptyAndShortInputs() {
        assertEquals("-0.0010", MeasureUtil.getDistances(null));
        // One point, or a point repeated, measures zero and is still written with four decimals.
        assertEquals("0.0000", MeasureUtil.getDistances(Collections.singletonList(BEIJING)));
        assertEquals("0.0000", MeasureUtil.getDistances(Arrays.asList(BEIJING, BEIJING)));
        // Two points enclose no area and give an empty string, not zero.
        assertEquals("", MeasureUtil.getArea(Arrays.asList(BEIJING, SHANGHAI)));
        assertEquals("", GeoArithmetic.getArea(Arrays.asList(BEIJING, SHANGHAI)));
        // metre2Km turns 1500 m into 1.5 followed by the kilometre unit, and gives an empty string
        // for 0.
        assertEquals("1.5公里", MeasureUtil.metre2Km(1500));
        assertEquals("", MeasureUtil.metre2Km(0));
    }
}
