package com.garralin.cloudquery_cqhxjs.configtask.ui;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.clickText;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.fieldInput;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.startMain;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.taskOf;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A task configured without form groups: the plain parcel list (ConfigTaskListMgr) and the parcel detail it
 * opens (ConfigTaskTubanDetailMgr), as the daily-task list opens them for such a task.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskListMgrTest {

    private MainActivity main;
    private String db;

    /** Downloads the task, takes its form groups out (a task configured without them) and opens it on "我的". */
    private void openPlainList(String surveyed) throws Exception {
        db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("drop table tbtsk_group");
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = ? then 3 else 2 end", new Object[] {surveyed});
        sql.close();
        Map.Entry<ConfigTaskInfo, List<TaskField>> task = taskOf(db);
        main = startMain();
        FilterBean filter = new FilterBean();
        List<String> filters = new ArrayList<>();
        filters.add("我的");
        filter.setFilters(filters);
        ConfigTaskListMgr list = main.pageManager.getConfigTaskList();
        list.showLayout();
        list.setData(task.getKey(), task.getValue(), filter);
        // the list checks the task's version on the server in the background, then shows the rows
        for (long end = System.currentTimeMillis() + 60000; rows().getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        idle(300);
    }

    private RecyclerView rows() {
        return main.findViewById(R.id.config_task_list_recycler);
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void myParcelIsListedAndItsFormIsSavedInTheDetail() throws Exception {
        openPlainList("8005");

        List<String> shown = texts(rows());
        assertTrue(shown.toString(), shown.contains("核查图斑5")); // the plain list shows the parcel's name
        assertTrue(shown.toString(), !shown.contains("核查图斑4") && !shown.contains("核查图斑6"));

        rows().getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        idle(500);

        assertTrue(main.findViewById(R.id.back_config_task_detail).isShown());
        assertEquals("8005", main.pageManager.getConfigTaskTubanDetail().getTubanId());

        // the user fills in the field-survey tab's opinion and leaves the parcel
        main.findViewById(R.id.wy_snap_detail).performClick();
        idle(200);
        EditText opinion = fieldInput(main.findViewById(R.id.wy_snap_detail).getRootView(), "核实意见:");
        opinion.requestFocus();
        opinion.setText("已核实，未占用耕地");
        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(200);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "稍后提交");
        idle(300);

        assertEquals(Arrays.asList("已核实，未占用耕地"), column(db, "select f_hsyj from " + TABLE + " where f_id = '8005'"));
    }

}
