package com.garralin.cloudquery_cqhxjs.configtask.camera;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Taking a parcel's photo: the camera screen started as the parcel's photo tab starts it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskSelfCameraActivityTest {

    private String db;

    /** Starts the camera for parcel 8004 with the extras the photo tab gives it. */
    private ConfigTaskSelfCameraActivity open() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        Map.Entry<ConfigTaskInfo, List<TaskField>> task = ConfigTaskTestUtil.taskOf(db);
        ConfigTaskTuban tuban = ConfigTaskDataManagerFactory.getConfigTaskDataManager(ConfigTaskTestUtil.app(), db, TABLE, task.getValue())
                .selectDatas("select * from " + TABLE + " where f_id = '8004'", new StringBuffer()).get(0);
        Intent intent = new Intent(ConfigTaskTestUtil.app(), ConfigTaskSelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", "8004");
        intent.putExtra("map_type", 1);
        intent.putExtra("drone_num", 0);
        intent.putExtra("taskinfo", task.getKey());
        intent.putExtra("tasktuban", tuban);
        intent.putExtra("request_code", 1);
        intent.putExtra("f_type_type", 102);
        ConfigTaskSelfCameraActivity camera = Robolectric.buildActivity(ConfigTaskSelfCameraActivity.class, intent).setup().visible().get();
        idle(300);
        return camera;
    }

    @Test
    public void photoIsRecordedAsTheParcelsMediaWhereItWasTaken() throws Exception {
        ConfigTaskSelfCameraActivity camera = open();
        ConfigTaskTestUtil.app().getLocationService().startGps(); // GPS is on while the app runs (the main screen starts it)
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.4065);
        fix.setLatitude(29.5860);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) camera.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(300);

        camera.findViewById(R.id.btn_shutter_camera).performClick();
        // the picture is taken and stored in the background: wait (bounded) for its record, however busy the machine
        String media = "select f_id from media where f_galleryid = '8004'";
        for (long end = System.currentTimeMillis() + 10000; column(db, media).isEmpty() && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        idle(200);

        assertEquals(Arrays.asList("1|102|106.4065|29.586"),
                column(db, "select f_type || '|' || f_typetype || '|' || f_lon || '|' || f_lat from media where f_galleryid = '8004'"));
        assertTrue(column(db, "select f_serverpath from media where f_galleryid = '8004'").get(0).startsWith("media/1001/8004/"));
    }

    @Test
    public void photoNeedsALocationFix() throws Exception {
        ConfigTaskSelfCameraActivity camera = open();

        camera.findViewById(R.id.btn_shutter_camera).performClick();

        assertEquals("暂未定位到您的位置，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(column(db, "select f_id from media where f_galleryid = '8004'").isEmpty());
    }
}
