/*
 * Checks how parserTask takes a task package into the app. The downloaded SQLite file is
 * registered under BIZ as a LownerConfigInfo, and it holds the parcel table TABLE, a media table
 * and the task's field definitions. downloadTask from the test utility drives the whole path after
 * login. The tests then read the registry through AllConfigTaskInfoHelper and read the task file
 * itself with column queries. Two tests edit the local file between downloads, once at the same
 * table version and once at an older one, to show that local edits survive a repeat download.
 */
package com.garralin.cloudquery_cqhxjs.configtask.db;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Downloading a configured task's package from the server and taking it into the app (ParserConfigTaskManager.parserTask). */
@RunWith(RobolectricTestRunner.class)
public class ParserConfigTaskManagerTest {

    @Test
    public void downloadedPackageIsRegisteredWithTheServersParcelsAndFields() throws Exception {
        SurveyApp app = login("demo");
        String db = downloadTask(app, BIZ);

        LownerConfigInfo task = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(BIZ);
        // The registered path must equal the path downloadTask returned, because the column
        // queries below open that path directly.
        assertEquals(db, task.locaDbpath);
        assertEquals("耕地保护核查", task.configTaskName);
        assertEquals(1, task.tableVersion);
        // containsAll lets the package hold other parcels too, as long as 8004, 8005 and 8006 are
        // present.
        assertTrue(column(db, "select f_id from " + TABLE).containsAll(Arrays.asList("8004", "8005", "8006")));
        // The query returns exactly one row only if the parsed package has a table named media.
        assertEquals(Arrays.asList("media"), column(db, "select name from sqlite_master where name = 'media'"));

        Map.Entry<ConfigTaskInfo, List<TaskField>> info = ConfigTaskTestUtil.taskOf(db);
        assertEquals(TABLE, info.getKey().f_tablename);
        assertTrue(info.getValue().stream().anyMatch(f -> "f_dqdl".equals(f.f_fieldname) && "当前地类".equals(f.f_alias)));
    }

    @Test
    public void downloadAgainKeepsLocalEditsAndRestoresMissingParcels() throws Exception {
        SurveyApp app = login("demo");
        String db = downloadTask(app, BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        // The opinion text is passed as a bound parameter. f_status is set as well, so the later
        // check can require both edits on the same row.
        sql.execSQL("update " + TABLE + " set f_hsyj = ?, f_status = 3 where f_id = '8004'", new Object[] {"已核实"});
        // Removes 8005 locally, so the next download has a missing parcel to restore.
        sql.execSQL("delete from " + TABLE + " where f_id = '8005'");
        sql.close();

        downloadTask(app, BIZ);

        // Both local edits on 8004 must outlast the second download.
        assertEquals(Arrays.asList("已核实"), column(db, "select f_hsyj from " + TABLE + " where f_id = '8004' and f_status = 3"));
        assertEquals(Arrays.asList("8005"), column(db, "select f_id from " + TABLE + " where f_id = '8005'"));
        // The repeat download must update the existing registration rather than add a second one.
        assertEquals(1, AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask().size());
    }

    @Test
    public void newerTableVersionRebuildsTheTaskAndCarriesLocalRows() throws Exception {
        SurveyApp app = login("demo");
        String db = downloadTask(app, BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_hsyj = ? where f_id = '8004'", new Object[] {"本地意见"});
        sql.close();
        // the local copy is of an older table version than the package on the server
        LownerConfigInfo task = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(BIZ);
        // Lowering the stored version to 0 makes the package's version 1 newer, which sends the
        // second download down the rebuild path.
        task.tableVersion = 0;
        AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(task);

        downloadTask(app, BIZ);

        // After the rebuild, the registry carries the package's version again.
        assertEquals(1, AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(BIZ).tableVersion);
        // contains is used, so the check passes as long as the local opinion is among the values
        // carried into the rebuilt table.
        assertTrue(column(db, "select f_hsyj from " + TABLE + " where f_id = '8004'").contains("本地意见"));
    }

    @Test
    public void fileThatIsNoTaskPackageRegistersNothing() throws Exception {
        login("demo");
        File notAPackage = new File(SurveyApp.TEMP_PATH, "other.db");
        notAPackage.getParentFile().mkdirs();
        // Deleting first means openOrCreateDatabase starts from an empty file even if an earlier
        // run left one behind.
        notAPackage.delete();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(notAPackage, null);
        sql.execSQL("create table something (a text)");
        sql.close();

        // The file holds only an unrelated table. Afterwards no task is registered under BIZ, and
        // getConfigInfos finds no task info in the file.
        ParserConfigTaskManager.getInstance().parserTask(BIZ, false, 1, 0, notAPackage.getAbsolutePath());

        assertNull(AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(BIZ));
        assertTrue(ParserConfigTaskManager.getInstance().getConfigInfos(notAPackage.getAbsolutePath()).isEmpty());
    }
}
