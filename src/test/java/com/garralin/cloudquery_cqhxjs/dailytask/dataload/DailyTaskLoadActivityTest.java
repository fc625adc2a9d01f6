/*
 * Drives DailyTaskLoadActivity under Robolectric against the server that DailyTaskTestUtil
 * reaches, and checks what each business's sync writes into gallery.db through GalleryDao.
 * openAsUser logs a user in, loads the businesses, opens the screen and waits for the 调查执法 row.
 * row lays the list out by hand to find a business's row, and tapSync presses that row's button.
 * Syncs and uploads finish asynchronously, so tests poll a sync record, a stored row or the latest
 * toast for up to 60 s. tearDown settles pending posts before destroying the screen, then closes
 * other screens and releases the shared DAO.
 */
package com.garralin.cloudquery_cqhxjs.dailytask.dataload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/**
 * A9 "load task data": the load screen lists the businesses, a tap on a business's sync button
 * fetches its task messages and imports the SQLite package each message names into gallery.db.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskLoadActivityTest {
    /**
     * The business name matched against each row's item_taskload_bizName text; tapSync and
     * openAsUser use it to find the row to act on.
     */
    private static final String DCZF = "调查执法";
    private SurveyApp app;
    /**
     * Kept in a field so tearDown can destroy it. Tests that destroy it early either reassign it
     * through openAsUser or set it to null, so tearDown never destroys the same screen twice.
     */
    private org.robolectric.android.controller.ActivityController<DailyTaskLoadActivity> load;

    @After
    public void tearDown() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle(); // the list's fetch of the config tasks posts when done
        if (load != null) {
            load.pause().stop().destroy(); // its window goes with the test: a late post lays out no window of the next test's setup
        }
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens(); // and the screens it opened
        if (app != null) {
            // app stays null when openAsUser never finished logging in, and then there is no DAO
            // instance to release.
            GalleryDao.getInstance(app).release();
        }
    }

    private DailyTaskLoadActivity openAsUser(String user) throws Exception {
        app = DailyTaskTestUtil.login(user);
        DailyTaskTestUtil.loadBizs(app);
        load = Robolectric.buildActivity(DailyTaskLoadActivity.class).setup().visible();
        DailyTaskLoadActivity a = load.get();
        org.junit.Assert.assertEquals("one title bar, the activity's", View.GONE, a.findViewById(R.id.task_load_title).getVisibility());
        RecyclerView list = a.findViewById(R.id.task_load_recyclerview);
        // The rows arrive asynchronously after setup, so this polls row until the 调查执法 row is laid
        // out.
        DailyTaskTestUtil.waitFor("the business list", 60000, () -> row(list, DCZF) != null);
        return a;
    }

    private static View row(RecyclerView list, String name) {
        // A RecyclerView under Robolectric has no children until it is measured and laid out.
        // Forcing an exact 720 by 2000 layout on every call keeps the rows current, and only rows
        // placed inside that area are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.item_taskload_bizName);
            if (t != null && name.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static void tapSync(DailyTaskLoadActivity a) {
        // Callers must wait for the row first. If row returns null, this line fails with a
        // NullPointerException instead of a clear assertion.
        row(a.findViewById(R.id.task_load_recyclerview), DCZF).findViewById(R.id.item_taskload_btn).performClick();
    }

    @Test
    public void syncBringsTheUsersParcelsAndNoneOfAnotherOrOfNobody() throws Exception {
        DailyTaskLoadActivity a = openAsUser("lisi");
        GalleryDao dao = GalleryDao.getInstance(app);
        StringBuffer err = new StringBuffer();
        assertNull(dao.getBizLastSyncRecord("6", err));

        tapSync(a);
        // The sync record is stored once the import is done, so it serves as the completion
        // signal. Each poll gets its own StringBuffer so that polling errors stay out of err.
        DailyTaskTestUtil.waitFor("the sync record", 60000, () -> dao.getBizLastSyncRecord("6", new StringBuffer()) != null);

        // another user's parcel, and one nobody is assigned, are not in this user's package
        assertFalse(dao.getDczfTbById("8001", new TaskDczfTb(), err));
        assertFalse("parcel 8003, nobody's", dao.getDczfTbById("8003", new TaskDczfTb(), err));
        assertTrue("parcel 8008, hers as her task message says", dao.getDczfTbById("8008", new TaskDczfTb(), err));
        assertEquals("数据同步完成", ShadowToast.getTextOfLatestToast());
        // The sync also stamps the business's load time, which the load screen reads back.
        assertNotNull(dao.getTaskBizById("6", err).getLoadtime());
    }

    @Test
    public void syncImportsTheAssignedPackageOfDemo() throws Exception {
        DailyTaskLoadActivity a = openAsUser("demo");
        GalleryDao dao = GalleryDao.getInstance(app);
        StringBuffer err = new StringBuffer();

        tapSync(a);
        DailyTaskTestUtil.waitFor("the sync record", 60000, () -> dao.getBizLastSyncRecord("6", new StringBuffer()) != null);

        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue("project 7001 imported: " + err, dao.getDczfPrjById("7001", prj, err));
        assertEquals("2024年第一批卫片图斑", prj.getPrjName());
        TaskDczfTb tb = new TaskDczfTb();
        assertTrue(dao.getDczfTbById("8001", tb, err));
        assertEquals("7001", tb.getPrjid());
        // the parcel is the one the server holds
        JSONObject data = JSONObject.parseObject(DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=8001").getString("data"));
        assertEquals(data.getString("shape"), tb.getShape());
        assertEquals("an issued project, its area in mu", TaskPrj.ORI_GJXF, prj.getOri());
        assertEquals("289.06", prj.getArea());
    }

    /** A business's row reads its last update once, in the adapter's words (no label of the layout's before them). */
    @Test
    public void aRowReadsItsLastUpdateOnce() throws Exception {
        DailyTaskLoadActivity a = openAsUser("lisi");
        java.util.List<String> words = com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts(row(a.findViewById(R.id.task_load_recyclerview), DCZF));
        // Rows may hold TextViews with no text; removing the empty strings leaves only the words
        // on show, in view order.
        words.removeIf(String::isEmpty);
        assertEquals(java.util.Arrays.asList(DCZF, "最新更新时间：暂无", "全量同步"), words);
    }

    /** A parcel outlined on the device (its outline in shape1), found 有问题 and uploaded, then 全量同步: it keeps its field work (问题类型, 描述). */
    @Test
    public void syncKeepsAnUploadedDrawnParcelAndBringsTheIssuedOnes() throws Exception {
        DailyTaskLoadActivity a = openAsUser("demo");
        GalleryDao dao = GalleryDao.getInstance(app);
        StringBuffer err = new StringBuffer();
        TaskDczfTb drawn = DailyTaskTestUtil.newDczfRecord(app, "天星桥勾绘" + System.currentTimeMillis());
        drawn.setShape1(drawn.getShape()); // as the plot page keeps an outline drawn on the device
        drawn.setShape("");
        drawn.setResult("3"); // 有问题
        drawn.setWtlx("2"); // 二类, and the field work's words
        drawn.setOutresult("东侧新建围墙");
        drawn.setOutDescAfter("围墙已拆");
        assertTrue(dao.saveDczfTb(drawn, false, err));
        DailyTaskTestUtil.uploadOnScreen(app, "6");
        // The wait needs both the row still stored and the success toast, so the sync cannot start
        // before the upload has ended.
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> dao.getDczfTbById(drawn.getId(), new TaskDczfTb(), new StringBuffer())
                && "上传成功！".equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        tapSync(a);
        DailyTaskTestUtil.waitFor("the sync", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("数据同步完成", ShadowToast.getTextOfLatestToast());
        assertTrue("an issued parcel fetched", dao.getDczfTbById("8001", new TaskDczfTb(), err));
        TaskDczfTb kept = new TaskDczfTb();
        assertTrue(dao.getDczfTbById(drawn.getId(), kept, err));
        assertEquals(drawn.getShape1(), kept.getShape1());
        // The four field-work values are compared as one list, so a single failure reports all of
        // them together.
        assertEquals(java.util.Arrays.asList("3", "2", "东侧新建围墙", "围墙已拆"), java.util.Arrays.asList(kept.getResult(), kept.getWtlx(), kept.getOutresult(), kept.getOutDescAfter()));
        assertTrue("its project kept", dao.getDczfPrjById(drawn.getPrjid(), new TaskDczfPrj(), err));
    }

    /** A record outlined in 我的 and uploaded still reads its area and 已提交 after 全量同步. */
    @Test
    public void syncKeepsAnUploadedOutlinedRecordsAreaAndSubmission() throws Exception {
        DailyTaskLoadActivity a = openAsUser("demo");
        GalleryDao dao = GalleryDao.getInstance(app);
        StringBuffer err = new StringBuffer();
        TaskDczfTb tb = DailyTaskTestUtil.newDczfRecord(app, "张三同步地块");
        // With an empty shape the record starts un-outlined, so its area comes only from the
        // outline drawn in outlineAndUpload.
        tb.setShape(""); // a new record, not yet outlined
        assertTrue(dao.saveDczfTb(tb, false, err));
        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue(dao.getDczfPrjById(tb.getPrjid(), prj, err));
        outlineAndUpload(prj, tb);
        TaskDczfPrj uploaded = new TaskDczfPrj();
        assertTrue(dao.getDczfPrjById(tb.getPrjid(), uploaded, err));
        assertEquals(2, uploaded.getTjState());

        syncOnScreen(a);
        TaskDczfPrj synced = new TaskDczfPrj();
        assertTrue(dao.getDczfPrjById(tb.getPrjid(), synced, err));
        assertEquals("已提交", com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery.getStrTjState(synced.getTjState()));
        assertFalse(uploaded.getArea().isEmpty());
        assertEquals(uploaded.getArea(), synced.getArea());
    }

    /** Lisi's upload of 7001, issued to demo and her, is hers: her 全量同步 reads it 已提交, demo's 未提交 with its issued area. */
    @Test
    public void anUploadOfASharedIssuedProjectIsTheUploadersAlone() throws Exception {
        DailyTaskLoadActivity a = openAsUser("lisi");
        syncOnScreen(a);
        TaskDczfPrj prj = new TaskDczfPrj();
        TaskDczfTb tb = new TaskDczfTb();
        StringBuffer err = new StringBuffer();
        // The && short-circuits, so if project 7001 is missing the parcel is never loaded and the
        // assertion fails at once.
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById("7001", prj, err) && GalleryDao.getInstance(app).getDczfTbById("8008", tb, err));
        outlineAndUpload(prj, tb);
        syncOnScreen(a);
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById("7001", prj, err));
        assertEquals("已提交", com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery.getStrTjState(prj.getTjState()));

        // Lisi's screen is destroyed before demo logs in. openAsUser then replaces app and load,
        // and tearDown destroys demo's screen.
        load.pause().stop().destroy();
        syncOnScreen(openAsUser("demo"));
        TaskDczfPrj demos = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById("7001", demos, err));
        // State label and area are joined so that a single assertion checks both for demo's copy
        // of 7001.
        assertEquals("未提交 289.06", com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery.getStrTjState(demos.getTjState()) + " " + demos.getArea());
    }

    /** 全量同步 of 调查执法, to its toast. */
    private static void syncOnScreen(DailyTaskLoadActivity a) throws Exception {
        // Without this reset, a 数据同步完成 toast left by an earlier sync would end the wait before
        // this sync has run.
        ShadowToast.reset();
        tapSync(a);
        DailyTaskTestUtil.waitFor("the sync", 60000, () -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The record opened on the main screen's detail, outlined on its plot page and uploaded (上传成功！). */
    private void outlineAndUpload(TaskDczfPrj prj, TaskDczfTb tb) throws Exception {
        com.garralin.cloudquery_cqhxjs.MainActivity main = Robolectric.buildActivity(com.garralin.cloudquery_cqhxjs.MainActivity.class).setup().visible().get();
        // pageManager is set after the activity starts, so the detail page can only be reached
        // once it is non-null.
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        main.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, tb);
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        DailyTaskTestUtil.drawOutline(main);
        DailyTaskTestUtil.uploadOnScreen(app, "6");
        // The toast is not reset here, so a 上传成功！ left over from an earlier upload in the same
        // test would end this wait early.
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The issued projects a sync brings carry their 批次; its 筛选 chip alone lists that batch's parcels, not one drawn on the device. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aSyncedBatchIsAChipListingItsParcels() throws Exception {
        DailyTaskLoadActivity a = openAsUser("demo");
        // A parcel drawn on the device before the sync; the batch filter must later leave it out.
        DailyTaskTestUtil.newDczfRecord(app, "天星桥勾绘");
        tapSync(a);
        DailyTaskTestUtil.waitFor("the sync", 60000, () -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast()));
        load.pause().stop().destroy();
        // Set to null after destroying, so tearDown does not destroy it again.
        load = null;

        com.garralin.cloudquery_cqhxjs.MainActivity main = Robolectric.buildActivity(com.garralin.cloudquery_cqhxjs.MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        View root = main.getWindow().getDecorView();
        main.findViewById(R.id.bottom_task).performClick(); // the map's 任务, the card's 全部
        DailyTaskTestUtil.waitFor("the 调查执法 card", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_list_recyclerview) != null
                && DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_list_recyclerview), R.id.tv_title, DCZF) != null);
        DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_list_recyclerview), R.id.tv_title, DCZF).findViewById(R.id.all_view).performClick();
        // Looks up a parcel row by name in whichever task_tb_recycler is shown, and returns null
        // while it is not listed.
        java.util.function.Function<String, View> parcel = name -> DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_tb_recycler), R.id.item_task_prj_name_tv, name);
        DailyTaskTestUtil.waitFor("the issued parcels", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_tb_recycler) != null
                && parcel.apply("2024年第一批卫片图斑") != null);
        DailyTaskTestUtil.shown(root, R.id.task_tb_filter).performClick(); // 筛选 重置: the drawn one too
        DailyTaskTestUtil.shown(root, R.id.reset).performClick();
        DailyTaskTestUtil.shown(root, R.id.ok).performClick();
        DailyTaskTestUtil.waitFor("both listed", 60000, () -> parcel.apply("天星桥勾绘") != null && parcel.apply("2024年第一批卫片图斑") != null);

        DailyTaskTestUtil.shown(root, R.id.task_tb_filter).performClick();
        // Runs the posted main-looper work so the filter panel's batch list is laid out before the
        // chip is searched for.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View item = DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.recycler_view_batch), R.id.tv_batch, "2024年第一批");
        TextView chip = item.findViewById(R.id.tv_batch);
        // Checks that the chip is shown and has a size, so the click is on a chip a user could
        // actually tap.
        assertTrue("the chip on screen", chip.isShown() && chip.getWidth() > 0 && chip.getHeight() > 0);
        chip.performClick();
        DailyTaskTestUtil.shown(root, R.id.ok).performClick();
        DailyTaskTestUtil.waitFor("the batch's parcels alone", 60000, () -> parcel.apply("2024年第一批卫片图斑") != null && parcel.apply("天星桥勾绘") == null);
        // Lets pending posts from the main screen finish before tearDown runs.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
    }

    @Test
    public void offlineLoginRefusesTheSync() throws Exception {
        DailyTaskLoadActivity a = openAsUser("lisi");
        // Switched to offline after the screen is open, so the refusal comes from the sync button
        // and not from login.
        app.setOnlineLogin(false);

        tapSync(a);
        DailyTaskTestUtil.waitFor("the refusal", 60000, () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("离线登录状态，不支持使用该功能!", ShadowToast.getTextOfLatestToast());
        StringBuffer err = new StringBuffer();
        assertNull(GalleryDao.getInstance(app).getBizLastSyncRecord("6", err));
        // Neither a sync record nor any project is written, so the refusal happens before anything
        // is imported.
        assertEquals(0, GalleryDao.getInstance(app).getDczfPrjSize(err));
    }

    /** 建房落章 and 落章固地: 全量同步 brings the parcels issued to her, each with its main house / sub-plot and its data batch. */
    @Test
    public void syncBringsTheIssuedJflzAndLzgdParcelsWithTheirBatch() throws Exception {
        DailyTaskLoadActivity a = openAsUser("lisi");
        GalleryDao dao = GalleryDao.getInstance(app);
        StringBuffer err = new StringBuffer();
        for (String biz : new String[]{"建房落章", "落章固地"}) {
            // Each business's wait must see its own toast, not the previous business's.
            ShadowToast.reset();
            // Each row is awaited separately because the rows may not all be laid out when the
            // list first shows.
            DailyTaskTestUtil.waitFor(biz + "'s row", 60000, () -> row(a.findViewById(R.id.task_load_recyclerview), biz) != null);
            row(a.findViewById(R.id.task_load_recyclerview), biz).findViewById(R.id.item_taskload_btn).performClick();
            DailyTaskTestUtil.waitFor(biz + "'s sync", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(biz, "数据同步完成", ShadowToast.getTextOfLatestToast());
        }
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj jflz = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj();
        assertTrue("建房落章 parcel 7101: " + err, dao.getJflzPrjByPrjId("7101", jflz, err));
        assertEquals("2024年第一批", jflz.getSjpc());
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw fw = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw();
        assertTrue("its house", dao.getJflzFwMainByPrjId("7101", fw, err));
        assertEquals("8101", fw.getId());
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj lzgd = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj();
        assertTrue("落章固地 parcel 7104: " + err, dao.loadLzgdPrj("7104", lzgd, err));
        assertEquals("2024年第二批", lzgd.getSjpc());
        assertTrue("its sub-plot", dao.getLzgdTbById("8104", new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb(), err));
        // Exactly two 建房落章 projects are stored after both syncs, so no 落章固地 parcel was stored as
        // 建房落章.
        assertEquals("no 落章固地 parcel among 建房落章's", 2, dao.getJflzPrjSize(err));
    }
}
