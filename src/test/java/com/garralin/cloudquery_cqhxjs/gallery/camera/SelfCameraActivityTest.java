package com.garralin.cloudquery_cqhxjs.gallery.camera;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 16: the map's camera button takes a quick-snap photo, kept as a new snap with the photo where it was taken. */
@RunWith(RobolectricTestRunner.class)
public class SelfCameraActivityTest {

    /** The camera screen as the map's camera button starts it. */
    private static SelfCameraActivity openFromTheMap(SurveyApp app) {
        SelfCameraActivity camera = Robolectric.buildActivity(SelfCameraActivity.class, cameraFromTheMap(app)).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /** What the map's camera button starts. */
    private static Intent cameraFromTheMap(SurveyApp app) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        if (app.getPhotoConfigs().isEmpty()) { // what MainActivity.loadServerConfigs fetches at start
            assertTrue(app.getSurveyLogic().getConfig(app.getPhotoConfigs(), new StringBuffer()));
        }
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the map started before
        }
        main.findViewById(R.id.map_head).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SelfCameraActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String newestPhoto(long since) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select f_galleryid, f_lon, f_lat, f_localpath, f_serverpath from media"
                + " where f_type = 1 and cast(f_time as integer) >= ? order by f_time desc", new String[] {String.valueOf(since)})) {
            return c.moveToFirst() ? c.getString(0) + "|" + c.getDouble(1) + "|" + c.getDouble(2) + "|" + c.getString(3) + "|" + c.getString(4) : null;
        } finally {
            db.close();
        }
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void photoTakenWhereIStandBecomesANewSnap() {
        SurveyApp app = login("demo");
        long start = System.currentTimeMillis();
        SelfCameraActivity camera = openFromTheMap(app);
        app.getLocationService().startGps(); // GPS is on while the app runs
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.4065);
        fix.setLatitude(29.586);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) camera.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        camera.findViewById(R.id.btn_shutter_camera).performClick();
        waitFor("the photo's record", () -> newestPhoto(start) != null, 60000);
        String[] photo = newestPhoto(start).split("\\|");
        assertEquals(106.4065, Double.parseDouble(photo[1]), 1e-6);
        assertEquals(29.586, Double.parseDouble(photo[2]), 1e-6);
        assertTrue("the picture is on the device", new File(photo[3]).length() > 0);
        assertTrue(photo[4], photo[4].startsWith("media/" + app.getUserID() + "/" + photo[0] + "/"));
        Gallery snap = new Gallery();
        StringBuffer err = new StringBuffer();
        assertTrue("the photo's snap is kept: " + err, GalleryDao.getInstance(app).loadGallery(photo[0], snap, err));
    }

    /** A photo taken with the camera towards the west (the phone held upright) covers the ground west of where it was taken. */
    @Test
    public void photoTakenFacingWestCoversTheGroundWestOfTheCamera() {
        SurveyApp app = login("demo");
        long start = System.currentTimeMillis();
        SelfCameraActivity camera = RootTestUtil.cameraFacing(SelfCameraActivity.class, cameraFromTheMap(app), app, false);

        camera.findViewById(R.id.btn_shutter_camera).performClick();
        waitFor("the photo's record", () -> newestPhoto(start) != null, 60000);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        String wkt;
        try (Cursor c = db.rawQuery("select f_shape from media where f_type = 1 and cast(f_time as integer) >= ?", new String[] {String.valueOf(start)})) {
            assertTrue(c.moveToFirst());
            wkt = c.getString(0);
        } finally {
            db.close();
        }
        double[] middle = RootTestUtil.footprintMiddle(wkt);
        assertTrue(wkt, middle[0] < 106.4065 - 0.0001 && Math.abs(middle[1] - 29.586) < 0.00005); // about 15 m west
    }

    @Test
    public void noPhotoWithoutALocationFix() {
        SurveyApp app = login("demo");
        long start = System.currentTimeMillis();
        SelfCameraActivity camera = openFromTheMap(app);
        camera.findViewById(R.id.btn_shutter_camera).performClick();
        assertEquals("暂未定位到您的位置，请稍后重试！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, newestPhoto(start));
    }

    /** The camera screen shows its 返回, which closes it. */
    @Test
    public void backIsShownAndClosesTheCamera() {
        SelfCameraActivity camera = openFromTheMap(login("demo"));
        View back = camera.findViewById(R.id.activity_selfcamera_back);
        assertTrue("返回 is shown", back.isShown() && back.getHeight() > 0);
        back.performClick();
        assertTrue(camera.isFinishing());
    }

    /** 拍照/录像, 无人机, the shutter and the header's 闪光 and 水印 show their words, whole at 360x640; 拍照/录像 and the shutter follow the mode. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void modeDroneAndShutterShowTheirWordsWhole() throws Exception {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.newGps();
        SelfCameraActivity camera = openFromTheMap(login("demo"));
        assertWorded(camera, R.id.btn_shutter_camera, "btn_shutter_self_photo");
        assertWorded(camera, R.id.btn_switch_mode, "btn_shutter_self_video_normal"); // tapped, it turns to 录像
        assertWorded(camera, R.id.btn_call_uav, "btn_call_uav");
        camera.findViewById(R.id.btn_switch_mode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("拍照's shutter gives way", !camera.findViewById(R.id.btn_shutter_camera).isShown());
        assertWorded(camera, R.id.btn_shutter_record, "btn_shutter_self_record");
        assertWorded(camera, R.id.btn_switch_mode, "btn_shutter_self_camera_normal"); // back to 拍照
        camera.findViewById(R.id.txt_del).performClick(); // a preview's 删除 brings the header: 闪光 and 水印
        shadowOf(Looper.getMainLooper()).idle();
        assertWorded(camera, R.id.btn_flash_mode, "btn_flash_off");
        assertWorded(camera, R.id.btn_other_setting, "btn_camera_watermark");
        // the header shows the satellite count (0, a red dot) set as the camera opened, before any satellite change
        android.widget.TextView count = camera.findViewById(R.id.activity_selfcamera_tv_satellite);
        assertEquals("0", count.isShown() && count.getWidth() > 0 ? count.getText().toString() : "");
        assertEquals(android.graphics.Color.RED, DailyTaskTestUtil.dotColour(camera.findViewById(R.id.activity_selfcamera_iv_satellite)));
        // the header's satellite dot takes the colour of the count (orange for 2), as on the task maps
        assertEquals("2", com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.satellitesShown((android.widget.TextView) camera.findViewById(R.id.activity_selfcamera_tv_satellite), 2));
        assertEquals(android.graphics.Color.rgb(0xFF, 0x98, 0x00), com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.dotColour(camera.findViewById(R.id.activity_selfcamera_iv_satellite)));
    }

    /** The control is on the screen whole, a finger's size (32 dp or more), showing this picture: a word, not a plain square. */
    private static void assertWorded(SelfCameraActivity camera, int id, String picture) throws Exception {
        android.widget.ImageView v = camera.findViewById(id);
        android.graphics.Rect seen = new android.graphics.Rect();
        String name = camera.getResources().getResourceEntryName(id);
        assertTrue(name + " seen whole", v.getGlobalVisibleRect(seen) && seen.width() == v.getWidth() && seen.height() == v.getHeight()
                && v.getWidth() >= 32 && v.getHeight() >= 32);
        android.graphics.drawable.Drawable shown = v.getDrawable() != null ? v.getDrawable() : v.getBackground();
        assertEquals(name, picture, camera.getResources().getResourceEntryName(shadowOf(shown).getCreatedFromResId()));
        java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(new File("src/main/res/drawable/" + picture + ".png"));
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                colours.add(png.getRGB(x, y));
            }
        }
        assertTrue(picture + " shows a word", colours.size() > 2);
    }

    private MainActivity main;

    /** The camera as a daily-task parcel's photo tab starts it (the detail opened as the lists open it). */
    private ShadowActivity.IntentForResult openTheParcelsCamera(SurveyApp app, TaskDczfTb tb) throws Exception {
        TaskDczfPrj prj = new TaskDczfPrj();
        StringBuffer err = new StringBuffer();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(tb.getPrjid(), prj, err));
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        if (app.getPhotoConfigs().isEmpty()) { // what MainActivity.loadServerConfigs fetches at start
            assertTrue(app.getSurveyLogic().getConfig(app.getPhotoConfigs(), new StringBuffer()));
        }
        main.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.photo_snap_detail).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO); // the user allows them
        DailyTaskTestUtil.waitFor("the photo grid", 60000, () -> DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.medies_recycler) != null);
        RecyclerView grid = DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.medies_recycler);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        grid.getChildAt(0).findViewById(R.id.item_img).performClick(); // the first capture tile
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The camera started by that intent, with a GPS fix where I stand. */
    private static SelfCameraActivity withAFix(SurveyApp app, Intent intent) {
        SelfCameraActivity camera = Robolectric.buildActivity(SelfCameraActivity.class, intent).setup().visible().get();
        app.getLocationService().startGps();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.455);
        fix.setLatitude(29.555);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) camera.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /** Two photos taken from a daily-task parcel's photo tab (the detail opened as the lists open it); its tiles seen whole at 360x640, a photo's full-size page: 下一张 with its picture, nothing bare beside the photo. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void photosFromADailyTaskParcelAreInItsGridAndMedia() throws Exception {
        SurveyApp app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        TaskDczfTb tb = DailyTaskTestUtil.newDczfRecord(app, "凤天路违建核查" + System.currentTimeMillis());
        ShadowActivity.IntentForResult started = openTheParcelsCamera(app, tb);
        RecyclerView grid = DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.medies_recycler);
        SelfCameraActivity camera = withAFix(app, started.intent);

        for (int n = 1; n <= 2; n++) {
            final int taken = n;
            camera.findViewById(R.id.btn_shutter_camera).performClick();
            waitFor("photo " + n, () -> GalleryDao.getInstance(app).getMediaSizeByGalleryIdFromDb(tb.getId(), new StringBuffer()) == taken, 60000);
        }
        camera.findViewById(R.id.activity_selfcamera_back).performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("select f_localpath from media where f_galleryid = ? and f_type = 1", new String[] {tb.getId()})) {
            assertEquals(2, c.getCount());
            while (c.moveToNext()) {
                assertTrue(c.getString(0), BitmapFactory.decodeFile(c.getString(0)) != null); // the picture is on the device
            }
        } finally {
            db.close();
        }
        assertEquals(5, grid.getAdapter().getItemCount()); // the two capture tiles, the two photos, the cloud tile
        android.graphics.Rect seen = new android.graphics.Rect();
        for (int i = 0; i < 4; i++) { // the first row, four a row
            View tile = grid.getChildAt(i);
            assertTrue("tile " + i + " seen whole", tile.getGlobalVisibleRect(seen) && seen.width() == tile.getWidth() && seen.height() == tile.getHeight());
        }
        grid.getChildAt(2).findViewById(R.id.item_img).performClick(); // the first photo, full size: 下一张 shown, a picture on it
        shadowOf(Looper.getMainLooper()).idle();
        View next = DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.right_img);
        assertTrue("下一张 seen whole", next.getGlobalVisibleRect(seen) && seen.width() == next.getWidth() && seen.height() == next.getHeight());
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(next, R.drawable.v_arrow_right);
        android.view.ViewGroup page = (android.view.ViewGroup) DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.photo_view).getParent();
        for (int i = 0; i < page.getChildCount(); i++) { // beside the photo, nothing bare (no blank square or band)
            View v = page.getChildAt(i);
            assertTrue("page child " + i, !v.isShown() || v.getId() == R.id.photo_view || v instanceof android.widget.TextView
                    && ((android.widget.TextView) v).getText().length() > 0 || v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null);
        }
    }

    /** A parcel's photo uploaded from my other device: after 影像 its tile and its full-size page show their 云 mark. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aPhotoOnTheServerShowsItsCloudMark() throws Exception {
        SurveyApp app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        TaskDczfTb tb = DailyTaskTestUtil.newDczfRecord(app, "云端照片" + System.currentTimeMillis());
        ShadowActivity.IntentForResult started = openTheParcelsCamera(app, tb);
        SelfCameraActivity camera = withAFix(app, started.intent);
        camera.findViewById(R.id.btn_shutter_camera).performClick();
        waitFor("the photo", () -> GalleryDao.getInstance(app).getMediaSizeByGalleryIdFromDb(tb.getId(), new StringBuffer()) == 1, 60000);
        DailyTaskTestUtil.uploadOnScreen(app, "6", tb.getPrjid());
        DailyTaskTestUtil.waitFor("the photo on the server", 60000,
                () -> { try { return DailyTaskTestUtil.get("/myDailyTask/getTaskAttahchInfo.action?tbId=" + tb.getId()).getJSONArray("data").size() == 1; } catch (Exception e) { return false; } });
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("media", "f_galleryid = ?", new String[] {tb.getId()}); // as on my other device, which has not got it
        db.close();
        camera.findViewById(R.id.activity_selfcamera_back).performClick();
        shadowOf(main).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.medies_recycler);
        grid.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.item_img).performClick(); // 影像
        DailyTaskTestUtil.waitFor("the cloud photo", 60000, () -> grid.getAdapter().getItemCount() == 4);
        grid.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        View tile = grid.getChildAt(2);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(tile.findViewById(R.id.iv_cloud), R.drawable.icon_media_cloud);
        tile.findViewById(R.id.item_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(
                DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.iv_photo_cloud), R.drawable.icon_media_cloud);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idle(1000); // the server photo's pictures come in within this test
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
    }

    /** A parcel drawn to about 67亩 takes the 15 photos of its range (10-100亩), the 16th refused. */
    @Test
    public void aParcelOf67MuTakesItsRangesPhotos() throws Exception {
        SurveyApp app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        TaskDczfTb tb = DailyTaskTestUtil.newDczfRecord(app, "凤天路违建核查" + System.currentTimeMillis());
        tb.setShape("POLYGON((106.4050 29.5850,106.4071 29.5850,106.4071 29.5870,106.4050 29.5870,106.4050 29.5850))"); // 203 m x 222 m, 67.7亩
        assertTrue(GalleryDao.getInstance(app).saveDczfTb(tb, false, new StringBuffer()));
        SelfCameraActivity camera = withAFix(app, openTheParcelsCamera(app, tb).intent);

        for (int n = 1; n <= 16 && !ShadowToast.showedToast("已达到照片数目上线，无法继续拍照！"); n++) {
            final int taken = n;
            camera.findViewById(R.id.btn_shutter_camera).performClick();
            waitFor("photo " + n, () -> GalleryDao.getInstance(app).getMediaSizeByGalleryIdFromDb(tb.getId(), new StringBuffer()) == taken
                    || ShadowToast.showedToast("已达到照片数目上线，无法继续拍照！"), 60000);
        }
        assertEquals("已达到照片数目上线，无法继续拍照！", ShadowToast.getTextOfLatestToast());
        assertEquals(15, GalleryDao.getInstance(app).getMediaSizeByGalleryIdFromDb(tb.getId(), new StringBuffer()));
    }
}
