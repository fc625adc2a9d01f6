package com.garralin.cloudquery_cqhxjs.query.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.AppChoiceActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.mobile.core.MapPos;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A11 land life-cycle queries, reached from the map's life-cycle button (map_assets, shown for the
 * "smzq" application) through CycleDialog: a project found by keyword is queried (CycleFilterActivity),
 * the user's queries are listed, opened (CycleDetailsActivity) and deleted (CycleResultActivity), and a
 * point at the map centre is queried (NewCloudMgr) and its result opened (CycleMapResultActivity), and a seed user granted
 * the application (AppChoiceActivity) runs one. The other tests use a fresh user: queries are per user.
 */
@RunWith(RobolectricTestRunner.class)
public class CycleQueryTest {
    private SurveyApp app;
    private MainActivity main;

    /** A fresh user on the main screen of the life-cycle application (as AppChoiceActivity leaves it). */
    private void startAsNewUser() throws Exception {
        String user = RootTestUtil.newUser(RootTestUtil.SEED_PASSWORD)[0];
        app = CloudTestUtil.login(user);
        app.getSharedPreferences("user", 0).edit().putString("show_zcqy_smzq", "smzq").commit();
        main = CloudTestUtil.startMain(app);
    }

    /** Taps the map's life-cycle button and the dialog's choice; returns the screen started, if any. */
    private Intent choose(int choice) {
        main.findViewById(R.id.map_assets).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.findViewById(choice).performClick();
        return RootTestUtil.awaitStarted(app, 2000);
    }

    /** A new user's map, its life-cycle button's 周期地图 chosen. */
    private void openCycleMap() throws Exception {
        startAsNewUser();
        choose(R.id.ll_cycle_map);
        RootTestUtil.idle(300);
    }

    /** The user's life-cycle queries the server holds. */
    private static JSONArray serverQueries() throws Exception {
        return DailyTaskTestUtil.get("/ldlifeQuery/getList.json?name=").getJSONArray("data");
    }

    /** The list row that shows the text (the nearest view around it holding the id). */
    private static View rowOf(View list, String text, int id) {
        View v = RootTestUtil.findText(list, text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dlg_logoff_btn_ok).performClick();
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void projectFoundByKeywordIsQueried() throws Exception {
        startAsNewUser();
        Intent started = choose(R.id.ll_cycle_list);
        assertEquals(CycleFilterActivity.class.getName(), started.getComponent().getClassName());
        CycleFilterActivity filter = Robolectric.buildActivity(CycleFilterActivity.class, started).setup().visible().get();
        ((EditText) filter.findViewById(R.id.search_input_et)).setText("井口片区综合开发项目");
        filter.findViewById(R.id.tv_query).performClick();
        RecyclerView list = filter.findViewById(R.id.cycle_filter_rv);
        // the seed's records of that name: 用地报批 (LP1) and 土地储备 (LP2)
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(list).contains("批准文号：渝府地〔2019〕101号"), 60000));

        View row = rowOf(list, "批准文号：渝府地〔2019〕101号", R.id.item_layout).findViewById(R.id.item_layout);
        row.performClick();
        confirm();

        JSONArray mine = serverQueries();
        assertEquals(1, mine.size());
        assertEquals("渝府地〔2019〕101号", mine.getJSONObject(0).getString("bh"));
        assertEquals("YDBP", mine.getJSONObject(0).getString("tag"));
        assertEquals("project", mine.getJSONObject(0).getString("type"));
        // once the success note closes, the row is marked as being analysed
        RootTestUtil.idle(3000);
        row.performClick();
        assertTrue(ShadowToast.showedToast("正在分析中，请稍后再试！"));
        // a category's project list, with its own search button
        filter.findViewById(R.id.ll_tdbp).performClick();
        Intent projects = RootTestUtil.awaitStarted(app, 2000);
        assertEquals(CycleProjectListActivity.class.getName(), projects.getComponent().getClassName());
        // (created only: its first page, added to the list on a thread of its own, must not meet a layout pass here)
        assertLabelled(Robolectric.buildActivity(CycleProjectListActivity.class, projects).create().get().findViewById(R.id.tv_query), "查询");
    }

    /** A control a user can read and tap: its label shown, with room on the screen. */
    private static void assertLabelled(View v, String label) {
        assertEquals(label, ((android.widget.TextView) v).getText().toString());
        v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(label + " is 0 px wide", v.getVisibility() == View.VISIBLE && v.getMeasuredWidth() > 0);
    }

    @Test
    public void queriesAreListedOpenedAndDeleted() throws Exception {
        startAsNewUser();
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), app.getSurveyLogic().addProjectQuery("井口片区综合开发项目", "渝府地〔2019〕101号", "YDBP", "FALSE", err));
        String requestId = serverQueries().getJSONObject(0).getString("requestId");
        Intent started = choose(R.id.ll_cycle_result);
        assertEquals(CycleResultActivity.class.getName(), started.getComponent().getClassName());
        CycleResultActivity results = Robolectric.buildActivity(CycleResultActivity.class, started).setup().visible().get();
        assertLabelled(results.findViewById(R.id.tv_query), "查询");
        ListView list = results.findViewById(R.id.cycle_list_rv);
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(list).contains("环节：用地报批"), 60000));
        assertTrue(ConfigTaskTestUtil.texts(list).contains("完成"));
        CloudTestUtil.assertNoPlaceholderWords(list);
        View row = rowOf(list, "环节：用地报批", R.id.ll_item);

        row.findViewById(R.id.ll_item).performClick();
        Intent details = RootTestUtil.awaitStarted(app, 2000);
        assertEquals(CycleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(requestId, details.getStringExtra("requestid"));
        CycleDetailsActivity d = Robolectric.buildActivity(CycleDetailsActivity.class, details).setup().visible().get();
        assertLabelled(d.findViewById(R.id.tv_xmfw), "项目范围");
        assertLabelled(d.findViewById(R.id.tv_smtpzl), "生命图谱");
        assertFalse(d.findViewById(R.id.smtpzl_elv).isShown()); // 项目范围 first, then the tab switches the panes
        d.findViewById(R.id.tv_smtpzl).performClick();
        assertTrue(d.findViewById(R.id.smtpzl_elv).isShown());
        assertFalse(d.findViewById(R.id.xmfw_list_rv).isShown());
        // the record's life map: the stages whose records overlap it (土地储备 covers the same ground)
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(d.findViewById(R.id.smtpzl_elv)).contains("土地储备"), 60000));
        d.findViewById(R.id.tv_xmfw).performClick(); // 项目范围's picture (the record has none: the default one), full width in its frame
        RootTestUtil.idle(100);
        View picture = d.findViewById(R.id.iv_xmfw_jt);
        assertTrue(picture.isShown() && picture.getWidth() == d.findViewById(R.id.ll_xmfw).getWidth() && picture.getHeight() > 100);
        assertFalse(d.findViewById(R.id.ll_assets_pb).isShown()); // loaded

        row.findViewById(R.id.btnDelete).performClick();
        confirm();
        assertTrue(ShadowToast.showedToast("删除成功！"));
        assertEquals(0, serverQueries().size());
        RootTestUtil.idle(100);
        assertFalse(ConfigTaskTestUtil.texts(list).contains("环节：用地报批"));
    }

    /** A finished query held down asks whether to run it again, and its result does not open when the finger lifts. */
    @Test
    public void finishedQueryHeldDownAsksToRunItAgainWithoutOpeningIt() throws Exception {
        startAsNewUser();
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), app.getSurveyLogic().addProjectQuery("井口片区综合开发项目", "渝府地〔2019〕101号", "YDBP", "FALSE", err));
        CycleResultActivity results = Robolectric.buildActivity(CycleResultActivity.class, choose(R.id.ll_cycle_result)).setup().visible().get();
        ListView list = results.findViewById(R.id.cycle_list_rv);
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(list).contains("完成"), 60000));
        View row = rowOf(list, "环节：用地报批", R.id.ll_item).findViewById(R.id.ll_item);

        long now = android.os.SystemClock.uptimeMillis(); // a finger held on the row, then lifted
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 500));
        row.dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, 0));

        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked != null && asked.isShowing() && RootTestUtil.findText(asked.getWindow().getDecorView(), "是否重新进行生命图谱云查询？") != null);
        assertEquals(null, RootTestUtil.awaitStarted(app, 500)); // no result screen over the question
    }

    @Test
    public void seedUserGrantedTheLifeCycleAppRunsAQuery() throws Exception {
        app = CloudTestUtil.login("demo");
        AppChoiceActivity choice = Robolectric.buildActivity(AppChoiceActivity.class).setup().get();
        // 生命周期, once the server's grants are in
        assertTrue(ShadowToast.getTextOfLatestToast(), RootTestUtil.idleUntil(() -> {
            choice.findViewById(R.id.ll_qsmjg).performClick();
            return "smzq".equals(app.getSharedPreferences("user", 0).getString("show_zcqy_smzq", ""));
        }, 60000));
        main = CloudTestUtil.startMain(app);
        int before = serverQueries().size();
        choose(R.id.ll_cycle_map);
        RootTestUtil.idle(300);
        main.findViewById(R.id.new_cloud_btn_send).performClick();

        assertTrue(RootTestUtil.idleUntil(() -> {
            try {
                return serverQueries().size() == before + 1;
            } catch (Exception e) {
                return false;
            }
        }, 60000));
    }

    @Test
    public void pointPagesLayerChooserSwitchesToGoogleStreets() throws Exception {
        openCycleMap();

        main.findViewById(R.id.new_cloud_iv_layer).performClick();
        android.widget.PopupWindow chooser = org.robolectric.Shadows.shadowOf(app).getLatestPopupWindow();
        RootTestUtil.clickText(chooser.getContentView(), "谷歌影像");
        assertTrue(ShadowToast.showedToast("该功能暂停使用！"));
        RootTestUtil.clickText(chooser.getContentView(), "谷歌街道");
        assertEquals(com.garralin.cloudquery_cqhxjs.rtc.RtcConstants.MAP_TYPE_GOOGLE_STREET, main.getMapType());
        assertFalse(chooser.isShowing());
    }

    /** 坐标点 on the point page: a white page names 经度 and 纬度 and each box's 度/分/秒, and 确定 takes the map there. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void pointsCoordinatesAreTypedInBoxesNamedByWhatTheyHold() throws Exception {
        openCycleMap();
        RootTestUtil.tap(main.findViewById(R.id.iv_input_coord_point));
        View page = RootTestUtil.shownPopup(R.id.et_lon1).getContentView(); // not the main screen's guide, shown after it
        assertTrue(page.findViewById(R.id.et_lon1) != null); // the coordinate popup's own window
        assertEquals(android.graphics.PixelFormat.OPAQUE, page.getBackground().getOpacity());
        int[] boxes = {R.id.et_lon1, R.id.et_lon2, R.id.et_lon3, R.id.et_lat1, R.id.et_lat2, R.id.et_lat3};
        String[] values = {"106", "26", "24", "29", "34", "12"};
        for (int i = 0; i < boxes.length; i++) {
            View box = page.findViewById(boxes[i]);
            android.view.ViewGroup row = (android.view.ViewGroup) box.getParent();
            assertEquals(i < 3 ? "经度" : "纬度", ((android.widget.TextView) row.getChildAt(0)).getText().toString());
            assertEquals(new String[] {"度", "分", "秒"}[i % 3], ((android.widget.TextView) row.getChildAt(row.indexOfChild(box) + 1)).getText().toString());
            assertTrue(box.isShown() && box.getWidth() > 0);
            ((android.widget.EditText) box).setText(values[i]);
        }
        RootTestUtil.tap(page.findViewById(R.id.title_right));
        MapPos at = main.getBaseProjection2().toWgs84(main.getMapView().getFocusPos());
        assertEquals(106.44, at.getX(), 1e-4);
        assertEquals(29.57, at.getY(), 1e-4);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void pointAtTheMapCentreIsQueried() throws Exception {
        openCycleMap();
        assertTrue(main.pageManager.getNewCloud().isLayoutInStack());
        CloudTestUtil.assertPictured(main, R.id.new_cloud_tip_close_iv, R.id.iv_input_coord_point, R.id.new_cloud_iv_layer, R.id.iv_adjust, R.id.new_cloud_point_center_iv);
        // no 坐标串 input on this page: its tip and 坐标 do not show
        assertTrue(!main.findViewById(R.id.new_cloud_tip2).isShown() && !main.findViewById(R.id.iv_input_coord_group).isShown());
        assertEquals("点击输入点位经纬度", ((android.widget.TextView) main.findViewById(R.id.new_cloud_tip_tv3)).getText().toString());
        assertTrue(main.findViewById(R.id.new_cloud_tip_tv3).getWidth() > 0);
        int[] cross = new int[2], mapAt = new int[2]; // the centre cross on the map's centre
        main.findViewById(R.id.new_cloud_point_center_iv).getLocationOnScreen(cross);
        main.getMapView().getLocationOnScreen(mapAt);
        View crossView = main.findViewById(R.id.new_cloud_point_center_iv);
        assertEquals(mapAt[0] + main.getMapView().getWidth() / 2, cross[0] + crossView.getWidth() / 2, 1);
        assertEquals(mapAt[1] + main.getMapView().getHeight() / 2, cross[1] + crossView.getHeight() / 2, 1);
        // inside the records of 井口片区 (106.435-106.445 x 29.565-29.575)
        main.getMapView().setFocusPos(main.getBaseProjection2().fromWgs84(new MapPos(106.44, 29.57)), 0);

        main.findViewById(R.id.new_cloud_btn_send).performClick();

        assertTrue(RootTestUtil.idleUntil(() -> !main.pageManager.getNewCloud().isLayoutInStack(), 60000));
        JSONArray mine = serverQueries();
        assertEquals(1, mine.size());
        JSONObject q = mine.getJSONObject(0);
        assertEquals("map", q.getString("type"));
        assertEquals(106.44, q.getDoubleValue("lon"), 1e-4);
        assertEquals(29.57, q.getDoubleValue("lat"), 1e-4);
        // its result, from the list of queries: the records of every stage met at that point
        Intent started = choose(R.id.ll_cycle_result);
        CycleResultActivity results = Robolectric.buildActivity(CycleResultActivity.class, started).setup().visible().get();
        ListView list = results.findViewById(R.id.cycle_list_rv);
        String row = "位置：" + q.getString("name");
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(list).contains(row), 60000));
        rowOf(list, row, R.id.ll_item).findViewById(R.id.ll_item).performClick();
        Intent map = RootTestUtil.awaitStarted(app, 2000);
        assertEquals(CycleMapResultActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(q.getString("requestId"), map.getStringExtra("requestid"));
        CycleMapResultActivity m = Robolectric.buildActivity(CycleMapResultActivity.class, map).setup().visible().get();
        View stages = m.findViewById(R.id.smtpzl_elv);
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(stages).contains("用地报批(1)")
                && ConfigTaskTestUtil.texts(stages).contains("井口片区综合开发项目"), 60000));
    }
}
