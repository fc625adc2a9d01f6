package com.garralin.cloudquery_cqhxjs.cloud;

import static com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.rows;
import static com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.serverQueries;
import static com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A2 drawing an area on the map and sending it as a cloud query (NewCloudMgr2, opened by the map's polygon
 * button); the stand-in server overlays it on its land layers, MainActivity's loop downloads the result
 * package into cloud.db, and A1/A3 the list opens the detail showing the land classes; the drawn area sent
 * for analysis. Error paths: a crossing vertex, too few points, a refused request.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCloudMgr2Test {
    private SurveyApp app;
    private MainActivity main;

    private void openDrawing(String user) {
        app = CloudTestUtil.login(user);
        main = CloudTestUtil.startMain(app);
        main.findViewById(R.id.map_add_cloud_query_polygon).performClick();
        RootTestUtil.idle(200);
    }

    /** Waits (20 s at most) until the server holds count queries of the type (0: queries, 1: analyses). */
    private static boolean serverHolds(int type, int count) {
        return RootTestUtil.idleUntil(() -> {
            try {
                return serverQueries(type).size() == count;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
    }

    private void send() {
        main.findViewById(R.id.new_cloud_btn_send).performClick();
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void drawnAreaIsQueriedAndTheDetailShowsItsLandClasses() throws Exception {
        openDrawing("wangwu");
        int before = serverQueries(0).size();
        // 1 km squares of the land layer: 水田 106.40-106.42 x 29.55-29.56 and 106.40-106.41 x 29.56-29.57, 旱地 106.41-106.42 x 29.56-29.57
        tap(main, 106.405, 29.555);
        tap(main, 106.415, 29.555);
        tap(main, 106.415, 29.565);
        tap(main, 106.405, 29.565);
        send();

        assertTrue("query not on the server", serverHolds(0, before + 1));
        // the app stores the query as pending, then its background loop fetches and imports the result
        assertTrue("result not imported", RootTestUtil.idleUntil(() ->
                rows("select state from CloudQuery where state = 1").size() == 1, 60000));
        List<List<String>> classes = rows("select dlmc, percent from LandType_Analyze order by dlmc");
        assertEquals(2, classes.size());
        assertEquals("旱地", classes.get(0).get(0));
        assertEquals("25.00%", classes.get(0).get(1));
        assertEquals("水田", classes.get(1).get(0));
        assertEquals("75.00%", classes.get(1).get(1));

        main.pageManager.getCloudServices().showLayout();
        main.findViewById(R.id.type_query).performClick(); // the list opens on the analyses tab
        RootTestUtil.idle(500);
        RecyclerView list = main.findViewById(R.id.cloudservice_rv);
        assertTrue(ConfigTaskTestUtil.texts(list).contains("完成"));
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.item_cloudservice_content).performClick();
        RootTestUtil.idle(1500);
        assertTrue(main.pageManager.getCloudServiceDetail().isVisible());
        List<String> shown = ConfigTaskTestUtil.texts(main.getWindow().getDecorView());
        // the land-use table of the result: the areas of 水田 (three quarters) and 旱地 (one quarter)
        String mj = rows("select mj from LandType_Analyze where dlmc = '水田'").get(0).get(0);
        assertTrue(shown.toString(), shown.contains(String.format("%.2f", Double.parseDouble(mj))));
        mj = rows("select mj from LandType_Analyze where dlmc = '旱地'").get(0).get(0);
        android.view.ViewGroup tables = main.findViewById(R.id.cloud_detail_viewpager); // the next row, the table scrolled
        for (int i = 0; i < tables.getChildCount(); i++) {
            android.widget.ListView rowsList = tables.getChildAt(i).findViewById(R.id.cloud_detail_table_content_lv);
            rowsList.setSelection(rowsList.getCount() - 1);
        }
        shown = ConfigTaskTestUtil.texts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(String.format("%.2f", Double.parseDouble(mj))));
    }

    @Test
    public void pentagonsTotalIsTheSumOfItsRows() throws Exception {
        openDrawing("wangwu");
        // a pentagon over 水田, 旱地 and the squares beside them (about 150 亩)
        tap(main, 106.4085, 29.5585);
        tap(main, 106.4115, 29.5585);
        tap(main, 106.4120, 29.5605);
        tap(main, 106.4100, 29.5615);
        tap(main, 106.4080, 29.5605);
        send();
        assertTrue("result not imported", RootTestUtil.idleUntil(() -> rows("select state from CloudQuery where state = 1").size() == 1, 60000));
        main.pageManager.getCloudServices().showLayout();
        main.findViewById(R.id.type_query).performClick();
        RootTestUtil.idle(500);
        RecyclerView list = main.findViewById(R.id.cloudservice_rv);
        ConfigTaskTestUtil.texts(list);
        list.getChildAt(0).findViewById(R.id.item_cloudservice_content).performClick();
        RootTestUtil.idle(1500);

        android.view.ViewGroup tables = main.findViewById(R.id.cloud_detail_viewpager);
        ConfigTaskTestUtil.texts(tables);
        double total = Double.parseDouble(((android.widget.TextView) tables.getChildAt(0).findViewById(R.id.cloud_detail_table_areas)).getText().toString());
        double sum = 0; // the rows as the table shows them
        for (List<String> row : rows("select mj from LandType_Analyze")) {
            sum += Double.parseDouble(String.format("%.2f", Double.parseDouble(row.get(0))));
        }
        assertEquals(total, sum, 0.03);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void newQueryAsksForTheConfiguredAnalysesOnly() throws Exception {
        openDrawing("lisi");
        android.view.ViewGroup tools = (android.view.ViewGroup) main.findViewById(R.id.new_cloud_iv_multipolygon).getParent();
        for (int id : new int[] {R.id.map_indoor_locate, R.id.map_iv_locate}) { // the map's 室内 and 定位 beside the page's tools, not under them
            android.graphics.Rect map = new android.graphics.Rect();
            assertTrue(main.findViewById(id).getGlobalVisibleRect(map));
            for (int i = 0; i < tools.getChildCount(); i++) {
                android.graphics.Rect tool = new android.graphics.Rect();
                assertTrue(!tools.getChildAt(i).getGlobalVisibleRect(tool) || !android.graphics.Rect.intersects(map, tool));
            }
        }
        RootTestUtil.tap(main.findViewById(R.id.new_cloud_iv_multipolygon)); // 多面 takes its tap
        assertTrue(ShadowToast.showedToast("请先勾绘地块"));
        CloudTestUtil.assertNoPlaceholderWords((View) main.findViewById(R.id.new_cloud_tip).getParent());
        assertTrue(ConfigTaskTestUtil.texts(main.findViewById(R.id.new_cloud_tip)).contains("点击地图添加查询范围的顶点")); // the tip holds its word
        assertTrue(ConfigTaskTestUtil.texts(main.findViewById(R.id.new_cloud_tip2)).contains("点击输入坐标串"));
        main.findViewById(R.id.iv_help).performClick(); // the video tip: 关闭 and 重播 below the player
        assertTrue(RootTestUtil.idleUntil(() -> RootTestUtil.shownPopup(R.id.tv_restart) != null, 60000));
        android.widget.PopupWindow video = RootTestUtil.shownPopup(R.id.tv_restart); // its own window: a popup of the main screen may open after it
        for (String word : new String[] {"重播", "关闭"}) {
            View v = RootTestUtil.findText(video.getContentView(), word);
            assertTrue(word, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && v.getBottom() <= video.getContentView().getHeight());
        }
        RootTestUtil.findText(video.getContentView(), "关闭").performClick();
        assertTrue(!video.isShowing());
        app.setAnalyzeTypes("地类分析、基本农田分析"); // 我的 → 查询配置: 土地分类 and 基本农田
        tap(main, 106.405, 29.555);
        tap(main, 106.415, 29.555);
        tap(main, 106.415, 29.565);
        assertTrue("发送 is off the screen", main.findViewById(R.id.new_cloud_btn_send).getGlobalVisibleRect(new android.graphics.Rect()));
        send();

        assertTrue(RootTestUtil.idleUntil(() -> !rows("select id from CloudQuery").isEmpty(), 60000));
        String id = rows("select id from CloudQuery").get(0).get(0);
        List<String> asked = new java.util.ArrayList<>();
        for (com.alibaba.fastjson.JSONObject q : serverQueries(0)) {
            if (id.equals(q.getString("id"))) {
                asked.add(q.getString("analyzetype"));
            }
        }
        assertEquals(java.util.Collections.singletonList("地类分析、基本农田分析"), asked);
    }

    @Test
    public void drawnAreaIsSentForAnalysis() throws Exception {
        openDrawing("wangwu");
        int before = serverQueries(1).size();
        tap(main, 106.405, 29.555);
        tap(main, 106.415, 29.555);
        tap(main, 106.415, 29.565);

        main.findViewById(R.id.new_cloud_btn_analyse).performClick(); // 分析: the analysis item of the configured tag

        assertTrue("analysis not on the server", serverHolds(1, before + 1));
        assertTrue(RootTestUtil.idleUntil(() -> !rows("select tag from CloudQuery where typeMark = 1").isEmpty(), 60000));
        assertEquals("乡村建设有红线", rows("select tag from CloudQuery where typeMark = 1").get(0).get(0));
    }

    /** 坐标 (or the tip 点击输入坐标串): the area typed as a coordinate string, on its own white page, is drawn and sent. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void typedCoordinatesAreDrawnAndSent() throws Exception {
        openDrawing("wangwu");
        int before = serverQueries(0).size();
        RootTestUtil.tap(main.findViewById(R.id.iv_input_coord_group));
        RootTestUtil.idle(200);
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View page = ((android.view.ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page.getBackground() instanceof android.graphics.drawable.ColorDrawable && page.getBackground().getAlpha() == 255);
        assertTrue(page.getWidth() == 360 && page.getHeight() >= 600); // over the whole page, not drawn over its words
        ((android.widget.EditText) input.findViewById(R.id.et_group)).setText("106.405,29.555 106.415,29.555 106.415,29.565 106.405,29.565");
        RootTestUtil.tap(RootTestUtil.findText(input.getWindow().getDecorView(), "确定"));
        assertTrue(!input.isShowing());
        send();
        assertTrue("query not on the server", serverHolds(0, before + 1));
    }

    /** The coordinate page, made anew as the phone turns, still closes on 返回. */
    @Test
    public void coordinatePageTurnedWithThePhoneClosesOnBack() throws Exception {
        openDrawing("wangwu");
        RootTestUtil.tap(main.findViewById(R.id.iv_input_coord_group));
        RootTestUtil.idle(200);
        main.recreate(); // the phone turned
        RootTestUtil.idle(500);
        android.app.Dialog input = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
        RootTestUtil.tap(input.findViewById(R.id.back_group));
        assertTrue(!input.isShowing());
    }

    @Test
    public void crossingOutlineIsRefused() throws Exception {
        openDrawing("wangwu");
        int before = serverQueries(0).size();
        tap(main, 106.405, 29.555);
        tap(main, 106.415, 29.555);
        tap(main, 106.405, 29.565);
        tap(main, 106.415, 29.565); // closes as a bow tie

        send();
        RootTestUtil.idle(1000);

        assertEquals("绘制的多边形不合法", ShadowToast.getTextOfLatestToast());
        assertEquals(before, serverQueries(0).size());
        assertTrue(rows("select id from CloudQuery").isEmpty());
    }

    /** A second tap on a drawn vertex is refused, and only that tap is taken back: the outline drawn is the one sent. */
    @Test
    public void tapOnADrawnVertexIsTakenBackAlone() throws Exception {
        openDrawing("wangwu");
        tap(main, 106.405, 29.555);
        tap(main, 106.415, 29.555);
        tap(main, 106.415, 29.565);
        tap(main, 106.405, 29.565);
        tap(main, 106.415, 29.555); // the second vertex again
        assertEquals("绘制的多边形不合法", ShadowToast.getTextOfLatestToast());

        send();

        assertTrue(RootTestUtil.idleUntil(() -> !rows("select wkt from CloudQuery").isEmpty(), 60000));
        // the square as drawn (0.01 x 0.01 degrees), not a bow tie of its vertices, whose halves cancel out
        String wkt = rows("select wkt from CloudQuery").get(0).get(0);
        assertEquals(wkt, 0.0001, new com.vividsolutions.jts.io.WKTReader().read(wkt).getArea(), 0.000002);
    }

    /** 高级分析's mark takes a finger as its word does (only the word toggled). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void advancedAnalysisMarkShowsItsTickAndTurnsOffOnATap() throws Exception {
        openDrawing("demo");
        ImageView mark = main.findViewById(R.id.new_cloud_adv_check_iv);
        assertTrue("高级分析 is ticked: a tick, not a plain square", com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord(mark));
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(mark.getGlobalVisibleRect(seen) && seen.width() >= 32 && seen.height() >= 32 && seen.bottom <= 640);
        int on = org.robolectric.Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId();
        RootTestUtil.tap(mark); // the mark itself, at its centre
        assertTrue(on != org.robolectric.Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId());
        RootTestUtil.tap(RootTestUtil.findText(main.findViewById(R.id.new_cloud_adv), "高级分析")); // and its word
        assertEquals(on, org.robolectric.Shadows.shadowOf(mark.getDrawable()).getCreatedFromResId());
    }

    /** The vertex drawn on the map at lon, lat (WGS84), or null. */
    private com.garralin.mobile.vectorelements.VectorElement vertexAt(double lon, double lat) {
        for (com.garralin.mobile.layers.Layer l : main.getMapView().getLayerList()) {
            if (l instanceof com.garralin.mobile.layers.VectorLayer && ((com.garralin.mobile.layers.VectorLayer) l).getDataSource() instanceof com.garralin.mobile.datasources.LocalVectorDataSource) {
                for (com.garralin.mobile.vectorelements.VectorElement e : stubs.shadows.EngineShadows.VectorSource.elements((com.garralin.mobile.datasources.LocalVectorDataSource) ((com.garralin.mobile.layers.VectorLayer) l).getDataSource())) {
                    com.garralin.mobile.core.MapPos p = main.getBaseProjection2().toWgs84(e.getGeometry().getCenterPos());
                    if (e instanceof com.garralin.mobile.vectorelements.Point && Math.abs(p.getX() - lon) < 1e-7 && Math.abs(p.getY() - lat) < 1e-9) {
                        return e;
                    }
                }
            }
        }
        return null;
    }

    /** 调整: a tapped vertex nudged with → goes 1 m east (about 1.03e-5 degrees at 29.555° N), its latitude kept. */
    @Test
    public void rightArrowMovesTheTappedVertexOneMetreEast() throws Exception {
        openDrawing("wangwu");
        tap(main, 106.405, 29.555);
        tap(main, 106.415, 29.555);
        tap(main, 106.415, 29.565);
        main.findViewById(R.id.iv_adjust).performClick();
        RootTestUtil.idle(100);
        com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.tapOn(main, vertexAt(106.415, 29.555));
        main.findViewById(R.id.iv_move_right).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));

        assertTrue("the vertex stands 1 m east of 106.415, 29.555", vertexAt(106.415 + 1.0327e-5, 29.555) != null);
    }

    @Test
    public void twoPointsAreNotSent() throws Exception {
        openDrawing("wangwu");
        int before = serverQueries(0).size();
        tap(main, 106.405, 29.555);
        tap(main, 106.415, 29.555);

        send();
        RootTestUtil.idle(1000);

        assertEquals("绘制多边形至少需要三个点", ShadowToast.getTextOfLatestToast());
        assertEquals(before, serverQueries(0).size());
        assertTrue(rows("select id from CloudQuery").isEmpty());
        // the page's controls have pictures; 自动加点, the adjust arrows show when they are on
        CloudTestUtil.assertPictured(main, R.id.new_cloud_tip_close_iv, R.id.iv_stand_point, R.id.iv_input_coord_group, R.id.new_cloud_iv_layer, R.id.iv_adjust, R.id.iv_help,
                R.id.new_cloud_iv_revoke, R.id.new_cloud_iv_clear, R.id.new_cloud_iv_multipolygon, R.id.plot_area_iv_auto_add_point);
        ImageView auto = main.findViewById(R.id.plot_area_iv_auto_add_point);
        Object off = CloudTestUtil.look(auto);
        auto.performClick();
        assertTrue(auto.isSelected() && CloudTestUtil.look(auto) != off);
        main.findViewById(R.id.iv_adjust).performClick();
        RootTestUtil.idle(100);
        CloudTestUtil.assertPictured(main, R.id.iv_move_close, R.id.iv_move_top, R.id.iv_move_bottom, R.id.iv_move_left, R.id.iv_move_right);
        ImageView up = main.findViewById(R.id.iv_move_top);
        off = CloudTestUtil.look(up);
        up.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(up.isSelected() && CloudTestUtil.look(up) != off);
    }

    @Test
    public void refusedRequestIsReportedAndNothingStored() throws Exception {
        openDrawing("wangwu");
        tap(main, 106.405, 29.555);
        tap(main, 106.415, 29.555);
        tap(main, 106.415, 29.565);
        SurveyLogic.MAP_SESSION.clear(); // the server no longer knows the session

        send();

        assertTrue(RootTestUtil.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("新增云查询请求失败"), 60000));
        assertTrue(rows("select id from CloudQuery").isEmpty());
    }

    /** On the Google street map (GCJ-02), an area whose first send the server refused is sent again shifted to WGS84 once, not twice. */
    @Test
    public void areaSentAgainOnTheGoogleMapIsShiftedOnce() throws Exception {
        openDrawing("wangwu");
        RootTestUtil.tap(main.findViewById(R.id.new_cloud_iv_layer));
        RootTestUtil.idle(100);
        android.widget.PopupWindow layers = RootTestUtil.shownPopup(R.id.layerSwitch_google_street);
        RootTestUtil.tap(layers.getContentView().findViewById(R.id.layerSwitch_google_street));
        assertTrue(app.is_gcj02);
        tap(main, 106.405, 29.555);
        tap(main, 106.415, 29.555);
        tap(main, 106.415, 29.565);
        java.util.Map<String, String> session = new java.util.HashMap<>(SurveyLogic.MAP_SESSION);
        SurveyLogic.MAP_SESSION.clear(); // the server no longer knows the session
        send();
        assertTrue(RootTestUtil.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("新增云查询请求失败"), 60000));
        SurveyLogic.MAP_SESSION.putAll(session); // and knows it again: 发送 once more

        send();

        assertTrue(RootTestUtil.idleUntil(() -> !rows("select wkt from CloudQuery").isEmpty(), 60000));
        String wkt = rows("select wkt from CloudQuery").get(0).get(0);
        com.garralin.mobile.core.MapPos once = com.garralin.cloudquery_cqhxjs.util.GCJ02Util.gcj02ToGps84(new com.garralin.mobile.core.MapPos(106.405, 29.555));
        double nearest = Double.MAX_VALUE; // the vertex sent nearest to the first vertex drawn, shifted once
        for (com.vividsolutions.jts.geom.Coordinate c : new com.vividsolutions.jts.io.WKTReader().read(wkt).getCoordinates()) {
            nearest = Math.min(nearest, c.distance(new com.vividsolutions.jts.geom.Coordinate(once.getX(), once.getY())));
        }
        assertEquals(wkt, 0, nearest, 1e-7);
    }
}
