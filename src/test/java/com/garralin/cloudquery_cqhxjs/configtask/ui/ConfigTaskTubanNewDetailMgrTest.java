package com.garralin.cloudquery_cqhxjs.configtask.ui;

import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.BIZ;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.TABLE;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.clickText;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.downloadTask;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.fieldInput;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.idle;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.openTaskList;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.startMain;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.submit;
import static com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A parcel's detail (ConfigTaskTubanNewDetailMgr) opened from the task list: adding a parcel, and filling in a
 * parcel's form, each saved on leaving; the raised panel's tabs take a tap where the map's tools lie.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigTaskTubanNewDetailMgrTest {

    private MainActivity main;
    private String db;

    private void addParcel() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        main = startMain();
        openTaskList(main, db);
        main.findViewById(R.id.config_task_list_bottom_add).performClick();
        idle(500);
    }

    /** The task list ("我的") of the downloaded task started as the app does, its first parcel opened. */
    private void openOnlyParcel() {
        openFirstParcel(R.id.view_task_tb_my);
    }

    /** demo with the daily businesses stored as MainActivity stores them, and parcel 8004 (about 96 亩) opened as the only one under 我的. */
    private void openParcel8004WithTheBusinesses() throws Exception {
        SurveyApp app = login("demo");
        com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.loadBizs(app);
        db = downloadTask(app, BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end");
        sql.close();
        openOnlyParcel();
        idle(500);
    }

    /** The task list of the downloaded task started as the app does, on the tab given (我的 or 全部), its first parcel opened. */
    private void openFirstParcel(int tab) {
        main = startMain();
        openTaskList(main, db);
        main.findViewById(tab).performClick();
        idle(300);
        RecyclerView list = main.findViewById(R.id.config_task_list_recycler);
        texts(list);
        list.getChildAt(0).findViewById(R.id.list_item_layout).performClick();
    }

    private void tap(double lon, double lat) {
        MapPos pos = main.getBaseProjection2().fromWgs84(new MapPos(lon, lat));
        main.getMapView().getMapEventListener().onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, pos));
        idle(50);
    }

    private List<String> newParcelShapes() {
        return column(db, "select f_shape from " + TABLE + " where f_ismycreate = 1");
    }

    /** The user opens the 当前地类 picker of the shown tab and picks a land type under its group. */
    private void pickLandType(String type) {
        // the dictionaries (EUMN.DB) as MainActivity.checkAndUpdateDb fetches them after its start (the same calls)
        String reply = com.garralin.cloudquery_cqhxjs.net.HttpApiClient.getInstance().checkUpdate(com.garralin.cloudquery_cqhxjs.app.SurveyLogic.getUrlPrefix(), 0).blockingFirst();
        assertTrue(com.garralin.cloudquery_cqhxjs.net.download.FileDownloader.getInstance().download(JSON.parseObject(reply).getJSONObject("data").getString("path"),
                SurveyApp.CONFIG_TASK_PATH, "EUMN.DB", new StringBuffer()));
        option(type).performClick();
        idle(200);
    }

    /** The row of a land type in the 当前地类 picker, opened from the shown tab with its groups open. */
    private View option(String type) {
        View root = main.findViewById(R.id.tab_1_tv).getRootView();
        texts(root);
        View tip = find(root, "当前地类");
        while (tip.findViewById(R.id.tip) == null) {
            tip = (View) tip.getParent();
        }
        tip.findViewById(R.id.tip).performClick();
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        android.widget.ExpandableListView groups = popup.findViewById(R.id.expand_list);
        assertTrue("the picker offers the land types", groups.getExpandableListAdapter().getGroupCount() > 0);
        for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
            groups.expandGroup(i);
        }
        texts(popup);
        View option = find(popup, type);
        while (option.getId() != R.id.select) {
            option = (View) option.getParent();
        }
        return option;
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void newParcelWithItsLandTypeAndDrawnAreaIsSavedOnLeaving() throws Exception {
        addParcel();
        pickLandType("水田"); // 当前地类 (基本信息): 耕地 → 水田
        // opened again, the picker marks 水田 chosen and 旱地 not
        View paddy = option("水田");
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(paddy.findViewById(R.id.iv_select), R.drawable.icon_select_yes);
        View dry = find(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), "旱地");
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(((View) dry.getParent()).findViewById(R.id.iv_select), R.drawable.icon_select_no);
        shadowOf(main.getApplication()).getLatestPopupWindow().dismiss();
        // the parcel's area is drawn from the tab that holds it (核实信息)
        main.findViewById(R.id.tab_2).performClick();
        idle(200);
        assertTrue(main.findViewById(R.id.dikuai_img).isShown());
        main.findViewById(R.id.dikuai_img).performClick();
        idle(300);
        tap(106.4100, 29.5750);
        tap(106.4130, 29.5750);
        tap(106.4130, 29.5770);
        main.findViewById(R.id.plot_area_iv_ok).performClick();
        idle(300);

        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(300);

        List<String> shapes = newParcelShapes();
        assertEquals(shapes.toString(), 1, shapes.size());
        assertTrue(shapes.get(0), shapes.get(0).startsWith("POLYGON ((106.41 29.575, 106.413 29.575, 106.413 29.577"));
        assertEquals("2|0101", column(db, "select f_status || '|' || f_dqdl from " + TABLE + " where f_ismycreate = 1").get(0));
        // about 32,200 m² drawn: the area is kept in 亩, as the list and 转任务 read it
        assertEquals(48.3, Double.parseDouble(column(db, "select f_tbmj from " + TABLE + " where f_ismycreate = 1").get(0)), 1);
    }

    @Test
    public void editedFormOfASubmittedParcelIsSavedForResubmission() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        // parcel 8004 was submitted before (4) and its photo is on the device
        File photo = new File(SurveyApp.CONFIG_TASK_PATH + "/media/8004/photo.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 4 else 2 end, f_hsyj = null");
        sql.execSQL("insert into media (f_id, f_galleryid, f_type, f_localpath, f_time) values (?, '8004', 1, ?, '2024-03-02 10:00:00')",
                new Object[] {UUID.randomUUID().toString(), photo.getAbsolutePath()});
        sql.close();
        openOnlyParcel(); // "我的": only 8004
        idle(500);

        // the user opens the 核实信息 tab, types an opinion and leaves the parcel, submitting later
        assertEquals("核实信息", ((TextView) main.findViewById(R.id.tab_2_tv)).getText().toString());
        main.findViewById(R.id.tab_2).performClick();
        idle(200);
        EditText opinion = fieldInput(main.findViewById(R.id.tab_2_tv).getRootView(), "核实意见:");
        opinion.requestFocus();
        opinion.setText("地类与影像一致");
        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(200);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "稍后提交");
        idle(300);

        assertEquals(Arrays.asList("地类与影像一致|5"), column(db, "select f_hsyj || '|' || f_status from " + TABLE + " where f_id = '8004'"));
    }

    @Test
    public void deletedPhotoIsGoneFromThePreviewOfTheOther() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        // parcel 8004 has two photos on the device, taken one after the other
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end");
        for (String name : new String[] {"first", "second"}) {
            File photo = new File(SurveyApp.CONFIG_TASK_PATH + "/media/8004/" + name + ".jpg");
            photo.getParentFile().mkdirs();
            Files.write(photo.toPath(), new byte[] {1, 2, 3});
            sql.execSQL("insert into media (f_id, f_galleryid, f_type, f_localpath, f_time) values (?, '8004', 1, ?, ?)",
                    new Object[] {UUID.randomUUID().toString(), photo.getAbsolutePath(), "first".equals(name) ? "2024-03-02 10:00:00" : "2024-03-02 10:05:00"});
        }
        sql.close();
        openOnlyParcel(); // "我的": only 8004
        idle(500);
        main.findViewById(R.id.photo_snap_detail).performClick();
        idle(500);
        RecyclerView medias = main.findViewById(R.id.medies_recycler);
        texts(medias);

        // the user opens the newer photo (after the camera tile) and deletes it
        medias.getChildAt(1).findViewById(R.id.item_img).performClick();
        idle(200);
        main.findViewById(R.id.del_photo_real).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        idle(500);
        assertEquals(Arrays.asList("1"), column(db, "select count(*) from media where f_galleryid = '8004'"));
        texts(medias);
        // then opens the one left: it is the only photo, so the preview offers no other
        medias.getChildAt(1).findViewById(R.id.item_img).performClick();
        idle(200);
        View preview = main.findViewById(R.id.show_layout);
        texts(preview);
        assertTrue(preview.isShown());
        assertTrue("no earlier photo is offered", !main.findViewById(R.id.left_img).isShown());
        assertTrue("no later photo is offered", !main.findViewById(R.id.right_img).isShown());
    }

    @Test
    public void opinionTypedBeforeTurningToAnotherTabIsSavedOnLeaving() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end, f_hsyj = null");
        sql.close();
        openOnlyParcel(); // "我的": only 8004
        idle(500);

        // the user types an opinion on 核实信息, turns back to 基本信息 (the box gives up its focus) and leaves
        main.findViewById(R.id.tab_2).performClick();
        idle(200);
        EditText opinion = fieldInput(main.findViewById(R.id.tab_2_tv).getRootView(), "核实意见:");
        opinion.requestFocus();
        opinion.setText("地类与影像一致");
        main.findViewById(R.id.wjbs_jbxx_detail).performClick();
        idle(200);
        assertTrue("the opinion's box gave up its focus", !opinion.hasFocus());
        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(300);

        assertEquals(Arrays.asList("地类与影像一致"), column(db, "select f_hsyj from " + TABLE + " where f_id = '8004'"));
    }

    /**
     * Parcel 8004 opened and left; the task's 核实信息 tab is then named 外业核实 (a task whose tabs are named
     * otherwise), and parcel 8005 opened: the opinion typed on it is what it keeps, not 8004's.
     */
    @Test
    public void opinionTypedOnAParcelWhoseTabsAreNamedOtherwiseIsSavedAsTyped() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id in ('8004', '8005') then 3 else 2 end,"
                + " f_hsyj = case when f_id = '8004' then '旧意见' else null end");
        sql.close();
        main = startMain();
        openTaskList(main, db);
        openRow("50010600004");
        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(300);
        sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update tbtsk_group set f_subgroupname = '外业核实' where f_subgroupname = '核实信息'");
        sql.close();

        openRow("50010600005");
        assertEquals("外业核实", ((TextView) main.findViewById(R.id.tab_2_tv)).getText().toString());
        main.findViewById(R.id.tab_2).performClick();
        idle(200);
        EditText opinion = fieldInput(main.findViewById(R.id.tab_2_tv).getRootView(), "核实意见:");
        opinion.requestFocus();
        opinion.setText("地类与影像一致");
        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(300);

        assertEquals(Arrays.asList("地类与影像一致|旧意见"), column(db, "select a.f_hsyj || '|' || b.f_hsyj from " + TABLE + " a, " + TABLE
                + " b where a.f_id = '8005' and b.f_id = '8004'"));
    }

    /** The parcel of the shown task list whose row shows the number given, opened. */
    private void openRow(String number) {
        RecyclerView list = main.findViewById(R.id.config_task_list_recycler);
        texts(list);
        View row = find(list, number);
        assertTrue(number + " is listed", row != null);
        while (row.findViewById(R.id.list_item_layout) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.list_item_layout).performClick();
        idle(500);
    }

    /** Parcel 8004 opened and left, then 8005 opened: the screen holds 8005's photo, jt and two tab fragments alone. */
    @Test
    public void parcelOpenedAfterAnotherHoldsOnlyItsOwnFragments() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id in ('8004', '8005') then 3 else 2 end");
        sql.close();
        main = startMain();
        openTaskList(main, db);
        openRow("50010600004");
        main.findViewById(R.id.back_config_task_detail).performClick();
        idle(300);
        openRow("50010600005");

        List<String> kinds = new ArrayList<>();
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            kinds.add(f.getClass().getSimpleName());
        }
        assertEquals(kinds.toString(), Arrays.asList(1, 1, 2), Arrays.asList(java.util.Collections.frequency(kinds, "ConfigTaskAutoUiPhotoFragment"),
                java.util.Collections.frequency(kinds, "ConfigTaskJtFragment"), java.util.Collections.frequency(kinds, "ConfigTaskTab2Fragment")));
    }

    @Test
    public void syncTakesTheFieldWorkTheServerHolds() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        // the opinion on parcel 8005 was submitted from another device: the server holds it, this device an older one
        String submitted = "已核实" + System.nanoTime();
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = 3, f_hsyj = ? where f_id = '8005'", new Object[] {submitted});
        sql.close();
        submit(db, "8005");
        sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8005' then 3 else 2 end, f_hsyj = '旧意见'");
        sql.close();
        openOnlyParcel(); // "我的": only 8005
        idle(500);

        // the user syncs the field work (外业) from the server and confirms that it replaces the local one
        main.findViewById(R.id.iv_task_detail_sync).performClick();
        View popup = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.iv_syn_task).performClick();
        popup.findViewById(R.id.tv_syn_confirm).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        String opinion = "select f_hsyj from " + TABLE + " where f_id = '8005'";
        for (long end = System.currentTimeMillis() + 60000; !column(db, opinion).contains(submitted) && System.currentTimeMillis() < end; ) {
            idle(100);
        }

        assertEquals("信息同步成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(submitted), column(db, opinion));
    }

    @Test
    public void cloudAnalysisOfTheParcelIsRequestedFromTheServer() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end, f_requestid = null");
        sql.close();
        openOnlyParcel(); // "我的": only 8004
        if (ConfigTaskTestUtil.app().getCloudNodeList().isEmpty()) {
            // the step of MainActivity.loadServerConfigs that fetches the cloud query items (its thread stops
            // earlier here, see CloudTestUtil): the same call
            List<CloudNode> nodes = new ArrayList<>();
            StringBuffer err = new StringBuffer();
            assertTrue(err.toString(), ConfigTaskTestUtil.app().getSurveyLogic().getCloudQueryItems(nodes, 0, err));
            ConfigTaskTestUtil.app().setCloudNodeList(nodes);
        }
        idle(500);

        main.findViewById(R.id.snap_detail_iv_cloud).performClick();
        String request = "select f_requestid from " + TABLE + " where f_id = '8004' and f_requestid is not null";
        for (long end = System.currentTimeMillis() + 60000; column(db, request).isEmpty() && System.currentTimeMillis() < end; ) {
            idle(100);
        }

        List<String> requestIds = column(db, request);
        assertEquals(requestIds.toString(), 1, requestIds.size());
        JSONArray queries = JSON.parseObject(ConfigTaskTestUtil.get("/cloudQuery/getCloudQuerysByRequestId.action?requestId=" + requestIds.get(0)))
                .getJSONArray("data");
        assertTrue(queries.toString(), queries.size() > 0);
    }

    @Test
    public void tabsOfTheRaisedPanelTakeTapsNotTheMapTools() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        openFirstParcel(R.id.view_task_tb_all); // untouched parcels: 我的 lists none
        View tab = main.findViewById(R.id.wjbs_jbxx_detail);
        // a finger on the start of the 基本信息 tab (where the map's tools are drawn)
        assertTrue(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tapOnRaisedPanel(tab, 24));
    }

    @Test
    public void parcelTurnedIntoAnInvestigationProjectKeepsItsAreaInMu() throws Exception {
        openParcel8004WithTheBusinesses(); // "我的": only 8004, about 96 亩

        assertTrue("转任务 is offered", main.findViewById(R.id.task_2_task).isShown());
        assertEquals("成功!", turnInto("调查执法"));
        List<String> area = column(SurveyApp.GALLERY_DB_PATH, "select p.f_area from tb_task_dczf t join tb_task_dczf_prj p on p.f_id = t.f_prjid"
                + " where t.f_task2taskorgid = '8004' order by t.f_createtime desc limit 1");
        assertEquals(96.65, Double.parseDouble(area.get(0)), 0.1);
    }

    /** 转任务 of a parcel: each daily business of the sheet that cannot take it gives the code's refusal once (调查执法 converts it, above). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void businessesThatCannotTakeTheParcelRefuseOnce() throws Exception {
        openParcel8004WithTheBusinesses();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tapOnRaisedPanel(main.findViewById(R.id.task_2_task), 8); // 转任务, the panel pulled up
        idle(300);
        View targets = main.findViewById(R.id.task_recycler), page = targets;
        while (page.findViewById(R.id.title_right_tv) == null) {
            page = (View) page.getParent();
        }
        View confirm = page.findViewById(R.id.title_right_tv);
        String[][] answers = {{"违建别墅", "需要转化的随手拍为NULL"}, {"日常巡查", "需要转化的随手拍为NULL"}, {"项目监管", "需要转化的随手拍为NULL"},
                {"信访举报", "需要转化的随手拍为NULL"}, {"一般任务", "该两种类型目前不支持互转!"}};
        for (String[] answer : answers) {
            ShadowToast.reset();
            View row = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(targets, answer[0]);
            assertTrue(answer[0] + " is offered", row != null && row.isShown());
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(row);
            if (ShadowToast.shownToastCount() == 0) {
                assertTrue("确定 is shown", confirm.isShown() && confirm.getWidth() > 0);
                com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(confirm);
            }
            idle(200);
            assertEquals(answer[0], answer[1] + " ×1", ShadowToast.getTextOfLatestToast() + " ×" + ShadowToast.shownToastCount());
        }
        // 一般任务's refusal leaves no row ticked, so 确定 converts nothing
        for (int i = 0; i < ((android.view.ViewGroup) targets).getChildCount(); i++) {
            assertTrue("row " + i + " is not ticked", !((android.view.ViewGroup) targets).getChildAt(i).findViewById(R.id.task_chose_img).isSelected());
        }
        ShadowToast.reset();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(confirm);
        idle(200);
        assertEquals("请选择需要转成的任务类型！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Parcel 8004 with a photo picked from the album as the 宅基地 forms keep one (ConfigZjdWy3Fragment: type 1, no
     * direction; the stand-in serves no 宅基地 task, so the row is written as that form writes it), turned by its
     * 转任务 into the kind named: answers the id of the record made.
     */
    private String albumPhotoParcelTurnedInto(SurveyApp app, String kind, String table) throws Exception {
        db = downloadTask(app, BIZ);
        File photo = new File(SurveyApp.CONFIG_TASK_PATH + "/media/8004/album.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update " + TABLE + " set f_status = case when f_id = '8004' then 3 else 2 end");
        sql.execSQL("insert into media (f_id, f_galleryid, f_type, f_localpath, f_time, f_azimuth, f_typetype) values (?, '8004', 1, ?, ?, '', 202)",
                new Object[] {UUID.randomUUID().toString(), photo.getAbsolutePath(), String.valueOf(System.currentTimeMillis())});
        sql.close();
        openOnlyParcel();
        idle(500);
        assertEquals("成功!", turnInto(kind));
        String id = column(SurveyApp.GALLERY_DB_PATH, "select f_id from " + table + " where f_task2taskorgid = '8004'").get(0);
        assertEquals("the photo went with it", 1, com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao.getInstance(app).getMediaSizeByGalleryIdFromDb(id, new StringBuffer()));
        return id;
    }

    @Test
    public void albumPhotoWithoutDirectionOpensInTheSnapTheParcelTurnedInto() throws Exception {
        String id = albumPhotoParcelTurnedInto(login("demo"), "随手拍", "basic");

        // the snap opened from the quick-snap list: its detail shows its 照片 tab
        String snapName = column(SurveyApp.GALLERY_DB_PATH, "select f_galleryname from basic where f_id = '" + id + "'").get(0);
        RecyclerView snaps = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.snapList(main);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.snapRow(snaps, ""); // laid out
        View row = null;
        for (int i = 0; i < snaps.getChildCount() && row == null; i++) {
            TextView name = snaps.getChildAt(i).findViewById(R.id.gallery_name);
            row = snapName.equals(name.getText().toString()) ? snaps.getChildAt(i) : null;
        }
        row.findViewById(R.id.list_item_layout).performClick();
        idle(500);
        main.findViewById(R.id.photo_snap_detail).performClick();
        idle(200);
        assertTrue("the snap's detail shows its photos", main.findViewById(R.id.medies_recycler).isShown());
    }

    @Test
    public void albumPhotoWithoutDirectionOpensInTheInvestigationParcelTheParcelTurnedInto() throws Exception {
        SurveyApp app = login("demo");
        com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.loadBizs(app); // as MainActivity stores them
        String id = albumPhotoParcelTurnedInto(app, "调查执法", "tb_task_dczf");

        // the parcel opened as the daily-task lists open it: its detail shows
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb tb = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb();
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj();
        com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao dao = com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao.getInstance(app);
        assertTrue(dao.getDczfTbById(id, tb, new StringBuffer()) && dao.getDczfPrjById(tb.getPrjid(), prj, new StringBuffer()));
        main.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
        idle(500);
        assertTrue("the parcel's detail shows", main.pageManager.getDailyTaskPrjTbDetail().isVisible());
    }

    @Test
    public void satelliteCounterShowsAboveTheLoweredPanel() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        openOnlyParcel();
        View tab = main.findViewById(R.id.wjbs_jbxx_detail);
        ScrollLayout panel = null;
        for (View v = tab; panel == null; v = (View) v.getParent()) {
            panel = v instanceof ScrollLayout ? (ScrollLayout) v : null;
        }
        View screen = tab.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (long end = System.currentTimeMillis() + 5000; panel.getScrollY() != -panel.maxOffset; ) {
            assertTrue("the panel opens half", System.currentTimeMillis() < end);
            idle(50);
            screen.draw(frame);
        }
        idle(200);
        View counter = ((View) panel.getParent()).findViewById(R.id.activity_selfcamera_tv_satellite);
        int[] c = new int[2], p = new int[2];
        counter.getLocationInWindow(c);
        panel.getLocationInWindow(p);
        assertTrue("the counter is shown above the half-open panel", counter.isShown() && c[1] + counter.getHeight() <= p[1] + panel.maxOffset);

        // the user drags the panel by its title down to the bottom of the screen, slowly
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        float x = screen.getWidth() / 2f, y = at[1] - tab.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 200, MotionEvent.ACTION_MOVE, x, y + (screen.getHeight() - y) * i / 20f, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 4200, MotionEvent.ACTION_UP, x, screen.getHeight(), 0));
        for (long end = System.currentTimeMillis() + 5000; panel.getCurrentStatus() != ScrollLayout.Status.EXIT
                || panel.getScrollY() != -panel.exitOffset; ) {
            assertTrue("the panel lowers", System.currentTimeMillis() < end);
            idle(50);
            screen.draw(frame);
        }
        idle(200); // the tools move with the panel (a layout pass)

        assertTrue(counter.isShown());
        counter.getLocationInWindow(c);
        panel.getLocationInWindow(p);
        assertTrue("the counter's bottom " + (c[1] + counter.getHeight()) + " lies above the panel's strip at " + (p[1] - panel.getScrollY()),
                c[1] + counter.getHeight() <= p[1] - panel.getScrollY());
    }

    @Test
    public void newParcelWithoutAreaIsDroppedOnLeaving() throws Exception {
        addParcel();

        main.findViewById(R.id.back_config_task_detail).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        idle(300);

        assertTrue(newParcelShapes().isEmpty());
    }

    /** 云查询 and 导航 of a parcel's detail show their words, not plain squares. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void cloudAndNavigationShowTheirWords() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        openFirstParcel(R.id.view_task_tb_all); // untouched parcels: 我的 lists none
        idle(300);
        android.widget.ImageView cloud = main.findViewById(R.id.snap_detail_iv_cloud);
        assertTrue(com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord(cloud));
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(main.findViewById(R.id.snap_detail_iv_nav), R.drawable.ct_ic_nav_off);
    }

    /** A tab of the form shows the rows of its fields: no 签名 box that opens nothing, no 录音 heading over no recordings. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void formTabShowsNoSignOrRecordingOfItsOwn() throws Exception {
        db = downloadTask(login("demo"), BIZ);
        openFirstParcel(R.id.view_task_tb_all);
        idle(500);
        main.findViewById(R.id.tab_2).performClick();
        idle(200);
        List<String> shown = texts(main.findViewById(R.id.tab_2_tv).getRootView());
        assertTrue(shown.toString(), shown.contains("核实意见:") && !shown.contains("签名") && !shown.contains("录音"));
    }
    /** 当前地类's picker: each land group's row shows its own 展开 mark; the list draws no second mark over the group's name. */
    @Test
    public void landTypePickerDrawsNoMarkOverTheGroupNames() throws Exception {
        addParcel();
        pickLandType("水田");
        option("旱地");
        android.widget.ExpandableListView groups = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.expand_list);
        // the mark the list draws at the left of each group row, over its first words
        Object mark = org.robolectric.util.ReflectionHelpers.getField(groups, "mGroupIndicator");
        assertTrue(String.valueOf(mark), mark == null);
    }
    /**
     * 图斑领取核查 (configured without groups: the list and detail of ConfigTaskListMgr), a received parcel's 外业信息 tab: its
     * task has no 变化图斑认定情况 field, so no row offers one (a choice there would be kept nowhere).
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void fieldWorkTabOffersNoChoiceItsTaskLacks() throws Exception {
        openReceivedParcelOfTheReceiveTask(R.id.wy_snap_detail);
        List<String> shown = texts(main.findViewById(R.id.wyTitle).getRootView());
        assertTrue(shown.toString(), shown.contains("外业信息") && !shown.contains("变化图斑认定情况"));
    }

    /** 图斑领取核查's issued parcel, 基本信息 tab: the fields the server issued (状态, 图斑编号 ...) are read, not typed over. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void basicTabOfAnIssuedParcelShowsItsFieldsReadOnly() throws Exception {
        openReceivedParcelOfTheReceiveTask(R.id.wjbs_jbxx_detail);
        View root = main.findViewById(R.id.tab_1_tv).getRootView();
        assertTrue(!fieldInput(root, "状态:").isShown() && !fieldInput(root, "图斑编号:").isShown());
    }

    /** 转任务 of 图斑领取核查's received parcel into 调查执法: 调查执法's list shows the record with the parcel's name and area. */
    @Test
    public void receivedParcelTurnedIntoAnInvestigationKeepsItsNameAndArea() throws Exception {
        openReceivedParcelOfTheReceiveTask(R.id.wjbs_jbxx_detail);
        com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.loadBizs(ConfigTaskTestUtil.app()); // as MainActivity stores them
        assertEquals("成功!", turnInto("调查执法"));

        main.pageManager.getDailyTaskTbList().showLayout(); // 调查执法's card
        main.pageManager.getDailyTaskTbList().setData(com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao.getInstance(ConfigTaskTestUtil.app())
                .getTaskBizById("6", new StringBuffer()), null, new com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean());
        idle(500);
        com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.task_tb_dczf_my).performClick(); // 我的
        idle(1000);
        RecyclerView records = com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.task_tb_recycler);
        View row = com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.row(records, R.id.item_task_prj_name_tv, "领取图斑7");
        assertTrue(texts(records).toString(), row != null);
        assertEquals("96.66亩", ((TextView) row.findViewById(R.id.item_task_prj_area_tv)).getText().toString());
    }

    /** 转任务 of the open parcel: the kind ticked, 确定; the toast it gives. */
    private String turnInto(String kind) throws Exception {
        main.findViewById(R.id.task_2_task).performClick();
        View targets = main.findViewById(R.id.task_recycler), page = targets;
        texts(targets);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.clickText(targets, kind);
        while (page.findViewById(R.id.title_right_tv) == null) {
            page = (View) page.getParent();
        }
        ShadowToast.reset();
        page.findViewById(R.id.title_right_tv).performClick(); // 确定
        for (long end = System.currentTimeMillis() + 60000; ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** 图斑领取核查 (task 9002, configured without groups: ConfigTaskListMgr and its detail), its parcel received, opened from "我的" on the tab. */
    private void openReceivedParcelOfTheReceiveTask(int tab) throws Exception {
        downloadTask(login("demo"), "9002");
        db = SurveyApp.CONFIG_TASK_PATH + File.separator + "tb_tblq.db";
        SQLiteDatabase sql = SQLiteDatabase.openDatabase(db, null, SQLiteDatabase.OPEN_READWRITE);
        sql.execSQL("update tb_tblq set f_ismy = 1"); // received
        sql.close();
        main = startMain();
        com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean mine = new com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean();
        mine.setFilters(new ArrayList<>(Arrays.asList("我的")));
        main.pageManager.getConfigTaskList().showLayout();
        main.pageManager.getConfigTaskList().setData(ConfigTaskTestUtil.taskOf(db).getKey(), ConfigTaskTestUtil.taskOf(db).getValue(), mine);
        idle(2000);
        RecyclerView list = main.findViewById(R.id.config_task_list_recycler);
        texts(list);
        list.getChildAt(0).findViewById(R.id.list_item_layout).performClick();
        idle(500);
        main.findViewById(tab).performClick();
        idle(300);
    }
}
