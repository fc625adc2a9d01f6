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
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Drawing a parcel's plot area on the map (ConfigTaskPlotAreaMgr, opened as the parcel detail opens it). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskPlotAreaMgrTest {

    private MainActivity main;
    private String db;

    /** Opens parcel 8004 from the task list and taps the detail's plot-area button, confirming the redraw. */
    private void open() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end");
        sql.close();
        main = startMain();
        openTaskList(main, db); // "我的": only the surveyed parcel 8004
        RecyclerView list = main.findViewById(R.id.config_task_list_recycler);
        texts(list);
        list.getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        idle(500);
        main.findViewById(R.id.dikuai_img).performClick();
        for (long end = System.currentTimeMillis() + 5000; ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认调整");
        idle(300);
    }

    /** A user's tap on the map at a WGS84 position. */
    private void tap(double lon, double lat) {
        MapPos pos = main.getBaseProjection2().fromWgs84(new MapPos(lon, lat));
        main.getMapView().getMapEventListener().onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, pos));
        idle(50);
    }

    private String shape() {
        return column(db, "select f_shape from " + TABLE + " where f_id = '8004'").get(0);
    }

    @Test
    public void drawnAreaIsSavedAsTheParcelsShape() throws Exception {
        open();
        tap(106.4050, 29.5850);
        tap(106.4080, 29.5850);
        tap(106.4080, 29.5870);
        tap(106.4050, 29.5870);

        main.findViewById(R.id.plot_area_iv_ok).performClick();
        idle(200);

        String wkt = shape();
        assertTrue(wkt, wkt.startsWith("POLYGON ((106.405 29.585, 106.408 29.585, 106.408 29.587, 106.405 29.587"));
    }

    @Test
    public void crossingOutlineIsRefused() throws Exception {
        open();
        String before = shape();
        tap(106.4050, 29.5850);
        tap(106.4080, 29.5850);
        tap(106.4050, 29.5870);
        tap(106.4080, 29.5870);

        main.findViewById(R.id.plot_area_iv_ok).performClick();

        assertEquals("绘制的多边形不合法", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shape());
    }

    @Test
    public void twoPointsAreNoArea() throws Exception {
        open();
        String before = shape();
        tap(106.4050, 29.5850);
        tap(106.4080, 29.5850);

        main.findViewById(R.id.plot_area_iv_ok).performClick();

        assertEquals("绘制多边形至少需要三个点", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shape());
    }

    /** Issue 46.6: 返回 and the tip's 关闭 show their pictures, and the button that saves the drawn area reads 保存. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void backCloseAndSaveShowWhatTheyDo() throws Exception {
        open();
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(main.findViewById(R.id.plot_area_back), R.drawable.ct_ic_back);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(main.findViewById(R.id.plot_area_tip_close_iv), R.drawable.ct_ic_close);
        android.view.ViewGroup save = (android.view.ViewGroup) main.findViewById(R.id.plot_area_iv_ok).getParent();
        android.widget.TextView word = (android.widget.TextView) save.getChildAt(1);
        assertTrue(word.isShown() && word.getWidth() > 0);
        assertEquals("保存", word.getText().toString());
    }
}
