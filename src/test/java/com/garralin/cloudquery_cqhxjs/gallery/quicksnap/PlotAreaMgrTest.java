package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.newSnap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.saveSnap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.snapList;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.snapRow;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.shadows.EngineShadows;

/**
 * Job 18: a plot area drawn on the map for a quick snap (opened from its detail) becomes the snap's shape,
 * and finishing it starts a cloud query of that area on the server; a crossing outline is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PlotAreaMgrTest {

    private Gallery snap;
    private MainActivity main;

    /** A new snap opened in its detail, then the detail's plot-area button. */
    private SurveyApp openPlotArea() throws Exception {
        return openPlotArea(null);
    }

    /** The same, the snap holding a photo taken at photoAt (lon, lat) when given. */
    private SurveyApp openPlotArea(double[] photoAt) throws Exception {
        SurveyApp app = login("demo");
        snap = saveSnap(app, newSnap("勾绘 " + System.nanoTime(), 106.4065, 29.586));
        if (photoAt != null) {
            com.garralin.cloudquery_cqhxjs.gallery.bean.Media photo = new com.garralin.cloudquery_cqhxjs.gallery.bean.Media();
            photo.setId(java.util.UUID.randomUUID().toString());
            photo.setType(com.garralin.cloudquery_cqhxjs.gallery.bean.Media.TYPE_PHOTO);
            photo.setTime(String.valueOf(System.currentTimeMillis()));
            photo.setLon(photoAt[0]);
            photo.setLat(photoAt[1]);
            StringBuffer err = new StringBuffer();
            assertTrue(err.toString(), GalleryDao.getInstance(app).saveMedia(photo, snap, true, err));
        }

        main = CloudTestUtil.startMain(app); // with the cloud query items the app fetches at start
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        main.findViewById(R.id.dikuai_img).performClick();
        return app;
    }

    /** The plot area of a new snap (holding a photo taken at photoAt when given), its corners (lon, lat pairs) tapped in turn. */
    private SurveyApp drawOutline(double[] photoAt, double... corners) throws Exception {
        SurveyApp app = openPlotArea(photoAt);
        for (int i = 0; i < corners.length; i += 2) {
            CloudTestUtil.tap(main, corners[i], corners[i + 1]);
        }
        return app;
    }

    /** The same, the corners of a square around the snap tapped in turn. */
    private SurveyApp drawSquare(double[] photoAt) throws Exception {
        return drawOutline(photoAt, 106.4050, 29.5850, 106.4080, 29.5850, 106.4080, 29.5870, 106.4050, 29.5870);
    }

    private Gallery stored(SurveyApp app) {
        Gallery g = new Gallery();
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), GalleryDao.getInstance(app).loadGallery(snap.getId(), g, err));
        return g;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void finishedAreaBecomesTheSnapsShapeAndIsQueried() throws Exception {
        SurveyApp app = drawSquare(null);
        main.findViewById(R.id.plot_area_finish).performClick();
        waitFor("the query's request", () -> stored(app).getRequestId() != null && !stored(app).getRequestId().isEmpty()
                && CloudDbManager.getInstance(app).isExistRequestId(stored(app).getRequestId(), new StringBuffer()), 60000);

        Gallery g = stored(app);
        assertTrue(g.getShape(), g.getShape().startsWith("POLYGON ((106.405 29.585, 106.408 29.585, 106.408 29.587, 106.405 29.587"));
        JSONObject held = get("demo", "/cloudQuery/getCloudQuerysByRequestId.action?requestId=" + g.getRequestId());
        assertEquals(held.toString(), "OK", held.getString("status"));
        assertTrue(held.toString(), held.toString().contains("106.405 29.585"));
    }

    @Test
    public void crossingOutlineIsRefused() throws Exception {
        SurveyApp app = drawOutline(null, 106.4050, 29.5850, 106.4080, 29.5850, 106.4050, 29.5870, 106.4080, 29.5870);
        main.findViewById(R.id.plot_area_iv_ok).performClick();
        assertEquals("绘制的多边形不合法", ShadowToast.getTextOfLatestToast());
        String shape = stored(app).getShape();
        assertTrue(shape, shape == null || shape.isEmpty());
    }

    /** A drawn corner tapped again is refused, and the outline kept is the one drawn. */
    @Test
    public void refusedTapOnADrawnCornerKeepsTheOutlineAsDrawn() throws Exception {
        SurveyApp app = drawOutline(null, 106.4050, 29.5850, 106.4080, 29.5850, 106.4080, 29.5870, 106.4050, 29.5870, 106.4080, 29.5850);
        assertEquals("绘制的多边形不合法", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.plot_area_finish).performClick();
        waitFor("the area's shape", () -> stored(app).getShape() != null && !stored(app).getShape().isEmpty(), 60000);
        String shape = stored(app).getShape();
        assertTrue(shape, shape.startsWith("POLYGON ((106.405 29.585, 106.408 29.585, 106.408 29.587, 106.405 29.587"));
    }

    /** A snap whose area is drawn stays a snap: 任务照片 (the parcels of 一般任务) does not list it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void drawnSnapIsNotListedUnderTaskPhotos() throws Exception {
        SurveyApp app = drawSquare(null);
        RootTestUtil.tap(main.findViewById(R.id.plot_area_finish));
        waitFor("the query's request", () -> stored(app).getRequestId() != null && !stored(app).getRequestId().isEmpty(), 60000);

        main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        QuickSnapMgrTest.snapListWithoutTip(main);
        RootTestUtil.tap(main.findViewById(R.id.task_rl)); // 任务照片
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.progressClosed();
        RecyclerView list = main.findViewById(R.id.snap_recycler);
        assertNull("not a task photo", snapRow(list, snap.getName()));
        RootTestUtil.tap(main.findViewById(R.id.snap_my_rl)); // 我的
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.progressClosed();
        assertTrue("listed under 我的", snapRow(list, snap.getName()) != null);
    }

    /** An area drawn 1 km and more from the snap's photo: the dialog tells it in the code's own words, no label before them. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void areaFarFromThePhotoIsToldInTheDialogsOwnWords() throws Exception {
        drawSquare(new double[] {106.5065, 29.586}); // the photo about 10 km east
        RootTestUtil.tap(main.findViewById(R.id.plot_area_finish));
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.content_tv) != null).findFirst().get();
        View panel = (View) tip.findViewById(R.id.content_tv).getParent();
        android.graphics.Rect seen = new android.graphics.Rect(); // its last button seen whole
        assertTrue(tip.findViewById(R.id.reset_write_tv).getGlobalVisibleRect(seen) && seen.height() == tip.findViewById(R.id.reset_write_tv).getHeight());
        assertEquals(java.util.Arrays.asList("您勾绘的范围距拍照点已超过1公里", "确定", "重置"),
                com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts(panel));
    }

    /** On the Google street map (GCJ-02), 确定 keeps the outline drawn as shapeG and its WGS84 place as shape, as 完成 does. */
    @Test
    public void outlineSavedOnTheGoogleMapKeepsItsWgs84PlaceAsShape() throws Exception {
        SurveyApp app = openPlotArea();
        chooser().findViewById(R.id.layerSwitch_google_street).performClick();
        assertTrue(app.is_gcj02);
        double[] corners = {106.4050, 29.5850, 106.4080, 29.5850, 106.4080, 29.5870, 106.4050, 29.5870};
        for (int i = 0; i < corners.length; i += 2) {
            CloudTestUtil.tap(main, corners[i], corners[i + 1]);
        }
        main.findViewById(R.id.plot_area_iv_ok).performClick(); // 确定

        Gallery g = stored(app);
        assertTrue(g.getShapeG(), String.valueOf(g.getShapeG()).startsWith("POLYGON ((106.405 29.585, 106.408 29.585, 106.408 29.587, 106.405 29.587"));
        MapPos wgs = com.garralin.cloudquery_cqhxjs.util.GCJ02Util.gcj02ToGps84(new MapPos(106.405, 29.585));
        com.vividsolutions.jts.geom.Coordinate first = new com.vividsolutions.jts.io.WKTReader().read(g.getShape()).getCoordinates()[0];
        assertEquals(g.getShape(), wgs.getX(), first.x, 1e-7);
        assertEquals(g.getShape(), wgs.getY(), first.y, 1e-7);
    }

    /** The base-map chooser of the plot-area map (layersswitch_layout, as on the task and query maps). */
    private View chooser() {
        main.findViewById(R.id.plot_area_iv_layer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownPopup(R.id.layerSwitch_google_street).getContentView();
    }

    @Test
    public void baseMapChooserShowsItsChoicesAndMarksTheCurrentOne() throws Exception {
        openPlotArea();
        int[] ids = {R.id.layerSwitch_vector, R.id.layerSwitch_image, R.id.layerSwitch_offline_image};
        String[] words = {"矢量", "影像", "离线影像"};
        View pop = chooser();
        for (int i = 0; i < ids.length; i++) {
            View row = pop.findViewById(ids[i]);
            assertTrue(words[i] + " is on screen", row.getHeight() > 20 && row.getWidth() > 100);
            assertEquals(words[i], ((TextView) ((ViewGroup) row).getChildAt(0)).getText().toString());
        }
        pop.findViewById(R.id.layerSwitch_image).performClick();
        assertEquals(1, main.getMapType());
        pop = chooser();
        assertTrue(pop.findViewById(R.id.layerSwitch_image).isSelected());
        assertEquals(0xFFBBDEFB, fill(pop.findViewById(R.id.layerSwitch_image))); // the chosen row stands out
        assertEquals(0xFFF5F5F5, fill(pop.findViewById(R.id.layerSwitch_vector)));
    }

    /** The snap's plot page shows its tools beside the map's 室内 and 定位, and none it has no handler for. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void toolsStandBesideTheMapsIndoorAndLocate() throws Exception {
        openPlotArea();
        RootTestUtil.idle(300);
        ViewGroup tools = (ViewGroup) main.findViewById(R.id.iv_adjust).getParent().getParent();
        android.graphics.Rect indoor = new android.graphics.Rect(), locate = new android.graphics.Rect(), tool = new android.graphics.Rect();
        assertTrue(main.findViewById(R.id.map_indoor_locate).getGlobalVisibleRect(indoor) && main.findViewById(R.id.map_iv_locate).getGlobalVisibleRect(locate));
        for (int i = 0; i < tools.getChildCount(); i++) {
            assertTrue(!tools.getChildAt(i).getGlobalVisibleRect(tool) || !android.graphics.Rect.intersects(indoor, tool) && !android.graphics.Rect.intersects(locate, tool));
        }
        assertTrue(!main.findViewById(R.id.map_iv_locate_work_area).isShown() && !main.findViewById(R.id.plot_area_iv_auto_add_point).isShown());
        RootTestUtil.tap(main.findViewById(R.id.iv_adjust)); // 微调 takes its tap
        assertEquals("勾绘地块后可进行调整！", ShadowToast.getTextOfLatestToast());
    }

    /** 微调: a tapped corner moves a little west with the left arrow (a 0.1 m step at the snap's latitude). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void leftArrowMovesTheTappedCornerALittleWest() throws Exception {
        drawSquare(null);
        RootTestUtil.tap(main.findViewById(R.id.iv_adjust)); // 微调: the outline's corners and the arrows
        VectorLayer points = null;
        for (Layer l : main.getMapView().getLayerList()) {
            if (l instanceof VectorLayer && ((VectorLayer) l).getVectorElementEventListener() != null
                    && ((VectorLayer) l).getDataSource() instanceof LocalVectorDataSource) {
                points = (VectorLayer) l;
            }
        }
        LocalVectorDataSource source = (LocalVectorDataSource) points.getDataSource();
        VectorElement corner = EngineShadows.VectorSource.elements(source).get(0);
        MapPos before = main.getBaseProjection2().toWgs84(corner.getGeometry().getCenterPos());
        points.dispatchClick(new VectorElementClickInfo(ClickType.CLICK_TYPE_SINGLE,
                corner.getGeometry().getCenterPos(), corner, points, false));

        RootTestUtil.tap(main.findViewById(R.id.iv_move_left)); // ←
        boolean moved = false;
        for (VectorElement e : EngineShadows.VectorSource.elements(source)) {
            MapPos p = main.getBaseProjection2().toWgs84(e.getGeometry().getCenterPos());
            moved |= Math.abs(p.getY() - before.getY()) < 1e-9 && p.getX() < before.getX() - 9e-7 && p.getX() > before.getX() - 1.2e-6;
        }
        assertTrue("the corner stands about 0.1 m west of " + before, moved);
    }

    private static int fill(View row) {
        return ((GradientDrawable) row.getBackground().getCurrent()).getColor().getDefaultColor();
    }
}
