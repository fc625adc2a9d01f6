/*
 * Checks that restoring a backup made on the backup screen returns the mission database to its
 * state at the moment of the backup. The test logs in, registers storage space, saves one mission
 * and presses the backup button. It then saves a second mission and restores the new backup from
 * its list row. Afterwards the first mission must exist and the second must not. The helper
 * backups lists the backup folder's names, so the folder this backup created is found as the set
 * difference against a snapshot taken beforehand.
 */
package com.garralin.cloudquery_cqhxjs.wyjz;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.wyjz.activity.BackupActivity;
import com.garralin.cloudquery_cqhxjs.wyjz.bean.Mission;
import com.garralin.cloudquery_cqhxjs.wyjz.db.MissionDbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Job 27: the mission data backed up on the backup screen is what a later restore brings back. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

    /**
     * Builds and saves a minimal mission with a random UUID id and a nanoTime-based task code, so
     * it never clashes with missions left in the shared database by earlier tests; a failed save
     * reports the text the manager wrote into err.
     */
    private static Mission mission(MissionDbManager db) {
        Mission m = new Mission();
        m.id = UUID.randomUUID().toString();
        m.taskCode = "BF" + System.nanoTime();
        m.tbbh = "3";
        m.state = 1;
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), db.saveMissionBasicInfo(m, err));
        return m;
    }

    private static Set<String> backups() {
        // File.list returns null when the backup folder does not exist yet, so that case becomes
        // an empty set instead of a NullPointerException.
        String[] names = new File(PubDef.BACKUP_PATH).list();
        return new HashSet<>(names == null ? Arrays.<String>asList() : Arrays.asList(names));
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void restoreBringsBackTheMissionsOfTheBackup() {
        SurveyApp app = login("demo");
        // Registers 100000 total, free and available blocks for both storage roots, so any StatFs
        // query the backup makes on them sees room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Mission kept = mission(MissionDbManager.getInstance(app));
        // Snapshot of the existing backup names, taken before the backup so the new folder can be
        // isolated by difference afterwards.
        final Set<String> before = backups();

        BackupActivity screen = Robolectric.buildActivity(BackupActivity.class).setup().visible().get();
        screen.findViewById(R.id.activity_backup_backup_btn).performClick();
        // The backup finishes asynchronously; success is recognised by the latest dialog showing
        // the 备份成功 title, polled for up to 60000 ms.
        waitFor("the backup", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_title) != null
                && "备份成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString()), 60000);
        Set<String> made = backups();
        made.removeAll(before);
        // Exactly one new folder must appear; with two, the row picked below could belong to the
        // wrong backup.
        assertTrue("one new backup folder: " + made, made.size() == 1);
        String backup = made.iterator().next();
        ShadowDialog.getLatestDialog().dismiss();

        Mission later = mission(MissionDbManager.getInstance(app)); // recorded after the backup

        ListView list = screen.findViewById(R.id.activity_backup_lv);
        View row = null;
        // Builds each adapter row directly and stops at the first whose name label equals the new
        // folder; row stays null when none matches.
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View v = list.getAdapter().getView(i, null, list);
            row = backup.equals(((TextView) v.findViewById(R.id.item_backup_name)).getText().toString()) ? v : null;
        }
        assertTrue("the backup is listed", row != null);
        // The row's top area is tapped first; the restore control is then checked for its 还原 label
        // before it is pressed.
        row.findViewById(R.id.item_backup_top).performClick();
        TextView restore = row.findViewById(R.id.item_backup_recovery_btn);
        assertTrue(restore.getText().toString(), "还原".equals(restore.getText().toString()));
        restore.performClick();
        // The restore only proceeds once its confirmation dialog's OK button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        // Waits for any toast starting with 数据还原, so a failure toast also ends the wait and the
        // next assertion reports its text.
        waitFor("the restore", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("数据还原"), 60000);
        assertTrue(ShadowToast.getTextOfLatestToast(), "数据还原成功！".equals(ShadowToast.getTextOfLatestToast()));

        StringBuffer err = new StringBuffer();
        // The mission saved before the backup must be present and the one saved after it absent,
        // which shows the restore replaced the data rather than adding to it.
        assertTrue("the backed-up mission is there", MissionDbManager.getInstance(app).isMissionExists(kept.id, err));
        assertFalse("the later mission is gone", MissionDbManager.getInstance(app).isMissionExists(later.id, err));
    }
}
