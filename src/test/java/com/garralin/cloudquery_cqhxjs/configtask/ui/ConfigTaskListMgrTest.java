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
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

    /**
     * Downloads the task, takes its form groups out (a task configured without them) and opens it on "我的";
     * triggers are field name and trigger pairs, configured on the task's fields first.
     */
    private void openPlainList(String surveyed, String... triggers) throws Exception {
        db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("drop table tbtsk_group");
        for (int i = 0; i < triggers.length; i += 2) {
            sql.execSQL("update task_fields set f_metainfo = ? where f_fieldname = ?", new Object[] {triggers[i + 1], triggers[i]});
        }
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

    /** The dictionaries (EUMN.DB) as MainActivity.checkAndUpdateDb fetches them after its start (the same calls). */
    private void loadDictionaries() {
        String reply = com.garralin.cloudquery_cqhxjs.net.HttpApiClient.getInstance().checkUpdate(com.garralin.cloudquery_cqhxjs.app.SurveyLogic.getUrlPrefix(), 0).blockingFirst();
        assertTrue(com.garralin.cloudquery_cqhxjs.net.download.FileDownloader.getInstance().download(com.alibaba.fastjson.JSON.parseObject(reply).getJSONObject("data").getString("path"),
                com.garralin.cloudquery_cqhxjs.app.SurveyApp.CONFIG_TASK_PATH, "EUMN.DB", new StringBuffer()));
    }

    /** Opens the parcel listed first and its field-survey tab; the tab's view tree. */
    private View openFieldSurveyTab() {
        rows().getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        idle(500);
        main.findViewById(R.id.wy_snap_detail).performClick();
        idle(200);
        View root = main.findViewById(R.id.wy_snap_detail).getRootView();
        texts(root);
        return root;
    }

    /** Taps the picker of the form row labelled so; the popup window that opens. */
    private View openPicker(View root, String label) {
        View row = findText(root, label);
        while (row.findViewById(R.id.tip) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tip).performClick();
        idle(200);
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ExpandableListView groups = popup.findViewById(R.id.expand_list);
        for (int i = 0; groups != null && i < groups.getExpandableListAdapter().getGroupCount(); i++) {
            groups.expandGroup(i);
        }
        texts(popup);
        return popup;
    }

    /** The row of an option in a picker. */
    private static View option(View popup, String name) {
        View option = findText(popup, name);
        assertTrue("no option " + name, option != null);
        while (option.getId() != R.id.select) {
            option = (View) option.getParent();
        }
        return option;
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

    @Test
    public void landTypePickerMarksOnlyThePickedType() throws Exception {
        openPlainList("8005");
        loadDictionaries();
        View tab = openFieldSurveyTab();

        // 当前地类 picked as 设施农用地 (1202); opened again, the picker marks it and not 建制镇 (202)
        option(openPicker(tab, "当前地类"), "设施农用地").performClick();
        idle(200);
        View popup = openPicker(tab, "当前地类");
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(option(popup, "设施农用地").findViewById(R.id.iv_select), R.drawable.icon_select_yes);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(option(popup, "建制镇").findViewById(R.id.iv_select), R.drawable.icon_select_no);
    }

    @Test
    public void unmetTriggerLeavesItsTargetAsItWas() throws Exception {
        // the task is configured so that 坐落位置 = 未核实 hides 图斑名称 and fills it in as 未核实
        openPlainList("8005", "f_zdwz",
                "{\"triggers\":[{\"condition\":{\"type\":\"TEXT\",\"jugde\":\"=\",\"value\":\"未核实\"},\"effects\":[{\"targetFiled\":\"f_tbmc\",\"visiable\":-1,\"value\":\"未核实\"}]}]}");
        // the user adds a parcel, types where it lies and moves on to its region's name
        main.findViewById(R.id.config_task_list_bottom_add).performClick();
        idle(500);
        main.findViewById(R.id.wjbs_jbxx_detail).performClick();
        idle(200);
        View tab = main.findViewById(R.id.wjbs_jbxx_detail).getRootView();
        String name = fieldInput(tab, "图斑名称:").getText().toString();
        EditText place = fieldInput(tab, "坐落位置:");
        place.requestFocus();
        place.setText("村道以东");
        fieldInput(tab, "行政区名称:").requestFocus();
        idle(200);

        assertEquals(name, fieldInput(tab, "图斑名称:").getText().toString());
    }

    @Test
    public void unmetTriggerOnTheFieldSurveyTabLeavesItsTargetAsItWas() throws Exception {
        // the task is configured so that 核实意见 = 未核实 hides 地块范围 and fills it in as 未核实
        openPlainList("8005", "f_hsyj",
                "{\"triggers\":[{\"condition\":{\"type\":\"TEXT\",\"jugde\":\"=\",\"value\":\"未核实\"},\"effects\":[{\"targetFiled\":\"f_spot\",\"visiable\":-1,\"value\":\"未核实\"}]}]}");
        // the user types the parcel's opinion, looks at its photos and comes back
        View tab = openFieldSurveyTab();
        String range = fieldInput(tab, "地块范围:").getText().toString();
        EditText opinion = fieldInput(tab, "核实意见:");
        opinion.requestFocus();
        opinion.setText("已核实");
        main.findViewById(R.id.photo_snap_detail).performClick();
        idle(200);
        main.findViewById(R.id.wy_snap_detail).performClick();
        idle(200);

        assertEquals(range, fieldInput(tab, "地块范围:").getText().toString());
    }

    /** Parcel 8005 opened and left, then opened again: the screen holds its photo, field-survey and basic-info fragments once. */
    @Test
    public void parcelOpenedAgainHoldsOnlyItsOwnFragments() throws Exception {
        openPlainList("8005");
        rows().getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        idle(500);
        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(300);
        rows().getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        idle(500);

        List<String> kinds = new ArrayList<>();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            kinds.add(f.getClass().getSimpleName());
        }
        assertEquals(kinds.toString(), Arrays.asList(1, 1, 1), Arrays.asList(java.util.Collections.frequency(kinds, "ConfigTaskPhotoFragment"),
                java.util.Collections.frequency(kinds, "ConfigTaskAutoWyxxFragment"), java.util.Collections.frequency(kinds, "ConfigTaskAutoJbxxFragment")));
    }

    @Test
    public void photoTabOffersTheAfterRectificationPhoto() throws Exception {
        openPlainList("8005");
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        rows().getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        idle(500);
        main.findViewById(R.id.photo_snap_detail).performClick();
        idle(500);
        RecyclerView tiles = main.findViewById(R.id.medies_recycler);
        texts(tiles);

        // the tile after the camera's takes the photo after rectification (整治后)
        View after = tiles.getChildAt(1).findViewById(R.id.item_img);
        assertTrue(after.isShown() && after.getWidth() > 0);
        org.robolectric.shadows.ShadowToast.reset();
        after.performClick();
        assertEquals("请完成整治后拍摄该类型照片！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answerWithATriggerIsShownOnceAndSavedOnLeaving() throws Exception {
        // the task is configured so that 是否占用耕地 = 是 shows 地块范围 editable
        openPlainList("8005", "f_sfzy",
                "{\"triggers\":[{\"condition\":{\"type\":\"TEXT\",\"jugde\":\"=\",\"value\":\"1\"},\"effects\":[{\"targetFiled\":\"f_spot\",\"visiable\":1,\"editable\":1}]}]}");
        loadDictionaries();
        // the parcel's texts were filled in and saved before
        View tab = openFieldSurveyTab();
        fieldInput(tab, "核实意见:").setText("已核实");
        fieldInput(tab, "地块范围:").setText("村道以东");
        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(200);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "稍后提交");
        idle(300);

        // opened again, only 是否占用耕地 is answered
        tab = openFieldSurveyTab();
        option(openPicker(tab, "是否占用耕地"), "是").performClick();
        idle(200);
        List<String> shown = texts(tab);
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "是否占用耕地"));
        assertEquals(shown.toString(), 1, java.util.Collections.frequency(shown, "当前地类"));
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(200);
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue("leaving asks to save the answer", asked != before && asked.isShowing());
        clickText(asked.getWindow().getDecorView(), "稍后提交");
        idle(300);

        assertEquals(Arrays.asList("1|已核实|村道以东"), column(db, "select f_sfzy || '|' || f_hsyj || '|' || f_spot from " + TABLE + " where f_id = '8005'"));
    }

}
