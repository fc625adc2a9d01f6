package com.garralin.cloudquery_cqhxjs.configtask.ui;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.openTaskList;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.startMain;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Browsing, filtering and searching a configured task's parcels (ConfigTaskAutoListMgr, opened as from the daily-task list). */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskAutoListMgrTest {

    /** The survey states of the rows the list shows (one a row). */
    private static List<String> shownStates(MainActivity main) {
        List<String> states = new java.util.ArrayList<>();
        for (String t : texts(main.findViewById(R.id.config_task_list_recycler))) {
            if (t.equals("已调查") || t.equals("未调查")) {
                states.add(t);
            }
        }
        return states;
    }

    /** demo's task list with parcel 8004 surveyed (3) and the others not (2). */
    private static MainActivity listWithParcel8004Surveyed() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end");
        sql.close();
        MainActivity main = startMain();
        openTaskList(main, db);
        return main;
    }

    /** The user's task list as downloaded, opened as from the daily-task list. */
    private static MainActivity listOf(String user) throws Exception {
        String db = downloadTask(login(user), BIZ);
        MainActivity main = startMain();
        openTaskList(main, db);
        return main;
    }

    /** The task list's 全部 tab, tapped. */
    private static void showAll(MainActivity main) {
        main.findViewById(R.id.view_task_tb_all).performClick();
        idle(300);
    }

    /** The rows demo's task list shows under 全部 (their words read, so they are laid out). */
    private static android.view.ViewGroup rowsOfAll() throws Exception {
        MainActivity main = listOf("demo");
        showAll(main);
        android.view.ViewGroup rows = main.findViewById(R.id.config_task_list_recycler);
        texts(rows);
        return rows;
    }

    /** The colour of the underline a tab shows (transparent: none). */
    private static int underline(MainActivity main, int id) {
        android.view.View line = main.findViewById(id);
        assertTrue(line.isShown() && line.getWidth() > 0 && line.getHeight() > 0);
        return ((android.graphics.drawable.ColorDrawable) line.getBackground().getCurrent()).getColor();
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    /** lisi's 耕地保护核查 at 360x640: 地图's mark beside the title shows its word, whole, and a finger on it opens the task's map. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void mapMarkOfTheTitleShowsItsWordAndOpensTheMap() throws Exception {
        MainActivity main = listOf("lisi");
        android.widget.ImageView mark = main.findViewById(R.id.title_iv_map_list);
        int[] at = new int[2];
        mark.getLocationInWindow(at);
        assertTrue("seen whole", mark.getWidth() == 24 && at[0] + 24 <= 360 && at[1] >= 0);
        assertTrue(com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord(mark));
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(mark);
        assertTrue(main.pageManager.getConfigTaskTubanMap().isVisible());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void myTabListsTheSurveyedParcelAndTheAllTabListsEveryParcel() throws Exception {
        MainActivity main = listWithParcel8004Surveyed();

        assertEquals(Arrays.asList("已调查"), shownStates(main));
        // the tab underlined is the one listed
        int blue = main.getResources().getColor(R.color.ct_blue);
        assertEquals(blue, underline(main, R.id.task_tb_my_divider));
        assertEquals(android.graphics.Color.TRANSPARENT, underline(main, R.id.task_tb_all_divider));

        showAll(main);

        List<String> all = shownStates(main);
        assertEquals(all.toString(), 3, all.size());
        assertTrue(all.toString(), all.contains("已调查") && all.contains("未调查"));
        assertEquals(blue, underline(main, R.id.task_tb_all_divider));
        assertEquals(android.graphics.Color.TRANSPARENT, underline(main, R.id.task_tb_my_divider));
    }

    /** Each row's second line reads its parcel's area with its unit (亩), as the upload list and 转任务 read it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void rowsReadTheAreaInMu() throws Exception {
        android.view.ViewGroup rows = rowsOfAll();
        android.widget.TextView area = rows.getChildAt(0).findViewById(R.id.item_tuban_two_tv);
        assertTrue(area.isShown());
        assertEquals("96.65亩", area.getText().toString());
    }

    /** A row's red 删除 (swiped out) shows a picture: the list clears its word. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void rowsDeleteShowsAPicture() throws Exception {
        android.view.ViewGroup rows = rowsOfAll();
        android.widget.Button delete = rows.getChildAt(0).findViewById(R.id.btnDelete);
        android.graphics.drawable.Drawable mark = delete.getCompoundDrawables()[0];
        assertTrue(delete.getWidth() == 80 && mark != null && mark.getIntrinsicWidth() > 0
                && delete.getPaddingLeft() + mark.getIntrinsicWidth() <= 80 && mark.getIntrinsicHeight() <= delete.getHeight());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void filterBySurveyStateListsThoseParcels() throws Exception {
        MainActivity main = listWithParcel8004Surveyed();
        showAll(main);

        // 筛选: its headings are read whole, the chosen 已调查 looks chosen, 确定 lists the surveyed parcel only
        main.findViewById(R.id.config_task_filter).performClick();
        idle(300);
        for (int id : new int[] {R.id.ly_title_dczf_status, R.id.ly_title_dczf_status_tj}) {
            android.widget.TextView heading = (android.widget.TextView) ((android.view.ViewGroup) main.findViewById(id)).getChildAt(0);
            assertTrue(heading.getText() + " cut", heading.isShown()
                    && heading.getHeight() >= heading.getLayout().getHeight() + heading.getPaddingTop() + heading.getPaddingBottom());
        }
        android.view.View surveyed = main.findViewById(R.id.tv_dczf_ydc);
        surveyed.performClick();
        assertTrue(surveyed.isSelected());
        main.findViewById(R.id.ok).performClick();
        idle(300);

        assertEquals(Arrays.asList("已调查"), shownStates(main));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void filteredCountTipAndTheFilterHeadingBothReadWhole() throws Exception {
        MainActivity main = listWithParcel8004Surveyed();
        main.findViewById(R.id.config_task_filter).performClick();
        idle(300);
        main.findViewById(R.id.tv_dczf_ydc).performClick();
        main.findViewById(R.id.ok).performClick();
        idle(300);

        // the red tip 共筛选出1条 stands whole under the heading's row, not in it beside 有筛选
        android.widget.TextView heading = main.findViewById(R.id.tv_filter);
        android.widget.TextView tip = main.findViewById(R.id.tv_filter_num);
        assertEquals("有筛选", heading.getText().toString());
        assertEquals("共筛选出1条", tip.getText().toString());
        android.graphics.Rect h = new android.graphics.Rect();
        android.graphics.Rect t = new android.graphics.Rect();
        for (android.widget.TextView v : new android.widget.TextView[] {heading, tip}) {
            android.graphics.Rect r = v == heading ? h : t;
            assertTrue(v.getText() + " hidden", v.isShown() && v.getGlobalVisibleRect(r));
            assertTrue(v.getText() + " cut: " + r, r.width() == v.getWidth() && r.height() == v.getHeight()
                    && v.getWidth() >= v.getPaint().measureText(v.getText().toString()) + v.getPaddingLeft() + v.getPaddingRight());
        }
        android.graphics.Rect row = new android.graphics.Rect();
        main.findViewById(R.id.config_task_filter).getGlobalVisibleRect(row);
        assertTrue(t + " in the heading's row " + row, t.top >= row.bottom && t.right <= 360);
    }

    /** The parcel numbers the list shows (one a row). */
    private static List<String> shownNumbers(MainActivity main) {
        List<String> numbers = new java.util.ArrayList<>();
        for (String t : texts(main.findViewById(R.id.config_task_list_recycler))) {
            if (t.startsWith("500106")) {
                numbers.add(t);
            }
        }
        java.util.Collections.sort(numbers);
        return numbers;
    }

    /** 筛选, 调查状态 未调查, 确定. */
    private static void filterNotSurveyed(MainActivity main) {
        main.findViewById(R.id.config_task_filter).performClick();
        idle(300);
        android.view.View notSurveyed = main.findViewById(R.id.tv_dczf_wdc);
        assertEquals("未调查", ((android.widget.TextView) notSurveyed).getText().toString());
        assertTrue(notSurveyed.isShown() && notSurveyed.getWidth() > 0 && notSurveyed.getHeight() > 0);
        if (!notSurveyed.isSelected()) {
            notSurveyed.performClick();
        }
        main.findViewById(R.id.ok).performClick();
        idle(300);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void notSurveyedFilterListsTheParcelsLeftToSurvey() throws Exception {
        String db = downloadTask(login("demo"), BIZ);
        // the photo of parcel 8004 is on the device (a parcel is surveyed with its photo, area and form)
        java.io.File photo = new java.io.File(com.garralin.cloudquery_cqhxjs.app.SurveyApp.CONFIG_TASK_PATH + "/media/8004/photo.jpg");
        photo.getParentFile().mkdirs();
        java.nio.file.Files.write(photo.toPath(), new byte[] {1, 2, 3});
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("insert into media (f_id, f_galleryid, f_type, f_localpath, f_time) values (?, '8004', 1, ?, '2024-03-02 10:00:00')",
                new Object[] {java.util.UUID.randomUUID().toString(), photo.getAbsolutePath()});
        sql.close();
        MainActivity main = startMain();
        openTaskList(main, db);

        // as downloaded nothing is surveyed: 我的 (surveyed or made here) is empty, 全部 under 未调查 lists every parcel
        assertEquals("我的(0)", ((android.widget.TextView) main.findViewById(R.id.tv_task_tb_my)).getText().toString());
        showAll(main);
        filterNotSurveyed(main);
        assertEquals(Arrays.asList("50010600004", "50010600005", "50010600006"), shownNumbers(main));
        assertEquals(Arrays.asList("未调查", "未调查", "未调查"), shownStates(main));

        // the user surveys 8004: opens it, writes the opinion under 核实信息 and leaves it, to submit later
        android.support.v7.widget.RecyclerView rows = main.findViewById(R.id.config_task_list_recycler);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains("50010600004")) {
                rows.getChildAt(i).findViewById(R.id.list_item_layout).performClick();
                break;
            }
        }
        idle(500);
        main.findViewById(R.id.tab_2).performClick();
        idle(200);
        EditText opinion = ConfigTaskTestUtil.fieldInput(main.findViewById(R.id.tab_2_tv).getRootView(), "核实意见:");
        opinion.requestFocus();
        opinion.setText("地类与影像一致");
        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(200);
        ConfigTaskTestUtil.clickText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "稍后提交");
        idle(300);

        // 未调查 lists the other two; 我的 is the surveyed one
        filterNotSurveyed(main);
        assertEquals(Arrays.asList("50010600005", "50010600006"), shownNumbers(main));
        assertEquals("我的(1)", ((android.widget.TextView) main.findViewById(R.id.tv_task_tb_my)).getText().toString());
    }

    @Test
    public void emptySearchIsRefused() throws Exception {
        MainActivity main = listOf("demo");

        main.findViewById(R.id.tv_start_search).performClick();
        main.findViewById(R.id.config_task_list_tv_search).performClick();

        assertEquals("请输入搜索的内容", ShadowToast.getTextOfLatestToast());
    }

    /** The parcel numbers listed after a search for key, once they are just the one wanted (or after 20 s). */
    private static List<String> search(MainActivity main, String key, String wanted) {
        ((EditText) main.findViewById(R.id.config_task_list_et_key)).setText(key);
        main.findViewById(R.id.config_task_list_tv_search).performClick();
        List<String> numbers = new java.util.ArrayList<>();
        for (long end = System.currentTimeMillis() + 60000; !numbers.equals(Arrays.asList(wanted)) && System.currentTimeMillis() < end; ) {
            idle(100);
            numbers.clear();
            for (String t : texts(main.findViewById(R.id.config_task_list_recycler))) {
                if (t.startsWith("500106")) {
                    numbers.add(t);
                }
            }
        }
        return numbers;
    }

    @Test
    public void searchByParcelNumberOrNameListsJustThatParcel() throws Exception {
        MainActivity main = listOf("demo");
        showAll(main);

        assertTrue(main.findViewById(R.id.tv_start_search).isShown()); // the 搜索 a person can tap
        main.findViewById(R.id.tv_start_search).performClick();
        assertTrue(main.findViewById(R.id.config_task_list_tv_search).isShown());
        assertEquals(Arrays.asList("50010600005"), search(main, "50010600005", "50010600005"));
        // the hint says 编号/名称: parcel 8006 by its name
        assertEquals(Arrays.asList("50010600006"), search(main, "核查图斑6", "50010600006"));
    }

    @Test
    public void workZoneApplicationReachesTheServer() throws Exception {
        MainActivity main = listOf("wangwu"); // wangwu works in another district (500112)

        main.findViewById(R.id.view_chosen_area).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_area_sel_request).performClick();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RegionMultiSelectActivity.class.getName(), picker.getComponent().getClassName());
        // the user picks 沙坪坝区 in the region picker
        RegionBean region = new RegionBean();
        region.setId("500106");
        ArrayList<RegionBean> picked = new ArrayList<>();
        picked.add(region);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("regionList", picked));
        idle(300);

        assertEquals("申请作业区成功，请等待审核！", ShadowToast.getTextOfLatestToast());
        JSONObject areas = JSON.parseObject(ConfigTaskTestUtil.get("/myDailyTask/findBizArea2.action?taskId=" + BIZ));
        assertEquals(1, areas.getJSONArray("data").getJSONObject(0).getIntValue("hasPermission"));
    }
}
