/*
 * Exercises GalleryDao under Robolectric through the same calls the screens make, with every check
 * on the boolean or count it returns and the shared err buffer shown as the failure message. Each
 * test first gets a new random user id and then the DAO instance, and releases the DAO afterwards,
 * so records from one test are not counted in the next. The helpers newDczf and photo build a dczf
 * project with its parcel, and a photo record tied to a parcel, through insertDczfPrj, saveDczfTb
 * and saveMedia. The tests cover saving, updating and deleting parcels and their media, merging
 * the business list, picking the latest sync record, paging, filtering and searching parcels, the
 * upload split, package import errors and sorted gallery listing.
 */
package com.garralin.cloudquery_cqhxjs.gallery.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.app.SortType;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.BatchFilterBean;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/** The per-user gallery.db rules the daily-task jobs rest on, through the calls the screens make. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDaoTest {
    private SurveyApp app;
    private GalleryDao dao;
    /**
     * One buffer for every call in a test: messages build up across calls, and only the import
     * test clears it, so an earlier message can still show in a later assertion's text.
     */
    private final StringBuffer err = new StringBuffer();

    @Before
    public void setUp() {
        app = (SurveyApp) RuntimeEnvironment.getApplication();
        // A new user id per test, set before getInstance, keeps counts such as the 25 parcels in
        // the paging test from picking up rows that other tests saved.
        app.setUserID("dt-" + UUID.randomUUID());
        dao = GalleryDao.getInstance(app);
    }

    @After
    public void tearDown() {
        // Released after every test, so the next test's getInstance call runs under that test's
        // new user id.
        dao.release();
    }

    /** A new dczf record as DailyTaskListMgr "new" builds it and the detail screen saves it. */
    private TaskDczfTb newDczf(String name, int state, String batch, String time) {
        // The parcel points at its project through setPrjid, and both carry business id "6"; time
        // is a string of millis, which the paging and sort tests use for ordering.
        TaskDczfPrj prj = new TaskDczfPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("6");
        prj.setPrjName(name);
        prj.setState(state);
        prj.setBatch(batch);
        prj.setCreateTime(time);
        prj.setAddress("沙坪坝区");
        TaskDczfTb tb = new TaskDczfTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("6");
        tb.setCreatTime(time);
        tb.setTaskState(state); // a dczf project takes its parcel's state
        tb.setShape("POLYGON((106.4 29.5,106.41 29.5,106.41 29.51,106.4 29.51,106.4 29.5))");
        assertTrue(err.toString(), dao.insertDczfPrj(prj, true, err));
        // Either save failing stops the test here, with the DAO's message, rather than in a later
        // lookup.
        assertTrue(err.toString(), dao.saveDczfTb(tb, true, err));
        return tb;
    }

    private Media photo(Gallery g, String time) throws Exception {
        // A real, empty file on disk, so a media delete can be checked by the file being gone
        // afterwards.
        File f = new File(app.getCacheDir(), UUID.randomUUID() + ".jpg");
        assertTrue(f.createNewFile());
        Media m = new Media();
        m.setId(UUID.randomUUID().toString());
        m.setType(Media.TYPE_PHOTO);
        m.setTime(time);
        m.setLocalPath(f.getAbsolutePath());
        // The true flag is the updateTime case that, as checked in mediaRecordsFollowTheirParcel,
        // stamps the parcel's last-modify time.
        assertTrue(err.toString(), dao.saveMedia(m, g, true, err));
        return m;
    }

    @Test
    public void dczfRecordSavesLoadsUpdatesAndDeletes() throws Exception {
        TaskDczfTb tb = newDczf("核查一", 0, "", "1000");
        photo(tb, "1");

        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue(err.toString(), dao.getDczfPrjById(tb.getPrjid(), prj, err));
        assertEquals("核查一", prj.getPrjName());
        assertEquals("沙坪坝区", prj.getAddress());
        TaskDczfTb loaded = new TaskDczfTb();
        assertTrue(err.toString(), dao.getDczfTbById(tb.getId(), loaded, err));
        assertEquals(tb.getPrjid(), loaded.getPrjid());
        assertEquals(tb.getShape(), loaded.getShape());

        // saving again (the detail screen's save) updates the one row
        loaded.setDesc("已现场核实");
        loaded.setTaskState(1);
        // Saving with false updates: the list that follows must still hold one parcel, with the
        // new description and state 1.
        assertTrue(err.toString(), dao.saveDczfTb(loaded, false, err));
        List<TaskDczfTb> tbs = new ArrayList<>();
        assertTrue(err.toString(), dao.getDczfTbsFromDb(tb.getPrjid(), tbs, err));
        assertEquals(1, tbs.size());
        assertEquals("已现场核实", tbs.get(0).getDesc());
        assertEquals(1, tbs.get(0).getTaskState());

        // deleting the project (list delete / server revoke) takes its parcel and media along
        assertTrue(err.toString(), dao.delPrjAndTbById(tb.getPrjid(), "6", err));
        assertFalse(dao.getDczfPrjById(tb.getPrjid(), new TaskDczfPrj(), err));
        assertFalse(dao.getDczfTbById(tb.getId(), new TaskDczfTb(), err));
        assertEquals(0, dao.getMediaSizeByGalleryIdFromDb(tb.getId(), err));

        // a parcel alone (load screen's delete message)
        TaskDczfTb other = newDczf("核查二", 0, "", "2000");
        photo(other, "1");
        // Deleting only the parcel by its id also leaves no media for it.
        assertTrue(err.toString(), dao.deleteTaskTbById(other.getId(), "6", err));
        assertFalse(dao.getDczfTbById(other.getId(), new TaskDczfTb(), err));
        assertEquals(0, dao.getMediaSizeByGalleryIdFromDb(other.getId(), err));
    }

    @Test
    public void mediaRecordsFollowTheirParcel() throws Exception {
        TaskDczfTb tb = newDczf("带照片", 0, "", "1000");
        Media late = photo(tb, "300");
        // Saved as "300" then "100", yet the list must read early then late, so media come back
        // ordered by their time, not by insert order.
        Media early = photo(tb, "100");

        List<Media> list = new ArrayList<>();
        assertTrue(err.toString(), dao.getMediaListByGalleryIdFromDb(tb.getId(), list, err));
        assertEquals(Arrays.asList(early.getId(), late.getId()), Arrays.asList(list.get(0).getId(), list.get(1).getId()));
        assertEquals(tb.getId(), list.get(0).getGalleryOrDailyTaskId());
        assertEquals(2, dao.getMediaSizeByGalleryIdFromDb(tb.getId(), err));
        TaskDczfTb touched = new TaskDczfTb();
        dao.getDczfTbById(tb.getId(), touched, err);
        assertTrue("saveMedia with updateTime stamps the parcel", touched.getLastModifyTime() != null);

        // The deleted photo's file must be gone from disk and the parcel's media count drops from
        // 2 to 1.
        assertTrue(err.toString(), dao.deleteMediaById(late.getId(), tb, tb.getId(), true, true, err));
        assertFalse(new File(late.getLocalPath()).exists());
        assertEquals(1, dao.getMediaSizeByGalleryIdFromDb(tb.getId(), err));
    }

    @Test
    public void businessListKeepsLocalLoadTimeAndCurrentFlag() {
        List<TaskBiz> server = new ArrayList<>();
        for (String[] b : new String[][]{{"6", "调查执法", "2"}, {"7", "建房落章", "1"}}) {
            TaskBiz biz = new TaskBiz();
            biz.setId(b[0]);
            biz.setName(b[1]);
            biz.setOrder(Integer.parseInt(b[2]));
            server.add(biz);
        }
        assertTrue(err.toString(), dao.saveTaskBizList(server, err));
        assertTrue(err.toString(), dao.updateBizLoadTime("6", 12345L, err));
        // Load time and current flag are local fields that the next server list does not carry.
        assertTrue(err.toString(), dao.updateCurrentBiz("6", err));

        // the next list from the server has no local fields
        TaskBiz again = new TaskBiz();
        again.setId("6");
        again.setName("调查执法（新）");
        again.setOrder(2);
        // This second list holds only "6"; "7" still comes back after it, so saving a list does
        // not drop businesses missing from it.
        assertTrue(err.toString(), dao.saveTaskBizList(new ArrayList<>(Arrays.asList(again)), err));

        List<TaskBiz> local = new ArrayList<>();
        assertTrue(err.toString(), dao.getTaskBizList(local, err));
        // "7" (order 1) before "6" (order 2): the list is sorted by order, and the renamed "6"
        // keeps its load time 12345 and current flag.
        assertEquals(Arrays.asList("7", "6"), Arrays.asList(local.get(0).getId(), local.get(1).getId()));
        TaskBiz six = dao.getTaskBizById("6", err);
        assertEquals("调查执法（新）", six.getName());
        assertEquals("12345", String.valueOf(six.getLoadtime()));
        assertEquals("6", dao.getCurrentBiz(err).getId());

        assertTrue(err.toString(), dao.clearTaskBizTable(err));
        local.clear();
        dao.getTaskBizList(local, err);
        assertTrue(local.isEmpty());
    }

    @Test
    public void loadRecordsGiveTheLatestSync() {
        assertNull(dao.getBizLastSyncRecord("6", err));
        // Saved out of order: the latest sync is the largest time, 900, not the last one saved,
        // 700.
        for (long t : new long[]{500L, 900L, 700L}) {
            TaskLoadRecord r = new TaskLoadRecord();
            r.setBizId("6");
            r.setTime(t);
            assertTrue(err.toString(), dao.saveTaskLoadRecord(r, err));
        }
        assertEquals(900L, dao.getBizLastSyncRecord("6", err).getTime());
    }

    @Test
    public void parcelListFiltersSearchesAndPages() {
        for (int i = 0; i < 25; i++) {
            // i % 5 == 0 makes 5 finished (0, 5, 10, 15, 20) and 20 not started; i < 3 puts 3 in
            // the first batch and 22 in the second; times run 1000 to 1024.
            newDczf(String.format("图斑%02d", i), i % 5 == 0 ? TaskPrj.STATE_FINISH : TaskPrj.STATE_NOT_START,
                    i < 3 ? "2024第一批" : "2024第二批", String.valueOf(1000 + i));
        }
        // first page then "load more" (DailyTaskTbListMgr: page = loaded / 20)
        List<TaskDczfPrj> page0 = new ArrayList<>();
        assertEquals(20, dao.getDczfPrjs(page0, null, null, "", 0, err));
        List<TaskDczfPrj> page1 = new ArrayList<>();
        // The page number is loaded count / 20: 20 / 20 = 1, which gives the remaining 5, and the
        // id set then shows no overlap.
        assertEquals(5, dao.getDczfPrjs(page1, null, null, "", page0.size() / 20, err));
        Set<String> ids = new HashSet<>();
        for (TaskDczfPrj p : page0) ids.add(p.getId());
        for (TaskDczfPrj p : page1) ids.add(p.getId());
        assertEquals(25, ids.size());
        // 图斑24 has the newest time, 1024, so pages run newest first.
        assertEquals("图斑24", page0.get(0).getPrjName());
        // the map screen takes all (-1)
        assertEquals(25, dao.getDczfPrjs(new ArrayList<>(), null, null, "", -1, err));

        FilterBean notStarted = new FilterBean();
        notStarted.setFilters(new ArrayList<>(Arrays.asList(TaskPrj.STATE_NOT_START_VALUE)));
        List<TaskDczfPrj> open = new ArrayList<>();
        dao.getDczfPrjs(open, notStarted, null, "", -1, err);
        assertEquals(20, open.size());
        for (TaskDczfPrj p : open) assertEquals(TaskPrj.STATE_NOT_START, p.getState());

        List<BatchFilterBean> batches = new ArrayList<>();
        assertTrue(err.toString(), dao.getDczfBatches(batches, err));
        assertEquals(2, batches.size());
        batches.get(0).setSelect(true);
        // Selecting the first batch listed gives 3, the 2024第一批 count, so that batch must come
        // first in getDczfBatches.
        assertEquals(3, dao.getDczfPrjs(new ArrayList<>(), null, batches, "", -1, err));

        List<TaskDczfPrj> found = new ArrayList<>();
        dao.getDczfPrjs(found, null, null, "图斑1", -1, err);
        // "图斑1" matches 图斑10 to 图斑19 only; 图斑01 does not contain it, hence 10.
        assertEquals(10, found.size());
    }

    @Test
    public void uploadListsSplitNotSubmittedFromSubmitted() {
        TaskDczfTb done = newDczf("已核实", TaskPrj.STATE_FINISH, "", "1000");
        newDczf("待核实", TaskPrj.STATE_NOT_START, "", "2000");

        List<TaskDczfPrj> wei = new ArrayList<>();
        assertTrue(err.toString(), dao.queryXfjbPrjs(TaskUploadActivity.WEI_UPLOAD, wei, err));
        // Finished or not, both new parcels count as not uploaded.
        assertEquals(2, wei.size());

        // what the upload screen does after the server took a parcel
        assertTrue(err.toString(), dao.updateDczfTjState(2, done.getId(), err));
        // After the submit state is set to 2 and the uploaded flag is set, the upload list for
        // uploaded items returns the project id, not the parcel id.
        assertTrue(err.toString(), dao.updateUploadedFlag(true, done.getId(), "6", err));
        wei.clear();
        dao.queryXfjbPrjs(TaskUploadActivity.WEI_UPLOAD, wei, err);
        List<TaskDczfPrj> yi = new ArrayList<>();
        dao.queryXfjbPrjs(TaskUploadActivity.YI_UPLOAD, yi, err);
        assertEquals(Arrays.asList("待核实"), Arrays.asList(wei.get(0).getPrjName()));
        assertEquals(1, wei.size());
        assertEquals(1, yi.size());
        assertEquals(done.getPrjid(), yi.get(0).getId());

        // a later edit puts the submitted parcel back to "not submitted"
        assertTrue(err.toString(), dao.changeTaskTbStateFromApplied(done.getId(), "6", err));
        TaskDczfTb tb = new TaskDczfTb();
        dao.getDczfTbById(done.getId(), tb, err);
        // Going back from applied sets the submit state to 0.
        assertEquals(0, tb.getTjState());
    }

    @Test
    public void taskPackageImportErrorPaths() throws Exception {
        List<String> prjs = new ArrayList<>();
        List<Gallery> galleries = new ArrayList<>();
        // failed download: no file
        String missing = new File(app.getCacheDir(), "none.db").getAbsolutePath();
        assertFalse(dao.importDczfTask(missing, new ArrayList<>(), new ArrayList<>(), prjs, galleries, err));
        // A missing package fails, and the reason is written into err.
        assertTrue(err.toString(), err.toString().contains("任务包不存在"));

        // a package without any task table imports nothing and keeps the local data
        newDczf("本地", 0, "", "1000");
        File empty = new File(app.getCacheDir(), "empty.db");
        // An empty SQLite file: a valid database with no task tables.
        SQLiteDatabase.openOrCreateDatabase(empty, null).close();
        // Cleared so the next message shows only this import's errors.
        err.setLength(0);
        assertTrue(err.toString(), dao.importDczfTask(empty.getAbsolutePath(), new ArrayList<>(), new ArrayList<>(), prjs, galleries, err));
        assertTrue(prjs.isEmpty());
        assertTrue(galleries.isEmpty());
        // The earlier local project is still the only one, so an empty package neither adds nor
        // wipes anything.
        assertEquals(1, dao.getDczfPrjSize(err));
    }

    @Test
    public void parcelsOfAProjectListByStateAndTime() {
        TaskDczfTb a = newDczf("项目", 0, "", "1000");
        TaskDczfTb b = new TaskDczfTb();
        b.setId(UUID.randomUUID().toString());
        b.setPrjid(a.getPrjid());
        b.setBizid("6");
        b.setTaskState(1);
        // b's last-modify 5000 is newer than a's 3000, so a descending sort must list b first.
        b.setLastModifyTime("5000");
        assertTrue(dao.saveDczfTb(b, true, err));
        a.setLastModifyTime("3000");
        assertTrue(dao.saveDczfTb(a, false, err));

        List<Gallery> all = new ArrayList<>();
        // Both parcels of the project come back, and the count returned matches them.
        assertEquals(2, dao.loadGalleries(a.getPrjid(), SortType.Desc, null, "", 0, all, err));
        assertEquals(b.getId(), all.get(0).getId());
        // Parcels of a dczf project come back as TaskDczfTb objects inside the Gallery list.
        assertTrue(all.get(0) instanceof TaskDczfTb);
    }
}
