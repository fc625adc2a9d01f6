/*
 * Robolectric tests that drive the daily-task screens through MainActivity and
 * DailyTaskLoadActivity for a logged-in account, then check the home cards, the settings grids,
 * the parcel lists and what gallery.db holds. Most tests log in, load the businesses, build a
 * visible main screen and wait with DailyTaskTestUtil.waitFor until a card appears, finding cards
 * by title through row, which lays the recycler out at a fixed size first. The app and loadScreen
 * fields keep what a test opened so tearDown can settle posted work, destroy the load screen,
 * close the screens, write 999 back into each SP_BIZ_SETTING key and release the GalleryDao. That
 * cleanup matters because settings and database rows left on the device carry over into later
 * tests.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A1/A2 the daily-task home (the businesses the server gives at login, in the saved order, hidden ones left
 * out; a card's 我的任务 opens its parcels; the settings keep one shown and show a hidden one again)
 * and A1 "new" + A6: a new
 * dczf record filled in on the detail screen is saved to gallery.db when the user goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskListMgrTest {
    /**
     * The exact title the home list shows for the dczf business; row and the waits match its card
     * by this text.
     */
    private static final String DCZF = "调查执法";
    /**
     * Set by each test's login so tearDown resets that app; it stays null if a test fails before
     * logging in, and then the settings and dao are left alone.
     */
    private SurveyApp app;
    /**
     * Only the two sync tests build the load screen and store its controller here, so tearDown can
     * take it through pause, stop and destroy.
     */
    private org.robolectric.android.controller.ActivityController<DailyTaskLoadActivity> loadScreen;

    @After
    public void tearDown() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle(); // a main screen's server-config load posts when done
        if (loadScreen != null) {
            loadScreen.pause().stop().destroy(); // its window goes with the test: its list's late fetch lays out no window of the next test's setup
        }
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens(); // and the main screen and what it opened
        if (app != null) {
            // Every listed key, "-7" included, is written back to 999, so a business one test hid
            // or moved is shown again in the next; a key left out of this array would keep its
            // setting across tests.
            for (String biz : new String[] {"1", "2", "3", "4", "5", "6", "7", "-7"}) {
                SharedPrefrencesUtil.saveData(app, "SP_BIZ_SETTING", biz, 999);
            }
            // The dao is released only after the settings loop and only when a test logged in.
            GalleryDao.getInstance(app).release();
        }
    }

    /**
     * Logs in, empties the config tasks, loads the daily businesses and only then builds the main
     * screen, so the list that home waits for is drawn from businesses already stored.
     */
    private MainActivity openHome() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.noConfigTasks(app, app.getUserID()); // the daily businesses alone, whatever an earlier class left on the device
        DailyTaskTestUtil.loadBizs(app);
        return home();
    }

    /**
     * Builds a visible MainActivity, waits up to 60000 for its pageManager, asks the daily-task
     * list to show its layout and waits until the recycler is in the view tree; a timeout fails
     * the test inside waitFor. It is static so landSealCardsCountTheUsersOwnParcels can call it
     * again after a second login.
     */
    private static MainActivity home() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        main.pageManager.getDailyTaskList().showLayout();
        DailyTaskTestUtil.waitFor("the home list", 60000, () -> main.findViewById(R.id.task_list_recyclerview) != null);
        return main;
    }

    /**
     * Finds a home card by the text of its tv_title, or returns null, which the waits read as "not
     * yet".
     */
    private static View row(MainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.task_list_recyclerview);
        // The recycler is measured exactly at 720 by 3000 and laid out so it creates its children
        // without a real frame; only cards it lays out within that height are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_title);
            // contentEquals compares against the CharSequence itself, so styled text from getText
            // still matches the plain name.
            if (t != null && name.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void settingsKeepAtLeastOneBusinessShown() throws Exception {
        MainActivity main = openHome();
        DailyTaskTestUtil.waitFor("the dczf row", 60000, () -> row(main, DCZF) != null);

        // The settings screen opens on the same main screen; grid_view_visible lists the
        // businesses now shown.
        main.findViewById(R.id.task_list_top_setting).performClick();
        GridView shown = main.findViewById(R.id.grid_view_visible);
        // The grid is given time to lay out so getChildAt(0) has a child to read.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
        android.widget.ImageView hide = shown.getChildAt(0).findViewById(R.id.iv_del); // the mark a person taps to hide a business
        assertTrue("隐藏 on screen", DailyTaskTestUtil.showsAWord(hide) && hide.getContentDescription().toString().equals("隐藏"));
        // The grid starts with eight items, one per daily business the login gives.
        assertEquals("the eight daily businesses shown", 8, shown.getAdapter().getCount());
        // Each pass takes a fresh view for position 0 from the adapter and taps its hide mark, so
        // the count must fall 7, 6, down to 1.
        for (int left = 7; left >= 1; left--) {
            shown.getAdapter().getView(0, null, shown).findViewById(R.id.iv_del).performClick();
            assertEquals("one more hidden", left, shown.getAdapter().getCount());
        }
        // A last tap on the one business left must be refused.
        shown.getAdapter().getView(0, null, shown).findViewById(R.id.iv_del).performClick();

        // The refusal shows this toast and keeps the count at 1.
        assertEquals("最少保留一个展示项", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shown.getAdapter().getCount());
    }

    @Test
    public void hiddenBusinessIsLeftOutUntilShownAgainFromTheSettings() throws Exception {
        MainActivity main = openHome();
        DailyTaskTestUtil.waitFor("the dczf row", 60000, () -> row(main, DCZF) != null);

        // what the settings screen writes to hide a business
        SharedPrefrencesUtil.saveData(app, "SP_BIZ_SETTING", "6", -1);
        // The list is shown again so it is drawn with the new setting; the wait passes once the
        // dczf card is gone.
        main.pageManager.getDailyTaskList().showLayout();
        DailyTaskTestUtil.waitFor("the list again", 60000, () -> row(main, DCZF) == null);

        main.findViewById(R.id.task_list_top_setting).performClick();
        GridView hidden = main.findViewById(R.id.grid_view_invisible);
        // The invisible grid holds just the one business hidden above.
        assertEquals(1, hidden.getAdapter().getCount());
        View item = hidden.getAdapter().getView(0, null, hidden);
        assertEquals(DCZF, ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        // The item's root view is view_parent, so the whole card is the tap target.
        assertEquals("the card itself is tapped, no stray word", R.id.view_parent, item.getId());
        item.findViewById(R.id.view_parent).performClick();
        // The tap writes 7 under key "6", placing the business after the seven that stayed shown.
        assertEquals("shown again, after the seven others", 7, SharedPrefrencesUtil.getData(app, "SP_BIZ_SETTING", "6", 999));

        // Leaving the settings by its back button returns to the home list, where the wait must
        // find the card again.
        main.pageManager.getDailyTaskListSetting().backBtnClick();
        DailyTaskTestUtil.waitFor("the dczf row back on the home list", 60000, () -> row(main, DCZF) != null);
    }

    @Test
    public void newDczfRecordIsSavedWhenLeavingTheDetail() throws Exception {
        MainActivity main = openHome();
        DailyTaskTestUtil.waitFor("the dczf row", 60000, () -> row(main, DCZF) != null);

        // new_view on the dczf card opens the detail for a new record.
        row(main, DCZF).findViewById(R.id.new_view).performClick();
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        // The wait needs both the manager visible and etAddress in the tree, so the two setText
        // calls below have a field to write to.
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> detail.isVisible() && main.findViewById(R.id.etAddress) != null);
        ((TextView) main.findViewById(R.id.etName)).setText("凤天路违建核查");
        ((TextView) main.findViewById(R.id.etAddress)).setText("沙坪坝区凤天路");
        // Going back is what saves the record; no save button is pressed.
        detail.backBtnClick();
        DailyTaskTestUtil.waitFor("the save", 2000, () -> true);

        GalleryDao dao = GalleryDao.getInstance(app);
        StringBuffer err = new StringBuffer();
        List<TaskDczfPrj> prjs = new ArrayList<>();
        // Exactly one project with this name must be found; err's text is the assertion message,
        // so a failed query shows its own error.
        assertEquals(err.toString(), 1, dao.getDczfPrjs(prjs, null, null, "凤天路违建核查", -1, err));
        assertEquals("沙坪坝区凤天路", prjs.get(0).getAddress());
        assertEquals(app.getUserID(), prjs.get(0).getUserid());
        List<TaskDczfTb> tbs = new ArrayList<>();
        // The project's parcels are read by its id into tbs, and the call must return true.
        assertTrue(dao.getDczfTbsFromDb(prjs.get(0).getId(), tbs, err));
        assertEquals(1, tbs.size());
        // The single parcel carries biz id "6" and has a last-modify time set.
        assertEquals("6", tbs.get(0).getBizid());
        assertNotNull(tbs.get(0).getLastModifyTime());
    }

    @Test
    public void homeListsTheBusinessesTheServerGivesAtLogin() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        // storage allowed, as at the program's start: MainActivity then loads the user's data
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // MainActivity fetches the businesses (/mywork/getBizList.action) into gallery.db
        DailyTaskTestUtil.waitFor("the businesses stored", 60000, () -> GalleryDao.getInstance(app).getTaskBizById("6", new StringBuffer()) != null);

        // The list is shown only after the business is stored, so the card has data to come from.
        main.pageManager.getDailyTaskList().showLayout();
        DailyTaskTestUtil.waitFor("the dczf row", 60000, () -> main.findViewById(R.id.task_list_recyclerview) != null && row(main, DCZF) != null);
    }

    /**
     * Reads the text of the TextView with that id; a view of another type throws
     * ClassCastException.
     */
    private static String words(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The project rows of the parcel list now shown, or -1 while it is not. */
    private static int listed(MainActivity main) {
        RecyclerView list = DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.task_tb_recycler);
        if (list == null) {
            return -1;
        }
        DailyTaskTestUtil.row(list, R.id.item_task_prj_name_tv, ""); // lays the list out
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that carry a project-name view are counted; any other child adds
            // nothing.
            n += list.getChildAt(i).findViewById(R.id.item_task_prj_name_tv) != null ? 1 : 0;
        }
        return n;
    }

    /** 返回 to the home list (read again while a main screen's start rewrites the business table). */
    private static void homeAgain(MainActivity main) throws Exception {
        // Goes back from the top entry to the home list.
        main.pageManager.getTopEntry().backBtnClick();
        DailyTaskTestUtil.waitFor("the dczf row", 60000, () -> {
            // When the card is missing, each check of the wait refreshes the list and looks again,
            // until the card returns or 60000 passes.
            if (row(main, DCZF) == null) {
                main.pageManager.getDailyTaskList().refreshData();
            }
            return row(main, DCZF) != null;
        });
    }

    @Test
    public void cardCountsAreWhatTheirTabsListAfterTheSync() throws Exception {
        app = DailyTaskTestUtil.login("demo"); // two parcels of the issued project 7001, no record of her own
        DailyTaskTestUtil.loadBizs(app);
        // The controller is kept in loadScreen so tearDown destroys this screen.
        loadScreen = Robolectric.buildActivity(DailyTaskLoadActivity.class).setup().visible();
        DailyTaskLoadActivity load = loadScreen.get();
        DailyTaskTestUtil.waitFor("the load list", 60000, () -> DailyTaskTestUtil.row(load.findViewById(R.id.task_load_recyclerview), R.id.item_taskload_bizName, DCZF) != null);
        // 全量同步, again if it met another load of the same package (a main screen's message pull left by an earlier test)
        for (int i = 0; i < 3 && GalleryDao.getInstance(app).getXfDczfPrjSize(new StringBuffer()) != 1; i++) {
            // The toast is reset first so the wait below reads this sync's result, not a toast
            // left by an earlier one.
            ShadowToast.reset();
            DailyTaskTestUtil.row(load.findViewById(R.id.task_load_recyclerview), R.id.item_taskload_bizName, DCZF).findViewById(R.id.item_taskload_btn).performClick();
            // String.valueOf turns a missing toast into "null", so startsWith is false and the
            // wait keeps going instead of throwing.
            DailyTaskTestUtil.waitFor("全量同步", 60000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("数据同步"));
        }
        MainActivity main = home();
        DailyTaskTestUtil.waitFor("the dczf row", 60000, () -> row(main, DCZF) != null);

        // her own records, which the sync brings back: none on the seed's server, those she uploaded in an earlier class (a project each, submitted)
        int mine = GalleryDao.getInstance(app).getMyDczfPrjSize(new StringBuffer());
        // Both counts sit in one string so a failure shows them side by side; the issued count
        // must be 1, project 7001.
        assertEquals("我的任务 " + mine + ", 下发 1", "我的任务 " + words(row(main, DCZF), R.id.tv_num_mytask) + ", 下发 " + words(row(main, DCZF), R.id.tv_num_xf));
        ArrayList<View> workArea = new ArrayList<>(); // a business has no work area: no bare label either
        row(main, DCZF).findViewsWithText(workArea, "工作区域", View.FIND_VIEWS_WITH_TEXT);
        // No view in the card may carry that label.
        assertEquals(0, workArea.size());
        row(main, DCZF).findViewById(R.id.mytask_view).performClick();
        // The wait needs both the number of listed projects and the tab label to equal mine; with
        // mine 0 that is an empty list and 我的(0).
        DailyTaskTestUtil.waitFor("我的 lists hers", 60000, () -> listed(main) == mine && ("我的(" + mine + ")").equals(words(main.getWindow().getDecorView(), R.id.tv_task_tb_dczf_my)));
        homeAgain(main);
        row(main, DCZF).findViewById(R.id.xf_view).performClick();
        // The issued tab lists exactly one project.
        DailyTaskTestUtil.waitFor("核实任务 lists project 7001", 60000, () -> listed(main) == 1);

        // 最近使用的业务 names its counts as the app does: 全部任务 all the business's parcels (the two issued and hers),
        // 未调查 those not surveyed (TaskPrj's word for state 0)
        homeAgain(main);
        View home = main.findViewById(R.id.task_list_latest);
        // Tapping the card itself fills the latest-used panel that home was taken from.
        row(main, DCZF).performClick();
        // The parent of the count view holds all the labels; each child is cast to TextView and
        // their texts are joined with spaces.
        android.view.ViewGroup counts = (android.view.ViewGroup) home.findViewById(R.id.task_list_latest_mynum_tv).getParent();
        StringBuilder seen = new StringBuilder();
        for (int i = 0; i < counts.getChildCount(); i++) {
            seen.append(((TextView) counts.getChildAt(i)).getText()).append(' ');
        }
        // With mine 0 the expected text is 全部任务：2 未调查：2; replace drops the space after each
        // full-width colon, which the label-value join adds.
        assertEquals("全部任务：" + (2 + mine) + " 未调查：2", seen.toString().replace("： ", "：").trim());
    }

    /** The cards count the user's own, as their lists do: lisi's 建房落章 图斑/房屋 after 全量同步, demo's 落章固地 none (its parcels are lisi's). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void landSealCardsCountTheUsersOwnParcels() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        loadScreen = Robolectric.buildActivity(DailyTaskLoadActivity.class).setup().visible();
        DailyTaskLoadActivity load = loadScreen.get();
        // Waits until the load list shows the 建房落章 row, so its sync button can be tapped.
        DailyTaskTestUtil.waitFor("the load list", 60000, () -> DailyTaskTestUtil.row(load.findViewById(R.id.task_load_recyclerview), R.id.item_taskload_bizName, "建房落章") != null);
        // At most three syncs, stopping once at least two 建房落章 projects are stored.
        for (int i = 0; i < 3 && GalleryDao.getInstance(app).getJflzPrjSize(new StringBuffer()) < 2; i++) { // 全量同步, as in the test above
            ShadowToast.reset();
            DailyTaskTestUtil.row(load.findViewById(R.id.task_load_recyclerview), R.id.item_taskload_bizName, "建房落章").findViewById(R.id.item_taskload_btn).performClick();
            DailyTaskTestUtil.waitFor("全量同步", 60000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("数据同步"));
        }
        MainActivity lisi = home();
        DailyTaskTestUtil.waitFor("the 建房落章 card", 60000, () -> row(lisi, "建房落章") != null);
        // The card's two counts are put into one string in the form the list's tabs are compared
        // against below.
        String card = "图斑(" + words(row(lisi, "建房落章"), R.id.tv_num_all) + ")房屋(" + words(row(lisi, "建房落章"), R.id.tv_num_mytask) + ")";
        row(lisi, "建房落章").findViewById(R.id.all_view).performClick(); // 图斑
        View root = lisi.getWindow().getDecorView();
        DailyTaskTestUtil.waitFor("its list's tabs", 60000, () -> DailyTaskTestUtil.shown(root, R.id.tv_task_tb_dczf_my) != null);
        java.util.Set<String> elsewhere = new java.util.HashSet<>(); // records she made and uploaded on another device: counted, her package does not bring them here
        // The server returns the submitted ids of task 7 as one comma-joined string; an empty
        // string splits into a single empty id.
        for (String id : DailyTaskTestUtil.get("/myDailyTask/queryMySubmitIds.json?taskId=7").getString("data").split(",")) {
            // An empty id gets no lookup and gives a null info, which the check below skips.
            com.alibaba.fastjson.JSONObject info = id.isEmpty() ? null : com.alibaba.fastjson.JSON.parseObject(DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?tbId=" + id).getString("data"));
            // Only records with an empty prjId count, keyed by f_tbid, so a record met twice is
            // added once.
            if (info != null && info.getString("prjId").isEmpty()) {
                elsewhere.add(info.getString("f_tbid"));
            }
        }
        // Every non-digit is stripped, so a label such as 全部(3) reads as 3.
        int listed = Integer.parseInt(words(root, R.id.tv_task_tb_dczf_all).replaceAll("\\D", ""));
        // The card's count must equal the listed rows plus those that exist only on the server,
        // and its second part must read exactly like the my tab's label.
        assertEquals("图斑(" + (listed + elsewhere.size()) + ")" + words(root, R.id.tv_task_tb_dczf_my), card);
        // A positive listed count keeps the check from passing on an empty list.
        assertTrue(card, listed > 0);

        // A second login in the same test; app now points at it, so tearDown resets this app.
        app = DailyTaskTestUtil.login("demo");
        DailyTaskTestUtil.loadBizs(app);
        MainActivity demo = home();
        DailyTaskTestUtil.waitFor("the 落章固地 card", 60000, () -> row(demo, "落章固地") != null);
        // This account's 落章固地 card counts no parcels.
        assertEquals("0", words(row(demo, "落章固地"), R.id.tv_num_all));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void businessCardTagIsSizedByItsWord() throws Exception {
        MainActivity main = openHome();
        DailyTaskTestUtil.waitFor("the 项目监管 row", 60000, () -> row(main, "项目监管") != null);
        TextView tag = row(main, "项目监管").findViewById(R.id.tv_type);
        assertEquals("监管", tag.getText().toString());
        // The tag must have a height and stay under 48 on both sides at the mdpi qualifier above,
        // where one dp is one pixel.
        assertTrue("a tag around its word, not a 48 px block: " + tag.getWidth() + "x" + tag.getHeight(), tag.getHeight() > 0 && tag.getHeight() < 48 && tag.getWidth() < 48);
    }

    @Test
    public void myTasksOfTheCardOpenTheParcelList() throws Exception {
        MainActivity main = openHome();
        DailyTaskTestUtil.waitFor("the dczf row", 60000, () -> row(main, DCZF) != null);

        // mytask_view on the card opens the parcel list, whose recycler the wait looks for.
        row(main, DCZF).findViewById(R.id.mytask_view).performClick();
        DailyTaskTestUtil.waitFor("the parcel list", 60000, () -> DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.task_tb_recycler) != null);
    }

    /** 违建别墅 from its card on 任务: the list's 新增地块 opens a numbered project, 返回 saves it, its row opens it again. */
    @Test
    public void newWjbsProjectFromItsCardIsListedAndReopened() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        // bottom_task switches to the 任务 tab, where the 违建别墅 card is found.
        main.findViewById(R.id.bottom_task).performClick();
        DailyTaskTestUtil.waitFor("the 违建别墅 card", 60000, () -> row(main, "违建别墅") != null);
        row(main, "违建别墅").performClick();
        View root = main.getWindow().getDecorView();
        DailyTaskTestUtil.waitFor("its list", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_tb_list_bottom_add) != null);
        // The list opened from the card is titled with the business's name.
        assertEquals("违建别墅", ((TextView) DailyTaskTestUtil.shown(root, R.id.title_tv)).getText().toString());

        DailyTaskTestUtil.shown(root, R.id.task_tb_list_bottom_add).performClick();
        DailyTaskTestUtil.waitFor("the new project", 60000, () -> DailyTaskTestUtil.shown(root, R.id.et_wjbs_xmmc) != null);
        TextView name = DailyTaskTestUtil.shown(root, R.id.et_wjbs_xmmc);
        // A new project is numbered 01号 before anything is typed.
        assertEquals("01号", name.getText().toString());
        name.setText("凤天路别墅");
        // Going back saves the project; the wait then finds its row by the typed name.
        main.pageManager.getDailyTaskPrjTbDetail().backBtnClick();
        DailyTaskTestUtil.waitFor("its row", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_tb_recycler) != null
                && DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "凤天路别墅") != null);
        // The tap goes to list_item_layout inside the row, which opens the project again.
        DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "凤天路别墅").findViewById(R.id.list_item_layout).performClick();
        DailyTaskTestUtil.waitFor("the project again", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        DailyTaskTestUtil.shown(root, R.id.wjbs_jbxx_detail).performClick(); // 基本信息
        DailyTaskTestUtil.waitFor("its basic info", 60000, () -> DailyTaskTestUtil.shown(root, R.id.et_wjbs_xmmc) != null);
        assertEquals("凤天路别墅", ((TextView) DailyTaskTestUtil.shown(root, R.id.et_wjbs_xmmc)).getText().toString());
    }

    /** 信访举报 from its card on 任务 with a GPS fix: 新增信访记录 names the record by its place, 返回 saves it, its row opens it again. */
    @Test
    public void newXfjbRecordFromItsCardIsListedAndReopened() throws Exception {
        // xfjbList logs in, grants location, feeds a GPS fix and opens the 信访举报 list.
        MainActivity main = xfjbList();
        View root = main.getWindow().getDecorView();

        DailyTaskTestUtil.shown(root, R.id.task_tb_list_bottom_add).performClick();
        // The wait also needs etName to hold text, since the name is filled from the place of the
        // fix.
        DailyTaskTestUtil.waitFor("the new record", 60000, () -> DailyTaskTestUtil.shown(root, R.id.etName) != null
                && ((TextView) DailyTaskTestUtil.shown(root, R.id.etName)).getText().length() > 0);
        TextView name = DailyTaskTestUtil.shown(root, R.id.etName);
        // Only the ending 01号 is checked, because the part before it comes from the place.
        assertTrue(name.getText().toString(), name.getText().toString().endsWith("01号"));
        name.setText("凤天路信访");
        main.pageManager.getDailyTaskPrjTbDetail().backBtnClick();
        // Until it is submitted the saved record's row shows the placeholder number, so the row is
        // found by that text and not by the typed name.
        DailyTaskTestUtil.waitFor("its row", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_tb_recycler) != null
                && DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "编号（提交后生成）") != null);
        DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "编号（提交后生成）").findViewById(R.id.list_item_layout).performClick();
        DailyTaskTestUtil.waitFor("the record again", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        DailyTaskTestUtil.shown(root, R.id.wjbs_jbxx_detail).performClick(); // 基本信息
        DailyTaskTestUtil.waitFor("its basic info", 60000, () -> DailyTaskTestUtil.shown(root, R.id.etName) != null);
        // The reopened record's basic info must show the name typed before saving.
        assertEquals("凤天路信访", ((TextView) DailyTaskTestUtil.shown(root, R.id.etName)).getText().toString());
    }

    /** 违建别墅's 外业信息 tab: 别墅类型 and 项目用途 chosen (each list's rows on one line, the pick marked) and 外业核查记录 typed, 返回 saves it, the project reopened from its row reads it again. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void wjbsFieldInfoIsSavedAndReadAgain() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        main.findViewById(R.id.bottom_task).performClick();
        DailyTaskTestUtil.waitFor("the 违建别墅 card", 60000, () -> row(main, "违建别墅") != null);
        row(main, "违建别墅").performClick();
        View root = main.getWindow().getDecorView();
        DailyTaskTestUtil.waitFor("its list", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_tb_list_bottom_add) != null);
        DailyTaskTestUtil.shown(root, R.id.task_tb_list_bottom_add).performClick();
        DailyTaskTestUtil.waitFor("the new project", 60000, () -> DailyTaskTestUtil.shown(root, R.id.et_wjbs_xmmc) != null);
        // Opens the 地块情况 tab, where the 外业 fields live.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(DailyTaskTestUtil.shown(root, R.id.wy_snap_detail)); // 地块情况
        DailyTaskTestUtil.waitFor("its field info", 60000, () -> DailyTaskTestUtil.shown(root, R.id.et_wjbs_wyhcjl) != null);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(DailyTaskTestUtil.shown(root, R.id.tv_wjbs_bslx)); // 别墅类型
        // shownPopup returns the popup on screen that holds the type list.
        android.widget.PopupWindow types = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownPopup(R.id.sttype_recycler);
        View sjzy = DailyTaskTestUtil.row(types.getContentView().findViewById(R.id.sttype_recycler), R.id.tv_name, "私家庄园");
        // The row must have a laid-out size, not merely be in the adapter.
        assertTrue("私家庄园 shown", sjzy.getWidth() > 0 && sjzy.getHeight() > 0);
        sjzy.findViewById(R.id.item_layout).performClick();
        // Opening the type list again must show the saved pick marked.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(DailyTaskTestUtil.shown(root, R.id.tv_wjbs_bslx)); // 别墅类型 again: its pick marked
        assertOneLineRowsMarking(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownPopup(R.id.sttype_recycler), "私家庄园");
        // The list is closed through title_back, without picking again.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownPopup(R.id.sttype_recycler).getContentView().findViewById(R.id.title_back));
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(DailyTaskTestUtil.shown(root, R.id.tv_wjbs_xmyt)); // 项目用途, a row tapped
        // The 项目用途 popup is found by its confirm button; a row is tapped and checked before
        // confirming.
        android.widget.PopupWindow uses = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownPopup(R.id.ly_confirm);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(uses.getContentView(), "住宅"));
        assertOneLineRowsMarking(uses, "住宅");
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(uses.getContentView().findViewById(R.id.ly_confirm));
        ((TextView) DailyTaskTestUtil.shown(root, R.id.et_wjbs_wyhcjl)).setText("已建成三层");
        main.pageManager.getDailyTaskPrjTbDetail().backBtnClick();
        DailyTaskTestUtil.waitFor("its row", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_tb_recycler) != null
                && DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "01号") != null);
        DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "01号").findViewById(R.id.list_item_layout).performClick();
        DailyTaskTestUtil.waitFor("the project again", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(DailyTaskTestUtil.shown(root, R.id.wy_snap_detail));
        DailyTaskTestUtil.waitFor("its field info again", 60000, () -> DailyTaskTestUtil.shown(root, R.id.et_wjbs_wyhcjl) != null);
        // All three values must survive the save and the reopen.
        assertEquals("已建成三层", ((TextView) DailyTaskTestUtil.shown(root, R.id.et_wjbs_wyhcjl)).getText().toString());
        assertEquals("私家庄园", ((TextView) DailyTaskTestUtil.shown(root, R.id.tv_wjbs_bslx)).getText().toString());
        assertEquals("住宅", ((TextView) DailyTaskTestUtil.shown(root, R.id.tv_wjbs_xmyt)).getText().toString());
    }

    /** A type list on screen: each row number, name and mark on one line inside item_layout (the view tapped), the picked row's mark in another state than the rest. */
    private static void assertOneLineRowsMarking(android.widget.PopupWindow picker, String picked) {
        // Only the rows the recycler has laid out are checked.
        RecyclerView list = picker.getContentView().findViewById(R.id.sttype_recycler);
        android.graphics.drawable.Drawable.ConstantState on = null, off = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.item_layout);
            TextView num = row.findViewById(R.id.tv_num), name = row.findViewById(R.id.tv_name);
            android.widget.ImageView mark = row.findViewById(R.id.iv_select);
            // Left to right, each view's right edge is at or before the next's left edge, and each
            // pair of neighbours overlaps vertically; for example num at 0 to 40 and name at 5 to
            // 35 share a line.
            assertTrue("row " + i + " on one line in item_layout", row.getHeight() > 0 && num != null && name != null && mark != null
                    && num.getRight() <= name.getLeft() && name.getRight() <= mark.getLeft() && mark.getRight() <= row.getWidth() && mark.getWidth() > 0
                    && num.getTop() < name.getBottom() && name.getTop() < mark.getBottom() && mark.getTop() < name.getBottom() && name.getTop() < num.getBottom());
            // The mark is selected exactly on the row whose name equals picked and on no other
            // row.
            assertEquals(name.getText() + "'s mark", picked.contentEquals(name.getText()), mark.isSelected());
            assertNotNull(name.getText() + "'s mark shows a picture", mark.getDrawable());
            if (mark.isSelected()) {
                // getCurrent gives the drawable for the mark's current state, so a state-list
                // picture yields different states for picked and unpicked rows.
                on = mark.getDrawable().getCurrent().getConstantState();
            } else {
                off = mark.getDrawable().getCurrent().getConstantState();
            }
        }
        // At least one picked and one unpicked row must be seen, and their constant states must be
        // different objects.
        assertTrue("the picked mark looks other than the rest", on != null && off != null && on != off);
    }

    /** 信访举报's 外业信息 tab: 外业说明 typed, 返回 saves it, the record reopened from its row reads it again; its outline drawn, 面积 reads the drawn area, on screen and in the row the upload sends. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void xfjbFieldInfoIsSavedAndReadAgain() throws Exception {
        MainActivity main = xfjbList();
        View root = main.getWindow().getDecorView();
        DailyTaskTestUtil.shown(root, R.id.task_tb_list_bottom_add).performClick();
        DailyTaskTestUtil.waitFor("the new record", 60000, () -> DailyTaskTestUtil.shown(root, R.id.etName) != null
                && ((TextView) DailyTaskTestUtil.shown(root, R.id.etName)).getText().length() > 0);
        // The outline is drawn before the field tab opens, so 面积 has an area to show.
        DailyTaskTestUtil.drawOutline(main);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(DailyTaskTestUtil.shown(root, R.id.wy_snap_detail)); // 外业信息
        DailyTaskTestUtil.waitFor("its field info", 60000, () -> DailyTaskTestUtil.shown(root, R.id.etWysm) != null);
        // The area text as the screen shows it.
        assertEquals("145.0亩", ((TextView) DailyTaskTestUtil.shown(root, R.id.tvArea)).getText().toString());
        TextView wysm = DailyTaskTestUtil.shown(root, R.id.etWysm);
        // onCheckIsTextEditor true means the field accepts typed input.
        assertTrue("外业说明 takes typing", wysm.onCheckIsTextEditor());
        wysm.setText("院内新建两层");
        main.pageManager.getDailyTaskPrjTbDetail().backBtnClick();
        DailyTaskTestUtil.waitFor("its row", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_tb_recycler) != null
                && DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "编号（提交后生成）") != null);
        DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_tb_recycler), R.id.item_task_prj_name_tv, "编号（提交后生成）").findViewById(R.id.list_item_layout).performClick();
        DailyTaskTestUtil.waitFor("the record again", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(DailyTaskTestUtil.shown(root, R.id.wy_snap_detail));
        DailyTaskTestUtil.waitFor("its field info again", 60000, () -> DailyTaskTestUtil.shown(root, R.id.etWysm) != null);
        assertEquals("院内新建两层", ((TextView) DailyTaskTestUtil.shown(root, R.id.etWysm)).getText().toString());
        assertEquals("145.0亩", ((TextView) DailyTaskTestUtil.shown(root, R.id.tvArea)).getText().toString());
        // Reads f_mj from the complaint table for rows whose outside description equals the typed
        // text; a one-item list means exactly one such row, holding the drawn area.
        assertEquals("the row the upload sends", java.util.Arrays.asList("145.0"), com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH,
                "select f_mj from tb_task_complaint where f_judgedescoutside = ?", "院内新建两层"));
    }

    /** 查看全部 → a card of a business without projects on the device (违建别墅): a toast says so, and the list stays on screen. */
    @Test
    public void seeAllCardWithoutProjectsKeepsTheListOnScreen() throws Exception {
        MainActivity main = openHome();
        GalleryDao dao = GalleryDao.getInstance(app);
        List<com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj> left = new ArrayList<>();
        // The projects of business "2" on the device are listed, and each is deleted below, so the
        // business has none.
        assertTrue(dao.getPrjsByBizId("2", left, new StringBuffer()));
        for (com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj p : left) { // whatever an earlier test left on lisi's device
            assertTrue(dao.delPrjAndTbById(p.getId(), "2", new StringBuffer()));
        }
        View root = main.getWindow().getDecorView();
        // Opens 查看全部, the list of all businesses.
        DailyTaskTestUtil.shown(root, R.id.task_list_seeall).performClick();
        DailyTaskTestUtil.waitFor("the 违建别墅 card", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_list_all_recyclerview) != null
                && DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_list_all_recyclerview), R.id.item_task_horizontal_tv, "违建别墅") != null);
        // The toast is reset so the assertion reads the toast from this tap.
        ShadowToast.reset();
        DailyTaskTestUtil.row(DailyTaskTestUtil.shown(root, R.id.task_list_all_recyclerview), R.id.item_task_horizontal_tv, "违建别墅").performClick();

        // The tap shows this toast, and the list of businesses must stay on screen.
        assertEquals("数据有问题", ShadowToast.getTextOfLatestToast());
        assertNotNull("the businesses still on screen", DailyTaskTestUtil.shown(root, R.id.task_list_all_recyclerview));
    }

    /** 任务 → 信访举报 with a GPS fix (its 新增 names the record by the place): the list shown. */
    private MainActivity xfjbList() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // Location permissions are granted before the activity is built.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        // A GPS fix at longitude 106.45, latitude 29.56 with 10 m accuracy; time and elapsed
        // nanoseconds, wall time times 1000000, are set so the fix counts as complete.
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.45);
        fix.setLatitude(29.56);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(System.currentTimeMillis() * 1000000L);
        // The fix is fed to the location manager before the tab opens, so the new record can take
        // its place.
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        main.findViewById(R.id.bottom_task).performClick();
        DailyTaskTestUtil.waitFor("the 信访举报 card", 60000, () -> row(main, "信访举报") != null);
        // Tapping the card opens its list, and the wait finds the add button.
        row(main, "信访举报").performClick();
        View root = main.getWindow().getDecorView();
        DailyTaskTestUtil.waitFor("its list", 60000, () -> DailyTaskTestUtil.shown(root, R.id.task_tb_list_bottom_add) != null);
        return main;
    }
}
