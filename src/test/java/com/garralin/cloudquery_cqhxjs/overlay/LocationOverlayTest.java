/*
 * Robolectric tests for showing and using the phone's own position on the map. Before each test,
 * startMap logs in as "demo", grants both location permissions, builds a visible MainActivity and
 * drains the main looper, then keeps the activity's MapMgr. The first two tests feed fixes through
 * the shadow LocationManager and press locate through MapMgr.setLocate, checking the overlay
 * point, the engine's vector elements and the map focus. The third test calls
 * LocationStateUpdater.updateState directly and reads the state code it writes into an
 * AtomicInteger.
 */
package com.garralin.cloudquery_cqhxjs.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import stubs.shadows.EngineShadows;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Map job 3: locate me - a GPS fix reaches the map's location overlay, and the locate button centres the map on it. */
@RunWith(RobolectricTestRunner.class)
public class LocationOverlayTest {
    private SurveyApp app;
    private MapMgr mapMgr;

    @Before
    public void startMap() {
        app = DailyTaskTestUtil.login("demo");
        // Permissions are granted before the activity is built, so its startup finds them already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Draining the looper runs the work the activity posted while starting, so the map manager
        // and the overlay exist when the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        mapMgr = main.getMapMgr();
    }

    /**
     * Static, so it is shared by every test in the class and only ever grows; it starts at the
     * wall-clock time when the class loads.
     */
    private static long clock = System.currentTimeMillis();

    /** A GPS fix, each one 2 s after the one before (the app asks for updates every second). */
    private static Location fix(double lon, double lat, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(accuracy);
        // The compound assignment adds 2000 before the value is used, so a fix made at start time
        // T carries T+2000 and the next one T+4000.
        l.setTime(clock += 2000);
        // The elapsed-realtime stamp is derived from the same millisecond clock times 1,000,000,
        // so both timestamps advance together.
        l.setElapsedRealtimeNanos(clock * 1000000L);
        return l;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void aGpsFixIsDrawnAndTheLocateButtonGoesThere() {
        LocationOverlay overlay = app.getMyLocationOverlay();
        assertNotNull("MainActivity sets up the location overlay", overlay);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The shadow manager hands the fix to the registered listeners, and the idle that follows
        // runs anything those listeners posted.
        shadowOf(lm).simulateLocation(fix(106.45, 29.56, 10f));
        shadowOf(Looper.getMainLooper()).idle();

        // E6 values are degrees times one million, for example 29.56 becomes 29560000.
        assertEquals(29560000, overlay.getGeoPoint().getLatitudeE6());
        assertEquals(106450000, overlay.getGeoPoint().getLongitudeE6());
        assertEquals("one position marker", 1, EngineShadows.VectorSource.allOf(Marker.class).size());
        assertEquals("one accuracy circle", 1, EngineShadows.VectorSource.allOf(Polygon.class).size());

        assertTrue(mapMgr.setLocate(0));
        MapView mapView = mapMgr.getMapView();
        // The focus is held in the map's base projection, so it is converted back to WGS-84 before
        // being compared with the fix in degrees.
        MapPos focus = mapView.getOptions().getBaseProjection().toWgs84(mapView.getFocusPos());
        assertEquals(106.45, focus.getX(), 1e-5);
        assertEquals(29.56, focus.getY(), 1e-5);
        assertEquals(16f, mapView.getZoom(), 0.01f);

        // later fixes (the overlay redraws on the first and then on every third) replace the marker and
        // the circle, they do not add more
        shadowOf(lm).simulateLocation(fix(106.45, 29.56045, 10f));
        shadowOf(lm).simulateLocation(fix(106.45, 29.5609, 12f));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last fix's latitude, 29.5609, shows up as 29560900.
        assertEquals(29560900, overlay.getGeoPoint().getLatitudeE6());
        assertEquals(1, EngineShadows.VectorSource.allOf(Polygon.class).size());
        assertEquals(1, EngineShadows.VectorSource.allOf(Marker.class).size());
    }

    @Test
    public void withoutAFixTheLocateButtonSaysSoAndLeavesTheMap() {
        MapView mapView = mapMgr.getMapView();
        // Focus is captured before pressing locate, so the check below shows the map did not move.
        MapPos before = mapView.getFocusPos();
        assertFalse(mapMgr.setLocate(0));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("暂未定位到您的位置"));
        assertEquals(before.getX(), mapView.getFocusPos().getX(), 1e-6);
        assertEquals(before.getY(), mapView.getFocusPos().getY(), 1e-6);
    }

    @Test
    public void locationStateTellsStaleFromMissingFixes() {
        LocationOverlay overlay = app.getMyLocationOverlay();
        // It starts at -1, a value no call writes, so each assertion sees what updateState stored.
        AtomicInteger state = new AtomicInteger(-1);
        LocationStateUpdater.updateState(null, false, null, 60000L, 0L, 200, state);
        assertEquals("no overlay", 3, state.get());
        LocationStateUpdater.updateState(overlay, false, null, 60000L, 0L, 200, state);
        assertEquals("no fix yet", 3, state.get());

        // cell/AMap mode: a recent fix within 200 m is fine, a coarse one warns, an old one is stale
        long now = System.currentTimeMillis();
        // Only accuracy or the fifth argument changes between these three calls: 50 gives 0, 500
        // gives 4, and moving the fifth argument back 120000 ms, twice the 60000 passed, gives 1.
        LocationStateUpdater.updateState(overlay, true, fix(106.45, 29.56, 50f), 60000L, now, 200, state);
        assertEquals(0, state.get());
        LocationStateUpdater.updateState(overlay, true, fix(106.45, 29.56, 500f), 60000L, now, 200, state);
        assertEquals(4, state.get());
        LocationStateUpdater.updateState(overlay, true, fix(106.45, 29.56, 50f), 60000L, now - 120000L, 200, state);
        assertEquals(1, state.get());
    }
}
