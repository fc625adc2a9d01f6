/*
 * Robolectric tests for the result-upload screen, run against a task database that the tests
 * download for the demo login. Each test first writes parcel rows (opinion `f_hsyj`, `f_status`)
 * or `media` rows straight into that SQLite file. It then opens the screen with `open()`, ticks
 * parcels with `tick()` and confirms the upload through the screen's dialog. The checks read the
 * local file, the server's package for the same business, the latest toast and the screen's two
 * lists; a parcel's id is read from its `f_id` field by `idOf()`.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.clickText;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Uploading a task's results (成果提交): ConfigTaskUploadActivity started as the task list starts it. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskUploadActivityTest {

    /**
     * Builds the same extras the task list sends: the task info and a parcel that carries only the
     * task's fields. It then waits until the screen has loaded the task and shows either the
     * unsubmitted list or the empty note, for at most 60 seconds.
     */
    private static ConfigTaskUploadActivity open(String db) {
        Map.Entry<ConfigTaskInfo, List<TaskField>> task = ConfigTaskTestUtil.taskOf(db);
        // The `fristUpload` flag is written before the activity is built, so whatever the screen
        // reads from it at startup is already false.
        SharedPrefrencesUtil.saveData(ConfigTaskTestUtil.app(), "FRISTACTION", "fristUpload", false);
        Intent intent = new Intent(ConfigTaskTestUtil.app(), ConfigTaskUploadActivity.class);
        intent.putExtra("taskInfo", task.getKey());
        ConfigTaskTuban tuban = new ConfigTaskTuban();
        tuban.setTaskFields(task.getValue());
        intent.putExtra("taskTuban", tuban);
        // An empty filter and an empty group list are passed, so the screen works on the task's
        // parcels without any extra filtering or grouping input from these extras.
        intent.putExtra("filterSql", "");
        intent.putExtra("listGroupInfos", new ArrayList<>());
        // `setup()` runs create, start and resume, and `visible()` attaches the window, so later
        // `findViewById` calls and clicks act on laid-out views.
        ConfigTaskUploadActivity a = Robolectric.buildActivity(ConfigTaskUploadActivity.class, intent).setup().visible().get();
        // the screen shows either the parcels to submit or the empty note once it has read the task's file
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end
                && a.findViewById(R.id.expand_wei_upload_exlist).getVisibility() != View.VISIBLE
                && a.findViewById(R.id.activity_data_upload_none).getVisibility() != View.VISIBLE; ) {
            // The loop calls `idle(100)` between checks; if neither view turns visible within 60
            // seconds it simply ends, and the test's own assertions then fail.
            idle(100);
        }
        // Runs whatever the main looper still has queued once the list or the note has appeared.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Sets one parcel's opinion and status with bound arguments and closes the connection before
     * the screen opens the same file. An `id` that matches no row changes nothing.
     */
    private static void edit(String db, String id, String hsyj, int status) {
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_hsyj = ?, f_status = ? where f_id = ?", new Object[] {hsyj, status, id});
        sql.close();
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void nothingChosenUploadsNothing() throws Exception {
        SurveyApp app = login("demo");
        String db = downloadTask(app, BIZ);
        // Parcel 8004 is made ready to submit (status 3, with a marker opinion) but is never
        // ticked.
        edit(db, "8004", "未选择的图斑", 3);
        ConfigTaskUploadActivity a = open(db);

        a.findViewById(R.id.upload_tv).performClick();

        assertEquals("请先选择要上传的数据！", ShadowToast.getTextOfLatestToast());
        // The refused upload leaves the parcel at status 3.
        assertEquals(Arrays.asList("3"), column(db, "select f_status from " + TABLE + " where f_id = '8004'"));
        File server = ConfigTaskTestUtil.serverPackage(BIZ);
        // The marker opinion must not have reached the server's copy of the parcel.
        assertTrue(!column(server.getAbsolutePath(), "select f_hsyj from " + TABLE + " where f_id = '8004'").contains("未选择的图斑"));
    }

    @Test
    public void nothingToSubmitShowsTheEmptyNote() throws Exception {
        SurveyApp app = login("demo");
        String db = downloadTask(app, BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        // No `where` clause: every parcel is set to status 2, so none is left in the to-submit
        // state.
        sql.execSQL("update " + TABLE + " set f_status = 2");
        sql.close();
        ConfigTaskUploadActivity a = open(db);

        assertEquals(View.VISIBLE, a.findViewById(R.id.activity_data_upload_none).getVisibility());
        assertEquals("您暂时没有待提交数据", ((android.widget.TextView) a.findViewById(R.id.tv_data_upload_name)).getText().toString());
    }

    @Test
    public void tabsSplitUnsubmittedFromSubmittedParcels() throws Exception {
        SurveyApp app = login("demo");
        String db = downloadTask(app, BIZ);
        // Three statuses are set: 3 should appear under unsubmitted, 4 under submitted, and 2 in
        // neither tab.
        edit(db, "8004", "", 3);
        edit(db, "8005", "", 4);
        edit(db, "8006", "", 2);
        ConfigTaskUploadActivity a = open(db);

        ExpandableListView wei = a.findViewById(R.id.expand_wei_upload_exlist);
        // The count of one also relies on the downloaded task holding no other parcel at status 3.
        assertEquals(1, wei.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("8004", idOf((ConfigTaskTuban) wei.getExpandableListAdapter().getChild(0, 0)));

        a.findViewById(R.id.tv_yi_upload).performClick();

        ListView yi = a.findViewById(R.id.data_yi_upload_lv);
        assertEquals(1, yi.getAdapter().getCount());
        assertEquals("8005", idOf((ConfigTaskTuban) yi.getAdapter().getItem(0)));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void chosenParcelIsUploadedAndListedAsSubmitted() throws Exception {
        SurveyApp app = login("demo");
        String db = downloadTask(app, BIZ);
        // The `nanoTime` suffix makes the opinion unique, so a match on the server can only come
        // from this upload.
        String opinion = "核实无误" + System.nanoTime();
        edit(db, "8005", opinion, 3);
        ConfigTaskUploadActivity a = open(db);

        // the user ticks parcel 8005 (its mark then shows a tick; no bare picture stands in the title row) and submits
        assertTrue(!a.findViewById(R.id.title_iv_platform).isShown());
        tick(a, "8005");
        idle(100);
        ExpandableListView wei = a.findViewById(R.id.expand_wei_upload_exlist);
        texts(wei);
        // The first child sits at adapter row 1, under the group row. Subtracting the first
        // visible position turns that row into an index among the views currently on screen.
        android.widget.ImageView mark = wei.getChildAt(1 - wei.getFirstVisiblePosition()).findViewById(R.id.item_upload_task_sel_iv);
        assertShown(mark, R.drawable.icon_check_round_tick_blue);
        assertTrue(DailyTaskTestUtil.showsAWord(mark));
        a.findViewById(R.id.upload_tv).performClick();
        // The upload asks for confirmation first; clicking the button labelled 确定 starts it.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // the upload runs on its own thread and reports back to the screen: wait (bounded) for the saved state
        String status = "select f_status from " + TABLE + " where f_id = '8005'";
        // Polls the local file until the parcel reads status 4, for at most 60 seconds.
        for (long end = System.currentTimeMillis() + 60000; !column(db, status).equals(Arrays.asList("4")) && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        // One more idle before the latest toast is read.
        idle(200);

        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("4"), column(db, status));
        File server = ConfigTaskTestUtil.serverPackage(BIZ);
        // the server holds the opinion and the parcel as submitted (已提交, 4), as a download again shows it
        assertEquals(Arrays.asList(opinion + "|4"), column(server.getAbsolutePath(), "select f_hsyj || '|' || f_status from " + TABLE + " where f_id = '8005'"));
        a.findViewById(R.id.tv_yi_upload).performClick();
        ListView yi = a.findViewById(R.id.data_yi_upload_lv);
        List<String> submitted = new ArrayList<>();
        for (int i = 0; i < yi.getAdapter().getCount(); i++) {
            submitted.add(idOf((ConfigTaskTuban) yi.getAdapter().getItem(i)));
        }
        // Uses `contains` rather than a count, because other parcels already at status 4 may also
        // be listed; the failure message prints the whole list.
        assertTrue(submitted.toString(), submitted.contains("8005"));
    }

    @Test
    public void photoOfTheParcelGoesToTheObjectStoreBeforeTheUpload() throws Exception {
        SurveyApp app = login("demo");
        String db = downloadTask(app, BIZ);
        edit(db, "8005", "带照片" + System.nanoTime(), 3);
        // The photo file is written under the task's media folder for parcel 8005, with a unique
        // name.
        File jpg = new File(SurveyApp.CONFIG_TASK_PATH + "/media/8005/" + System.nanoTime() + ".jpg");
        jpg.getParentFile().mkdirs();
        java.nio.file.Files.write(jpg.toPath(), "photo of 8005".getBytes("UTF-8"));
        // The object key repeats the file's name under `media/<user id>/8005/`; the same key is
        // later used to fetch the photo from the server.
        String key = "media/" + app.getUserID() + "/8005/" + jpg.getName();
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        // A type-1 media row ties the local file to its server key for parcel 8005.
        sql.execSQL("insert into media (f_id, f_galleryid, f_type, f_localpath, f_serverpath, f_time) values (?, '8005', 1, ?, ?, '2024-03-02 10:00:00')",
                new Object[] {java.util.UUID.randomUUID().toString(), jpg.getAbsolutePath(), key});
        sql.close();
        ConfigTaskUploadActivity a = open(db);

        tick(a, "8005");
        a.findViewById(R.id.upload_tv).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // Waits until any toast appears, for at most 60 seconds, and then checks that it reports
        // success.
        for (long end = System.currentTimeMillis() + 60000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            idle(100);
        }

        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        java.net.URL photo = new java.net.URL(com.garralin.cloudquery_cqhxjs.app.SurveyLogic.getUrlPrefix() + "/" + key);
        // A 200 response for the key shows that the photo was stored before or during the upload.
        assertEquals(200, ((java.net.HttpURLConnection) photo.openConnection()).getResponseCode());
        assertEquals(Arrays.asList("4"), column(db, "select f_status from " + TABLE + " where f_id = '8005'"));
    }

    @Test
    public void parcelWhosePhotosAreAllGoneIsResetToUnsurveyedInsteadOfUploaded() throws Exception {
        SurveyApp app = login("demo");
        String db = downloadTask(app, BIZ);
        String opinion = "照片已丢失" + System.nanoTime();
        edit(db, "8005", opinion, 3);
        // the parcel's one photo is recorded, but its file is no longer on the device (and none that a test before uploaded)
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        // Earlier media rows of 8005 are removed so that only the missing photo counts.
        sql.execSQL("delete from media where f_galleryid = '8005'");
        // The record names a file that was never written and has no server path, so the photo can
        // come neither from the device nor from the server.
        sql.execSQL("insert into media (f_id, f_galleryid, f_type, f_localpath, f_time) values (?, '8005', 1, ?, '2024-03-02 10:00:00')",
                new Object[] {java.util.UUID.randomUUID().toString(), SurveyApp.CONFIG_TASK_PATH + "/media/8005/gone.jpg"});
        sql.close();
        ConfigTaskUploadActivity a = open(db);

        tick(a, "8005");
        a.findViewById(R.id.upload_tv).performClick();
        // the user is told and agrees to go on without the lost records
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Gives the screen time to apply the user's choice before the file is read.
        idle(300);

        // Because the user went on, the parcel falls back to status 2, its media records are
        // deleted, and nothing is left chosen, so the screen shows the no-selection toast instead
        // of uploading.
        assertEquals(Arrays.asList("2"), column(db, "select f_status from " + TABLE + " where f_id = '8005'"));
        assertTrue(column(db, "select f_id from media where f_galleryid = '8005'").isEmpty());
        assertEquals("请先选择要上传的数据！", ShadowToast.getTextOfLatestToast());
        File server = ConfigTaskTestUtil.serverPackage(BIZ);
        // The opinion must not have reached the server.
        assertTrue(!column(server.getAbsolutePath(), "select f_hsyj from " + TABLE + " where f_id = '8005'").contains(opinion));
    }

    @Test
    public void parcelWithAnUploadedPhotoKeepsItsRecordsWhenTheUserStopsOverItsLostOne() throws Exception {
        SurveyApp app = login("demo");
        String db = downloadTask(app, BIZ);
        edit(db, "8005", "照片已上传一张", 3);
        // one photo of the parcel was uploaded before; the file of the other, not uploaded, is no longer on the device
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        // This record has a server path and `f_isApply` set to 1 but no local path, standing for
        // the photo already uploaded.
        sql.execSQL("insert into media (f_id, f_galleryid, f_type, f_serverpath, f_isApply, f_time) values (?, '8005', 1, ?, 1, '2024-03-02 09:00:00')",
                new Object[] {java.util.UUID.randomUUID().toString(), "media/" + app.getUserID() + "/8005/uploaded.jpg"});
        // This record has only a local path, to a file that does not exist.
        sql.execSQL("insert into media (f_id, f_galleryid, f_type, f_localpath, f_time) values (?, '8005', 1, ?, '2024-03-02 10:00:00')",
                new Object[] {java.util.UUID.randomUUID().toString(), SurveyApp.CONFIG_TASK_PATH + "/media/8005/gone.jpg"});
        sql.close();
        ConfigTaskUploadActivity a = open(db);

        String records = "select f_id from media where f_galleryid = '8005' order by f_id";
        // The ids are read in `f_id` order so that the before and after lists compare equal when
        // no record has changed.
        List<String> before = column(db, records);

        tick(a, "8005");
        a.findViewById(R.id.upload_tv).performClick();
        // the user is told of the lost photo and stops the upload (否)
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        idle(300);

        // Stopping leaves every media record in place and the parcel at status 3.
        assertEquals(before, column(db, records));
        assertEquals(Arrays.asList("3"), column(db, "select f_status from " + TABLE + " where f_id = '8005'"));
    }

    /** Ticks a parcel in the unsubmitted tab (its row is 1 + i, below the task's group row). */
    private static void tick(ConfigTaskUploadActivity a, String id) {
        // Scans the children of group 0 only. If two children carry the same id, the later one is
        // the one clicked.
        ExpandableListView wei = a.findViewById(R.id.expand_wei_upload_exlist);
        texts(wei);
        int row = -1;
        for (int i = 0; i < wei.getExpandableListAdapter().getChildrenCount(0); i++) {
            if (id.equals(idOf((ConfigTaskTuban) wei.getExpandableListAdapter().getChild(0, i)))) {
                row = 1 + i;
            }
        }
        // Fails with the id in the message when no offered parcel matches.
        assertTrue(id + " is not offered", row > 0);
        // Clicks the row's selection mark; the row is converted to an on-screen index in the same
        // way as for the tick check.
        wei.getChildAt(row - wei.getFirstVisiblePosition()).findViewById(R.id.item_upload_task_sel_iv).performClick();
    }

    /**
     * Returns the value of the first field named `f_id`, cast to a String. It returns null when
     * there is none, and null never equals the id that `tick` looks for.
     */
    private static String idOf(ConfigTaskTuban tuban) {
        for (TaskField f : tuban.getTaskFields()) {
            if ("f_id".equals(f.f_fieldname)) {
                return (String) f.getValue();
            }
        }
        return null;
    }
}
