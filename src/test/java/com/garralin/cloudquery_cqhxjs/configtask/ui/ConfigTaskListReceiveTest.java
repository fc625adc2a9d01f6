package com.garralin.cloudquery_cqhxjs.configtask.ui;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.startMain;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Job 3: receiving (领取) a parcel of a task in receive mode (f_mode 2, stand-in server task 9002 图斑领取核查,
 * configured without groups, one unclaimed parcel 8007), synced on the load screen and opened from the daily-task list
 * as the main screen does.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskListReceiveTest {
    private static final String BIZ = "9002";
    private static final String TBBH = "50010600007";
    private static final String NAME = "领取图斑7"; // its 图斑名称 (f_tbmc), the word its row shows

    private static void waitFor(String what, BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); ) {
            assertTrue("never came: " + what + " " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            idle(100);
        }
    }

    /** The row of a list showing the text, or null. */
    private static View row(ViewGroup list, String text) {
        texts(list); // lays the list out
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** 图斑领取核查 synced on the load screen (任务加载) and opened from the daily-task list, on its 全部 tab: answers the main screen. */
    private static MainActivity allOfTheReceiveTask() throws Exception {
        SurveyApp app = login("demo");
        String db = SurveyApp.CONFIG_TASK_PATH + File.separator + "tb_tblq.db";
        // the task reaches the device as the user syncs it on the load screen (任务加载): its task message names the package
        org.robolectric.android.controller.ActivityController<DailyTaskLoadActivity> loadScreen = Robolectric.buildActivity(DailyTaskLoadActivity.class).setup().visible();
        DailyTaskLoadActivity load = loadScreen.get();
        waitFor("the task on the load screen", () -> DailyTaskTestUtil.row(load.findViewById(R.id.task_load_recyclerview), R.id.item_taskload_bizName, "图斑领取核查") != null);
        DailyTaskTestUtil.row(load.findViewById(R.id.task_load_recyclerview), R.id.item_taskload_bizName, "图斑领取核查").findViewById(R.id.item_taskload_btn).performClick();
        waitFor("the task package", () -> new File(db).exists() && AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(BIZ) != null);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
        loadScreen.pause().stop().destroy(); // its window goes: its list's late fetch lays out no window of a later test's setup
        // the module the user picked in AppChoiceActivity (the task list shows the tasks it allows)
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("task_permission", "GDBH").commit();
        MainActivity main = startMain();

        main.hideMapShowTask();
        waitFor("the task row", () -> {
            ViewGroup tasks = main.findViewById(R.id.task_list_recyclerview);
            return tasks != null && row(tasks, "图斑领取核查") != null;
        });
        row(main.findViewById(R.id.task_list_recyclerview), "图斑领取核查").performClick();
        ViewGroup rows = main.findViewById(R.id.config_task_list_recycler);
        // the list checks the task's version on the server, then counts the user's parcels
        waitFor("the task list", () -> ((TextView) main.findViewById(R.id.tv_task_tb_my)).getText().toString().matches("我的\\(\\d+\\)"));
        main.findViewById(R.id.view_task_tb_all).performClick();
        waitFor("the unclaimed parcel", () -> row(rows, NAME) != null);
        return main;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    /** At 360x640 a row's red 删除 (swiped out) shows its picture, since the list clears its word. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void rowsDeleteShowsAPicture() throws Exception {
        MainActivity main = allOfTheReceiveTask();
        android.widget.Button delete = row(main.findViewById(R.id.config_task_list_recycler), NAME).findViewById(R.id.btnDelete);
        android.graphics.drawable.Drawable mark = delete.getCompoundDrawables()[0];
        assertTrue(delete.getText().length() == 0 && delete.getWidth() == 72 && mark != null && mark.getIntrinsicWidth() > 0
                && delete.getPaddingLeft() + mark.getIntrinsicWidth() <= 72 && mark.getIntrinsicHeight() <= delete.getHeight());
    }

    @Test
    public void receivedParcelIsHeldByTheServerAndListedAsMine() throws Exception {
        MainActivity main = allOfTheReceiveTask();
        String db = SurveyApp.CONFIG_TASK_PATH + File.separator + "tb_tblq.db";
        ViewGroup rows = main.findViewById(R.id.config_task_list_recycler);
        // "我的" is empty until the user receives a parcel; "全部" lists the unclaimed one
        assertEquals("我的(0)", ((TextView) main.findViewById(R.id.tv_task_tb_my)).getText().toString());

        main.findViewById(R.id.iv_manage).performClick();
        idle(200);
        row(rows, NAME).findViewById(R.id.iv_sel).performClick();
        idle(200);
        // the chosen row's mark shows it chosen
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(row(rows, NAME).findViewById(R.id.iv_sel), R.drawable.icon_select_yes);
        View receive = main.findViewById(R.id.config_task_list_manage_receive);
        assertTrue(receive.isShown());
        receive.performClick();
        waitFor("the receive", () -> "在线领取成功".equals(ShadowToast.getTextOfLatestToast()));

        // the server holds the claim
        int mine = -1;
        for (Object o : JSON.parseArray(JSON.parseObject(ConfigTaskTestUtil.get("/taskManager/getMyBizList.action")).getString("data"))) {
            if (BIZ.equals(((JSONObject) o).getString("id"))) {
                mine = ((JSONObject) o).getIntValue("myCount");
            }
        }
        assertEquals(1, mine);
        // the parcel is the user's on the device and listed under "我的"
        assertEquals(Arrays.asList("1"), column(db, "select f_ismy from tb_tblq where f_tbbh = ?", TBBH));
        main.findViewById(R.id.view_task_tb_my).performClick();
        idle(500);
        assertTrue(texts(rows).toString(), row(rows, NAME) != null);
        assertEquals("我的(1)", ((TextView) main.findViewById(R.id.tv_task_tb_my)).getText().toString());
    }
}
