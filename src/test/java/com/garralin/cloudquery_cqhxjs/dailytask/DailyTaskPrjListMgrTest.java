/*
 * Robolectric tests that drive the daily-task screens of MainActivity through its pageManager and
 * through view clicks and taps, for a user logged in by DailyTaskTestUtil with the business list
 * loaded. Each test seeds rows through GalleryDao or the helper, then opens a screen, either
 * directly (openProjects) or through the map's 任务 button and a business card. It asserts on shown
 * views, toasts, the local gallery database, or the server's project list read by serverPrj. The
 * app and main fields are set in every test and read by tearDown. tearDown closes the screens and
 * releases the GalleryDao instance before the next test.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * A3 a business's project list, as the daily-task home opens it: the projects that hold parcels, each opening
 * its parcel list (A4), one row a project however often the list reloads; A5 a new project of a project-based
 * business, reached from the home's card, is saved on the server and edited, and refused under a name or
 * number that a project of the business holds.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskPrjListMgrTest {
    /**
     * The logged-in application, set first in each test; JUnit makes a new instance per test, so
     * it stays null if login throws, which tearDown checks before releasing the dao.
     */
    private SurveyApp app;
    /**
     * The activity under test, built by each screen-opening path; shown() searches its decor view,
     * so shown() must not run before this is set.
     */
    private MainActivity main;

    /**
     * Runs after each test, a failed one included, so screens and the dao are released even when
     * an assertion stops the test early.
     */
    @After
    public void tearDown() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens(); // a list's fetch (its drone times) posts when done, and the screens close: not into the next test
        if (app != null) {
            GalleryDao.getInstance(app).release();
        }
    }

    /** The project list as the home opens it for a business with projects (type other than 0). */
    private RecyclerView openProjects() throws Exception {
        // setup() and visible() attach the activity's views to a window; the wait then polls until
        // pageManager is non-null, bounded by 60000 ms.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        // The home and the business card are skipped: the list is shown and fed the business the
        // dao returns for id 6, with a fresh StringBuffer and null as the second argument.
        main.pageManager.getDailyTaskPrjList().showLayout();
        main.pageManager.getDailyTaskPrjList().setData(GalleryDao.getInstance(app).getTaskBizById("6", new StringBuffer()), null);
        // shown() gives null until the recycler is on screen, so the wait ends once the list is
        // attached; the lookup after it returns that view.
        DailyTaskTestUtil.waitFor("the project list", 60000, () -> DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.task_prj_recycler) != null);
        return DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.task_prj_recycler);
    }

    /**
     * A business's card on the 任务 home, found by its title text; null while the home list is not
     * shown, which lets callers poll it in a wait.
     */
    private View card(String name) {
        RecyclerView home = (RecyclerView) shown(R.id.task_list_recyclerview);
        return home == null ? null : DailyTaskTestUtil.row(home, R.id.tv_title, name);
    }

    /**
     * Looks an id up under main's decor view; every caller reads null as not yet shown.
     */
    private View shown(int id) {
        return DailyTaskTestUtil.shown(main.getWindow().getDecorView(), id);
    }

    @Test
    public void projectsWithParcelsAreListedAndOpenTheirParcels() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // This project gets a parcel through the helper; the bare project below is inserted
        // straight into the dao with no parcel, to be left out of the list.
        DailyTaskTestUtil.newDczfRecord(app, "凤天路核查");
        TaskDczfPrj bare = new TaskDczfPrj();
        bare.setId(UUID.randomUUID().toString());
        bare.setBizId("6");
        bare.setPrjName("无图斑项目");
        assertTrue(GalleryDao.getInstance(app).insertDczfPrj(bare, true, new StringBuffer()));

        RecyclerView projects = openProjects();
        // row finds the recycler child whose given text view shows the name, or null when no row
        // shows it.
        View row = DailyTaskTestUtil.row(projects, R.id.item_task_prj_name_tv, "凤天路核查");
        assertNotNull("the project with a parcel is listed", row);
        assertNull("a project without parcels is left out", DailyTaskTestUtil.row(projects, R.id.item_task_prj_name_tv, "无图斑项目"));
        // 筛选's picture carries its mark and shows another while its popup is open
        android.widget.ImageView filter = (android.widget.ImageView) shown(R.id.task_prj_filter_iv);
        // getCurrent gives the drawable now drawn; the checks compare object identity, so a
        // different object after the click means another picture is shown.
        Object closed = filter.getDrawable().getCurrent();
        shown(R.id.task_prj_filter).performClick();
        assertTrue(DailyTaskTestUtil.showsAWord(filter) && filter.getDrawable().getCurrent() != closed);
        // Robolectric records the latest popup window; dismissing it must bring back the first
        // drawable.
        org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().dismiss();
        assertTrue(filter.getDrawable().getCurrent() == closed);

        // The row's click opens the parcel list, whose title bar must then show the business name
        // 调查执法.
        row.performClick();
        DailyTaskTestUtil.waitFor("the parcel list", 60000, () -> shown(R.id.task_tb_recycler) != null);
        assertEquals("调查执法", ((TextView) shown(R.id.title_tv)).getText().toString());
    }

    /** At 360x640 a finger on a project's name opens its parcels (its mark, a picture, alone takes the info tap). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aFingerOnAProjectsNameOpensItsParcels() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        DailyTaskTestUtil.newDczfRecord(app, "凤天路核查");
        RecyclerView projects = openProjects();
        View row = DailyTaskTestUtil.row(projects, R.id.item_task_prj_name_tv, "凤天路核查");
        // Existing rows keep their old size until a new layout pass.
        projects.requestLayout(); // laid out again in the 360dp window
        // Idling the main looper runs that pass, so the widths read next belong to the 360dp
        // window.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ImageView mark = row.findViewById(R.id.item_task_prj_iv);
        // At mdpi one dp is one pixel, so the 360dp window gives a row 360 px wide, and a mark 36
        // px wide is 36dp.
        assertTrue(mark.getWidth() == 36 && DailyTaskTestUtil.showsAWord(mark) && row.getWidth() == 360);
        // The tap lands on the name view, not the row; the test passes only if that opens the
        // parcel list.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(row.findViewById(R.id.item_task_prj_name_tv));
        DailyTaskTestUtil.waitFor("the parcel list", 60000, () -> shown(R.id.task_tb_recycler) != null);
    }

    @Test
    public void listKeepsOneRowAProjectWhenRefreshedAfterAdding() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        DailyTaskTestUtil.newDczfRecord(app, "凤天路核查");
        // The list opens after the first record only, so the next two records must reach it
        // through reloads.
        RecyclerView projects = openProjects();

        // each change announced as the load and upload screens do (task.change): the list reloads
        DailyTaskTestUtil.newDczfRecord(app, "天星桥核查");
        // Each broadcast carries action task.change and extra bizid 6, the business opened above;
        // one follows each record, so each reload runs over a list that already shows rows.
        app.sendBroadcast(new Intent("task.change").putExtra("bizid", "6"));
        DailyTaskTestUtil.newDczfRecord(app, "土湾核查");
        app.sendBroadcast(new Intent("task.change").putExtra("bizid", "6"));
        DailyTaskTestUtil.waitFor("the reloads", 1000, () -> true);

        // Three records give three projects; a count above 3 means a reload added rows on top of
        // the old ones instead of replacing them.
        assertEquals(3, projects.getAdapter().getItemCount());
    }

    /** The new-project form of 项目监管, reached from the map's 任务 button and the business's card. */
    private void openNewProjectForm() throws Exception {
        // Defaults to 项目监管, whose server list serverPrj(name) reads as business 4.
        openNewProjectForm("项目监管");
    }

    /** The new-project form of a project-based business, reached from the map's 任务 button and the business's card. */
    private void openNewProjectForm(String biz) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        // the map's 任务 button, then the card of the project-based business (type 1) opens its project list
        main.findViewById(R.id.bottom_task).performClick();
        // The home list fills only after the button opens it, so the card is polled. card() is
        // called again for the click because the wait returns nothing.
        DailyTaskTestUtil.waitFor("the " + biz + " card", 60000, () -> card(biz) != null);
        card(biz).performClick();
        // The add button is what shows that the project list is up; the title must then match the
        // business name passed in.
        DailyTaskTestUtil.waitFor("the project list", 60000, () -> shown(R.id.task_prj_list_bottom_add) != null);
        assertEquals(biz, ((TextView) shown(R.id.title_tv)).getText().toString());

        shown(R.id.task_prj_list_bottom_add).performClick();
        // The add button opens the form, and et_prj_name being shown marks it as ready.
        DailyTaskTestUtil.waitFor("the project form", 60000, () -> shown(R.id.et_prj_name) != null);
    }

    @Test
    public void newProjectIsSavedAndThenEdited() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        openNewProjectForm();
        // The send button in the title bar saves the form, both for the create and for the edit
        // below.
        assertNotNull("the form can be saved", shown(R.id.title_right_send_tv));
        ((TextView) shown(R.id.et_prj_name)).setText("凤天路整治");
        ((TextView) shown(R.id.et_prj_bh)).setText("FTL-01");
        shown(R.id.title_right_send_tv).performClick();
        // Polls business 4's server list until a project with the typed name appears.
        DailyTaskTestUtil.waitFor("the project on the server", 60000, () -> serverPrj("凤天路整治") != null);

        ((TextView) shown(R.id.et_prj_name)).setText("凤天路整治二期");
        shown(R.id.title_right_send_tv).performClick();
        DailyTaskTestUtil.waitFor("the edit on the server", 60000, () -> serverPrj("凤天路整治二期") != null);
        // The old name being gone shows that the edit replaced the project rather than saving a
        // second one.
        assertNull("the same project, renamed", serverPrj("凤天路整治"));
    }

    /** 日常巡查's 新增 project form refuses an empty name, then saves the project on the server under 日常巡查. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void newInspectionProjectWithoutANameIsRefusedThenSaved() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        openNewProjectForm("日常巡查");
        ((TextView) shown(R.id.et_prj_bh)).setText("XC-01");
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.title_right_send_tv));
        // The refusal is read from the latest toast, not from the form.
        assertEquals("项目名称不可为空", ShadowToast.getTextOfLatestToast());
        ((TextView) shown(R.id.et_prj_name)).setText("凤天路巡查");
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.title_right_send_tv));
        // Saved under business 3, and by the next check absent from business 4, so the form keeps
        // the business that opened it.
        DailyTaskTestUtil.waitFor("the project on the server", 60000, () -> serverPrj("3", "凤天路巡查") != null);
        assertNull("not under 项目监管", serverPrj("4", "凤天路巡查"));
    }

    @Test
    public void newProjectWithATakenNameOrNumberIsRefused() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // A project of business 4 holds both the name and the number; it goes into the local
        // database through the dao before the form opens.
        TaskXcJgPrj held = new TaskXcJgPrj();
        held.setId(UUID.randomUUID().toString());
        held.setBizId("4");
        held.setPrjName("凤天路整治");
        held.setPrjNum("FTL-01");
        assertTrue(GalleryDao.getInstance(app).insertXmjgPrj(held, new StringBuffer()));
        openNewProjectForm();

        ((TextView) shown(R.id.et_prj_name)).setText("凤天路整治");
        ((TextView) shown(R.id.et_prj_bh)).setText("FTL-02");
        shown(R.id.title_right_send_tv).performClick();
        // The first attempt clashes on the name only; the toast must name that.
        assertEquals("项目名称不可重名", ShadowToast.getTextOfLatestToast());
        ((TextView) shown(R.id.et_prj_name)).setText("凤天路整治二期");
        ((TextView) shown(R.id.et_prj_bh)).setText("FTL-01");
        shown(R.id.title_right_send_tv).performClick();
        // The second attempt clashes on the number only; its own toast must follow.
        assertEquals("项目编号不可重名", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt reached the server: the second, new name is not on business 4's
        // list.
        assertNull("nothing saved", serverPrj("凤天路整治二期"));
    }

    /** 日常巡查's project list, from the map's 任务 button and the business's card, with the project's row. */
    private View inspections(String name) throws Exception {
        // The row can appear later than the recycler, so the wait needs both. The title check
        // makes sure the list belongs to 日常巡查.
        DailyTaskTestUtil.waitFor("the project row", 60000, () -> shown(R.id.task_prj_recycler) != null
                && DailyTaskTestUtil.row((RecyclerView) shown(R.id.task_prj_recycler), R.id.item_task_prj_name_tv, name) != null);
        assertEquals("日常巡查", ((TextView) shown(R.id.title_tv)).getText().toString());
        return DailyTaskTestUtil.row((RecyclerView) shown(R.id.task_prj_recycler), R.id.item_task_prj_name_tv, name);
    }

    /** 日常巡查's 新增地块 opens a new project's parcel; its 基本信息 and 外业信息 filled, left by 返回, it is listed and reopens as filled. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void newInspectionIsFilledLeftAndReopened() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // The project row 凤天路巡查 must exist before the card opens, since inspections() waits for it
        // by name.
        DailyTaskTestUtil.newInspection(app, "凤天路巡查");
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        main.findViewById(R.id.bottom_task).performClick();
        DailyTaskTestUtil.waitFor("the 日常巡查 card", 60000, () -> card("日常巡查") != null);
        card("日常巡查").performClick();
        inspections("凤天路巡查").performClick();
        DailyTaskTestUtil.waitFor("the parcel list", 60000, () -> shown(R.id.task_tb_list_bottom_add) != null);
        // The parcel list's add button opens the detail of a new parcel.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.task_tb_list_bottom_add));
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        DailyTaskTestUtil.waitFor("the detail", 60000, detail::isVisible);
        // The new parcel's id is kept, to check later that the reopened detail shows the same
        // parcel.
        String parcel = detail.getGalleryId();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wjbs_jbxx_detail));
        DailyTaskTestUtil.waitFor("the basic-info tab", 60000, () -> shown(R.id.et_xmmc_xcjg) != null);
        // A new parcel's name field starts as its number, here 02号.
        assertEquals("its number as its name", "02号", ((TextView) shown(R.id.et_xmmc_xcjg)).getText().toString());
        ((TextView) shown(R.id.et_xmmc_xcjg)).setText("天星桥巡查");
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wy_snap_detail));
        DailyTaskTestUtil.waitFor("the field-info tab", 60000, () -> shown(R.id.et_wyjl_xcjg) != null);
        ((TextView) shown(R.id.et_wyjl_xcjg)).setText("现场已复核");
        // The manager's own back handler is called, and the rest of the test checks that leaving
        // saved the parcel.
        detail.backBtnClick();
        DailyTaskTestUtil.waitFor("back on the parcel list", 60000, () -> !detail.isVisible() && shown(R.id.task_tb_recycler) != null);
        // Back to the project list, where the project row is next found under the name typed on
        // the basic tab.
        main.pageManager.getDailyTaskTbList().backBtnClick();

        inspections("天星桥巡查").performClick();
        DailyTaskTestUtil.waitFor("its parcel", 60000, () -> shown(R.id.task_tb_recycler) != null
                && DailyTaskTestUtil.row((RecyclerView) shown(R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "天星桥巡查") != null);
        // The click goes to list_item_layout inside the row, the part that opens a parcel's
        // detail.
        DailyTaskTestUtil.row((RecyclerView) shown(R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "天星桥巡查").findViewById(R.id.list_item_layout).performClick();
        // A matching gallery id shows that the detail reopened the saved parcel, not a new one.
        DailyTaskTestUtil.waitFor("the detail again", 60000, () -> detail.isVisible() && parcel.equals(detail.getGalleryId()));
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wy_snap_detail));
        DailyTaskTestUtil.waitFor("the field-info tab", 60000, () -> shown(R.id.et_wyjl_xcjg) != null);
        // The note typed before leaving must be read back on the field-info tab.
        assertEquals("现场已复核", ((TextView) shown(R.id.et_wyjl_xcjg)).getText().toString());
    }

    /** demo's 一般任务 parcel of the issued project 7201 (as 转任务 puts one), its list opened from the map's 任务 button, the card and the project's row. */
    private com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery openGeneralTaskParcels() throws Exception {
        app = DailyTaskTestUtil.login("demo");
        DailyTaskTestUtil.loadBizs(app);
        com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery parcel = new com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery();
        parcel.setId(UUID.randomUUID().toString());
        // Business 1 and project 7201 place the parcel under the issued project. The shape is a
        // closed WKT square whose first and last points are equal.
        parcel.setBizid("1");
        parcel.setPrjid("7201");
        parcel.setTbbh("YB-01");
        parcel.setShape("POLYGON((106.45 29.55,106.46 29.55,106.46 29.56,106.45 29.56,106.45 29.55))");
        // insertYbrwTbToDb must report success before the screens open.
        assertTrue(GalleryDao.getInstance(app).insertYbrwTbToDb(parcel, new StringBuffer()));
        View row = openGeneralTaskProjects();
        assertEquals("一般任务", ((TextView) shown(R.id.title_tv)).getText().toString());
        row.performClick();
        // The wait needs at least one adapter item, not just the recycler, because the list can
        // show before it is filled.
        DailyTaskTestUtil.waitFor("the parcel list", 60000, () -> shown(R.id.task_tb_recycler) != null
                && ((RecyclerView) shown(R.id.task_tb_recycler)).getAdapter().getItemCount() > 0);
        // The seeded parcel is returned so that callers can match the detail or the map outline by
        // its id.
        return parcel;
    }

    /** The app started, the 任务 home's 一般任务 card opened: the row of its issued project 7201. */
    private View openGeneralTaskProjects() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        main.findViewById(R.id.bottom_task).performClick();
        DailyTaskTestUtil.waitFor("the 一般任务 card", 60000, () -> card("一般任务") != null);
        card("一般任务").performClick();
        // The project row is found by the name 2024年一般任务核查 from the home's fetch; the wait covers
        // that fetch.
        DailyTaskTestUtil.waitFor("the project row", 60000, () -> shown(R.id.task_prj_recycler) != null
                && DailyTaskTestUtil.row((RecyclerView) shown(R.id.task_prj_recycler), R.id.item_task_prj_name_tv, "2024年一般任务核查") != null);
        return DailyTaskTestUtil.row((RecyclerView) shown(R.id.task_prj_recycler), R.id.item_task_prj_name_tv, "2024年一般任务核查");
    }

    /** demo's 一般任务 project row counts her parcels of it (two of its three; the third is lisi's). */
    @Test
    public void generalTaskProjectRowCountsTheUsersParcels() throws Exception {
        app = DailyTaskTestUtil.login("demo");
        DailyTaskTestUtil.loadBizs(app);
        View row = openGeneralTaskProjects();
        int mine = 0; // her parcels of 7201 on the server (two in the seed, and any an earlier test turned into it)
        // Each of her parcels from the sync call is looked up by id; one whose prjId is 7201 adds
        // 1 to mine, any other adds 0.
        for (Object o : DailyTaskTestUtil.get("/sync/myjctbs.action").getJSONArray("data")) {
            // The data field of getTaskInfo is itself a JSON string, so it is parsed a second
            // time.
            String tbInfo = DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + ((JSONObject) o).getString("id")).getString("data");
            mine += "7201".equals(JSON.parseObject(tbInfo).getString("prjId")) ? 1 : 0;
        }
        String counts = ((TextView) row.findViewById(R.id.item_task_prj_num_tv)).getText().toString();
        // The count text must end with /全部 and her total; with mine at 2 it must end /全部2). The
        // message carries both values for a failure.
        assertTrue(counts + ", hers " + mine, mine >= 2 && counts.endsWith("/全部" + mine + ")"));
    }

    /** 一般任务's card lists the issued project (7201, fetched by the 任务 home); opened, it lists its parcel on the device (as 转任务 puts one), whose 外业信息 filled and left by 返回 is saved. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void generalTaskParcelIsListedFilledAndSavedOnLeaving() throws Exception {
        com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery parcel = openGeneralTaskParcels();
        // The first child is expected to be the seeded parcel, as the id check in the next wait
        // confirms.
        View row = ((RecyclerView) shown(R.id.task_tb_recycler)).getChildAt(0);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(row.findViewById(R.id.list_item_layout));
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        DailyTaskTestUtil.waitFor("the detail", 60000, () -> detail.isVisible() && parcel.getId().equals(detail.getGalleryId()));
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wy_snap_detail));
        // This business's field-info tab edits desc_tv, not the et_wyjl_xcjg field of 日常巡查.
        DailyTaskTestUtil.waitFor("the field-info tab", 60000, () -> shown(R.id.desc_tv) != null);
        ((TextView) shown(R.id.desc_tv)).setText("现场已核实");
        detail.backBtnClick();
        DailyTaskTestUtil.waitFor("back on the parcel list", 60000, () -> !detail.isVisible() && shown(R.id.task_tb_recycler) != null);

        // The wait reads the local table by parcel id with a bound f_id. It passes only when the
        // f_desc values form exactly a one-item list holding the typed text.
        DailyTaskTestUtil.waitFor("saved, as its detail reads it again", 60000, () -> java.util.Arrays.asList("现场已核实").equals(com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(
                SurveyApp.GALLERY_DB_PATH, "select f_desc from tb_app_task where f_id = ?", parcel.getId())));
    }

    /** 筛选 on a 一般任务 project's parcels: 已调查 leaves its 未调查 parcel out, 未调查 lists it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void generalTaskParcelsAreFilteredByState() throws Exception {
        openGeneralTaskParcels();
        RecyclerView parcels = (RecyclerView) shown(R.id.task_tb_recycler);
        // Each state is picked from a fresh popup, because picking closes the popup, as the wait
        // below checks.
        for (String state : new String[] {"已调查", "未调查"}) {
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.task_tb_filter));
            android.widget.PopupWindow popup = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownPopup(R.id.task_filter_state_recyclerview);
            View states = popup.getContentView().findViewById(R.id.task_filter_state_recyclerview);
            com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts(states); // laid out
            // findText gives the text view. Climbing parents up to the direct child of the state
            // list gives the row whose click selects the state.
            View row = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(states, state);
            while (row.getParent() != states) {
                row = (View) row.getParent();
            }
            row.performClick();
            DailyTaskTestUtil.waitFor("the popup closed", 60000, () -> !popup.isShowing());
            // The seeded parcel is 未调查, so 已调查 gives 0 items and 未调查 gives 1; the state name is
            // the failure message.
            assertEquals(state, "未调查".equals(state) ? 1 : 0, parcels.getAdapter().getItemCount());
        }
    }

    /** The map button of a 一般任务 project's parcels opens its task map, which draws the parcel's outline; a tap on it opens its detail. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void generalTaskMapDrawsTheParcelAndATapOpensIt() throws Exception {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.newGps();
        com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery parcel = openGeneralTaskParcels();
        // Polygons already in the vector source are noted, so the outline found later is one the
        // task map added.
        java.util.List<com.garralin.mobile.vectorelements.VectorElement> before = stubs.shadows.EngineShadows.VectorSource.allOf(com.garralin.mobile.vectorelements.Polygon.class);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.title_right));
        DailyTaskTestUtil.waitFor("the map screen", 60000, () -> shown(R.id.task_map_all) != null);
        // 全部(1) counts the one parcel of project 7201 on the device.
        assertEquals("全部(1)", ((TextView) shown(R.id.task_map_all_num)).getText().toString());
        // The supplier scans again on each call. It takes the first new polygon whose GRALLER_KEY
        // metadata contains the parcel's id.
        java.util.function.Supplier<java.util.Optional<com.garralin.mobile.vectorelements.VectorElement>> outline = () -> stubs.shadows.EngineShadows.VectorSource
                .allOf(com.garralin.mobile.vectorelements.Polygon.class).stream().filter(e -> !before.contains(e)
                        && ((com.garralin.mobile.vectorelements.Polygon) e).getMetaDataElement("GRALLER_KEY").getString().contains(parcel.getId())).findFirst();
        DailyTaskTestUtil.waitFor("its outline", 60000, () -> outline.get().isPresent());
        // tapOn presses the map at the outline found; the detail that opens must carry that
        // parcel's id.
        DailyTaskTestUtil.tapOn(main, outline.get().get());
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        DailyTaskTestUtil.waitFor("the parcel's detail", 60000, detail::isVisible);
        assertEquals(parcel.getId(), detail.getGalleryId());
    }

    private static JSONObject serverPrj(String name) {
        // Business 4, the list the 项目监管 form saves to.
        return serverPrj("4", name);
    }

    private static JSONObject serverPrj(String bizId, String name) {
        try {
            // The data field holds a JSON array as a string, so it is parsed with parseArray.
            for (Object o : JSON.parseArray(DailyTaskTestUtil.get("/mywork/getPrjListByBizId.action?bizId=" + bizId).getString("data"))) {
                // The first project whose prjName equals the name is returned; null is returned
                // when none matches.
                if (name.equals(((JSONObject) o).getString("prjName"))) {
                    return (JSONObject) o;
                }
            }
            return null;
        } catch (Exception e) {
            // Any failure of the call becomes an AssertionError, so callers, including the lambdas
            // given to waitFor, need not handle a checked exception.
            throw new AssertionError(e);
        }
    }
}
