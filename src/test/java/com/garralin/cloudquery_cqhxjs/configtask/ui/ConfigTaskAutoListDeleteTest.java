/*
 * Drives the task list's manage mode through MainActivity under Robolectric, and checks that
 * deleting parcels removes rows from the task's SQLite file on the device. Each test downloads the
 * BIZ task as demo, and two of them first set parcel states directly in the file so the 我的 tab
 * lists only 8004. The tests open the list, click views by id and call idle so posted UI work runs
 * before the next check. The choice marks, the 已选择N项 count and the confirm dialogs are all read
 * from the views themselves.
 */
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
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Deleting own parcels in the task list's manage mode (local only: the task's SQLite file). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskAutoListDeleteTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void chosenParcelIsDeletedFromTheDevice() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        // One CASE statement sets 8004 to 3 and every other row to 2.
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end");
        sql.close();
        MainActivity main = startMain();
        openTaskList(main, db); // "我的": only 8004

        // Entering manage mode is what gives each row its choice mark.
        main.findViewById(R.id.iv_manage).performClick();
        idle(100);
        RecyclerView list = main.findViewById(R.id.config_task_list_recycler);
        // Reading the rows' text lays them out, so getChildAt(0) and its children have real views
        // to check.
        texts(list);
        View mark = list.getChildAt(0).findViewById(R.id.iv_sel);
        // A row starts out unchosen.
        assertShown(mark, R.drawable.icon_select_no);
        mark.performClick();
        idle(100);
        // the chosen row's mark shows it chosen, and the count above the list is seen whole
        assertShown(list.getChildAt(0).findViewById(R.id.iv_sel), R.drawable.icon_select_yes);
        TextView count = main.findViewById(R.id.tv_sel_num);
        // The count must be shown, and it must be at least as tall as its text layout plus
        // padding, so no line of it is clipped.
        assertTrue(count.getText() + " cut", count.isShown()
                && count.getHeight() >= count.getLayout().getHeight() + count.getPaddingTop() + count.getPaddingBottom());
        assertEquals("已选择1项", count.getText().toString());
        main.findViewById(R.id.config_task_list_manage_del).performClick();
        // The latest dialog is the delete confirmation, and tapping 是 confirms it.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        idle(200);

        // Only the chosen parcel 8004 is gone, and the rest are read in f_id order.
        assertEquals(Arrays.asList("8005", "8006"), column(db, "select f_id from " + TABLE + " order by f_id"));
    }

    @Test
    public void deleteWithNothingChosenDeletesNothing() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        MainActivity main = startMain();
        openTaskList(main, db);

        main.findViewById(R.id.iv_manage).performClick();
        // Delete is tapped with no row chosen.
        main.findViewById(R.id.config_task_list_manage_del).performClick();

        assertEquals("请勾选要删除的图斑", ShadowToast.getTextOfLatestToast());
        // All three parcels of the downloaded package are still in the file.
        assertEquals(3, column(db, "select f_id from " + TABLE).size());
    }

    /** A chosen parcel that the user then deletes from its row (删除) is no longer counted as chosen. */
    @Test
    public void parcelDeletedFromItsRowIsNoLongerChosen() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        // 8004: surveyed, and one the user added (a parcel issued by the system cannot be deleted)
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end, f_ismycreate = case when f_id = '8004' then 1 else 0 end");
        sql.close();
        MainActivity main = startMain();
        openTaskList(main, db); // "我的": only 8004

        main.findViewById(R.id.iv_manage).performClick();
        idle(100);
        RecyclerView list = main.findViewById(R.id.config_task_list_recycler);
        texts(list);
        list.getChildAt(0).findViewById(R.id.iv_sel).performClick();
        idle(100);
        TextView count = main.findViewById(R.id.tv_sel_num);
        assertEquals("已选择1项", count.getText().toString());
        main.onBackPressed(); // leaves manage mode, the choice kept
        idle(100);
        // The list is re-read after leaving manage mode, so the row's delete button is laid out
        // before it is tapped.
        texts(list);
        // The row's own delete button is used, not the manage-mode delete, so the choice made
        // above is never acted on directly.
        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        idle(200);
        assertEquals(Arrays.asList("8005", "8006"), column(db, "select f_id from " + TABLE + " order by f_id"));

        // Re-entering manage mode shows the count again. It must drop to 0 because the deleted
        // parcel no longer counts as chosen.
        main.findViewById(R.id.iv_manage).performClick();
        idle(100);
        assertEquals("已选择0项", count.getText().toString());
    }
}
