package com.garralin.cloudquery_cqhxjs.configtask.camera;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.openTaskList;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.startMain;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

    /** Parcel 8004's detail, opened from the task list ("我的": only 8004). */
    private MainActivity openParcel() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end");
        sql.close();
        MainActivity main = startMain();
        openTaskList(main, db);
        RecyclerView list = main.findViewById(R.id.config_task_list_recycler);
        texts(list);
        list.getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        idle(500);
        return main;
    }

    /** The camera as the detail's photo tab (照片) starts it from its take-photo tile. */
    private static ShadowActivity.IntentForResult cameraFromThePhotoTab(MainActivity main) {
        main.findViewById(R.id.photo_snap_detail).performClick();
        idle(200);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO); // the user allows them
        RecyclerView grid = DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.medies_recycler);
        texts(grid);
        grid.getChildAt(0).findViewById(R.id.item_img).performClick(); // the take-photo tile
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    /** Two photos taken from the photo tab (照片) of parcel 8004, opened from the task list. */
    @Test
    public void photosFromTheParcelsPhotoTabAreInItsGridAndMediaWhereTheyWereTaken() throws Exception {
        MainActivity main = openParcel();
        ShadowActivity.IntentForResult started = cameraFromThePhotoTab(main);
        RecyclerView grid = DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.medies_recycler);
        ConfigTaskSelfCameraActivity camera = Robolectric.buildActivity(ConfigTaskSelfCameraActivity.class, started.intent).setup().visible().get();
        idle(300);
        ConfigTaskTestUtil.app().getLocationService().startGps(); // GPS is on while the app runs (the main screen starts it)
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.4065);
        fix.setLatitude(29.5860);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) camera.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle(300);

        String media = "select f_localpath || '|' || f_type || '|' || f_lon || '|' || f_lat || '|' || f_serverpath from media where f_galleryid = '8004'";
        for (int n = 1; n <= 2; n++) {
            camera.findViewById(R.id.btn_shutter_camera).performClick();
            // the picture is taken and stored in the background: wait (bounded) for its record, however busy the machine
            for (long end = System.currentTimeMillis() + 60000; column(db, media).size() < n && System.currentTimeMillis() < end; ) {
                idle(100);
            }
        }
        idle(200);
        camera.findViewById(R.id.activity_selfcamera_back).performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle(300);

        List<String> photos = column(db, media);
        assertEquals(photos.toString(), 2, photos.size());
        for (String photo : photos) {
            String[] p = photo.split("\\|");
            assertEquals(photo, "1|106.4065|29.586", p[1] + "|" + p[2] + "|" + p[3]);
            assertTrue(photo, BitmapFactory.decodeFile(p[0]) != null); // the picture is on the device
            assertTrue(photo, p[4].startsWith("media/1001/8004/"));
        }
        texts(grid);
        assertEquals(4, grid.getAdapter().getItemCount()); // the take-photo tile, the two photos, the cloud tile
    }

    /** 无人机 on parcel 8004 redrawn to about 67亩 (10-100亩: one drone flight) goes on to the flight-control app. */
    @Test
    public void droneOnA67MuParcelGoesOnToTheFlightApp() throws Exception {
        MainActivity main = openParcel();
        main.findViewById(R.id.dikuai_img).performClick(); // the plot page: the user draws the parcel anew
        idle(300);
        ConfigTaskTestUtil.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认调整");
        idle(300);
        for (double[] p : new double[][] {{106.4050, 29.5850}, {106.4071, 29.5850}, {106.4071, 29.5870}, {106.4050, 29.5870}}) {
            MapPos pos = main.getBaseProjection2().fromWgs84(new MapPos(p[0], p[1]));
            main.getMapView().getMapEventListener().onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, pos));
            idle(50);
        }
        main.findViewById(R.id.plot_area_iv_ok).performClick(); // 保存: about 203 m x 222 m, 67.7亩
        idle(300);
        if (ConfigTaskTestUtil.app().getPhotoConfigs().isEmpty()) { // what MainActivity.loadServerConfigs fetches at start
            assertTrue(ConfigTaskTestUtil.app().getSurveyLogic().getConfig(ConfigTaskTestUtil.app().getPhotoConfigs(), new StringBuffer()));
        }
        ConfigTaskSelfCameraActivity camera = Robolectric.buildActivity(ConfigTaskSelfCameraActivity.class, cameraFromThePhotoTab(main).intent).setup().visible().get();
        idle(300);

        RootTestUtil.tap(camera.findViewById(R.id.btn_call_uav));
        assertEquals("请先安装飞控应用", ShadowToast.getTextOfLatestToast()); // within its limit, on a device without the flight app
        PackageInfo flightApp = new PackageInfo();
        flightApp.packageName = "com.garralin.autopilot";
        shadowOf(camera.getPackageManager()).installPackage(flightApp);
        RootTestUtil.tap(camera.findViewById(R.id.btn_call_uav));
        String uri = shadowOf(camera).getNextStartedActivity().getDataString();
        assertTrue(uri, uri.startsWith("garralin://flydata/task?businesstype=0&&id=8004&&") && uri.endsWith("&&name=核查图斑4"));
        String file = uri.replaceAll(".*shapefile=([^&]*)&.*", "$1");
        assertEquals("POLYGON ((106.405 29.585,106.4071 29.585,106.4071 29.587,106.405 29.587,106.405 29.585))",
                new String(java.nio.file.Files.readAllBytes(new java.io.File(file).toPath()), "UTF-8").trim());
        assertTrue("the camera closes for the flight app", camera.isFinishing());
    }

    /** A photo taken with the camera towards the east (the phone held upright) covers the ground east of where it was taken. */
    @Test
    public void photoTakenFacingEastCoversTheGroundEastOfTheCamera() throws Exception {
        MainActivity main = openParcel();
        ConfigTaskSelfCameraActivity camera = RootTestUtil.cameraFacing(ConfigTaskSelfCameraActivity.class,
                cameraFromThePhotoTab(main).intent, ConfigTaskTestUtil.app(), true); // GPS on, as the main screen starts it

        camera.findViewById(R.id.btn_shutter_camera).performClick();
        String shape = "select f_shape from media where f_galleryid = '8004'";
        for (long end = System.currentTimeMillis() + 60000; column(db, shape).isEmpty() && System.currentTimeMillis() < end; ) {
            idle(100);
        }

        String wkt = column(db, shape).get(0);
        double[] middle = RootTestUtil.footprintMiddle(wkt);
        assertTrue(wkt, middle[0] > 106.4065 + 0.0001 && Math.abs(middle[1] - 29.586) < 0.00005); // about 15 m east
    }

    @Test
    public void photoNeedsALocationFix() throws Exception {
        ConfigTaskSelfCameraActivity camera = open();

        camera.findViewById(R.id.btn_shutter_camera).performClick();

        assertEquals("暂未定位到您的位置，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertTrue(column(db, "select f_id from media where f_galleryid = '8004'").isEmpty());
        camera.findViewById(R.id.txt_del).performClick(); // a preview's 删除 brings the header
        idle(100);
        // it shows the satellite count set as the camera opened, before any satellite change
        android.widget.TextView count = camera.findViewById(R.id.activity_selfcamera_tv_satellite);
        assertEquals(String.valueOf(com.garralin.cloudquery_cqhxjs.util.GpsUtils.getSatelliteCount()), count.isShown() && count.getWidth() > 0 ? count.getText().toString() : "");
    }
}
