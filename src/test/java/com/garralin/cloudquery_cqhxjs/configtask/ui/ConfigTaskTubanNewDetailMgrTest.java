package com.garralin.cloudquery_cqhxjs.configtask.ui;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.clickText;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.openTaskList;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Adding a parcel from the task list: the new parcel's detail (ConfigTaskTubanNewDetailMgr) and its save on leaving. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskTubanNewDetailMgrTest {

    private MainActivity main;
    private String db;

    private void addParcel() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        main = startMain();
        openTaskList(main, db);
        main.findViewById(R.id.config_task_list_bottom_add).performClick();
        idle(500);
    }

    private void tap(double lon, double lat) {
        MapPos pos = main.getBaseProjection2().fromWgs84(new MapPos(lon, lat));
        main.getMapView().getMapEventListener().onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, pos));
        idle(50);
    }

    private List<String> newParcelShapes() {
        return column(db, "select f_shape from " + TABLE + " where f_ismycreate = 1");
    }

    @Test
    public void newParcelWithItsDrawnAreaIsSavedOnLeaving() throws Exception {
        addParcel();
        main.findViewById(R.id.dikuai_img).performClick();
        idle(300);
        tap(106.4100, 29.5750);
        tap(106.4130, 29.5750);
        tap(106.4130, 29.5770);
        main.findViewById(R.id.plot_area_iv_ok).performClick();
        idle(300);

        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(300);

        List<String> shapes = newParcelShapes();
        assertEquals(shapes.toString(), 1, shapes.size());
        assertTrue(shapes.get(0), shapes.get(0).startsWith("POLYGON ((106.41 29.575, 106.413 29.575, 106.413 29.577"));
        assertEquals("2", column(db, "select f_status from " + TABLE + " where f_ismycreate = 1").get(0));
    }

    @Test
    public void newParcelWithoutAreaIsDroppedOnLeaving() throws Exception {
        addParcel();

        main.findViewById(R.id.back_config_task_detail).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        idle(300);

        assertTrue(newParcelShapes().isEmpty());
    }
}
