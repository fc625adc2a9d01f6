package com.garralin.cloudquery_cqhxjs.dailytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * A6 the parcel detail's server requests: the cloud query of the drawn parcel goes to the server and is linked
 * to the parcel in gallery.db; "sync field info" takes a submitted parcel's field-work text back from the server;
 * a record shared by a colleague is saved into the receiver's gallery.db, unless the sender cancelled the share;
 * 导航 converts the parcel's centre through the map app's coordinate service and starts that app;
 * A7 a photo deleted in the photo viewer is gone from the parcel and the device; a tap on a row of the field
 * info's 问题类型 picker picks it.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskPrjTbDetailMgrTest {
    private SurveyApp app;
    private MainActivity main;
    private ActivityController<MainActivity> controller;
    private TaskDczfTb tb;
    private final StringBuffer err = new StringBuffer();

    @After
    public void tearDown() {
        RootTestUtil.closeScreens(); // the detail's screen and its pending layout go with the test
        if (app != null) {
            GalleryDao.getInstance(app).release();
        }
    }

    private void newRecord() {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        tb = DailyTaskTestUtil.newDczfRecord(app, "凤天路违建核查" + System.currentTimeMillis());
    }

    /** The record opened on the detail screen as the map and the lists open it (read from gallery.db). */
    private void openDetail() throws Exception {
        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(tb.getPrjid(), prj, err));
        tb = new TaskDczfTb();
        assertTrue(GalleryDao.getInstance(app).getDczfTbById(prj.getId(), tb, err));
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        main.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
    }

    private View shown(int id) {
        return DailyTaskTestUtil.shown(main.getWindow().getDecorView(), id);
    }

    @Test
    public void cloudQueryOfTheDrawnParcelGoesToTheServerAndIsLinked() throws Exception {
        newRecord();
        openDetail();
        // the query items MainActivity.loadServerConfigs fetches after the login
        List<CloudNode> nodes = new ArrayList<>();
        assertTrue(err.toString(), app.getSurveyLogic().getCloudQueryItems(nodes, 0, err));
        assertFalse(nodes.isEmpty());
        app.setCloudNodeList(nodes);

        shown(R.id.snap_detail_iv_cloud).performClick();
        TaskDczfTb stored = new TaskDczfTb();
        DailyTaskTestUtil.waitFor("the query linked to the parcel", 60000, () -> GalleryDao.getInstance(app).getDczfTbById(tb.getId(), stored, new StringBuffer())
                && stored.getRequestId() != null && !stored.getRequestId().isEmpty());

        JSONArray onServer = JSON.parseArray(DailyTaskTestUtil.get("/cloudQuery/getCloudQuerysByRequestId.action?requestId=" + stored.getRequestId()).getString("data"));
        assertEquals("one query a tag of the items, on the server", CloudUtil.getCloudServicesFromNodes(nodes).size(), onServer.size());
    }

    /** The map app's intent that 导航 sends, with the map app of that package present. */
    private Uri navigateWith(String mapPackage) {
        PackageInfo map = new PackageInfo();
        map.packageName = mapPackage;
        shadowOf(app.getPackageManager()).installPackage(map);
        shown(R.id.snap_detail_iv_nav).performClick();
        shadowOf(app.getPackageManager()).removePackage(mapPackage);
        Intent nav = shadowOf(main).getNextStartedActivity();
        assertNotNull("a navigation intent: " + ShadowToast.getTextOfLatestToast(), nav);
        return nav.getData();
    }

    @Test
    public void navigationConvertsTheParcelCentreForTheMapApp() throws Exception {
        newRecord();
        openDetail();
        // the parcel's centre (106.455, 29.555, WGS-84) in GCJ-02, as the app's own conversion gives it
        double[] latLon = GCJ02Util.gps84ToGcj02Array(29.555, 106.455);
        double[] gcj = {latLon[1], latLon[0]};

        Uri amap = navigateWith("com.autonavi.minimap");
        assertEquals("androidamap", amap.getScheme());
        assertEquals(gcj[0], Double.parseDouble(amap.getQueryParameter("dlon")), 1e-5);
        assertEquals(gcj[1], Double.parseDouble(amap.getQueryParameter("dlat")), 1e-5);

        // Baidu's BD-09 lies about 0.0065, 0.006 from GCJ-02
        String[] bd = navigateWith("com.baidu.BaiduMap").getQueryParameter("location").split(",");
        assertEquals(gcj[1] + 0.006, Double.parseDouble(bd[0]), 3e-4);
        assertEquals(gcj[0] + 0.0065, Double.parseDouble(bd[1]), 3e-4);
    }

    @Test
    public void fieldInfoOfASubmittedParcelIsSyncedBackFromTheServer() throws Exception {
        newRecord();
        GalleryDao dao = GalleryDao.getInstance(app);
        tb.setOutDescBefore("整改前：已开工建设");
        tb.setOutDateBefore("2024-03-05");
        assertTrue(dao.saveDczfTb(tb, false, err));
        DailyTaskTestUtil.uploadOnScreen(app, "6");
        DailyTaskTestUtil.waitFor("the record submitted", 60000, () -> {
            TaskDczfTb stored = new TaskDczfTb();
            return dao.getDczfTbById(tb.getId(), stored, new StringBuffer()) && stored.getTjState() == 2;
        });
        // the local field-work text lost afterwards
        TaskDczfTb local = new TaskDczfTb();
        assertTrue(dao.getDczfTbById(tb.getId(), local, err));
        local.setOutDescBefore("");
        local.setOutDateBefore("");
        assertTrue(dao.saveDczfTb(local, false, err));

        openDetail();
        ShadowToast.reset();
        shown(R.id.iv_task_detail_sync).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.iv_syn_task).performClick();
        popup.findViewById(R.id.tv_syn_confirm).performClick();
        DailyTaskTestUtil.waitFor("the sync", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("外业信息同步成功", ShadowToast.getTextOfLatestToast());

        TaskDczfTb synced = new TaskDczfTb();
        assertTrue(dao.getDczfTbById(tb.getId(), synced, err));
        assertEquals("整改前：已开工建设", synced.getOutDescBefore());
        assertEquals("2024-03-05", synced.getOutDateBefore());
    }

    /** The 编码 the server gives a new record when it goes up heads the record's 基本信息. */
    @Test
    public void codeGivenOnUploadHeadsTheBasicInfo() throws Exception {
        newRecord();
        DailyTaskTestUtil.uploadOnScreen(app, "6");
        DailyTaskTestUtil.waitFor("the record submitted", 60000, () -> {
            TaskDczfTb stored = new TaskDczfTb();
            return GalleryDao.getInstance(app).getDczfTbById(tb.getId(), stored, new StringBuffer()) && stored.getTjState() == 2;
        });
        openDetail();
        shown(R.id.wjbs_jbxx_detail).performClick();
        DailyTaskTestUtil.waitFor("the basic-info tab", 60000, () -> shown(R.id.tvCode) != null && shown(R.id.tvCode).getWidth() > 0);
        String code = ((TextView) shown(R.id.tvCode)).getText().toString();
        assertTrue("the server's number for 500106: " + code, code.matches("500106\\d{5}"));
    }

    /** The screen turned on a record's detail (the activity recreated, its fragments restored by the system): the app goes on, and the record opens again. */
    @Test
    public void recordOpensAgainAfterTheScreenIsTurnedOnItsDetail() throws Exception {
        newRecord();
        openDetail();
        controller.recreate();
        main = controller.get();
        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(tb.getPrjid(), prj, err));
        main.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        openTab(R.id.wjbs_jbxx_detail, R.id.etName);
        assertEquals(prj.getPrjName(), ((TextView) shown(R.id.etName)).getText().toString());
    }

    /** lisi shares a surveyed record (no photos) with wangwu as the share screen does; the share id. */
    private String shareWithWangwu(TaskDczfPrj prj) throws Exception {
        org.json.JSONObject prjJson = prj.getShareJson();
        org.json.JSONObject tbJson = tb.getShareJson();
        tbJson.put("list", new org.json.JSONArray());
        prjJson.put("tb", tbJson);
        org.json.JSONObject message = new org.json.JSONObject();
        message.put("prj", prjJson);
        StringBuffer shareId = new StringBuffer();
        assertTrue(err.toString(), app.getSurveyLogic().shareGallery(shareId, prj.getId(), message.toString(), 1,
                Arrays.asList("1003"), new StringBuffer(), err));
        return shareId.toString();
    }

    /** The shared task opened from a chat message: MainActivity gets it as a new intent. */
    private void openShared(TaskDczfPrj prj, String shareId, boolean isOnline, boolean canCancel) throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("taskDczfPrj", prj).putExtra("taskDczfTb", tb)
                .putExtra("isOnline", isOnline).putExtra("canCancel", canCancel).putExtra("shareId", shareId));
        DailyTaskTestUtil.waitFor("the shared task", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
    }

    private int wangwuRecords(String name) {
        return GalleryDao.getInstance(app).getDczfPrjs(new ArrayList<>(), null, null, name, -1, err);
    }

    @Test
    public void sharedRecordIsSavedByTheReceiver() throws Exception {
        newRecord();
        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(tb.getPrjid(), prj, err));
        String shareId = shareWithWangwu(prj);

        app = DailyTaskTestUtil.login("wangwu");
        openShared(prj, shareId, true, false);
        shown(R.id.bottom_save_share).performClick();
        DailyTaskTestUtil.waitFor("the save", 60000, () -> ShadowToast.showedToast("保存成功"));

        List<TaskDczfPrj> saved = new ArrayList<>();
        assertEquals(1, GalleryDao.getInstance(app).getDczfPrjs(saved, null, null, prj.getPrjName(), -1, err));
        assertEquals(prj.getAddress(), saved.get(0).getAddress());
        TaskDczfTb savedTb = new TaskDczfTb();
        assertTrue(GalleryDao.getInstance(app).getDczfTbById(saved.get(0).getId(), savedTb, err));
        assertEquals(tb.getShape(), savedTb.getShape());
        // and listed under the receiver's 我的
        FilterBean mine = new FilterBean();
        mine.setFilters(Arrays.asList("我的"));
        assertEquals(1, GalleryDao.getInstance(app).getDczfPrjs(new ArrayList<>(), mine, null, prj.getPrjName(), -1, err));
    }

    @Test
    public void shareCancelledByTheSenderCanNoLongerBeSaved() throws Exception {
        newRecord();
        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(tb.getPrjid(), prj, err));
        String shareId = shareWithWangwu(prj);
        // the sender opens her share from the chat and cancels it
        openShared(prj, shareId, false, true);
        shown(R.id.bottom_cancel_share).performClick();
        DailyTaskTestUtil.waitFor("the cancel", 60000, () -> !shown(R.id.bottom_cancel_share).isEnabled());

        app = DailyTaskTestUtil.login("wangwu");
        openShared(prj, shareId, true, false);
        shown(R.id.bottom_save_share).performClick();
        DailyTaskTestUtil.waitFor("the refusal", 60000, () -> ShadowToast.showedToast("该分享已被取消"));
        assertEquals(0, wangwuRecords(prj.getPrjName()));
    }

    @Test
    public void photoDeletedInTheViewerIsGoneFromTheParcel() throws Exception {
        newRecord();
        File jpg = new File(app.getCacheDir(), UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        Media photo = new Media();
        photo.setId(UUID.randomUUID().toString());
        photo.setType(Media.TYPE_PHOTO);
        photo.setTime(String.valueOf(System.currentTimeMillis()));
        photo.setLocalPath(jpg.getAbsolutePath());
        // what the camera stores with a photo: where and facing where it was taken
        photo.setLon(106.455);
        photo.setLat(29.555);
        photo.setAzimuth("90");
        assertTrue(GalleryDao.getInstance(app).saveMedia(photo, tb, true, err));
        openDetail();

        shown(R.id.photo_snap_detail).performClick();
        // the grid: the two capture tiles, the photo, the cloud tile
        DailyTaskTestUtil.waitFor("the photo grid", 60000, () -> shown(R.id.medies_recycler) != null && grid().getChildCount() == 4);
        ((com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout) shown(R.id.scroll_layout)).setToClosed(); // pulled up full
        grid().getChildAt(2).findViewById(R.id.item_img).performClick();
        View viewer = shown(R.id.view_img_vp);
        DailyTaskTestUtil.waitFor("the viewer laid out", 60000, () -> viewer.getWidth() > 0);
        assertTrue("the picture is " + viewer.getHeight() + " px high", viewer.getHeight() > viewer.getWidth() / 2);
        shown(R.id.del_photo_real).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();

        DailyTaskTestUtil.waitFor("the photo deleted", 60000, () -> GalleryDao.getInstance(app).getMediaSizeByGalleryIdFromDb(tb.getId(), new StringBuffer()) == 0);
        assertFalse(jpg.exists());
        DailyTaskTestUtil.waitFor("the grid without it", 60000, () -> shown(R.id.medies_recycler) != null && grid().getChildCount() == 3);
    }

    @Test
    public void problemTypeIsPickedByTappingItsRow() throws Exception {
        newRecord();
        openDetail();
        shown(R.id.wy_snap_detail).performClick();
        DailyTaskTestUtil.waitFor("the field-info tab", 60000, () -> shown(R.id.tvWtlx) != null);
        shown(R.id.tvWtlx).performClick();
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        assertEquals("no 确定 bar that does nothing", View.GONE, picker.getContentView().findViewById(R.id.ly_st_type_bottom).getVisibility());

        DailyTaskTestUtil.row(picker.getContentView().findViewById(R.id.sttype_recycler), R.id.tv_name, "二类").performClick();
        assertFalse(picker.isShowing());
        assertEquals("二类", ((TextView) shown(R.id.tvWtlx)).getText().toString());
    }

    private void turnIntoProjectMonitoring() throws Exception {
        DailyTaskTestUtil.turnIntoProjectMonitoring(main);
    }

    @Test
    public void parcelTurnedIntoAProjectMonitoringProjectCarriesItsName() throws Exception {
        newRecord();
        openDetail();
        turnIntoProjectMonitoring();

        // the parcel's name is its project's
        String name = GalleryDao.getInstance(app).getPrjNameById(tb.getPrjid(), err);
        try (android.database.Cursor c = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY).rawQuery("select p.f_name from tb_task_xmjg t join tb_task_xmjg_prj p"
                + " on p.f_id = t.f_prjid where t.f_task2taskorgid = ?", new String[]{tb.getId()})) {
            assertTrue("the new project", c.moveToFirst());
            assertEquals(name, c.getString(0));
        }
    }

    /** A 调查执法 parcel (whose own name is empty) turned into 违建别墅 and into 信访举报 makes projects named as its project. */
    @Test
    public void parcelTurnedIntoAnIllegalVillaOrAComplaintProjectCarriesItsName() throws Exception {
        newRecord();
        openDetail();
        String name = GalleryDao.getInstance(app).getPrjNameById(tb.getPrjid(), err);
        for (String[] target : new String[][] {{"违建别墅", "tb_task_wjbs"}, {"信访举报", "tb_task_complaint"}}) {
            DailyTaskTestUtil.turnInto(main, target[0]);
            assertEquals(target[0], Arrays.asList(name), ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH, "select p.f_name from " + target[1]
                    + " t join " + target[1] + "_prj p on p.f_id = t.f_prjid where t.f_task2taskorgid = '" + tb.getId() + "'"));
            main.onBackPressed(); // 转任务's page left, back on the parcel
        }
    }

    /** 转任务 of a 调查执法 parcel into 日常巡查 makes a 日常巡查 project named as the parcel's project, holding the parcel. */
    @Test
    public void parcelTurnedIntoAnInspectionProjectCarriesItsName() throws Exception {
        newRecord();
        openDetail();
        DailyTaskTestUtil.turnInto(main, "日常巡查");
        assertEquals(Arrays.asList(GalleryDao.getInstance(app).getPrjNameById(tb.getPrjid(), err)), ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH,
                "select p.f_name from tb_task_rcxc t join tb_task_rcxc_prj p on p.f_id = t.f_prjid where t.f_task2taskorgid = ?", tb.getId()));
    }

    /** 转任务 of a 调查执法 parcel into 一般任务: its project chosen, the parcel is one of that project's (it said 该两种类型目前不支持互转!). */
    @Test
    public void parcelTurnedIntoAGeneralTaskParcelOfTheChosenProject() throws Exception {
        newRecord();
        // the user's 一般任务 projects, as the 任务 home stores them (DailyTaskListMgr.getMyYbrwPrjData); the issued one has no parcel on the device
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveTaskPrjList(JSON.parseArray(DailyTaskTestUtil.get("/mywork/getMyPrjList.action")
                .getString("data"), com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj.class), err));
        openDetail();
        shown(R.id.wy_snap_detail).performClick();
        DailyTaskTestUtil.waitFor("the field-info tab", 60000, () -> shown(R.id.task_2_task) != null);
        RootTestUtil.clickText(shown(R.id.task_2_task), "转任务");
        View targets = shown(R.id.task_recycler);
        ConfigTaskTestUtil.texts(targets);
        RootTestUtil.clickText(targets, "一般任务"); // opens its projects
        RecyclerView prjs = (RecyclerView) shown(R.id.task_prj_recycler);
        ConfigTaskTestUtil.texts(prjs);
        RootTestUtil.clickText(prjs, "2024年一般任务核查");
        View page = prjs;
        while (page.findViewById(R.id.title_right_tv) == null) {
            page = (View) page.getParent();
        }
        ShadowToast.reset();
        page.findViewById(R.id.title_right_tv).performClick(); // 确定
        DailyTaskTestUtil.waitFor("the conversion", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("7201|" + GalleryDao.getInstance(app).getPrjNameById(tb.getPrjid(), err)), ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH,
                "select f_prjid || '|' || f_tbbh from tb_app_task where f_task2taskorgid = '" + tb.getId() + "'"));
    }

    /** A parcel outlined on the device (the app keeps the outline in shape1) turned into 项目监管 has the outline's area. */
    @Test
    public void drawnParcelTurnedIntoAProjectMonitoringProjectHasItsArea() throws Exception {
        newRecord();
        tb.setShape(""); // a new record, not yet outlined
        assertTrue(GalleryDao.getInstance(app).saveDczfTb(tb, false, err));
        openDetail();
        DailyTaskTestUtil.drawOutline(main);
        turnIntoProjectMonitoring();

        // its row on the 项目监管 list, as the project list opens it (DailyTaskPrjListMgr)
        String prjId = ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH, "select f_prjid from tb_task_xmjg where f_task2taskorgid = '" + tb.getId() + "'").get(0);
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj();
        assertTrue(GalleryDao.getInstance(app).loadXmjgPrj(prjId, prj, err));
        main.pageManager.getDailyTaskTbList().showLayout();
        main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById("4", err), prj, new FilterBean());
        DailyTaskTestUtil.waitFor("the project's row", 60000, () -> DailyTaskTestUtil.row((RecyclerView) shown(R.id.task_tb_recycler), R.id.item_task_prj_name_tv, prj.getPrjName()) != null);
        TextView area = DailyTaskTestUtil.row((RecyclerView) shown(R.id.task_tb_recycler), R.id.item_task_prj_name_tv, prj.getPrjName()).findViewById(R.id.item_task_prj_area_tv);
        assertEquals("145.03亩", area.getText().toString());
    }

    @Test
    public void projectMonitoringParcelIsUploadedAndAgainAfterAnEditLeftByBack() throws Exception {
        newRecord();
        openDetail();
        turnIntoProjectMonitoring();
        String[] ids = ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH, "select f_id || '|' || f_prjid from tb_task_xmjg where f_task2taskorgid = '" + tb.getId() + "'").get(0).split("\\|");
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("update tb_task_xmjg set f_taskstate = 1 where f_id = ?", new Object[] {ids[0]}); // surveyed (its photo and outline)
        db.close();
        String state = "select f_taskstate from tb_task_xmjg where f_id = '" + ids[0] + "'";

        ShadowToast.reset();
        DailyTaskTestUtil.uploadOnScreen(app, "4", ids[1]); // 上传: the project ticked
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("OK", DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + ids[0]).getString("status"));
        assertEquals(java.util.Arrays.asList("2"), ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH, state));

        // the parcel opened again, a field of its 外业信息 changed, then 返回: it goes up again
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj();
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb xmjg = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb();
        assertTrue(GalleryDao.getInstance(app).loadXmjgPrj(ids[1], prj, err) && GalleryDao.getInstance(app).loadXmjgTbById(ids[0], xmjg, err));
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, xmjg);
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        shown(R.id.wy_snap_detail).performClick();
        DailyTaskTestUtil.waitFor("the field-info tab", 60000, () -> shown(R.id.et_wyjl_xcjg) != null);
        ((android.widget.EditText) shown(R.id.et_wyjl_xcjg)).setText("复核：已整改"); // 外业记录
        shown(R.id.back_snap_detail).performClick();
        assertEquals(java.util.Arrays.asList("3"), ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH, state));
        ShadowToast.reset();
        DailyTaskTestUtil.uploadOnScreen(app, "4", ids[1]);
        DailyTaskTestUtil.waitFor("the second upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Arrays.asList("2"), ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH, state));
    }

    /** Saves a test's project and parcel through lisi's GalleryDao (false when it could not). */
    private interface Saving {
        boolean save(GalleryDao dao);
    }

    /** Lisi's project of the business (its id and name as the server's list gives it; no name: the business as the bizs load brings it) with the parcel, saved by save, opened on the detail screen. */
    private void openParcel(String bizId, String bizName, com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj prj, com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery parcel, Saving save) throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz biz = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz();
        biz.setId(bizId);
        biz.setName(bizName);
        if (bizName == null) {
            DailyTaskTestUtil.loadBizs(app);
        }
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId(bizId);
        parcel.setId(UUID.randomUUID().toString());
        parcel.setPrjid(prj.getId());
        parcel.setBizid(bizId);
        GalleryDao dao = GalleryDao.getInstance(app);
        assertTrue(err.toString(), (bizName == null || dao.saveBiz(biz, err)) && save.save(dao));
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        main = controller.get();
        main.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, parcel);
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
    }

    /** Taps the tab (基本信息 R.id.wjbs_jbxx_detail or 外业信息 R.id.wy_snap_detail) and waits till its field is laid out. */
    private void openTab(int tab, int field) throws Exception {
        RootTestUtil.tap(shown(tab));
        DailyTaskTestUtil.waitFor(tab == R.id.wy_snap_detail ? "the field-info tab" : "the basic-info tab", 60000, () -> shown(field) != null && shown(field).getWidth() > 0);
    }

    /** Lisi's 项目监管 project (its fields as given) with the parcel, opened on the detail screen. */
    private void openProjectParcel(com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj prj, com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb parcel) throws Exception {
        openParcel("4", null, prj, parcel, dao -> dao.insertXmjgPrj(prj, err) && dao.insertXmjgTb(parcel, err));
    }

    /** Each row's label and what it holds (pairs of a field's id), read as one line a row. */
    private List<String> rows(int... ids) {
        List<String> rows = new ArrayList<>();
        for (int id : ids) {
            android.view.ViewGroup row = (android.view.ViewGroup) shown(id).getParent();
            rows.add(((TextView) row.getChildAt(0)).getText() + "" + ((TextView) shown(id)).getText());
        }
        return rows;
    }

    @Test
    public void fieldInfoOfAProjectParcelLabelsEachRowByWhatItHolds() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj();
        prj.setPrjName("凤天路整治");
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb parcel = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb();
        parcel.setWyjg("已整改");
        parcel.setWylx("建设用地");
        parcel.setWyjl("现场已复核");
        openProjectParcel(prj, parcel);
        shown(R.id.wy_snap_detail).performClick();
        DailyTaskTestUtil.waitFor("the field-info tab", 60000, () -> shown(R.id.et_wylx_xcjg) != null);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.sign_icon), R.drawable.ct_ic_sign); // the signature row's picture, as on 调查执法

        assertEquals(Arrays.asList("外业结果：已整改", "外业类型：建设用地", "外业记录：现场已复核"), rows(R.id.et_wyjg_xcjg, R.id.et_wylx_xcjg, R.id.et_wyjl_xcjg));
        editIconsOpenTheirFields(R.id.iv_input_wyjl, R.id.et_wyjl_xcjg, R.id.iv_input_wylx, R.id.et_wylx_xcjg, R.id.iv_input_wyjg, R.id.et_wyjg_xcjg);
    }

    /** 基本信息 of a 项目监管 project: each row is labelled by what it holds (项目名称, 编号, 区域, 类型, 面积, 备注), each edit icon beside its field. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void basicInfoOfAProjectLabelsEachRowByWhatItHolds() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj();
        prj.setPrjName("凤天路整治");
        prj.setPrjNum("FTL-01");
        prj.setZone("南岸区");
        prj.setXclx("2");
        prj.setArea("12.5");
        prj.setBz("已复核");
        openProjectParcel(prj, new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb());
        openTab(R.id.wjbs_jbxx_detail, R.id.et_xmmc_xcjg);

        assertEquals(Arrays.asList("项目名称：凤天路整治", "项目编号：FTL-01", "所在区域：南岸区", "项目类型：批后监管项目", "项目面积：12.5亩", "备注：已复核"),
                rows(R.id.et_xmmc_xcjg, R.id.et_xmbh_xcjg, R.id.tv_szqy_xcjg, R.id.xmlx_value_tv, R.id.tv_xmmj_value_xcjg, R.id.et_bz_xcjg));
        editIconsOpenTheirFields(R.id.iv_input_bz, R.id.et_bz_xcjg, R.id.iv_input_bh, R.id.et_xmbh_xcjg, R.id.iv_input_name, R.id.et_xmmc_xcjg);
    }

    /** Lisi's 违建别墅 project (its fields as given; the business as the server's list gives it) with the parcel, opened on the detail screen. */
    private void openVillaParcel(com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj prj, com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb parcel) throws Exception {
        openParcel("2", "违建别墅", prj, parcel, dao -> dao.saveWjbsPrj(prj, err) && dao.saveWjbsTb(parcel, err));
    }

    /** 基本信息 of a 违建别墅 project: 生态区类型 is labelled, each edit icon a picture beside its field. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void basicInfoOfAVillaProjectLabelsEachRowByWhatItHolds() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj();
        prj.setPrjName("南山别墅");
        prj.setPrjNum("NS-01");
        prj.setZl("南山街道");
        prj.setStqlx("GJGY");
        openVillaParcel(prj, new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb());
        openTab(R.id.wjbs_jbxx_detail, R.id.et_wjbs_xmmc);

        assertEquals(Arrays.asList("项目名称：南山别墅", "项目编号：NS-01", "项目坐落：南山街道", "生态区类型：国家公园"),
                rows(R.id.et_wjbs_xmmc, R.id.et_wjbs_xmbh, R.id.et_wjbs_xmzl, R.id.tv_wjbs_stqlx));
        editIconsOpenTheirFields(R.id.iv_input_zl, R.id.et_wjbs_xmzl, R.id.iv_input_xmbh, R.id.et_wjbs_xmbh, R.id.iv_input_xmmc, R.id.et_wjbs_xmmc);
    }

    /** The screen turned on a 违建别墅 parcel's detail (the activity recreated, its fragments restored by the system): the app goes on, and the parcel opens again. */
    @Test
    public void villaParcelOpensAgainAfterTheScreenIsTurnedOnItsDetail() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj();
        prj.setPrjName("南山别墅");
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb parcel = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb();
        openVillaParcel(prj, parcel);
        controller.recreate();
        main = controller.get();
        main.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, parcel);
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        openTab(R.id.wjbs_jbxx_detail, R.id.et_wjbs_xmmc);
        assertEquals("南山别墅", ((TextView) shown(R.id.et_wjbs_xmmc)).getText().toString());
    }

    /** 外业信息 of a 违建别墅 parcel: 别墅类型, 项目用途, 建设情况 and 外业核查记录 are labelled, the record's edit icon a picture that opens its box. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void fieldInfoOfAVillaParcelLabelsEachRowByWhatItHolds() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb parcel = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb();
        parcel.setBslx("SRBS");
        parcel.setXmyt("YL");
        parcel.setWyhcjl("已核查");
        openVillaParcel(new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj(), parcel);
        openTab(R.id.wy_snap_detail, R.id.et_wjbs_wyhcjl);

        assertEquals(Arrays.asList("别墅类型：私人别墅", "项目用途：养老", "建设情况：", "外业核查记录：已核查"),
                rows(R.id.tv_wjbs_bslx, R.id.tv_wjbs_xmyt, R.id.tv_wjbs_jsqk, R.id.et_wjbs_wyhcjl));
        editIconsOpenTheirFields(R.id.iv_input_wyhcjl, R.id.et_wjbs_wyhcjl);
    }

    /** A voice note of a 违建别墅 parcel held down long asks whether to delete it, and the note does not start playing when the finger lifts. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void voiceNoteOfAVillaParcelHeldDownAsksToDeleteItWithoutPlayingIt() throws Exception {
        openVillaParcel(new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj(), new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb());
        openTab(R.id.wy_snap_detail, R.id.et_wjbs_wyhcjl);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.holdToTalk((com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton) shown(R.id.audioRecord_bt)); // 按住 说话
        RootTestUtil.tapOnRaisedPanel(shown(R.id.wy_snap_detail), 8); // the form pulled up full
        RecyclerView notes = (RecyclerView) shown(R.id.audio_record_recycler);
        DailyTaskTestUtil.waitFor("the note's row", 60000, () -> notes.getChildCount() == 1 && notes.getChildAt(0).getHeight() > 0);

        View note = notes.getChildAt(0).findViewById(R.id.time_length);
        long now = android.os.SystemClock.uptimeMillis(); // a finger held on the note, then lifted
        note.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, note.getWidth() / 2f, note.getHeight() / 2f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 500));
        note.dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, note.getWidth() / 2f, note.getHeight() / 2f, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue("the delete question is up", asked != null && asked.isShowing() && RootTestUtil.findText(asked.getWindow().getDecorView(), "是否删除该语音？") != null);
        android.graphics.drawable.AnimationDrawable playing = (android.graphics.drawable.AnimationDrawable) ((ImageView) notes.getChildAt(0).findViewById(R.id.audio_img)).getDrawable();
        assertFalse("the note plays", playing.isRunning());
    }

    /** Lisi's 信访举报 project (its fields as given; the business as the server's list gives it) with the parcel, opened on the detail screen. */
    private void openPetitionParcel(com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj prj, com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb parcel) throws Exception {
        openParcel("5", "信访举报", prj, parcel, dao -> dao.insertXfjbPrj(prj, err) && dao.insertXfjbTb(parcel, err));
    }

    /** 基本信息 of a 信访举报 project the user added: the row of its name is labelled, 行政区 (the region's name, none picked here) is not called a code, each edit icon a picture beside its field. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void basicInfoOfAPetitionProjectLabelsEachRowByWhatItHolds() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj();
        prj.setMyCreate(true);
        prj.setPrjName("凤天路举报");
        prj.setCode("XF-01");
        prj.setAddress("凤天路");
        prj.setDesc("夜间施工");
        openPetitionParcel(prj, new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb());
        openTab(R.id.wjbs_jbxx_detail, R.id.etName);

        assertEquals(Arrays.asList("名称：凤天路举报", "编码：XF-01", "行政区：", "地址：凤天路", "描述：夜间施工"),
                rows(R.id.etName, R.id.tvCode, R.id.tvXzqdm, R.id.etAddress, R.id.etDesc));
        editIconsOpenTheirFields(R.id.iv_input_desc, R.id.etDesc, R.id.iv_input_address, R.id.etAddress, R.id.iv_input_name, R.id.etName);
    }

    /** Lisi's 落章固地 parcel of type 图斑 (the project's fields as given; the business as the server's list gives it) with its main parcel, opened on the detail screen. */
    private void openLandSealParcel(com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj prj, com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb parcel) throws Exception {
        prj.setTbbh("LZ-01");
        prj.setType(com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj.TYPE_TB);
        parcel.setIsmain(true);
        openParcel("-7", "落章固地", prj, parcel, dao -> dao.insertLzgdPrj(prj, true, err) && dao.insertLzgdTb(parcel, true, err));
    }

    /** 基本信息 of a 落章固地 parcel: the 摸排结果 / 是否分房 / 结果 rows are labelled (结果 offers 请选择 till picked), the 房屋 marker shows which one is chosen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void basicInfoOfALandSealParcelLabelsItsChoicesAndMarksTheChosenOne() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj();
        prj.setMpjg(1);
        prj.setSffz(2);
        openLandSealParcel(prj, new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb());
        openTab(R.id.wjbs_jbxx_detail, R.id.tvMpjg);

        assertEquals(Arrays.asList("摸排结果：属于摸排范围", "是否分房：重新勾绘房屋边界", "结果："), rows(R.id.tvMpjg, R.id.tvSffz, R.id.tvResult));
        assertEquals("请选择", ((TextView) shown(R.id.tvResult)).getHint().toString());
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.iv_fz_no), R.drawable.icon_select_yes);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.iv_fz_yes), R.drawable.icon_select_no);
    }

    /** 外业信息 of a 信访举报 parcel: the row holding the 实地现状 choice reads 实地现状 (not 时段选择), its chooser's arrow is a picture. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void fieldInfoOfAPetitionParcelLabelsEachRowByWhatItHolds() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb parcel = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb();
        parcel.setJudgeResultOutside("NMZJF");
        parcel.setJudgeDescOutside("现场核实");
        openPetitionParcel(new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj(), parcel);
        openTab(R.id.wy_snap_detail, R.id.tvSdxz);

        assertEquals(Arrays.asList("实地现状：农民自建房等非别墅", "外业说明：现场核实"), rows(R.id.tvSdxz, R.id.etWysm));
        ImageView arrow = (ImageView) shown(R.id.iv_sdxz);
        assertTrue(arrow.getDrawable() != null && arrow.getWidth() > 0);
    }

    /** Lisi's 建房落章 parcel (the project's fields as given; the business as the server's list gives it, the house as the task package brings it), opened on the detail screen. */
    private void openHouseSealParcel(com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj prj, com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw fw) throws Exception {
        prj.setTbbh("JF-01");
        fw.setIsmain(true);
        openParcel("7", "建房落章", prj, fw, dao -> dao.insertJflzPrj(prj, true, err) && dao.saveJflzFw(fw, true, err));
    }

    /** A house of a 落章固地 parcel, filled and left once, then signed on its 房屋信息 and left by 返回, keeps the signature in gallery.db. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void signatureOfAHouseIsSavedWhenItsFormIsLeft() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj();
        prj.setMpjg(1);
        prj.setSffz(1); // its houses listed on 房屋信息
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb house = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb();
        house.setId(UUID.randomUUID().toString());
        house.setBizid("-7");
        house.setTbbh("0001");
        openParcel("-7", "落章固地", prj, new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb(), dao -> {
            house.setPrjid(prj.getId());
            return dao.insertLzgdPrj(prj, true, err) && dao.insertLzgdTb(house, true, err);
        });
        openTab(R.id.wy_snap_detail, R.id.lzgd_recyclerview);
        for (int visit = 0; visit < 2; visit++) { // the house's form opened and left, then opened again
            DailyTaskTestUtil.row((RecyclerView) shown(R.id.lzgd_recyclerview), R.id.tv_fz_tbbh, "房屋1：0001").performClick();
            DailyTaskTestUtil.waitFor("the house's form", 60000, () -> shown(R.id.sign_img) != null && shown(R.id.sign_img).getWidth() > 0);
            if (visit == 0) {
                RootTestUtil.tap(shown(R.id.view_fz_back)); // 返回
                RootTestUtil.settle();
            }
        }

        // 签名: written on the signature screen and confirmed
        RootTestUtil.tapOnRaisedPanel(shown(R.id.tv_fz_sxxx), 8); // the form pulled up full, on its 属性信息
        View signImg = shown(R.id.sign_img);
        signImg.requestRectangleOnScreen(new android.graphics.Rect(0, 0, signImg.getWidth(), signImg.getHeight()), true);
        RootTestUtil.settle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens started before the signature's
        }
        RootTestUtil.tap(signImg);
        Intent signing = shadowOf(main).getNextStartedActivity();
        assertNotNull(signing);
        com.garralin.cloudquery_cqhxjs.SignActivity sign = Robolectric.buildActivity(com.garralin.cloudquery_cqhxjs.SignActivity.class, signing).setup().visible().get();
        View pad = sign.findViewById(R.id.sign_view);
        float y = pad.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int x = 30; x <= 100; x += 10) {
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, y, 0));
        sign.findViewById(R.id.ok).performClick();
        RootTestUtil.settle();

        RootTestUtil.tap(shown(R.id.view_fz_back)); // 返回
        RootTestUtil.settle();
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb stored = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb();
        assertTrue(err.toString(), GalleryDao.getInstance(app).getLzgdTbById(house.getId(), stored, err));
        assertTrue("the house's signature", stored.getSign() != null && !stored.getSign().isEmpty());
    }

    /** 基本信息 of a 建房落章 parcel: its 摸排结果 / 结果 rows are labelled. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void basicInfoOfAHouseSealParcelLabelsItsChoices() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj();
        prj.setMpjg(2);
        openHouseSealParcel(prj, new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw());
        openTab(R.id.wjbs_jbxx_detail, R.id.tvMpjg);

        assertEquals(Arrays.asList("摸排结果：不属于摸排范围", "结果："), rows(R.id.tvMpjg, R.id.tvResult));
    }

    /** 房屋信息 of a 建房落章 parcel: the rows its pickers fill are labelled (请选择 till picked), its 是/否 markers show pictures. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void fieldInfoOfAHouseSealParcelLabelsItsChoices() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj();
        prj.setMpjg(1);
        prj.setSffz(2); // its 房屋信息 tab is offered
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw fw = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw();
        fw.setJslx(com.garralin.cloudquery_cqhxjs.app.PubDef.JflzJslx.ZHUZAI);
        openHouseSealParcel(prj, fw);
        openTab(R.id.wy_snap_detail, R.id.tv_jslx);

        assertEquals(Arrays.asList("建设类型：" + com.garralin.cloudquery_cqhxjs.app.PubDef.JflzJslx.getStrFromCode(com.garralin.cloudquery_cqhxjs.app.PubDef.JflzJslx.ZHUZAI), "土地来源："),
                rows(R.id.tv_jslx, R.id.tv_tdqdfs));
        View jbxx = shown(R.id.tv_jbxx); // 基本信息's 展开: 是否符合一户一宅 stands in it
        jbxx.requestRectangleOnScreen(new android.graphics.Rect(0, 0, jbxx.getWidth(), jbxx.getHeight()), true);
        RootTestUtil.tapOnRaisedPanel(jbxx, 8); // the form pulled up full
        ImageView yes = (ImageView) shown(R.id.iv_fwxx_sfyhyz_yes);
        assertTrue(yes.getDrawable() != null && yes.getWidth() > 0);
    }

    /** 房屋信息 (外业信息) of a 落章固地 parcel: the rows whose words its pickers write are labelled (请选择 till picked), the 是/否 markers show which one is chosen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void fieldInfoOfALandSealParcelLabelsItsChoicesAndMarksTheChosenOne() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj();
        prj.setMpjg(1);
        prj.setSffz(2); // its 房屋信息 tab is offered
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb parcel = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb();
        parcel.setJslx(com.garralin.cloudquery_cqhxjs.app.PubDef.LzgdJslx.ZHUZAI);
        parcel.setSfjyfw(true);
        openLandSealParcel(prj, parcel);
        openTab(R.id.wy_snap_detail, R.id.tv_jslx);

        assertEquals(Arrays.asList("建设类型：住宅类", "房屋类型："), rows(R.id.tv_jslx, R.id.tv_fwlb));
        assertEquals("请选择", ((TextView) shown(R.id.tv_fwlb)).getHint().toString());
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.iv_sfjyfw_yes), R.drawable.icon_select_yes);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.iv_sfjyfw_no), R.drawable.icon_select_no);
    }

    /** 外业信息 of a 一般任务 parcel: 描述, 行政区, 任务名称 and 图斑编号 each read their own label before what they hold (no 外部情况 copies), the signature's icon shows its picture. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void fieldInfoOfAGeneralTaskParcelLabelsEachRowByWhatItHolds() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj();
        prj.setPrjName("一般任务项目");
        com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery parcel = new com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery();
        parcel.setTbbh("YB-01");
        parcel.setXzqmc("南岸区");
        parcel.setDesc("已核实");
        try {
            openParcel("1", "一般任务", prj, parcel, dao -> dao.saveTaskPrjList(Arrays.asList(prj), err) && dao.insertYbrwTbToDb(parcel, err));
            openTab(R.id.wy_snap_detail, R.id.tbbh_tv);

            assertEquals(Arrays.asList("描述：已核实", "行政区：南岸区", "任务名称：一般任务项目", "图斑编号：YB-01"),
                    rows(R.id.desc_tv, R.id.xzq_tv, R.id.taskname_tv, R.id.tbbh_tv));
            View sign = shown(R.id.sign_icon);
            com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(sign, R.drawable.ct_ic_sign);
            assertTrue("the icon ends at " + onScreen(sign).right, onScreen(sign).right <= sign.getRootView().getWidth());
        } finally { // 一般任务 leaves this device's business list with this test
            android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null,
                    android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
            db.delete("tb_biz", "f_id = '1'", null);
            db.close();
        }
    }

    /** A 一般任务 parcel with no 类型 (as the task package brings it), opened and left by 返回 without a change, is not saved again. */
    @Test
    public void generalTaskParcelLeftUnchangedIsNotSavedAgain() throws Exception {
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj();
        prj.setPrjName("一般任务项目");
        com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery parcel = new com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery();
        parcel.setTbbh("YB-01");
        parcel.setDesc("已核实");
        parcel.setType(null); // f_type null, as gallery.db gives a parcel of the task package
        parcel.setLastModifyTime("1700000000000");
        try {
            openParcel("1", "一般任务", prj, parcel, dao -> dao.saveTaskPrjList(Arrays.asList(prj), err) && dao.insertYbrwTbToDb(parcel, err));
            openTab(R.id.wy_snap_detail, R.id.tbbh_tv);
            RootTestUtil.tap(shown(R.id.back_snap_detail));
            RootTestUtil.settle();

            assertEquals(Arrays.asList("1700000000000"), ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH,
                    "select f_lastmodifytime from tb_app_task where f_id = '" + parcel.getId() + "'"));
        } finally { // 一般任务 leaves this device's business list with this test
            android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null,
                    android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
            db.delete("tb_biz", "f_id = '1'", null);
            db.close();
        }
    }

    /** Each edit icon (pairs of icon and field) is seen in its field's row, and a tap on it puts the cursor in that field. */
    private void editIconsOpenTheirFields(int... iconAndField) {
        for (int i = 0; i < iconAndField.length; i += 2) {
            ImageView icon = (ImageView) shown(iconAndField[i]);
            assertTrue("an icon with a picture and a size, beside its field", icon.getParent() == shown(iconAndField[i + 1]).getParent()
                    && icon.getDrawable() != null && icon.getWidth() > 0 && icon.getHeight() > 0);
            icon.performClick();
            assertTrue(shown(iconAndField[i + 1]).isFocused());
        }
    }

    @Test
    public void editIconsOfTheBasicInfoOpenTheirFields() throws Exception {
        newRecord();
        openDetail();
        shown(R.id.wjbs_jbxx_detail).performClick();
        DailyTaskTestUtil.waitFor("the basic-info tab", 60000, () -> shown(R.id.iv_input_desc) != null && shown(R.id.iv_input_desc).getWidth() > 0);
        editIconsOpenTheirFields(R.id.iv_input_desc, R.id.etDesc, R.id.iv_input_address, R.id.etAddress, R.id.iv_input_name, R.id.etName);
    }

    /** 调查执法's 基本信息: each row reads its label before what it holds (名称 and 描述 had none; 编码 was a bar reading 编码 till a code replaced it). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void basicInfoOfAParcelLabelsEachRowByWhatItHolds() throws Exception {
        newRecord();
        openDetail();
        openTab(R.id.wjbs_jbxx_detail, R.id.etName);
        List<String> rows = rows(R.id.etName, R.id.tvCode, R.id.etAddress, R.id.etDesc);
        String[] labels = {"名称：", "编码：", "地址：", "描述："};
        for (int i = 0; i < labels.length; i++) {
            assertTrue(rows.get(i), rows.get(i).startsWith(labels[i]));
        }
        assertTrue(rows.get(0), rows.get(0).contains("凤天路违建核查"));
    }

    /** An address the user left as loaded follows the parcel's outline, redrawn elsewhere, to the name looked up there. */
    @Test
    public void addressLeftAsLoadedFollowsTheRedrawnOutline() throws Exception {
        newRecord();
        openDetail();
        DailyTaskTestUtil.drawOutline(main); // through 基本信息, its address untouched
        if (shown(R.id.etAddress) == null) {
            openTab(R.id.wjbs_jbxx_detail, R.id.etAddress);
        }
        DailyTaskTestUtil.waitFor("the looked-up address", 60000, () -> ((TextView) shown(R.id.etAddress)).getHint() != null
                && ((TextView) shown(R.id.etAddress)).getHint().length() > 0);
        TextView address = (TextView) shown(R.id.etAddress);
        assertEquals(address.getHint().toString(), address.getText().toString());
    }

    @Test
    public void tabsOfTheRaisedPanelTakeTapsNotTheMapTools() throws Exception {
        newRecord();
        openDetail();
        View tab = shown(R.id.wjbs_jbxx_detail);
        // a finger on the end of the 基本信息 tab (where the map's tools are drawn)
        assertTrue(RootTestUtil.tapOnRaisedPanel(tab, -24));
    }

    private RecyclerView grid() {
        RecyclerView grid = (RecyclerView) shown(R.id.medies_recycler);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        return grid;
    }

    /** 外业信息's markers show which one is chosen, and its fields' edit icons show the edit picture. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void fieldInfoMarksTheChosenFindingAndShowsEditIcons() throws Exception {
        newRecord();
        openDetail();
        shown(R.id.wy_snap_detail).performClick();
        DailyTaskTestUtil.waitFor("the field-info tab", 60000, () -> shown(R.id.ivWWT) != null && shown(R.id.ivWWT).getWidth() > 0);
        RootTestUtil.tap(shown(R.id.ivWWT));
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.ivWWT), R.drawable.icon_select_yes);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.ivYWT), R.drawable.icon_select_no);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.iv_jsqk), R.drawable.edit_input_placeholder);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.iv_input_desc), R.drawable.edit_input_placeholder);
        // the signature's icon stands whole on the screen, beside the signature
        View sign = shown(R.id.sign_icon);
        assertTrue("the icon ends at " + onScreen(sign).right, sign.getWidth() > 0 && onScreen(sign).right <= sign.getRootView().getWidth());
    }

    private static android.graphics.Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /** The half-open detail's map tools stand with their words above the panel and each takes a finger on its middle; 返回 shows its picture, the dot reads 0 satellites in red, 同步 takes its own tap. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void mapToolsStandAboveTheHalfOpenPanelAndTakeTheirTaps() throws Exception {
        RootTestUtil.newGps();
        newRecord();
        tb.setMyCreate(false); // a parcel the user did not add: 同步 is offered
        assertTrue(GalleryDao.getInstance(app).saveDczfTb(tb, false, err));
        openDetail();
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.back_snap_detail), R.drawable.ct_ic_detail_back);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(shown(R.id.iv_task_detail_sync), R.drawable.snap_ic_sync);
        assertEquals(android.graphics.Color.RED, DailyTaskTestUtil.dotColour((ImageView) shown(R.id.activity_selfcamera_iv_satellite)));
        assertEquals("0", ((TextView) shown(R.id.activity_selfcamera_tv_satellite)).getText().toString());

        int panelTop = onScreen((View) shown(R.id.view_fg_detail).getParent()).top;
        for (int id : new int[] {R.id.snap_detail_iv_archive, R.id.snap_detail_iv_cloud, R.id.snap_detail_iv_nav, R.id.snap_detail_iv_focus, R.id.snap_detail_iv_locate}) {
            View tool = shown(id);
            TextView word = (TextView) ((android.view.ViewGroup) tool.getParent()).getChildAt(1);
            android.graphics.Rect r = onScreen(tool);
            assertTrue(word.getText() + " ends at " + onScreen(word).bottom + ", the panel starts at " + panelTop,
                    r.top >= 0 && tool.getWidth() > 0 && onScreen(word).bottom <= panelTop);
            long now = android.os.SystemClock.uptimeMillis(); // a finger put down on its middle, then lifted off without a tap
            tool.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
            boolean taken = tool.isPressed();
            tool.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_CANCEL, r.exactCenterX(), r.exactCenterY(), 0));
            assertTrue(word.getText() + " takes the finger", taken);
        }
        RootTestUtil.tap(shown(R.id.iv_task_detail_sync));
        assertNotNull(RootTestUtil.shownPopup(R.id.iv_syn_task)); // the sync popup, not the main screen's guide shown after it
        RootTestUtil.settle();
        // the photo tab's 整改前 and 整改后 capture tiles, whole on the screen, show their words (read from the pictures, as the device decodes them)
        RecyclerView tiles = (RecyclerView) shown(R.id.medies_recycler);
        int[] arts = {R.drawable.zzq_take_pic6, R.drawable.zzh_take_pic6};
        for (int i = 0; i < arts.length; i++) {
            android.graphics.Rect seen = new android.graphics.Rect();
            View tile = tiles.getChildAt(i).findViewById(R.id.item_img);
            assertTrue(tile.getGlobalVisibleRect(seen) && seen.width() == tile.getWidth() && seen.height() == tile.getHeight() && tile.getWidth() > 40);
            android.graphics.Bitmap art = android.graphics.BitmapFactory.decodeResource(app.getResources(), arts[i]);
            java.util.Set<Integer> colours = new java.util.HashSet<>();
            for (int x = 0; x < art.getWidth(); x++) {
                colours.add(art.getPixel(x, art.getHeight() * 3 / 8)); // across the word's first line
            }
            assertTrue("tile " + i + " is one flat colour", colours.size() > 1);
        }
    }
}
