/*
 * Tests for drawing a parcel's plot area on the map. Each test first calls open(), which downloads
 * the task, marks only parcel 8004 as surveyed, opens that parcel's detail and confirms the redraw
 * dialog. The tests then simulate map taps in WGS84 through tap(). They read the stored outline
 * back through shape(), or inspect the map's text labels, vector layers and buttons. Several tests
 * compare the shape before and after a refused save, to show that a refusal writes nothing.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.startMain;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.openTaskList;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.shadows.EngineShadows;


/** Drawing a parcel's plot area on the map (ConfigTaskPlotAreaMgr, opened as the parcel detail opens it). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskPlotAreaMgrTest {

    private MainActivity main;
    private String db;

    /** Opens parcel 8004 from the task list and taps the detail's plot-area button, confirming the redraw. */
    private void open() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        // Parcel 8004 gets status 3 and every other row gets status 2, so the list's first row is
        // 8004 and the detail that opens belongs to it.
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end");
        sql.close();
        main = startMain();
        openTaskList(main, db); // "我的": only the surveyed parcel 8004
        RecyclerView list = main.findViewById(R.id.config_task_list_recycler);
        texts(list);
        list.getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        idle(500);
        main.findViewById(R.id.dikuai_img).performClick();
        // The plot-area button may raise its confirmation dialog after a delay, so this polls for
        // up to 5 seconds before clicking 确认调整.
        for (long end = System.currentTimeMillis() + 5000; ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认调整");
        idle(300);
    }

    /** A user's tap on the map at a WGS84 position. */
    private void tap(double lon, double lat) {
        // The map's click listener works in the base projection, so the WGS84 coordinates are
        // projected first, as a real tap's position would be.
        MapPos pos = main.getBaseProjection2().fromWgs84(new MapPos(lon, lat));
        main.getMapView().getMapEventListener().onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, pos));
        idle(50);
    }

    private String shape() {
        // Takes the first row's f_shape for 8004, the same column the save writes; the query is
        // expected to return exactly one row.
        return column(db, "select f_shape from " + TABLE + " where f_id = '8004'").get(0);
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void drawnAreaIsSavedAsTheParcelsShape() throws Exception {
        open();
        // The four taps go round a rectangle, 0.003° wide in longitude and 0.002° tall in
        // latitude, in order, so no edges cross.
        tap(106.4050, 29.5850);
        tap(106.4080, 29.5850);
        tap(106.4080, 29.5870);
        tap(106.4050, 29.5870);

        main.findViewById(R.id.plot_area_iv_ok).performClick();
        idle(200);

        String wkt = shape();
        // Only the four tapped vertices are checked, in tap order; whatever follows them, such as
        // a repeated closing point, is not part of the assertion.
        assertTrue(wkt, wkt.startsWith("POLYGON ((106.405 29.585, 106.408 29.585, 106.408 29.587, 106.405 29.587"));
    }

    /** Two vertices 86 microdegrees of longitude apart at 29.585N: the edge between them is labelled 8.33米. */
    @Test
    public void aDrawnEdgeIsLabelledWithItsLength() throws Exception {
        open();
        // 86e-6 degrees times about 111,320 m per degree times cos 29.585° (about 0.8696) comes to
        // about 8.33 m, the label expected.
        tap(106.4051255, 29.5850005);
        tap(106.4052115, 29.5850005);

        List<String> labels = new ArrayList<>();
        // Every Text element the stubbed engine holds is collected, so the label is found
        // whichever layer carries it.
        for (VectorElement e : EngineShadows.VectorSource.allOf(Text.class)) {
            labels.add(((Text) e).getText());
        }
        assertTrue(labels.toString(), labels.contains("8.33米"));
    }

    @Test
    public void crossingOutlineIsRefused() throws Exception {
        open();
        String before = shape();
        // The taps go from SW to SE, then across to NW, then to NE, so the edges SE–NW and NE–SW
        // cross and the outline is a bow-tie.
        tap(106.4050, 29.5850);
        tap(106.4080, 29.5850);
        tap(106.4050, 29.5870);
        tap(106.4080, 29.5870);

        main.findViewById(R.id.plot_area_iv_ok).performClick();

        assertEquals("绘制的多边形不合法", ShadowToast.getTextOfLatestToast());
        // The refused save must leave the stored outline exactly as it was before drawing.
        assertEquals(before, shape());
    }

    @Test
    public void twoPointsAreNoArea() throws Exception {
        open();
        String before = shape();
        tap(106.4050, 29.5850);
        tap(106.4080, 29.5850);

        main.findViewById(R.id.plot_area_iv_ok).performClick();

        // Two taps give only one edge, so the check for a minimum vertex count refuses the save
        // before any geometry is stored.
        assertEquals("绘制多边形至少需要三个点", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shape());
    }

    /** 返回 and the tip's 关闭 show their pictures, and the button that saves the drawn area reads 保存. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void backCloseAndSaveShowWhatTheyDo() throws Exception {
        open();
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(main.findViewById(R.id.plot_area_back), R.drawable.ct_ic_back);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(main.findViewById(R.id.plot_area_tip_close_iv), R.drawable.ct_ic_close);
        // The 保存 label is taken as the second child of the OK icon's parent, so a change to that
        // layout changes which view is checked.
        android.view.ViewGroup save = (android.view.ViewGroup) main.findViewById(R.id.plot_area_iv_ok).getParent();
        android.widget.TextView word = (android.widget.TextView) save.getChildAt(1);
        assertTrue(word.isShown() && word.getWidth() > 0);
        assertEquals("保存", word.getText().toString());
        // Each of the three icon buttons must show a picture, checked one by one and reported by
        // its resource name.
        for (int id : new int[] {R.id.plot_area_iv_ok, R.id.plot_area_iv_clear, R.id.new_plot_switch_point_iv}) { // 保存, 清空, 切换 show theirs
            assertTrue(main.getResources().getResourceEntryName(id), com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord((android.widget.ImageView) main.findViewById(id)));
        }
    }

    /** The tool column stands beside the map's 室内 and 定位, and 工作区 shows 工作区 and takes its tap. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void toolsStandBesideTheMapsIndoorAndLocate() throws Exception {
        open();
        android.view.ViewGroup tools = (android.view.ViewGroup) main.findViewById(R.id.iv_adjust).getParent().getParent();
        // For each map button, every tool in the column must either be not visible or have a
        // rectangle that does not intersect the button's.
        for (int id : new int[] {R.id.map_indoor_locate, R.id.map_iv_locate}) {
            android.graphics.Rect map = new android.graphics.Rect();
            assertTrue(main.findViewById(id).getGlobalVisibleRect(map));
            for (int i = 0; i < tools.getChildCount(); i++) {
                android.graphics.Rect tool = new android.graphics.Rect();
                assertTrue(!tools.getChildAt(i).getGlobalVisibleRect(tool) || !android.graphics.Rect.intersects(map, tool));
            }
        }
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(main.findViewById(R.id.map_iv_locate_work_area), R.drawable.ct_ic_work_area);
        // The focus is captured before the tap, so the assertion only proves that the tap moved
        // the map, not where it went.
        MapPos focus = main.getMapView().getFocusPos();
        RootTestUtil.tap(main.findViewById(R.id.map_iv_locate_work_area)); // the map goes to the user's work area
        assertTrue(!focus.equals(main.getMapView().getFocusPos()));
    }

    /** 微调 on the parcel's drawn shape: a tapped vertex is chosen and an arrow moves it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void adjustMovesTheTappedVertex() throws Exception {
        open();
        RootTestUtil.tap(main.findViewById(R.id.iv_adjust)); // 微调: the shape's vertices and the arrows
        VectorLayer points = null;
        // The loop keeps the last vector layer that has a click listener and a local data source;
        // that layer is taken to hold the adjustable vertices.
        for (Layer l : main.getMapView().getLayerList()) {
            if (l instanceof VectorLayer && ((VectorLayer) l).getVectorElementEventListener() != null
                    && ((VectorLayer) l).getDataSource() instanceof LocalVectorDataSource) {
                points = (VectorLayer) l;
            }
        }
        // The first element of that source serves as the vertex; its position is kept in WGS84 for
        // the later comparisons.
        VectorElement vertex = EngineShadows.VectorSource.elements((LocalVectorDataSource) points.getDataSource()).get(0);
        MapPos before = main.getBaseProjection2().toWgs84(vertex.getGeometry().getCenterPos());
        points.dispatchClick(new VectorElementClickInfo(ClickType.CLICK_TYPE_SINGLE, vertex.getGeometry().getCenterPos(), vertex, points, false));

        RootTestUtil.tap(main.findViewById(R.id.iv_move_top)); // ↑
        // The absence of the "choose a point" toast shows that the dispatched click selected the
        // vertex before the arrow was tapped.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), !ShadowToast.showedToast("选中勾绘点进行调整"));
        boolean moved = false;
        for (VectorElement e : EngineShadows.VectorSource.elements((LocalVectorDataSource) points.getDataSource())) {
            MapPos p = main.getBaseProjection2().toWgs84(e.getGeometry().getCenterPos());
            // The up arrow must leave longitude unchanged within 1e-9 and raise latitude by more
            // than 1e-7 but less than 1e-4 degrees.
            moved |= Math.abs(p.getX() - before.getX()) < 1e-9 && p.getY() > before.getY() + 1e-7 && p.getY() < before.getY() + 1e-4;
        }
        assertTrue("the vertex stands a little north of " + before, moved);

        RootTestUtil.tap(main.findViewById(R.id.iv_move_left)); // ← about 0.1 m west at the vertex's latitude
        moved = false;
        for (VectorElement e : EngineShadows.VectorSource.elements((LocalVectorDataSource) points.getDataSource())) {
            MapPos p = main.getBaseProjection2().toWgs84(e.getGeometry().getCenterPos());
            // 0.1 m west at about 29.585N is 0.1 / (111,320 × 0.8696), which is about 1.03e-6
            // degrees, hence the window from 9e-7 to 1.2e-6. Latitude must still show the earlier
            // northward step.
            moved |= p.getY() > before.getY() + 1e-7 && p.getX() < before.getX() - 9e-7 && p.getX() > before.getX() - 1.2e-6;
        }
        assertTrue("the vertex stands about 0.1 m west of where it was", moved);
    }
}
