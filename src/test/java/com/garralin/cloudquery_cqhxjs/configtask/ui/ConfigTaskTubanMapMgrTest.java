package com.garralin.cloudquery_cqhxjs.configtask.ui;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.openTaskList;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.VectorElementVector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TreeSet;

/** A task's parcels and the satellite counter on the map (ConfigTaskTubanMapMgr, opened from the task list's map button). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskTubanMapMgrTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void mapDrawsTheParcelsAndATapOnOneOpensIt() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.newGps();
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        // all surveyed (all of them "我的"), 8004 the newest
        sql.execSQL("update " + TABLE + " set f_status = 3, f_createtime = case when f_id = '8004' then '2024-04-01 09:00:00' else f_createtime end");
        sql.close();
        MainActivity main = openMap(db);
        ConfigTaskTubanMapMgr map = main.pageManager.getConfigTaskTubanMap();
        idle(300);
        // the dot drawn for the count the map opens with
        assertEquals(android.graphics.Color.RED, com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.dotColour(main.findViewById(R.id.gps_status_iv)));
        // the satellite counter reads the satellites in use
        android.widget.TextView counter = main.findViewById(R.id.gps_status_tv);
        assertEquals("0", com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.satellitesShown(counter, 0));
        assertEquals("5", com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.satellitesShown(counter, 5));
        LocalVectorDataSource shapes = (LocalVectorDataSource) map.m_layerPolygon.getDataSource();
        // the outlines are built in the background
        for (long end = System.currentTimeMillis() + 60000; drawnIds(shapes).isEmpty() && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        idle(200);
        // the map goes to the first parcel (newest first) at zoom 18 and draws the parcels in view (8005 and 8006 lie 2-4 km away)
        assertEquals("[8004]", drawnIds(shapes).toString());

        // the user taps inside the parcel: the map opens that parcel
        MapView view = main.getMapView();
        ScreenPos at = view.mapToScreen(shapes.getAll().get(0).getBounds().getCenter());
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at.getX(), at.getY(), 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at.getX(), at.getY(), 0));
        idle(800);

        assertTrue(main.findViewById(R.id.back_config_task_detail).isShown());
        assertEquals("8004", main.pageManager.getConfigTaskTubanNewDetail().getTubanId());
    }

    /** One slow drag from parcel 8004 to parcel 8005: on lifting the finger the map draws the parcels where it stopped. */
    @Test
    public void oneDragToAnotherParcelDrawsThatParcel() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = 3, f_createtime = case when f_id = '8004' then '2024-04-01 09:00:00' else f_createtime end");
        sql.close();
        MainActivity main = openMap(db);
        ConfigTaskTubanMapMgr map = main.pageManager.getConfigTaskTubanMap();
        LocalVectorDataSource shapes = (LocalVectorDataSource) map.m_layerPolygon.getDataSource();
        for (long end = System.currentTimeMillis() + 60000; drawnIds(shapes).isEmpty() && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        idle(200);
        assertEquals("[8004]", drawnIds(shapes).toString());

        // the finger drags the map until parcel 8005 stands in the middle, moving a little at a time, and lifts
        MapView view = main.getMapView();
        double lon = Double.parseDouble(column(db, "select f_lon from " + TABLE + " where f_id = '8005'").get(0));
        double lat = Double.parseDouble(column(db, "select f_lat from " + TABLE + " where f_id = '8005'").get(0));
        ScreenPos target = view.mapToScreen(main.getBaseProjection2().fromWgs84(new com.garralin.mobile.core.MapPos(lon, lat)));
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        float dx = x - target.getX(), dy = y - target.getY();
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        int steps = 40;
        for (int i = 1; i <= steps; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
            idle(20);
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100 * steps + 50, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        for (long end = System.currentTimeMillis() + 5000; !drawnIds(shapes).contains("8005") && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        assertTrue(drawnIds(shapes).toString(), drawnIds(shapes).contains("8005"));
    }

    /** The task list of db opened as from the daily-task list, its map button (the title's right) tapped. */
    private static MainActivity openMap(String db) {
        MainActivity main = startMain();
        openTaskList(main, db);
        main.findViewById(R.id.title_right).performClick();
        return main;
    }

    private static android.view.View shown(MainActivity main, int id) {
        return com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.shown(main.getWindow().getDecorView(), id);
    }

    private static android.graphics.Rect onScreen(android.view.View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    private static TreeSet<String> drawnIds(LocalVectorDataSource shapes) {
        TreeSet<String> ids = new TreeSet<>();
        VectorElementVector all = shapes.getAll();
        for (int i = 0; i < all.size(); i++) {
            ids.add(all.get(i).getMetaDataElement("GRALLER_KEY").getString());
        }
        return ids;
    }

    /** The map's 图层, 管理 and 定位 and the tip's 关闭 show their pictures; 关闭 folds the tip away. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void mapToolsShowTheirPictures() throws Exception {
        MainActivity main = openMap(downloadTask(login("demo"), BIZ));
        idle(300);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(main, R.id.task_map_iv_layer), R.drawable.ct_ic_layer);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(main, R.id.iv_manage), R.drawable.ct_ic_manage);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(main, R.id.iv_locate_center), R.drawable.ct_ic_locate);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(main, R.id.iv_manage));
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(main, R.id.iv_tips_close), R.drawable.ct_ic_close);
        // the tip and the satellite dot clear each other; no 样式 that nothing joins
        assertTrue(!android.graphics.Rect.intersects(onScreen(shown(main, R.id.view__choose_tips)), onScreen((android.view.View) shown(main, R.id.gps_status_iv).getParent())));
        assertTrue(shown(main, R.id.iv_layer_style) == null);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(main, R.id.iv_tips_close));
        assertTrue(shown(main, R.id.view__choose_tips) == null);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
    }
}
