package com.garralin.cloudquery_cqhxjs.mgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.MapTestShadows;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Map jobs 1 and 2: the map screen's base layers, switching them, and the view kept over the same ground. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapTestShadows.LayerJni.class, MapTestShadows.VectorSourceJni.class})
public class MapMgrTest {
    private SurveyApp app;
    private MapMgr mapMgr;
    private MapView mapView;

    @Before
    public void startMap() {
        app = DailyTaskTestUtil.login("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        mapMgr = main.getMapMgr();
        mapView = mapMgr.getMapView();
    }

    /** Visibility of the base layers MapHelper adds, in order: Tianditu image + label, street + label, Google image, Google street. */
    private boolean[] baseLayers() {
        List<Layer> tiles = new ArrayList<>();
        for (Layer l : mapView.getLayerList()) {
            if (l instanceof RasterTileLayer) {
                tiles.add(l);
            }
        }
        assertTrue("the six online base layers are on the map: " + tiles.size(), tiles.size() >= 6);
        boolean[] v = new boolean[6];
        for (int i = 0; i < 6; i++) {
            v[i] = tiles.get(i).isVisible();
        }
        return v;
    }

    private int savedMapType() {
        return (int) SharedPrefrencesUtil.getData(app, "user", "map_type", -1);
    }

    @Test
    public void switchingTheBaseMapShowsItsLayersOnlyAndIsRemembered() {
        mapMgr.showOnlineMapVec();
        assertArrayEquals(new boolean[]{false, false, true, true, false, false}, baseLayers());
        assertEquals(2, savedMapType());
        assertEquals(2, mapMgr.getCurMapType());

        mapMgr.showOnlineMapImg();
        assertArrayEquals(new boolean[]{true, true, false, false, false, false}, baseLayers());
        assertEquals(1, savedMapType());

        mapMgr.showGoogleMapImg();
        assertArrayEquals(new boolean[]{false, false, false, false, true, false}, baseLayers());
        assertEquals(6, savedMapType());

        mapMgr.showTdtOfflineMapImg();
        assertArrayEquals(new boolean[6], baseLayers());
        assertEquals(4, savedMapType());
    }

    @Test
    public void goingToGoogleAndBackKeepsTheViewOverTheSameGround() {
        mapMgr.showOnlineMapImg();
        Projection proj = mapView.getOptions().getBaseProjection();
        MapPos ground = proj.fromWgs84(new MapPos(106.45, 29.56));
        mapView.setFocusPos(ground, 0f);

        mapMgr.showGoogleMapImg();
        MapPos google = proj.toWgs84(mapView.getFocusPos());
        // GCJ-02 is some hundred metres off WGS-84 in Chongqing: about +0.0036 deg lon, -0.0025 deg lat
        double dLon = google.getX() - 106.45;
        double dLat = google.getY() - 29.56;
        assertTrue("focus moved into GCJ-02: " + dLon + "," + dLat,
                Math.abs(dLon) > 0.001 && Math.abs(dLon) < 0.01 && Math.abs(dLat) > 0.001 && Math.abs(dLat) < 0.01);

        mapMgr.showGoogleMapStreet(); // same datum: no shift
        MapPos street = proj.toWgs84(mapView.getFocusPos());
        assertEquals(google.getX(), street.getX(), 1e-9);
        assertEquals(google.getY(), street.getY(), 1e-9);

        mapMgr.showOnlineMapVec();
        MapPos back = proj.toWgs84(mapView.getFocusPos());
        assertEquals(106.45, back.getX(), 1e-5); // within about a metre
        assertEquals(29.56, back.getY(), 1e-5);
    }

    @Test
    public void locateToMyAreaCentresOnTheAccountsAreaOrSaysThereIsNone() {
        app.getMyAccount().dCenterLon = 106.55f;
        app.getMyAccount().dCenterLat = 29.57f;
        assertTrue(mapMgr.locateToMyArea(true));
        MapPos c = mapView.getOptions().getBaseProjection().toWgs84(mapView.getFocusPos());
        assertEquals(106.55, c.getX(), 1e-5);
        assertEquals(29.57, c.getY(), 1e-5);
        assertEquals(12f, mapView.getZoom(), 0.01f);

        app.getMyAccount().dCenterLon = 0;
        assertTrue(!mapMgr.locateToMyArea(true));
        assertEquals("抱歉，未获取到您的辖区位置！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
