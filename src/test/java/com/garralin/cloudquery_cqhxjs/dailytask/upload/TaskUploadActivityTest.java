/*
 * Robolectric tests that drive the daily-task upload screen from start to finish against a live
 * test server. Each test logs in through DailyTaskTestUtil and loads the business list. It then
 * writes a record, parcel or project straight into the local gallery database through GalleryDao.
 * It starts the upload through DailyTaskTestUtil.uploadOnScreen, or by building TaskUploadActivity
 * and clicking its views. Outcomes are checked three ways: the latest toast, the rows read back
 * from GalleryDao, and HTTP queries to the server through DailyTaskTestUtil.get. The app and err
 * fields are shared by a test's helpers, and tearDown closes the screens before releasing the DAO.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.view.LoseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A8 "upload tasks": the upload screen lists a surveyed dczf record as pending; the upload sends it to the
 * server and marks it submitted; an upload refused (offline login) leaves it pending and the server without it;
 * a record whose photos are lost on the device is, on the user's "yes", taken out of the upload and reset.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskUploadActivityTest {
    /**
     * Set by each test from DailyTaskTestUtil.login. tearDown releases the DAO only when it is
     * non-null, so a test that fails before logging in has nothing to release.
     */
    private SurveyApp app;
    /**
     * Passed to every GalleryDao call as an out-parameter for error text, and used as the
     * assertion message, so a failed save prints its reason. JUnit 4 builds a new test instance
     * for each test, so its text never carries into another test.
     */
    private final StringBuffer err = new StringBuffer();

    /**
     * Runs after every test, including failed ones, because later tests share the same GalleryDao
     * singleton and Robolectric main looper.
     */
    @After
    public void tearDown() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens(); // a list's fetch (its drone times) posts when done, and the screens close: not into the next test
        if (app != null) {
            // Every test reaches GalleryDao through getInstance(app), so releasing it here ends
            // its use within this one test.
            GalleryDao.getInstance(app).release();
        }
    }

    /** A record as "new" on the daily-task home creates it and the detail screen saves it, with one photo. */
    private TaskDczfTb surveyedRecord() throws Exception {
        // Stores one dczf record in the surveyed state, with one photo file on disk and its media
        // row linked to the record.
        GalleryDao dao = GalleryDao.getInstance(app);
        // One timestamp is reused for the record name, the media time and the server path, so they
        // agree. For example, now = 12345 gives the name "上传测试12345" and a path segment "12345".
        long now = System.currentTimeMillis();
        TaskDczfTb tb = DailyTaskTestUtil.newDczfRecord(app, "上传测试" + now);
        // Set before the save. recordWhosePhotosAreLostIsTakenOutOfTheUpload later expects the
        // state to be reset from this to 0.
        tb.setTaskState(1);
        assertTrue(err.toString(), dao.saveDczfTb(tb, false, err));
        // A random name in the cache dir keeps photos from different records or runs from
        // overwriting each other.
        File jpg = new File(app.getCacheDir(), UUID.randomUUID() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            // A fixed small payload, so the file exists and is not empty when the upload reads it.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        }
        Media m = new Media();
        m.setId(UUID.randomUUID().toString());
        m.setType(Media.TYPE_PHOTO);
        m.setTime(String.valueOf(now));
        m.setLon(106.455);
        m.setLat(29.555);
        m.setLocalPath(jpg.getAbsolutePath());
        m.setServerpath("media/" + app.getUserID() + "/" + tb.getId() + "/" + now + "/1/" + jpg.getName());
        m.setMediaSize(1);
        // Links the photo to tb. The tests read it back with
        // getMediaListByGalleryIdFromDb(tb.getId(), ...).
        assertTrue(err.toString(), dao.saveMedia(m, tb, true, err));
        return tb;
    }

    @Test
    public void refusedUploadLeavesTheRecordPending() throws Exception {
        // Logs in first, because surveyedRecord needs app for getUserID and the cache dir.
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        TaskDczfTb tb = surveyedRecord();
        // logged in offline (no server session): uploads are refused
        app.setOnlineLogin(false);

        // Drives the upload screen for biz "6". The wait polls for up to 60000 ms until any toast
        // appears, and the next line then checks its exact text.
        DailyTaskTestUtil.uploadOnScreen(app, "6");
        DailyTaskTestUtil.waitFor("the refusal", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        // A success toast or any other message fails here, so the refusal must be the first toast
        // shown.
        assertEquals("离线登录状态，不支持使用该功能!", ShadowToast.getTextOfLatestToast());

        List<TaskDczfPrj> pending = new ArrayList<>();
        // The not-yet-uploaded query must still return exactly this record's project. A refused
        // upload that moved it to YI_UPLOAD would leave the list empty.
        GalleryDao.getInstance(app).queryXfjbPrjs(TaskUploadActivity.WEI_UPLOAD, pending, err);
        assertEquals(1, pending.size());
        assertEquals(tb.getPrjid(), pending.get(0).getId());

        // The server answers by the record's id. Any status other than "OK" is taken to mean the
        // server does not hold it, and the assertion prints the whole JSON on failure.
        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + tb.getId());
        assertFalse(info.toJSONString(), "OK".equals(info.getString("status")));
    }

    @Test
    public void uploadSendsTheRecordToTheServerAndMarksItSubmitted() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // a record without photos: its package goes up with no object-store transfer
        TaskDczfTb tb = DailyTaskTestUtil.newDczfRecord(app, "上传测试" + System.currentTimeMillis());

        // No toast is awaited here. The test polls the local row instead, because the submit state
        // is what must change.
        DailyTaskTestUtil.uploadOnScreen(app, "6");
        GalleryDao dao = GalleryDao.getInstance(app);
        // Each poll reads the row into a fresh bean with a throwaway StringBuffer, so read errors
        // during polling do not pile up in err. A failed read returns false and polling continues.
        DailyTaskTestUtil.waitFor("the record submitted", 60000, () -> {
            TaskDczfTb stored = new TaskDczfTb();
            return dao.getDczfTbById(tb.getId(), stored, new StringBuffer()) && stored.getTjState() == 2;
        });

        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + tb.getId());
        assertEquals(info.toJSONString(), "OK", info.getString("status"));
        // The data field arrives as a JSON string and is parsed a second time before prjId and
        // shape are compared with the local record.
        JSONObject data = JSONObject.parseObject(info.getString("data"));
        assertEquals(tb.getPrjid(), data.getString("prjId"));
        assertEquals(tb.getShape(), data.getString("shape"));
        List<TaskDczfPrj> submitted = new ArrayList<>();
        // After the upload the project must sit in the YI_UPLOAD list, and be the only one there.
        dao.queryXfjbPrjs(TaskUploadActivity.YI_UPLOAD, submitted, err);
        assertEquals(1, submitted.size());
        assertEquals(tb.getPrjid(), submitted.get(0).getId());
    }

    @Test
    public void photoOfTheRecordGoesToTheObjectStoreBeforeTheUpload() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        TaskDczfTb tb = surveyedRecord();
        // Reads the media rows before uploading, because the photo's server path is needed
        // afterwards to fetch it.
        List<Media> media = new ArrayList<>();
        assertTrue(GalleryDao.getInstance(app).getMediaListByGalleryIdFromDb(tb.getId(), media, err));

        DailyTaskTestUtil.uploadOnScreen(app, "6");
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        // Exact text, so any failure toast stops the test before the object-store check.
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        // The photo's URL is SurveyLogic.getUrlPrefix(), then "/", then the server path stored by
        // surveyedRecord.
        java.net.URL photo = new java.net.URL(com.garralin.cloudquery_cqhxjs.app.SurveyLogic.getUrlPrefix() + "/" + media.get(0).getServerpath());
        // getResponseCode sends the request. A 200 answer means the object store serves the photo
        // under that path.
        assertEquals(200, ((java.net.HttpURLConnection) photo.openConnection()).getResponseCode());
        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + tb.getId());
        // The record itself must also reach the server after its photo.
        assertEquals(info.toJSONString(), "OK", info.getString("status"));
    }

    @Test
    public void recordWhosePhotosAreLostIsTakenOutOfTheUpload() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        TaskDczfTb tb = surveyedRecord();
        // its one photo went to the cloud once, and the file is gone from the device since
        List<Media> media = new ArrayList<>();
        GalleryDao dao = GalleryDao.getInstance(app);
        assertTrue(dao.getMediaListByGalleryIdFromDb(tb.getId(), media, err));
        // The record has exactly one photo, so index 0 is that photo.
        Media lost = media.get(0);
        // Rewrites the server path to the uploads/<media id>.jpg form. For example, id m1 gives
        // uploads/m1.jpg. The row is saved with the flag false, where surveyedRecord used true.
        lost.setServerpath("uploads/" + lost.getId() + ".jpg");
        assertTrue(dao.saveMedia(lost, tb, false, err));
        // The delete must succeed, or the test stops here rather than testing a file that still
        // exists.
        assertTrue(new File(lost.getLocalPath()).delete());

        // The activity is built directly with request_code 14 and bizId "6", instead of through
        // uploadOnScreen, so the test can click the list, the upload button and the dialog itself.
        Intent intent = new Intent(app, TaskUploadActivity.class).putExtra("request_code", 14).putExtra("bizId", "6");
        TaskUploadActivity a = Robolectric.buildActivity(TaskUploadActivity.class, intent).setup().visible().get();
        ExpandableListView list = a.findViewById(R.id.expand_wei_upload_exlist);
        // Position 1 in the flattened expandable list is the row the general-task test below notes
        // as its one pending parcel. This ticks the record.
        list.performItemClick(null, 1, 0);
        // Tapping upload with a missing photo file must open a LoseDialog before anything is sent.
        a.findViewById(R.id.upload_tv).performClick();
        Dialog lose = ShadowDialog.getLatestDialog();
        assertTrue(lose instanceof LoseDialog);
        // The dialog's ok button is the user's "yes".
        lose.findViewById(R.id.ok).performClick();

        // With the record taken out, nothing stays ticked, so the screen asks the user to select
        // data.
        assertTrue(ShadowToast.showedToast("请先选择要上传的数据！"));
        // The record's media rows are gone after the "yes".
        assertEquals(0, dao.getMediaSizeByGalleryIdFromDb(tb.getId(), err));
        TaskDczfTb stored = new TaskDczfTb();
        assertTrue(dao.getDczfTbById(tb.getId(), stored, err));
        // The survey state is back to 0, down from the 1 set in surveyedRecord.
        assertEquals("back to not surveyed", 0, stored.getTaskState());
        // The record was not marked submitted, and the server check below confirms it was never
        // sent.
        assertFalse(stored.getTjState() == 2);
        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + tb.getId());
        assertFalse(info.toJSONString(), "OK".equals(info.getString("status")));
    }

    /** The 项目监管 project list as a person opens it (the map's 任务 button, the business's card); the state word of the project's row. */
    private String projectRowState(String name) throws Exception {
        // Builds a fresh MainActivity on each call, then waits until its pageManager exists before
        // touching the bottom bar.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        // Opens the task tab. The wait below needs both the task list shown and a row titled 项目监管
        // in it.
        main.findViewById(R.id.bottom_task).performClick();
        View root = main.getWindow().getDecorView();
        DailyTaskTestUtil.waitFor("the 项目监管 card", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_list_recyclerview) != null
                && DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_list_recyclerview), R.id.tv_title, "项目监管") != null);
        // The row is looked up again after the wait rather than kept from inside the lambda.
        DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_list_recyclerview), R.id.tv_title, "项目监管").performClick();
        // Waits until the project list shows a row whose name view equals the given name. Opening
        // this list happens through the map screen, so it can take time.
        DailyTaskTestUtil.waitFor("the project row", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_prj_recycler) != null
                && DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_prj_recycler), R.id.item_task_prj_name_tv, name) != null);
        TextView state = DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_prj_recycler), R.id.item_task_prj_name_tv, name)
                .findViewById(R.id.item_task_prj_state_tv);
        // Returns the text only when the state label is shown with a non-zero size, and otherwise
        // "". A hidden or unlaid-out label therefore fails against "未调查" and the other expected
        // words instead of passing on stale text.
        return state.isShown() && state.getWidth() > 0 && state.getHeight() > 0 ? state.getText().toString() : "";
    }

    @Test
    public void projectMonitoringProjectMovesToUploadedAndItsRowSaysSo() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // Starts from a surveyed dczf record and its project, and converts them below into a
        // project-monitoring task.
        TaskDczfTb record = surveyedRecord();
        TaskDczfPrj dczf = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(record.getPrjid(), dczf, err));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        // Opens the detail for the dczf project and record, then waits until the detail reports it
        // is visible.
        main.pageManager.getDailyTaskPrjTbDetail().showLayout(dczf, record);
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        // After the conversion, the new project-monitoring row is found in the database by the
        // record id it came from.
        DailyTaskTestUtil.turnIntoProjectMonitoring(main);
        // The SQL returns f_id and f_prjid joined by a pipe. split takes a regex, so the pipe is
        // escaped. For example, "t1|p1" gives ids[0] = "t1" (the parcel) and ids[1] = "p1" (the
        // project). get(0) takes the first matching row.
        String[] ids = ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH, "select f_id || '|' || f_prjid from tb_task_xmjg where f_task2taskorgid = ?", record.getId()).get(0).split("\\|");
        TaskXcJgPrj prj = new TaskXcJgPrj();
        TaskXcJgTb parcel = new TaskXcJgTb();
        // Both beans must load, because surveyOnDetail and projectRowState need the project name
        // and the parcel id.
        assertTrue(GalleryDao.getInstance(app).loadXmjgPrj(ids[1], prj, err) && GalleryDao.getInstance(app).loadXmjgTbById(ids[0], parcel, err));
        // Before any survey, the project's row reads 未调查.
        assertEquals("未调查", projectRowState(prj.getPrjName()));

        // surveyed on its detail: a photo of the parcel taken, its 外业记录 written, 返回
        surveyOnDetail(prj, parcel, null);
        // After the photo and field record, the row reads 调查中.
        assertEquals("调查中", projectRowState(prj.getPrjName()));

        // Clears earlier toasts so the wait below cannot be satisfied by a toast shown before the
        // upload.
        ShadowToast.reset();
        TaskUploadActivity upload = DailyTaskTestUtil.uploadOnScreen(app, "4", ids[1]); // 成果提交: the project ticked, 上传
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        // With the only project uploaded, the pending tab shows its empty-state text instead of a
        // list.
        TextView none = upload.findViewById(R.id.tv_data_upload_name);
        assertTrue("nothing left under 待上传", none.isShown() && "您暂时没有待提交数据".contentEquals(none.getText()));
        // Switches to the uploaded tab. Its ListView must be shown and hold exactly one row.
        upload.findViewById(R.id.tv_yi_upload).performClick(); // 已上传
        android.widget.ListView done = upload.findViewById(R.id.data_yi_upload_lv);
        assertTrue("listed under 已上传", done.isShown());
        assertEquals(1, done.getAdapter().getCount());
        // Builds row 0 from the adapter with no recycled view, so its name view can be read
        // without a layout pass.
        View row = done.getAdapter().getView(0, null, done);
        assertEquals(prj.getPrjName(), ((TextView) row.findViewById(R.id.item_upload_task_name)).getText().toString());
        // The project-list row finally reads 已完成.
        assertEquals("已完成", projectRowState(prj.getPrjName()));
    }

    /** A 日常巡查 parcel surveyed on its detail (its 基本信息, a photo, its 外业记录, 返回) is uploaded: 上传成功, and the server holds it and its project. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void inspectionIsUploadedAndTheServerHoldsIt() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // Creates an inspection parcel and loads its project through loadRcxcPrj, as the detail
        // screen needs.
        TaskXcJgTb parcel = DailyTaskTestUtil.newInspection(app, "凤天路巡查");
        TaskXcJgPrj prj = new TaskXcJgPrj();
        assertTrue(GalleryDao.getInstance(app).loadRcxcPrj(parcel.getPrjid(), prj, err));
        // The array order is name, type label, remark, matching basics[0], basics[1] and basics[2]
        // in surveyOnDetail.
        surveyOnDetail(prj, parcel, new String[]{"凤天路复查", "土地违法巡查", "东侧围挡待拆"});

        ShadowToast.reset();
        DailyTaskTestUtil.uploadOnScreen(app, "3", prj.getId()); // 成果提交: the project ticked, 上传
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        // The parcel must be on the server, and below, its project must be in the server's bizId=3
        // project list.
        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + parcel.getId());
        assertEquals(info.toJSONString(), "OK", info.getString("status"));
        // Walks the server's project list for biz 3 and compares the entry whose id matches the
        // local project.
        for (Object o : com.alibaba.fastjson.JSON.parseArray(DailyTaskTestUtil.get("/mywork/getPrjListByBizId.action?bizId=3").getString("data"))) {
            if (prj.getId().equals(((JSONObject) o).getString("id"))) { // its project: 巡查名称, 巡查类型 (土地违法巡查's code) and 备注 as typed
                // Joining three fields with pipes lets one assertion report all of them when any
                // differs.
                assertEquals("凤天路复查|2|东侧围挡待拆", ((JSONObject) o).getString("prjName") + "|" + ((JSONObject) o).getString("f_xclx") + "|" + ((JSONObject) o).getString("f_bz"));
                // Returns on the first match, so reaching the throw below means no entry had this
                // id.
                return;
            }
        }
        throw new AssertionError("the server holds no project " + prj.getId());
    }

    /** 建房落章: a house parcel made on the device (as the list's 新增 makes it, its outline drawn) is uploaded: 上传成功, and the server holds its house. */
    @Test
    public void houseSealParcelIsUploaded() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        GalleryDao dao = GalleryDao.getInstance(app);
        // Builds a house-seal project and its main house in memory, then inserts both.
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj();
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw fw = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw();
        prj.setId(java.util.UUID.randomUUID().toString());
        prj.setBizId("7");
        prj.setTbbh("FW0001");
        prj.setIsmycreate(true);
        prj.setMpjg(1);
        prj.setSffz(1);
        prj.setCreateTime(String.valueOf(System.currentTimeMillis()));
        // The polygon is closed, repeating its first point last. The same shape is given to the
        // house below.
        prj.setShape("POLYGON((106.45 29.55, 106.453 29.55, 106.453 29.553, 106.45 29.553, 106.45 29.55))");
        fw.setId(prj.getId()); // the main house takes the project's id
        fw.setPrjid(prj.getId());
        fw.setBizid("7");
        fw.setIsmain(true);
        fw.setMyCreate(true);
        fw.setShape(prj.getShape());
        // The && stops the chain at the first false, so the house is not saved when the project
        // insert fails, and err holds the cause.
        assertTrue(err.toString(), dao.insertJflzPrj(prj, true, err) && dao.saveJflzFw(fw, true, err));

        // Biz "7" matches the bizId set on the project and house.
        DailyTaskTestUtil.uploadOnScreen(app, "7"); // its one pending house
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        // The server is asked by the house's id, which equals the project id.
        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + fw.getId());
        assertEquals(info.toJSONString(), "OK", info.getString("status"));
    }

    /** 落章固地: a parcel made on the device (as the list's 新增 makes it, its outline drawn) is uploaded: 上传成功, and the server holds it. */
    @Test
    public void landSealParcelIsUploaded() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        GalleryDao dao = GalleryDao.getInstance(app);
        // Same pattern as the house test, but with the land-seal beans and biz "-7".
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj();
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb tb = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb();
        prj.setId(java.util.UUID.randomUUID().toString());
        // The bizId here, the tb's bizid and the uploadOnScreen argument below are all "-7". The
        // pending list is chosen by that value.
        prj.setBizId("-7");
        prj.setType("FW");
        prj.setTbbh("FW0001");
        prj.setIsmycreate(true);
        prj.setMpjg(1);
        prj.setSffz(1);
        prj.setCreateTime(String.valueOf(System.currentTimeMillis()));
        tb.setId(prj.getId()); // the main sub-plot takes the project's id
        tb.setPrjid(prj.getId());
        tb.setBizid("-7");
        tb.setIsmain(true);
        tb.setMyCreate(true);
        tb.setShape("POLYGON((106.45 29.55, 106.453 29.55, 106.453 29.553, 106.45 29.553, 106.45 29.55))");
        // Inserts the project, then the sub-plot only if the project insert succeeded.
        assertTrue(err.toString(), dao.insertLzgdPrj(prj, true, err) && dao.insertLzgdTb(tb, true, err));

        DailyTaskTestUtil.uploadOnScreen(app, "-7"); // its one pending parcel
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        // Checked by the sub-plot's id, which equals the project's id.
        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + tb.getId());
        assertEquals(info.toJSONString(), "OK", info.getString("status"));
    }

    /** A 项目监管/日常巡查 parcel surveyed on its detail: a photo of it taken, its 基本信息 (name, type, remark) filled when given, its 外业记录 written, 返回. */
    private void surveyOnDetail(TaskXcJgPrj prj, TaskXcJgTb parcel, String[] basics) throws Exception {
        // Builds one photo row for the parcel, backed by an empty file, before the detail screen
        // opens.
        Media photo = new Media();
        photo.setId(UUID.randomUUID().toString());
        photo.setType(Media.TYPE_PHOTO);
        photo.setTime(String.valueOf(System.currentTimeMillis()));
        photo.setLocalPath(new File(app.getCacheDir(), photo.getId() + ".jpg").getAbsolutePath());
        // Opening and closing the stream creates an empty file, so the local path exists when the
        // upload checks it.
        new FileOutputStream(photo.getLocalPath()).close();
        // Same path form as in surveyedRecord, but with the parcel id and a file name taken from
        // the photo id.
        photo.setServerpath("media/" + app.getUserID() + "/" + parcel.getId() + "/" + photo.getTime() + "/1/" + photo.getId() + ".jpg");
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveMedia(photo, parcel, true, err));
        // A new MainActivity is built, and the detail is shown for the given project and parcel.
        MainActivity detail = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        detail.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, parcel);
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> detail.pageManager.getDailyTaskPrjTbDetail().isVisible());
        View page = detail.getWindow().getDecorView();
        // A null basics skips the basic-info tab, as the project-monitoring test does.
        if (basics != null) {
            // Opens the basic-info tab and waits until its name field is shown before typing.
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(DailyTaskTestUtil.shown(page, R.id.wjbs_jbxx_detail));
            DailyTaskTestUtil.waitFor("the basic-info tab", 60000, () -> DailyTaskTestUtil.shown(page, R.id.et_xmmc_xcjg) != null);
            ((TextView) DailyTaskTestUtil.shown(page, R.id.et_xmmc_xcjg)).setText(basics[0]);
            // Opening the type list shows a popup. Its recycler is found through the popup's
            // content view.
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(DailyTaskTestUtil.shown(page, R.id.xmlx_value_tv)); // its type chosen from the list it opens
            android.support.v7.widget.RecyclerView types = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownPopup(R.id.sttype_recycler).getContentView().findViewById(R.id.sttype_recycler);
            assertFalse("the list shows no 完成 that nothing handles", ((View) types.getParent()).findViewById(R.id.title_right_send_tv).isShown());
            // Picks the type whose row text equals basics[1] by clicking that row's item layout.
            DailyTaskTestUtil.row(types, R.id.tv_name, basics[1]).findViewById(R.id.item_layout).performClick();
            ((TextView) DailyTaskTestUtil.shown(page, R.id.et_bz_xcjg)).setText(basics[2]);
        }
        // Opens the field-info tab and waits until its record field is shown, then writes the
        // field record.
        DailyTaskTestUtil.shown(page, R.id.wy_snap_detail).performClick();
        DailyTaskTestUtil.waitFor("the field-info tab", 60000, () -> DailyTaskTestUtil.shown(page, R.id.et_wyjl_xcjg) != null);
        ((TextView) DailyTaskTestUtil.shown(page, R.id.et_wyjl_xcjg)).setText("现场已复核");
        // The back tap ends the survey. The state checks that follow depend on what the screen
        // does when it closes.
        DailyTaskTestUtil.shown(page, R.id.back_snap_detail).performClick();
    }

    /** 信访举报: a surveyed record (its field info filled) is uploaded from its list's 上传, and takes the 编号 the server gives. */
    @Test
    public void xfjbRecordIsUploadedAndTakesTheCodeTheServerGives() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // Builds a 信访举报 project with no code, so the code checked after the upload can only come
        // from the server.
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("5");
        prj.setPrjName("沙坪坝区01号");
        prj.setUserid(app.getUserID());
        prj.setMyCreate(true);
        prj.setCreateTime(String.valueOf(System.currentTimeMillis()));
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb tb = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("5");
        tb.setUserid(app.getUserID());
        tb.setMyCreate(true);
        tb.setCreatTime(prj.getCreateTime());
        // The record is stored in survey state 1, with a location.
        tb.setTaskState(1);
        tb.setLon(106.45);
        tb.setLat(29.56);
        // The project is inserted first, and the record only if that succeeds.
        assertTrue(err.toString(), GalleryDao.getInstance(app).insertXfjbPrj(prj, err) && GalleryDao.getInstance(app).insertXfjbTb(tb, err));

        ShadowToast.reset();
        // The project id is passed so the upload screen ticks that project.
        DailyTaskTestUtil.uploadOnScreen(app, "5", prj.getId());
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj after = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj();
        // Reads the project back into a new bean. It must now carry a non-empty code and tjState
        // 2.
        assertTrue(GalleryDao.getInstance(app).loadXfjbPrj(prj.getId(), after, err));
        assertTrue("编号 " + after.getCode(), after.getCode() != null && !after.getCode().isEmpty());
        assertEquals(2, after.getTjState());
    }

    /** 违建别墅: a surveyed project is uploaded from the upload screen, marked submitted, and the server holds it. */
    @Test
    public void wjbsProjectIsUploadedAndMarkedSubmitted() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj();
        // Builds a 违建别墅 project and one record with mj "1.5", which is then read back from the
        // server.
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("2");
        prj.setPrjName("01号");
        prj.setPrjNum("01");
        prj.setUserid(app.getUserID());
        prj.setCreateTime(String.valueOf(System.currentTimeMillis()));
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb tb = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("2");
        tb.setMyCreate(true);
        tb.setCreatTime(prj.getCreateTime());
        tb.setTaskState(1);
        tb.setMj("1.5");
        // Saves the project, then the record only if the project was saved.
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveWjbsPrj(prj, err) && GalleryDao.getInstance(app).saveWjbsTb(tb, err));

        ShadowToast.reset();
        DailyTaskTestUtil.uploadOnScreen(app, "2", prj.getId());
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj after = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj();
        assertTrue(GalleryDao.getInstance(app).loadWjbsPrj(prj.getId(), after, err));
        // tjState 2, as for the other submitted rows in these tests.
        assertEquals(2, after.getTjState());
        // the server holds it: the ids the app asks for as submitted, and the parcel's info as the detail reads it
        assertTrue(DailyTaskTestUtil.get("/myDailyTask/queryMySubmitIds.json?taskId=2").getString("data").contains(tb.getId()));
        // The mj value read from the server must be the "1.5" stored locally.
        assertEquals("1.5", com.alibaba.fastjson.JSON.parseObject(DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?taskId=2&tbId=" + tb.getId()).getString("data")).getString("mj"));
    }

    /** A 一般任务 parcel of the issued project (7201) goes up from the upload screen (上传成功) and the server holds it. */
    @Test
    public void generalTaskParcelIsUploaded() throws Exception {
        // Logs in as "demo", not "lisi", because these parcels belong to the issued project 7201.
        app = DailyTaskTestUtil.login("demo");
        DailyTaskTestUtil.loadBizs(app);
        GalleryDao dao = GalleryDao.getInstance(app);
        // The project list is fetched from the server and stored locally, so the parcel's prjid
        // 7201 matches a stored project.
        assertTrue(err.toString(), dao.saveTaskPrjList(com.alibaba.fastjson.JSON.parseArray(DailyTaskTestUtil.get("/mywork/getMyPrjList.action")
                .getString("data"), com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj.class), err)); // as the 任务 home stores them
        com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery parcel = new com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery();
        parcel.setId(UUID.randomUUID().toString());
        parcel.setBizid("1");
        parcel.setPrjid("7201");
        parcel.setTbbh("YB-01");
        parcel.setDesc("现场已核实");
        parcel.setLon(106.455);
        parcel.setLat(29.555);
        parcel.setShape("POLYGON((106.45 29.55,106.46 29.55,106.46 29.56,106.45 29.56,106.45 29.55))");
        // The parcel is stored with no photos, so the upload goes through without a loss dialog.
        assertTrue(err.toString(), dao.insertYbrwTbToDb(parcel, err));

        DailyTaskTestUtil.uploadOnScreen(app, "1"); // its one pending parcel
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + parcel.getId());
        // The server's copy of the parcel must carry prjId 7201.
        assertEquals(info.toJSONString(), "7201", JSONObject.parseObject(info.getString("data")).getString("prjId"));
    }

    /** A 一般任务 parcel with two photos, one of them lost on the device, ticked and 上传: on the loss dialog's "yes" it still goes up. */
    @Test
    public void generalTaskParcelWithALostPhotoGoesUpOnYes() throws Exception {
        app = DailyTaskTestUtil.login("demo");
        DailyTaskTestUtil.loadBizs(app);
        GalleryDao dao = GalleryDao.getInstance(app);
        // Same project setup as the previous test, as the 任务 home stores them.
        assertTrue(err.toString(), dao.saveTaskPrjList(com.alibaba.fastjson.JSON.parseArray(DailyTaskTestUtil.get("/mywork/getMyPrjList.action")
                .getString("data"), com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj.class), err));
        com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery parcel = new com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery();
        parcel.setId(UUID.randomUUID().toString());
        parcel.setBizid("1");
        parcel.setPrjid("7201");
        parcel.setTbbh("YB-02");
        parcel.setLon(106.455);
        parcel.setLat(29.555);
        parcel.setShape("POLYGON((106.45 29.55,106.46 29.55,106.46 29.56,106.45 29.56,106.45 29.55))");
        assertTrue(err.toString(), dao.insertYbrwTbToDb(parcel, err));
        long now = System.currentTimeMillis();
        // Two photos, with times now+1 and now+2, so their times and server paths differ. For
        // example, now = 1000 gives 1001 and 1002.
        for (int i = 1; i <= 2; i++) {
            File jpg = new File(app.getCacheDir(), UUID.randomUUID() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(jpg)) {
                out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
            }
            Media m = new Media();
            m.setId(UUID.randomUUID().toString());
            m.setType(Media.TYPE_PHOTO);
            m.setTime(String.valueOf(now + i));
            m.setLon(106.455);
            m.setLat(29.555);
            m.setLocalPath(jpg.getAbsolutePath());
            m.setServerpath("media/" + app.getUserID() + "/" + parcel.getId() + "/" + (now + i) + "/1/" + jpg.getName());
            m.setMediaSize(1);
            assertTrue(err.toString(), dao.saveMedia(m, parcel, true, err));
        }
        // the second photo went to the cloud once, and its file is gone from the device since
        List<Media> media = new ArrayList<>();
        assertTrue(dao.getMediaListByGalleryIdFromDb(parcel.getId(), media, err));
        // Deletes the file of the second entry the DAO returns, and the delete must succeed.
        assertTrue(new File(media.get(1).getLocalPath()).delete());

        // The activity is built directly with bizId "1", so the test can click through both
        // dialogs itself.
        Intent intent = new Intent(app, TaskUploadActivity.class).putExtra("request_code", 14).putExtra("bizId", "1");
        TaskUploadActivity a = Robolectric.buildActivity(TaskUploadActivity.class, intent).setup().visible().get();
        ExpandableListView list = a.findViewById(R.id.expand_wei_upload_exlist);
        list.performItemClick(null, 1, 0); // its one pending parcel
        // Clears toasts before the upload click, so the checks below see only toasts from this
        // upload.
        ShadowToast.reset();
        a.findViewById(R.id.upload_tv).performClick();
        Dialog lose = ShadowDialog.getLatestDialog();
        assertTrue(lose instanceof LoseDialog);
        lose.findViewById(R.id.ok).performClick();

        // Unlike the dczf case, the "yes" does not untick the parcel, so no toast asks the user to
        // select data.
        assertFalse("the parcel stays ticked", ShadowToast.showedToast("请先选择要上传的数据！"));
        // A second dialog, different from the loss dialog and still showing, asks to confirm. Its
        // right button confirms the upload.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue("the upload is asked for", confirm != lose && confirm.isShowing());
        confirm.findViewById(R.id.dlg_btn_right).performClick();
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        JSONObject info = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + parcel.getId());
        // The parcel reached the server with its project 7201, despite the lost photo.
        assertEquals(info.toJSONString(), "7201", JSONObject.parseObject(info.getString("data")).getString("prjId"));
    }
}
