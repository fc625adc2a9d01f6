/*
 * These Robolectric tests drive the daily-task list screen of MainActivity through its page
 * manager. Each test logs a user in, stores businesses and records through GalleryDao, and opens
 * the list with setData(business, project, FilterBean). It then clicks views and waits for rows,
 * map outlines, toasts or detail screens to appear. The fields app, main and tb are set by
 * whichever helper a test calls first, and later helpers and lookups read them. Rows are found by
 * the text in their name view, and map checks scan the Polygon and Text elements that
 * EngineShadows.VectorSource records, matching an outline to a record when its GRALLER_KEY
 * metadata contains the record id.
 */
package com.garralin.cloudquery_cqhxjs.dailytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.PopupWindow;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.Constant;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.DczfHsjgDef;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import stubs.shadows.EngineShadows;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A4 a business's parcel list: a row opens the parcel's detail (A6), and "share archive" builds the parcel's
 * PDF archive on the server and offers it for sharing; A10 the list's map button draws the parcels on the map, and
 * a tap on one opens its detail; a parcel the user added can be deleted, and sits under 我的 (issued ones under
 * 核实任务); the state filters list the parcels in that state, and each other 筛选 chip alone (问题情况, 数据来源 on the list
 * and the map, 项目类型, 生态区类型, 落章固地's 类型, 建房落章's 房屋 tab) lists what its word names.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskTbListMgrTest {
    /**
     * Name given to the record that openParcelList creates; its row, its map label and its archive
     * file name are all found by this text.
     */
    private static final String NAME = "凤天路违建核查";
    /**
     * Set by the login call at the start of each test; every GalleryDao.getInstance call and
     * tearDown read it.
     */
    private SurveyApp app;
    /**
     * Reassigned whenever a helper builds a new MainActivity, so shown(), row() and inList()
     * always look in the window of the latest main screen.
     */
    private MainActivity main;
    /**
     * Set only by openParcelList; tests that read tb.getId() or tb.getPrjid() must have called it
     * first.
     */
    private TaskDczfTb tb;

    /**
     * Runs after each test even when it fails, so a screen left open or a DAO held by one test
     * does not reach the next.
     */
    @After
    public void tearDown() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens(); // a list's fetch (its drone times) posts when done, and the screens close: not into the next test
        // A test that fails before logging in leaves app null; release is then skipped, because no
        // DAO was asked for with this test's app.
        if (app != null) {
            GalleryDao.getInstance(app).release();
        }
    }

    /** lisi logged in, the businesses stored as MainActivity stores them, and the main screen up. */
    private void mainScreenAsLisi() throws Exception {
        // login returns the app object that later DAO calls are keyed on; loadBizs stores the
        // businesses before the activity is built, so the main screen finds them when it starts.
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // pageManager being set is taken as the main screen being ready, since every list, map and
        // detail manager is reached through it.
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
    }

    /** The main screen, and a business's list as its card opens it (no project, no filter). */
    private void openBizList(String bizId) throws Exception {
        // Reuses app, so the caller must have logged in and stored the business and its projects
        // before calling this.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        main.pageManager.getDailyTaskTbList().showLayout();
        // A null project and an empty FilterBean open the business's whole list, with no tab or
        // chip chosen, as its card opens it.
        main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById(bizId, new StringBuffer()), null, new FilterBean());
    }

    /** A surveyed dczf record, and its parcel list as the project list opens it. */
    private View openParcelList() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // The new record's prjid ties it to the project that getDczfPrjById loads below; that
        // project is what setData is given.
        tb = DailyTaskTestUtil.newDczfRecord(app, NAME);
        StringBuffer err = new StringBuffer();
        TaskBiz biz = GalleryDao.getInstance(app).getTaskBizById("6", err);
        TaskDczfPrj prj = new TaskDczfPrj();
        // getDczfPrjById fills prj in place and returns false on failure, leaving its reason in
        // err, which becomes the assertion message.
        assertTrue(err.toString(), GalleryDao.getInstance(app).getDczfPrjById(tb.getPrjid(), prj, err));

        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        // showLayout comes before setData in every helper here, so the list's layout is up before
        // data is bound to it.
        main.pageManager.getDailyTaskTbList().showLayout();
        // as the business card's 我的任务 opens it
        FilterBean mine = new FilterBean();
        // A filter list holding the single word 我的 opens the list already narrowed to the user's
        // own parcels.
        mine.setFilters(new ArrayList<>(Arrays.asList("我的")));
        main.pageManager.getDailyTaskTbList().setData(biz, prj, mine);
        // The row is waited for first, since the list loads in the background, and then looked up
        // again because the lambda cannot hand the view out.
        DailyTaskTestUtil.waitFor("the parcel row", 60000, () -> DailyTaskTestUtil.row(main.findViewById(R.id.task_tb_recycler), R.id.item_task_prj_name_tv, NAME) != null);
        return DailyTaskTestUtil.row(main.findViewById(R.id.task_tb_recycler), R.id.item_task_prj_name_tv, NAME);
    }

    @Test
    public void rowOpensTheParcelDetail() throws Exception {
        // Covers the path from a list row to DailyTaskPrjTbDetailMgr: the detail opened must be
        // the one for the record the row shows.
        View row = openParcelList();

        // The click goes to list_item_layout inside the row, the view that carries the row's click
        // listener, not to the row root.
        row.findViewById(R.id.list_item_layout).performClick();
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        DailyTaskTestUtil.waitFor("the detail screen", 60000, detail::isVisible);
        // getGalleryId of the detail manager names the record it shows; matching tb.getId() proves
        // the row opened its own record and not another.
        assertEquals("the record's parcel is open", tb.getId(), detail.getGalleryId());
    }

    /** At 360x640 a row's number stands white on its round mark (icon_blue_round, as the code sets it on other lists), not beside a bare square. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void rowsNumberStandsOnItsRoundMark() throws Exception {
        // Under the mdpi qualifier one dp is one pixel, so the 40 and 360 below are both dp and
        // pixel sizes.
        View row = openParcelList();
        android.widget.ImageView mark = row.findViewById(R.id.item_task_num_iv);
        TextView number = row.findViewById(R.id.item_task_num_tv);
        // getCreatedFromResId tells which drawable resource the shadow built the image from, so
        // this checks the resource itself and not just a drawn result.
        assertEquals(R.drawable.icon_blue_round, shadowOf(mark.getDrawable()).getCreatedFromResId());
        int[] m = new int[2], n = new int[2];
        mark.getLocationInWindow(m);
        number.getLocationInWindow(n);
        // With the mark at x=12 it spans 12 to 52, which lies inside 0 to 360; a mark pushed off
        // either side of the screen fails here.
        assertTrue("the mark whole", mark.getWidth() == 40 && mark.getHeight() == 40 && m[0] >= 0 && m[0] + 40 <= 360);
        // The number's box must lie inside the mark's box: for a mark at (12, 100) a 10-pixel-wide
        // number at x=27 spans 27 to 37, within 12 to 52.
        assertTrue("the number on it", n[0] >= m[0] && n[0] + number.getWidth() <= m[0] + 40 && n[1] >= m[1] && n[1] + number.getHeight() <= m[1] + 40);
        // 0xFFFFFFFF is opaque white in ARGB, and the text must not be empty, so a number really
        // shows on the mark.
        assertTrue(number.getText().length() > 0 && number.getCurrentTextColor() == 0xFFFFFFFF);
    }

    @Test
    public void archiveIsBuiltAsPdfAndOfferedForSharing() throws Exception {
        View row = openParcelList();
        // installPackage registers a PackageInfo with this package name in Robolectric's package
        // manager, so code that looks for that app finds it installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);

        row.findViewById(R.id.ly_share).performClick();
        // The share menu opens as a PopupWindow; getLatestPopupWindow returns the most recent one
        // the shadow application saw.
        PopupWindow share = shadowOf(app).getLatestPopupWindow();
        assertNotNull(share);
        share.getContentView().findViewById(R.id.ly_share_archive).performClick();
        // The dialog appears only once the archive has been built, so this wait also covers the
        // time the PDF build takes.
        DailyTaskTestUtil.waitFor("the share dialog", 60000, () -> com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownDialog(ShareDialog.class) != null);

        // Archives sit under GALLERY_DIR_PATH/archive/<record id>, with one sub-folder per build;
        // this test builds once, so exactly one folder must be there.
        File dir = new File(SurveyApp.GALLERY_DIR_PATH, "archive/" + tb.getId());
        File[] runs = dir.listFiles();
        assertEquals(Arrays.toString(runs), 1, runs.length);
        // The PDF inside that folder is named from the record name plus a fixed suffix, so a
        // different NAME changes the file looked for.
        File pdf = new File(runs[0], NAME + "问题核实方案.pdf");
        assertTrue(pdf.getPath(), pdf.length() > 0);
        // ISO-8859-1 turns each byte into one character, so the first four bytes give four
        // characters, which must read %PDF, the header every PDF file starts with.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, StandardCharsets.ISO_8859_1));
        Dialog dialog = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownDialog(ShareDialog.class);
        assertTrue(dialog.isShowing());
    }

    /**
     * Scans every Text element the engine shadow holds and returns true at the first one whose
     * text equals name; false means no such label is on the map yet.
     */
    private static boolean labelled(String name) {
        for (VectorElement e : EngineShadows.VectorSource.allOf(Text.class)) {
            if (name.equals(((Text) e).getText())) {
                return true;
            }
        }
        return false;
    }

    /** What the engine does on a single tap over the polygon: the click goes to the listener of the layer showing it. */
    private void tapOn(VectorElement element) {
        // Kept as a one-line wrapper so the map tests read as taps on an element, with main passed
        // in for them.
        DailyTaskTestUtil.tapOn(main, element);
    }

    /**
     * At 360x640 the list's map button must be seen whole and carry a word or mark, not be pushed
     * off the right edge.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void mapButtonOfTheListShowsItsMarkWhole() throws Exception {
        openParcelList();
        // At mdpi the 22-pixel width is 22 dp; the right edge at[0] + 22 must not pass the
        // 360-pixel screen width.
        android.widget.ImageView mark = (android.widget.ImageView) shown(R.id.title_iv_map_list); // beside 地图
        int[] at = new int[2];
        mark.getLocationInWindow(at);
        assertTrue("seen whole", mark.getWidth() == 22 && at[0] + 22 <= 360 && at[1] >= 0);
        assertTrue(DailyTaskTestUtil.showsAWord(mark));
    }

    @Test
    public void mapButtonDrawsTheParcelsAndATapOpensTheDetail() throws Exception {
        // Called before the list opens; the GPS status dot and satellite count read below belong
        // to the map screen this test reaches.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.newGps();
        openParcelList();
        // Polygons drawn before the map opens are kept aside, so only outlines the map adds are
        // counted below.
        List<VectorElement> before = EngineShadows.VectorSource.allOf(Polygon.class);

        // title_right on the list is the map button; task_tb_dczf_my appearing marks the map
        // screen as shown.
        DailyTaskTestUtil.shown(main.getWindow().getDecorView(), R.id.title_right).performClick();
        DailyTaskTestUtil.waitFor("the map screen", 60000, () -> shown(R.id.task_tb_dczf_my) != null);
        // the dot drawn for the count the map opens with; no 管理 that nothing joins
        assertEquals(android.graphics.Color.RED, DailyTaskTestUtil.dotColour((android.widget.ImageView) shown(R.id.gps_status_iv)));
        assertEquals(null, shown(R.id.iv_manage));
        // the title's 列表 and the 筛选 icon carry their word or mark
        assertTrue(DailyTaskTestUtil.showsAWord((android.widget.ImageView) shown(R.id.title_iv_map_list)));
        assertTrue(DailyTaskTestUtil.showsAWord((android.widget.ImageView) shown(R.id.task_tb_filter_iv)));
        // satellitesShown feeds the given satellite count and returns the text the view then
        // shows, so 5 must read "5" and 0 must read "0".
        assertEquals("5", com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.satellitesShown((TextView) shown(R.id.gps_status_tv), 5));
        assertEquals("0", com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.satellitesShown((TextView) shown(R.id.gps_status_tv), 0));
        // After a count of 0 the dot must be red, the same colour it had when the map opened.
        assertEquals("the dot turns red", android.graphics.Color.RED, DailyTaskTestUtil.dotColour((android.widget.ImageView) shown(R.id.gps_status_iv)));
        // The 我的 tab is tapped before waiting, so the outlines counted below come from the user's
        // own parcels.
        shown(R.id.task_tb_dczf_my).performClick();
        DailyTaskTestUtil.waitFor("the parcel's label on the map", 60000, () -> labelled(NAME));
        List<VectorElement> outlines = EngineShadows.VectorSource.allOf(Polygon.class);
        // removeAll takes out the elements recorded before the map opened, leaving only the
        // outlines this map drew.
        outlines.removeAll(before);
        // lisi's other parcels of the business (e.g. one a startup task sync imports) are drawn too: count this one's
        outlines.removeIf(e -> !((Polygon) e).getMetaDataElement("GRALLER_KEY").getString().contains(tb.getId()));
        // Exactly one outline must carry this record's id; zero means it was not drawn, two means
        // it was drawn twice.
        assertEquals("the parcel's outline", 1, outlines.size());

        // A tap on the outline must reach the layer's click listener, which opens the detail for
        // the record the outline belongs to.
        tapOn(outlines.get(0));
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        DailyTaskTestUtil.waitFor("the detail screen", 60000, detail::isVisible);
        assertEquals(tb.getId(), detail.getGalleryId());
    }

    /**
     * Looks the id up in main's decor view; tests treat a null result as the view not being on
     * screen and use that both to wait and to assert absence.
     */
    private <T extends View> T shown(int id) {
        return DailyTaskTestUtil.shown(main.getWindow().getDecorView(), id);
    }

    /** What a tab of the screen reads (its words shown). */
    private String words(int tabId) {
        // Only direct children that are visible TextViews are read, in child order: a tab with
        // "我的(" and "3)" shown and a hidden badge reads "我的(3)".
        android.view.ViewGroup tab = (android.view.ViewGroup) shown(tabId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tab.getChildCount(); i++) {
            if (tab.getChildAt(i) instanceof TextView && tab.getChildAt(i).isShown()) {
                out.append(((TextView) tab.getChildAt(i)).getText());
            }
        }
        return out.toString();
    }

    /**
     * Finds a row of the list's recycler by the text of its name view; null means no laid-out row
     * shows that name, which the waits use both ways.
     */
    private View row(String name) {
        return DailyTaskTestUtil.row((RecyclerView) shown(R.id.task_tb_recycler), R.id.item_task_prj_name_tv, name);
    }

    /** A view of the parcel-list screen, shown or not (the filter panel's folded sections). */
    private View inList(int id) {
        // Climbs from the recycler to its ancestors until one holds the id; findViewById ignores
        // visibility, so views of folded filter sections are found even when hidden.
        for (View v = shown(R.id.task_tb_recycler); ; v = (View) v.getParent()) {
            if (v.findViewById(id) != null) {
                return v.findViewById(id);
            }
        }
    }

    /** A parcel added with the list's 新增 button and filled in on the detail screen, as the user does. */
    /** A project issued to the user (内业web端下发), as the task package brings it. */
    private void issuedRecord(String name) throws Exception {
        // The record is created as a surveyed dczf record, then its project is given origin
        // ORI_GJXF and saved back, so the list sorts it under 核实任务 and the 内业web端下发 chip.
        StringBuffer err = new StringBuffer();
        TaskDczfPrj issued = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(DailyTaskTestUtil.newDczfRecord(app, name).getPrjid(), issued, err));
        // Only the project's origin changes; the record keeps everything else newDczfRecord gave
        // it.
        issued.setOri(TaskPrj.ORI_GJXF);
        assertTrue(GalleryDao.getInstance(app).updateDczfPrj(issued, err));
    }

    /** A workmate's task accepted from a share (SurveyLogic.acceptShareTask): the sharer's project in f_fromid. */
    private TaskDczfTb sharedRecord(String name) throws Exception {
        // Like issuedRecord, but the project's fromId is filled in; the 外业协同 source chip tests
        // rely on that field to tell a shared record from the others.
        StringBuffer err = new StringBuffer();
        TaskDczfTb tb = DailyTaskTestUtil.newDczfRecord(app, name);
        TaskDczfPrj shared = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(tb.getPrjid(), shared, err));
        shared.setFromId("7001-shared");
        assertTrue(GalleryDao.getInstance(app).updateDczfPrj(shared, err));
        // The record is returned so callers can check its own outline on the map by its id.
        return tb;
    }

    private void addOwnParcel(String name) throws Exception {
        // 新增 opens the detail screen for a blank parcel; etAddress appearing marks its form as
        // ready for typing.
        shown(R.id.task_tb_list_bottom_add).performClick();
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> detail.isVisible() && shown(R.id.etAddress) != null);
        ((TextView) shown(R.id.etName)).setText(name);
        ((TextView) shown(R.id.etAddress)).setText("沙坪坝区天星桥");
        // The back button saves what was typed; the wait then needs both the list back on screen
        // and a row with the new name.
        detail.backBtnClick();
        DailyTaskTestUtil.waitFor("the parcel list again", 60000, () -> shown(R.id.task_tb_recycler) != null && row(name) != null);
    }

    @Test
    public void ownParcelIsDeletedAfterConfirming() throws Exception {
        // Covers deleting a parcel the user added: the button shows its icon whole, the delete
        // asks for confirmation, and the row and the database entry both go.
        openParcelList();
        addOwnParcel("天星桥新增");

        android.widget.Button delete = row("天星桥新增").findViewById(R.id.btnDelete);
        // The delete button's left drawable must exist and the button be wider than its left
        // padding plus the icon: padding 10 and an icon 24 wide need a width over 34.
        assertTrue("删除 shows its picture", delete.getCompoundDrawables()[0] != null && delete.getWidth() > delete.getPaddingLeft() + delete.getCompoundDrawables()[0].getIntrinsicWidth());
        delete.performClick();
        // getLatestDialog is the confirm dialog the delete opens; its OK button carries the delete
        // through.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        DailyTaskTestUtil.waitFor("the row gone", 60000, () -> row("天星桥新增") == null);
        // getDczfPrjs returns how many projects match the name it is given, so 0 proves the
        // project is gone from the database, not only from the list.
        assertEquals(0, GalleryDao.getInstance(app).getDczfPrjs(new ArrayList<>(), null, null, "天星桥新增", -1, new StringBuffer()));
    }

    @Test
    public void ownParcelsSitUnderMineAndIssuedOnesUnderVerification() throws Exception {
        openParcelList();
        // a project issued to the user, as the task package brings it
        issuedRecord("下发核查");
        addOwnParcel("天星桥新增");

        // The 核实任务 tab must list the issued record and leave out the user's own one.
        shown(R.id.task_tb_dczf_xf).performClick();
        DailyTaskTestUtil.waitFor("issued", 60000, () -> row("下发核查") != null && row("天星桥新增") == null);
        // The 我的 tab shows the reverse: the parcel added with 新增 and not the issued record.
        shown(R.id.task_tb_dczf_my).performClick();
        DailyTaskTestUtil.waitFor("mine", 60000, () -> row("天星桥新增") != null && row("下发核查") == null);
        // each tab reads its counter once; the package that the list syncs brings the user's uploaded parcels too
        DailyTaskTestUtil.waitFor("我的 reads its count", 60000, () -> words(R.id.task_tb_dczf_my).equals("我的(" + GalleryDao.getInstance(app).getMyDczfPrjSize(new StringBuffer()) + ")"));
        // Only the form is checked for 核实任务: its word then a bracketed number, such as 核实任务(2),
        // since the issued count depends on what the sync brings.
        assertTrue(words(R.id.task_tb_dczf_xf), words(R.id.task_tb_dczf_xf).matches("核实任务\\(\\d+\\)"));
        List<TaskDczfPrj> own = new ArrayList<>();
        GalleryDao.getInstance(app).getDczfPrjs(own, null, null, "天星桥新增", -1, new StringBuffer());
        // getTbNum on the new project must be 1, the single parcel added to it.
        assertEquals("its parcel counted", 1, own.get(0).getTbNum());
    }

    @Test
    public void stateFiltersListTheParcelsInThatState() throws Exception {
        openParcelList();
        // a parcel with shape, address and a photo: the state check makes it surveyed, and it is saved
        TaskDczfTb done = DailyTaskTestUtil.newDczfRecord(app, "已查地块");
        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(done.getPrjid(), prj, new StringBuffer()));
        // checkTaskTbStateAfterInfoChange returns true when it moves the record to a new state;
        // the record is changed in memory only until saveDczfTb stores it.
        assertTrue(Constant.checkTaskTbStateAfterInfoChange(done, prj, 1));
        assertTrue(GalleryDao.getInstance(app).saveDczfTb(done, false, new StringBuffer()));

        // Filter panel opened, the 已调查 chip chosen and OK pressed, with no reset first.
        shown(R.id.task_tb_filter).performClick();
        inList(R.id.tv_dczf_ydc).performClick();
        inList(R.id.ok).performClick();
        DailyTaskTestUtil.waitFor("the surveyed parcel alone", 60000, () -> row("已查地块") != null && row(NAME) == null);
        // The surveyed row's state text must read STATE_COLLECTED_VALUE, the same value the state
        // filter selected on.
        assertEquals(Gallery.STATE_COLLECTED_VALUE, ((TextView) row("已查地块").findViewById(R.id.item_task_prj_dcstate_tv)).getText().toString());

        shown(R.id.task_tb_filter).performClick();
        // The panel keeps the last choice, so tapping 已调查 again clears it and 未调查 is then the only
        // chip chosen.
        inList(R.id.tv_dczf_ydc).performClick();
        inList(R.id.tv_dczf_wdc).performClick();
        inList(R.id.ok).performClick();
        DailyTaskTestUtil.waitFor("the unsurveyed parcel alone", 60000, () -> row(NAME) != null && row("已查地块") == null);
    }

    /** A project's 批次 (as a task package brings it) is one chip however often 筛选 is opened. */
    @Test
    public void batchChipShowsOnceWhenTheFilterIsOpenedAgain() throws Exception {
        // Checks that a project's batch chip is not added again each time the filter panel opens.
        openParcelList();
        TaskDczfPrj prj = new TaskDczfPrj();
        assertTrue(GalleryDao.getInstance(app).getDczfPrjById(tb.getPrjid(), prj, new StringBuffer()));
        // The batch text is stored on the project, and the filter panel builds its batch chips
        // from it.
        prj.setBatch("2024年第一批");
        assertTrue(GalleryDao.getInstance(app).updateDczfPrj(prj, new StringBuffer()));

        // Two rounds: a chip list that is added to on each opening would show the batch once on
        // the first and twice on the second.
        for (int open = 1; open <= 2; open++) {
            shown(R.id.task_tb_filter).performClick();
            // Idling the main looper runs the panel's posted layout work, so the texts read next
            // are those of the panel as drawn.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            List<String> words = com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts(shown(R.id.filter_frame));
            // The assertion message names the round and every text found, so a failure shows which
            // opening repeated the chip.
            assertEquals("opened " + open + ": " + words, 1, java.util.Collections.frequency(words, "2024年第一批"));
            inList(R.id.ok).performClick();
        }
    }

    /** 筛选 with one chip alone (the panel reset first), as a person picks it. */
    private void filterBy(int chip) {
        // Reset comes first so choices left from an earlier call do not join the chip picked now.
        shown(R.id.task_tb_filter).performClick();
        inList(R.id.reset).performClick();
        TextView word = (TextView) inList(chip);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The chip must be visible with a non-zero size, as a person needs to see it before
        // tapping.
        assertTrue(word.getText() + " shown", word.isShown() && word.getWidth() > 0 && word.getHeight() > 0);
        // The text's layout height must fit inside the view less its top and bottom padding: a
        // 40-pixel chip with 8 and 8 of padding holds at most 24 pixels of text.
        assertTrue(word.getText() + " whole", word.getLayout().getHeight() <= word.getHeight() - word.getPaddingTop() - word.getPaddingBottom()
                && word.getTop() >= 0 && word.getBottom() <= ((View) word.getParent()).getHeight()); // not cut by its row either
        // Tapping the chip then OK applies the filter; callers wait for the rows the chip should
        // leave.
        word.performClick();
        inList(R.id.ok).performClick();
    }

    /** A record of the user's with the 核实结果 code that the detail screen's 外业核查 saves (DczfHsjgDef). */
    private void verified(String name, String hsjg) {
        // Creates a record and stores hsjg as its result; saveDczfTb with false is the same call
        // the state test uses to save a record.
        TaskDczfTb t = DailyTaskTestUtil.newDczfRecord(app, name);
        t.setResult(hsjg);
        assertTrue(GalleryDao.getInstance(app).saveDczfTb(t, false, new StringBuffer()));
    }

    @Test
    public void problemChipsListTheParcelsOfThatVerification() throws Exception {
        // Two records with opposite verification results plus the unverified NAME record give each
        // chip one row it must keep and two it must drop.
        openParcelList();
        verified("有问题地块", DczfHsjgDef.YWT_CODE);
        verified("无问题地块", DczfHsjgDef.WWT_CODE);

        // 有问题 must keep the record saved with YWT_CODE and drop the other two.
        filterBy(R.id.tv_ywt);
        DailyTaskTestUtil.waitFor("有问题 alone", 60000, () -> row("有问题地块") != null && row("无问题地块") == null && row(NAME) == null);
        filterBy(R.id.tv_wwt);
        DailyTaskTestUtil.waitFor("无问题 alone", 60000, () -> row("无问题地块") != null && row("有问题地块") == null && row(NAME) == null);
        // 未核实 keeps only the NAME record, the only one with no result set.
        filterBy(R.id.tv_whs);
        DailyTaskTestUtil.waitFor("未核实 alone", 60000, () -> row(NAME) != null && row("有问题地块") == null && row("无问题地块") == null);
    }

    /** 已提交 and 未提交 each alone, on a parcel uploaded (TaskUploadActivity marks it so) and one added with 新增. */
    @Test
    public void submitChipsListTheParcelsOfThatSubmitState() throws Exception {
        openParcelList();
        // updateDczfTjState with 2 marks the record as submitted, the state the upload screen
        // leaves it in.
        assertTrue(GalleryDao.getInstance(app).updateDczfTjState(2, tb.getId(), new StringBuffer()));
        addOwnParcel("天星桥新增");

        // 已提交 must list the submitted record and not the one just added.
        filterBy(R.id.tv_dczf_ytj);
        DailyTaskTestUtil.waitFor("已提交 alone", 60000, () -> row(NAME) != null && row("天星桥新增") == null);
        // The submitted row's state text must read STATE_APPLIED_VALUE.
        assertEquals(Gallery.STATE_APPLIED_VALUE, ((TextView) row(NAME).findViewById(R.id.item_task_prj_state_tv)).getText().toString());
        // 未提交 lists the reverse: the new parcel alone.
        filterBy(R.id.tv_dczf_wtj);
        DailyTaskTestUtil.waitFor("未提交 alone", 60000, () -> row("天星桥新增") != null && row(NAME) == null);
    }

    @Test
    public void sourceChipsListTheParcelsOfThatSource() throws Exception {
        // Three records of three origins: NAME made on the device, one issued through ORI_GJXF and
        // one shared through fromId; each source chip must keep exactly its own.
        openParcelList();
        issuedRecord("下发核查");
        sharedRecord("同事分享");
        shown(R.id.task_tb_dczf_xf).performClick(); // 核实任务 drops 我的; the panel's 重置 then its source chip

        // 外业新增 keeps the record made on the device.
        filterBy(R.id.tv_dczf_wyxz);
        DailyTaskTestUtil.waitFor("外业新增 alone", 60000, () -> row(NAME) != null && row("下发核查") == null && row("同事分享") == null);
        // 内业web端下发 keeps the issued record.
        filterBy(R.id.tv_dczf_nyxf);
        DailyTaskTestUtil.waitFor("内业web端下发 alone", 60000, () -> row("下发核查") != null && row(NAME) == null && row("同事分享") == null);
        // 外业协同 keeps the record whose project has fromId set.
        filterBy(R.id.tv_dczf_wyxs);
        DailyTaskTestUtil.waitFor("外业协同 alone", 60000, () -> row("同事分享") != null && row(NAME) == null && row("下发核查") == null);
    }

    @Test
    public void mapsSourceChipDrawsTheParcelsOfThatSource() throws Exception {
        // The same source chip as on the list, but on the map: only the shared parcel's outline
        // may be drawn after it is applied.
        openParcelList();
        TaskDczfTb sharedTb = sharedRecord("同事分享");
        // The map opens from the list's title button; task_tb_dczf_my appearing marks the map
        // screen.
        shown(R.id.title_right).performClick();
        DailyTaskTestUtil.waitFor("the map screen", 60000, () -> shown(R.id.task_tb_dczf_my) != null);

        shown(R.id.task_tb_filter).performClick();
        // The map's panel is reset directly through shown() rather than filterBy, whose inList
        // search starts from the list's recycler.
        shown(R.id.reset).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView chip = shown(R.id.tv_dczf_wyxs);
        // contentEquals compares the chip's CharSequence with the word without turning it into a
        // String first.
        assertTrue("外业协同 shown", chip != null && chip.getWidth() > 0 && "外业协同".contentEquals(chip.getText()));
        chip.performClick();
        shown(R.id.ok).performClick();
        // The shared parcel must be drawn and the NAME parcel not, both read from the outlines the
        // engine shadow holds.
        DailyTaskTestUtil.waitFor("the shared parcel alone drawn", 60000, () -> drawn(sharedTb.getId()) && !drawn(tb.getId()));
    }

    /** Whether the map shows the outline of that parcel. */
    private static boolean drawn(String tbId) {
        // True when any polygon's GRALLER_KEY contains the id; contains rather than equals is used
        // because the key holds the id together with other text.
        for (VectorElement e : EngineShadows.VectorSource.allOf(Polygon.class)) {
            if (((Polygon) e).getMetaDataElement("GRALLER_KEY").getString().contains(tbId)) {
                return true;
            }
        }
        return false;
    }

    /** A 项目监管 project of that 项目类型 code, as XCJGJbxxFragment saves it. */
    private com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj xmjg(String name, String xclx) {
        // Builds a project of business 4 with a fresh random id, the given type code and origin
        // ORI_XJXZ, stamped with the current time in milliseconds.
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj p = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj();
        p.setId(java.util.UUID.randomUUID().toString());
        p.setBizId("4");
        p.setPrjName(name);
        p.setXclx(xclx);
        p.setOri(TaskPrj.ORI_XJXZ);
        p.setCreateTime(String.valueOf(System.currentTimeMillis()));
        // insertXmjgPrj returns false on failure, which stops the test at once rather than later
        // at a missing row.
        assertTrue(GalleryDao.getInstance(app).insertXmjgPrj(p, new StringBuffer()));
        return p;
    }

    @Test
    public void projectTypeChipsListTheProjectsOfThatType() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // The first project is kept because setData is handed a project; the rows waited for then
        // show all three.
        TaskPrj first = xmjg("整治项目", "1");
        xmjg("批后项目", "2");
        xmjg("建房项目", "3");
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        main.pageManager.getDailyTaskTbList().showLayout();
        // as the 项目监管 project list opens it (DailyTaskPrjListMgr)
        main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById("4", new StringBuffer()), first, new FilterBean());
        DailyTaskTestUtil.waitFor("the projects", 60000, () -> row("整治项目") != null && row("建房项目") != null);

        // Type code 1 must come out alone under tdzzxm, 2 under phjgxm and 3 under nmjfxm, in the
        // order the projects were made.
        filterBy(R.id.tv_tdzzxm);
        DailyTaskTestUtil.waitFor("土地整治项目 alone", 60000, () -> row("整治项目") != null && row("批后项目") == null && row("建房项目") == null);
        filterBy(R.id.tv_phjgxm);
        DailyTaskTestUtil.waitFor("批后监管项目 alone", 60000, () -> row("批后项目") != null && row("整治项目") == null && row("建房项目") == null);
        filterBy(R.id.tv_nmjfxm);
        DailyTaskTestUtil.waitFor("农民建房项目 alone", 60000, () -> row("建房项目") != null && row("整治项目") == null && row("批后项目") == null);
    }

    /** At 360x640 日常巡查's 巡查类型 chips, each alone and its word whole, list the projects of that type (XCJGJbxxFragment's codes). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void inspectionTypeChipsListTheProjectsOfThatType() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        String[] names = {"矿山巡查", "土地巡查", "测量巡查"};
        TaskPrj first = null;
        for (int i = 0; i < names.length; i++) {
            com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj p = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj();
            StringBuffer err = new StringBuffer();
            // loadRcxcPrj fills p from the project of a freshly made inspection; the type is then
            // written onto that stored project rather than onto a new one.
            assertTrue(GalleryDao.getInstance(app).loadRcxcPrj(DailyTaskTestUtil.newInspection(app, names[i]).getPrjid(), p, err));
            // i + 1 gives the codes 1, 2 and 3 to the three names in order, so 矿山巡查 gets 1 and
            // 测量巡查 gets 3.
            p.setXclx(String.valueOf(i + 1));
            assertTrue(GalleryDao.getInstance(app).saveRcxcPrj(p, err));
            // Keeps the first project made; it is what setData is handed below.
            first = first == null ? p : first;
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        main.pageManager.getDailyTaskTbList().showLayout();
        // as the 日常巡查 project list opens it (DailyTaskPrjListMgr)
        main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById("3", new StringBuffer()), first, new FilterBean());
        DailyTaskTestUtil.waitFor("the projects", 60000, () -> row("矿山巡查") != null && row("测量巡查") != null);

        // Each chip is applied alone through filterBy and must keep the one project whose code it
        // names.
        filterBy(R.id.tv_kswfxc);
        DailyTaskTestUtil.waitFor("矿山违法巡查 alone", 60000, () -> row("矿山巡查") != null && row("土地巡查") == null && row("测量巡查") == null);
        filterBy(R.id.tv_tdwfxc);
        DailyTaskTestUtil.waitFor("土地违法巡查 alone", 60000, () -> row("土地巡查") != null && row("矿山巡查") == null && row("测量巡查") == null);
        filterBy(R.id.tv_clbzdxc);
        DailyTaskTestUtil.waitFor("测量标志点巡查 alone", 60000, () -> row("测量巡查") != null && row("矿山巡查") == null && row("土地巡查") == null);
    }

    /** 日常巡查's parcel list, as its project list opens it, for one project with a parcel (as 转任务 makes it). */
    private com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb openInspections(String name) throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // newInspection makes both the project and its parcel; the project is loaded so setData
        // can be handed it.
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb parcel = DailyTaskTestUtil.newInspection(app, name);
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj();
        assertTrue(GalleryDao.getInstance(app).loadRcxcPrj(parcel.getPrjid(), prj, new StringBuffer()));
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        main.pageManager.getDailyTaskTbList().showLayout();
        main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById("3", new StringBuffer()), prj, new FilterBean());
        // Waits for both the recycler and the named row, since the list loads after setData
        // returns.
        DailyTaskTestUtil.waitFor("the parcel row", 60000, () -> shown(R.id.task_tb_recycler) != null && row(name) != null);
        return parcel;
    }

    /** 日常巡查's list's 地图 draws its parcel, a tap on it opens its detail. */
    @Test
    public void inspectionMapDrawsTheParcelAndATapOpensIt() throws Exception {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.newGps();
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb parcel = openInspections("凤天路巡查");
        List<VectorElement> before = EngineShadows.VectorSource.allOf(Polygon.class);
        shown(R.id.title_right).performClick();
        // The outline is looked for among new polygons whose key contains the parcel's id; the
        // same filter is run again after the wait to take the element out.
        DailyTaskTestUtil.waitFor("the parcel's outline on the map", 60000, () -> EngineShadows.VectorSource.allOf(Polygon.class).stream()
                .anyMatch(e -> !before.contains(e) && ((Polygon) e).getMetaDataElement("GRALLER_KEY").getString().contains(parcel.getId())));
        VectorElement outline = EngineShadows.VectorSource.allOf(Polygon.class).stream()
                .filter(e -> !before.contains(e) && ((Polygon) e).getMetaDataElement("GRALLER_KEY").getString().contains(parcel.getId())).findFirst().get();
        // A tap on that outline must open the detail of the same parcel, checked by its gallery
        // id.
        tapOn(outline);
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        DailyTaskTestUtil.waitFor("the detail screen", 60000, detail::isVisible);
        assertEquals(parcel.getId(), detail.getGalleryId());
    }

    /** 日常巡查's map, one parcel surveyed on its detail and one not: 未调查 draws the one not surveyed, 全部 then both again. */
    @Test
    public void inspectionMapsAllTabDrawsEveryParcelAfterTheNotSurveyedTab() throws Exception {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.newGps();
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb open = openInspections("凤天路未巡查");
        // A second parcel is made; the steps below turn it into the surveyed one while the first
        // stays not surveyed.
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb done = DailyTaskTestUtil.newInspection(app, "凤天路已巡查");
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj();
        assertTrue(GalleryDao.getInstance(app).loadRcxcPrj(done.getPrjid(), prj, new StringBuffer()));
        // the first surveyed on its detail: a photo of it taken, its 外业记录 written, 返回
        com.garralin.cloudquery_cqhxjs.gallery.bean.Media photo = new com.garralin.cloudquery_cqhxjs.gallery.bean.Media();
        photo.setId(java.util.UUID.randomUUID().toString());
        photo.setType(com.garralin.cloudquery_cqhxjs.gallery.bean.Media.TYPE_PHOTO);
        photo.setTime(String.valueOf(System.currentTimeMillis()));
        // The photo's local path points into the cache directory, and an empty file is written
        // there so the path names a real file.
        photo.setLocalPath(new File(app.getCacheDir(), photo.getId() + ".jpg").getAbsolutePath());
        new java.io.FileOutputStream(photo.getLocalPath()).close();
        // The server path is built from the user id, the parcel id, the photo time, a 1 and the
        // photo id.
        photo.setServerpath("media/" + app.getUserID() + "/" + done.getId() + "/" + photo.getTime() + "/1/" + photo.getId() + ".jpg");
        // saveMedia ties the photo to the parcel done; together with the written 外业记录 it is what
        // marks that parcel surveyed.
        assertTrue(GalleryDao.getInstance(app).saveMedia(photo, done, true, new StringBuffer()));
        // showLayout(prj, done) opens the detail of that parcel directly, without going through
        // its list row.
        main.pageManager.getDailyTaskPrjTbDetail().showLayout(prj, done);
        DailyTaskTestUtil.waitFor("the detail screen", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
        shown(R.id.wy_snap_detail).performClick();
        DailyTaskTestUtil.waitFor("the field-info tab", 60000, () -> shown(R.id.et_wyjl_xcjg) != null);
        ((TextView) shown(R.id.et_wyjl_xcjg)).setText("现场已复核");
        // back_snap_detail leaves the detail, and that leave is what stores the typed 外业记录.
        shown(R.id.back_snap_detail).performClick();
        DailyTaskTestUtil.waitFor("the list again", 60000, () -> shown(R.id.task_tb_recycler) != null);

        shown(R.id.title_right).performClick();
        DailyTaskTestUtil.waitFor("the map screen", 60000, () -> shown(R.id.task_map_wdc) != null);
        // The two map tabs must start with their words and have a width, so they are shown and
        // readable before they are tapped.
        assertTrue("the tabs read their words", words(R.id.task_map_all).startsWith("全部") && words(R.id.task_map_wdc).startsWith("未调查")
                && shown(R.id.task_map_all).getWidth() > 0 && shown(R.id.task_map_wdc).getWidth() > 0);
        // 未调查 draws only the parcel not surveyed; 全部 must then draw both again, so the earlier
        // tab's narrowing does not stay.
        shown(R.id.task_map_wdc).performClick();
        DailyTaskTestUtil.waitFor("未调查: the parcel not surveyed alone", 60000, () -> drawn(open.getId()) && !drawn(done.getId()));
        shown(R.id.task_map_all).performClick();
        DailyTaskTestUtil.waitFor("全部: both parcels", 60000, () -> drawn(open.getId()) && drawn(done.getId()));
    }

    @Test
    public void wjbsSourceAndEcoZoneChipsListTheProjectsTheyName() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        TaskBiz wjbs = new TaskBiz(); // 违建别墅, as the server's business list gives it (the stand-in has none)
        wjbs.setId("2");
        wjbs.setName("违建别墅");
        // saveBiz returns false on failure; without the business the list has no card to open.
        assertTrue(GalleryDao.getInstance(app).saveBiz(wjbs, new StringBuffer()));
        // one project a 生态区类型 code (WjbsJbxxFragment's; 重要湖泊 is HDHP), the last one issued (下发转入)
        int[] chips = {R.id.tv_gjgy, R.id.tv_zyhd, R.id.tv_qtstgnq};
        String[] codes = {"GJGY", "HDHP", "QT"};
        // The project whose index is last, QT, is given origin ORI_GJXF and the other two
        // ORI_XJXZ, so the origin chips below have one of each.
        for (int i = 0; i < codes.length; i++) {
            com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj p = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj();
            p.setId(java.util.UUID.randomUUID().toString());
            p.setBizId("2");
            p.setPrjName("别墅" + codes[i]);
            p.setStqlx(codes[i]);
            p.setOri(i == codes.length - 1 ? TaskPrj.ORI_GJXF : TaskPrj.ORI_XJXZ);
            p.setCreateTime(String.valueOf(System.currentTimeMillis()));
            assertTrue(GalleryDao.getInstance(app).saveWjbsPrj(p, new StringBuffer()));
        }
        openBizList("2");
        DailyTaskTestUtil.waitFor("the projects", 60000, () -> row("别墅GJGY") != null);

        for (int i = 0; i < codes.length; i++) {
            // Each project is checked against the next one in the array, wrapping round: for i = 2
            // the other is 别墅GJGY.
            String name = "别墅" + codes[i], other = "别墅" + codes[(i + 1) % codes.length];
            filterBy(chips[i]);
            DailyTaskTestUtil.waitFor(name + " alone", 60000, () -> row(name) != null && row(other) == null);
        }
        // 下发转入 must keep the issued QT project and drop one of the others, checked on GJGY.
        filterBy(R.id.tv_wjbs_xfzr);
        DailyTaskTestUtil.waitFor("下发转入 alone", 60000, () -> row("别墅QT") != null && row("别墅GJGY") == null);
        // 外业新增 must keep GJGY, made on the device, and drop the issued QT.
        filterBy(R.id.tv_wjbs_wyxz);
        DailyTaskTestUtil.waitFor("外业新增 alone", 60000, () -> row("别墅GJGY") != null && row("别墅QT") == null);
    }

    /** A business as the server's business list gives it (the stand-in has none of this id), and the main screen. */
    private TaskBiz biz(String id, String name) throws Exception {
        // Stores the business under the given id and then builds a fresh main screen, so whatever
        // was saved before this call is there when that screen starts.
        TaskBiz b = new TaskBiz();
        b.setId(id);
        b.setName(name);
        assertTrue(GalleryDao.getInstance(app).saveBiz(b, new StringBuffer()));
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        return b;
    }

    @Test
    public void lzgdTypeChipsListTheParcelsOfThatType() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // One project of each type, named 落章 plus its type, such as 落章TB; the type chips below
        // must each keep exactly one.
        for (String type : new String[]{TaskLzgdPrj.TYPE_TB, TaskLzgdPrj.TYPE_FW}) {
            TaskLzgdPrj p = new TaskLzgdPrj();
            p.setId(java.util.UUID.randomUUID().toString());
            p.setBizId("-7");
            p.setTbbh("落章" + type);
            p.setType(type); // FW as the list's 新增房屋 makes it
            p.setCreateTime(String.valueOf(System.currentTimeMillis()));
            // insertLzgdPrj is called with true, the same flag the other record inserts here use.
            assertTrue(GalleryDao.getInstance(app).insertLzgdPrj(p, true, new StringBuffer()));
        }
        // biz() builds the main screen only after both projects are stored.
        TaskBiz lzgd = biz("-7", "落章固地");
        main.pageManager.getDailyTaskTbList().showLayout();
        main.pageManager.getDailyTaskTbList().setData(lzgd, null, new FilterBean());
        DailyTaskTestUtil.waitFor("the parcels", 60000, () -> row("落章TB") != null && row("落章FW") != null);

        // 图斑 keeps 落章TB and drops 落章FW; 房屋 then the reverse.
        filterBy(R.id.tv_lzgd_type_tb);
        DailyTaskTestUtil.waitFor("图斑 alone", 60000, () -> row("落章TB") != null && row("落章FW") == null);
        filterBy(R.id.tv_lzgd_type_fw);
        DailyTaskTestUtil.waitFor("房屋 alone", 60000, () -> row("落章FW") != null && row("落章TB") == null);
    }

    @Test
    public void jflzHouseTabListsTheParcelsWithAHouse() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // Two records, and only 建房有房 gets a house; the 房屋 tab below must keep only the record with
        // a house.
        for (String tbbh : new String[]{"建房有房", "建房无房"}) {
            TaskJflzPrj p = new TaskJflzPrj();
            p.setId(java.util.UUID.randomUUID().toString());
            p.setBizId("7");
            p.setTbbh(tbbh);
            p.setXzqdm("500106");
            p.setCreateTime(String.valueOf(System.currentTimeMillis()));
            assertTrue(GalleryDao.getInstance(app).insertJflzPrj(p, true, new StringBuffer()));
            if (tbbh.equals("建房有房")) {
                com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw fw = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzFw();
                fw.setId(java.util.UUID.randomUUID().toString());
                fw.setPrjid(p.getId());
                fw.setBizid("7");
                // The house is marked as the main one of its record.
                fw.setIsmain(true);
                assertTrue(GalleryDao.getInstance(app).saveJflzFw(fw, true, new StringBuffer()));
            }
        }
        TaskBiz jflz = biz("7", "建房落章");
        main.pageManager.getDailyTaskTbList().showLayout();
        // A filter list holding 图斑 opens the list with every record shown.
        FilterBean tbs = new FilterBean(); // as the card's 图斑 slot opens it
        tbs.setFilters(new ArrayList<>(Arrays.asList("图斑")));
        main.pageManager.getDailyTaskTbList().setData(jflz, null, tbs);
        DailyTaskTestUtil.waitFor("图斑: every parcel", 60000, () -> row("建房有房") != null && row("建房无房") != null);

        // On this business the task_tb_dczf_my tab shows the records that have a house.
        shown(R.id.task_tb_dczf_my).performClick();
        DailyTaskTestUtil.waitFor("房屋: the parcel with a house", 60000, () -> row("建房有房") != null && row("建房无房") == null);
        // task_tb_dczf_all brings back the 图斑 view with both records.
        shown(R.id.task_tb_dczf_all).performClick();
        DailyTaskTestUtil.waitFor("图斑 again", 60000, () -> row("建房有房") != null && row("建房无房") != null);
    }

    /** Lisi's 建房落章 (7) or 落章固地 (-7) parcels: the package her task message names, imported as 全量同步 imports it. */
    private void importIssued(String biz) throws Exception {
        // time=0 asks the sync endpoint for the whole business; the first entry of its data array
        // carries, in its own data field, the URL of the package to download.
        String url = DailyTaskTestUtil.get("/taskNoticeNew/syncBizAll.json?bizId=" + biz + "&time=0").getJSONArray("data").getJSONObject(0).getString("data");
        // The package goes to a temporary .db file; REPLACE_EXISTING lets the copy write over the
        // empty file createTempFile has already made.
        File pkg = File.createTempFile("task", ".db");
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            Files.copy(in, pkg.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        StringBuffer err = new StringBuffer();
        GalleryDao dao = GalleryDao.getInstance(app);
        // Business 7 is imported with importJflzTask, any other with importLzgdDb; the empty lists
        // are just given to the import and not read afterwards.
        assertTrue(err.toString(), "7".equals(biz) ? dao.importJflzTask(pkg.getPath(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), err)
                : dao.importLzgdDb(pkg.getPath(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), err));
    }

    /** Opening 落章固地's list pulls its task messages (MainActivity.syncTaskMessages): the 下发 message's package is fetched and imported, its parcels on the device. */
    @Test
    public void landSealListFetchesTheIssuedPackageOfItsMessage() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // user.db, where the messages are kept, as on a fresh install: it stays under the app's fixed root, where a main screen
        // of an earlier test kept the message as handled, and the pull then asks only for later ones
        new File(com.garralin.cloudquery_cqhxjs.app.PubDef.APP_PATH + File.separator + app.getUserID() + File.separator + "user.db").delete();
        // openUserData opens the user's data again after user.db was deleted.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.openUserData(app, app.getUserID());
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        GalleryDao dao = GalleryDao.getInstance(app);
        main.pageManager.getDailyTaskTbList().showLayout();
        // Only opening the list is done here; the fetch and import then happen in the background.
        main.pageManager.getDailyTaskTbList().setData(dao.getTaskBizById("-7", new StringBuffer()), null, new FilterBean());
        // idleUntil keeps running queued work until both records 8103 and 8104 are found or the
        // time limit passes, and returns whether they were found.
        assertTrue("the message's parcels imported", com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil(() ->
                dao.getLzgdTbById("8103", new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb(), new StringBuffer())
                        && dao.getLzgdTbById("8104", new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb(), new StringBuffer()), 60000));
    }

    /** 落章固地's and 建房落章's map (the list's 地图) draws the issued parcels' outlines, and a tap on one opens its detail. */
    @Test
    public void mapOfTheIssuedLandSealParcelsDrawsThem() throws Exception {
        mainScreenAsLisi();
        // The same steps run for both businesses, and the backing-out at the end of the loop
        // returns to the main screen between them.
        for (String biz : new String[]{"-7", "7"}) {
            importIssued(biz);
            List<VectorElement> before = EngineShadows.VectorSource.allOf(Polygon.class);
            main.pageManager.getDailyTaskTbList().showLayout();
            main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById(biz, new StringBuffer()), null, new FilterBean());
            // The tbbh whose row marks each business's list as loaded.
            String first = "7".equals(biz) ? "50010600101" : "50010600103";
            DailyTaskTestUtil.waitFor(biz + ": the parcels", 60000, () -> row(first) != null);

            shown(R.id.title_right).performClick();
            // task_tb_dczf_all appearing marks the map screen, and tapping it shows all parcels
            // rather than one tab's share.
            DailyTaskTestUtil.waitFor("the map screen", 60000, () -> shown(R.id.task_tb_dczf_all) != null);
            shown(R.id.task_tb_dczf_all).performClick();
            // the map's refreshes (this tap's, the import's task.change) clear and redraw the outlines: tap one drawn once they have ended
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle();
            List<VectorElement> drawn = new ArrayList<>();
            // drawn is rebuilt on every poll because a refresh replaces the polygons; at least two
            // new ones must be there at once.
            DailyTaskTestUtil.waitFor(biz + ": both outlines", 60000, () -> {
                drawn.clear();
                drawn.addAll(EngineShadows.VectorSource.allOf(Polygon.class));
                drawn.removeAll(before);
                return drawn.size() >= 2;
            });
            tapOn(drawn.get(0));
            DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
            DailyTaskTestUtil.waitFor(biz + ": the detail screen", 60000, detail::isVisible);
            // The opened detail must belong to one of the two records imported for that business,
            // 8101 or 8102 for 7 and 8103 or 8104 for -7.
            assertTrue(biz + ": an issued parcel's detail, not " + detail.getGalleryId(), ("7".equals(biz) ? Arrays.asList("8101", "8102") : Arrays.asList("8103", "8104")).contains(detail.getGalleryId()));
            // Detail, then map, then list are closed in that order, as each sits over the one
            // before it.
            detail.backBtnClick();
            main.pageManager.getDailyTaskTbMap().backBtnClick();
            main.pageManager.getDailyTaskTbList().backBtnClick();
        }
    }

    /** 建房落章 and 落章固地: the 批次 the task package gives the issued parcels (f_sjpc) is a chip, and it lists that batch's parcels. */
    @Test
    public void batchChipListsTheIssuedParcelsOfThatBatch() throws Exception {
        mainScreenAsLisi();
        GalleryDao dao = GalleryDao.getInstance(app);
        String[][] kinds = {{"7", "50010600101", "50010600102"}, {"-7", "50010600103", "50010600104"}}; // 第一批, 第二批
        for (String[] k : kinds) {
            importIssued(k[0]);
            StringBuffer err = new StringBuffer();
            main.pageManager.getDailyTaskTbList().showLayout();
            main.pageManager.getDailyTaskTbList().setData(dao.getTaskBizById(k[0], err), null, new FilterBean());
            // Both records of the business must be listed before the filter is opened, so the chip
            // below narrows a full list.
            DailyTaskTestUtil.waitFor(k[0] + ": both parcels", 60000, () -> row(k[1]) != null && row(k[2]) != null);

            shown(R.id.task_tb_filter).performClick();
            // Reset clears any choice left in the panel, so the batch chip chosen next is the only
            // one.
            inList(R.id.reset).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ArrayList<View> chips = new ArrayList<>();
            // findViewsWithText with FIND_VIEWS_WITH_TEXT collects the views whose text contains
            // the given string, searching under the filter frame only.
            inList(R.id.filter_frame).findViewsWithText(chips, "2024年第二批", View.FIND_VIEWS_WITH_TEXT);
            // One chip must carry the batch; two would mean it was added twice.
            assertEquals(k[0] + "'s 批次 chips", 1, chips.size());
            assertTrue("shown", chips.get(0).isShown() && chips.get(0).getWidth() > 0 && chips.get(0).getHeight() > 0);
            chips.get(0).performClick();
            inList(R.id.ok).performClick();
            // The second batch must keep k[2] and drop k[1].
            DailyTaskTestUtil.waitFor(k[0] + ": 第二批 alone", 60000, () -> row(k[2]) != null && row(k[1]) == null);
            main.pageManager.getDailyTaskTbList().backBtnClick(); // 返回, as a person leaves the list
        }
    }

    /** 建房落章 and 落章固地: 新增 makes a house parcel (FW0001), its 基本信息 filled is saved on 返回, listed, reads the same when reopened, and is deleted. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void newHouseParcelIsSavedListedReopenedAndDeleted() throws Exception {
        mainScreenAsLisi();
        GalleryDao dao = GalleryDao.getInstance(app);
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        // Records made from here on carry a createTime at or after start, which is how the checks
        // below tell them apart from imported ones.
        long start = System.currentTimeMillis();
        for (String biz : new String[]{"7", "-7"}) {
            openNewHouse(biz);
            // FW0001 is the number a new house record gets when it is the first the user made in
            // that business.
            assertEquals("FW0001", ((TextView) shown(R.id.tvTbbh)).getText().toString());
            if ("7".equals(biz)) {
                ((TextView) shown(R.id.etMph)).setText("凤天村18号");
            }
            View fzYes = shown(R.id.view_fz_yes);
            // The panel is pulled up before the tap, so the 是 view is in place when the finger
            // lands.
            pullUp();
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(fzYes); // 房屋（是）
            assertTrue("是 chosen", shown(R.id.iv_fz_yes).isSelected());
            detail.backBtnClick();
            DailyTaskTestUtil.waitFor(biz + ": listed", 60000, () -> shown(R.id.task_tb_recycler) != null && row("FW0001") != null);

            StringBuffer err = new StringBuffer();
            if ("7".equals(biz)) {
                List<com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskJflzBean> saved = new ArrayList<>();
                // loadJflzBeans returns a count of 0 or more on success; a negative value fails
                // the assertion with its error text.
                assertTrue(err.toString(), dao.loadJflzBeans(saved, null, null, null, -1, null, err) >= 0);
                saved.removeIf(b -> Long.parseLong(b.getPrj().getCreateTime()) < start); // issued houses the list's sync brings stay aside
                assertEquals(1, saved.size());
                // The door number typed, and sffz 1 for the 是 chosen.
                assertEquals(Arrays.asList("凤天村18号", 1), Arrays.asList(saved.get(0).getPrj().getMph(), saved.get(0).getPrj().getSffz()));
                // The bean's record and its main house must share one id.
                assertEquals("its main house", saved.get(0).getPrj().getId(), saved.get(0).getTb().getId());
            } else {
                List<TaskLzgdPrj> saved = new ArrayList<>();
                assertTrue(err.toString(), dao.queryLzgdPrjs(saved, null, null, null, -1, err) >= 0);
                // The same start filter leaves out the issued 落章固地 records.
                saved.removeIf(p -> Long.parseLong(p.getCreateTime()) < start);
                assertEquals(1, saved.size());
                assertEquals(1, saved.get(0).getSffz());
                // A sub-plot stored under the record's own id must exist.
                assertTrue("its main sub-plot", dao.getLzgdTbById(saved.get(0).getId(), new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskLzgdTb(), err));
            }
            row("FW0001").findViewById(R.id.list_item_layout).performClick();
            // wjbs_jbxx_detail appearing means the detail is open; its 基本信息 is then tapped to show
            // the saved values.
            DailyTaskTestUtil.waitFor(biz + ": reopened", 60000, () -> detail.isVisible() && shown(R.id.wjbs_jbxx_detail) != null);
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wjbs_jbxx_detail));
            DailyTaskTestUtil.waitFor("基本信息 again", 60000, () -> shown(R.id.iv_fz_yes) != null && shown(R.id.iv_fz_yes).getWidth() > 0);
            // The 是 stays selected after reopening, so it was saved and not only shown.
            assertTrue("是 still chosen", shown(R.id.iv_fz_yes).isSelected());
            if ("7".equals(biz)) {
                assertEquals("凤天村18号", ((TextView) shown(R.id.etMph)).getText().toString());
            }
            detail.backBtnClick();
            DailyTaskTestUtil.waitFor(biz + ": the list again", 60000, () -> shown(R.id.task_tb_recycler) != null && row("FW0001") != null);
            // The delete and its confirm are done as on the dczf list.
            row("FW0001").findViewById(R.id.btnDelete).performClick(); // 删除, confirmed
            ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
            DailyTaskTestUtil.waitFor(biz + ": the row gone", 60000, () -> row("FW0001") == null);
            // The cast to integer is needed because createtime is stored as text; no row made
            // since start may remain.
            assertEquals(biz + " deleted", java.util.Collections.emptyList(), com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH, "select f_id from "
                    + ("7".equals(biz) ? "tb_app_task_jflz_prj" : "tb_app_task_lzgd_prj") + " where cast(f_createtime as integer) >= " + start));
            // Back to the main screen, so the next business's list opens fresh.
            main.pageManager.getDailyTaskTbList().backBtnClick();
        }
    }

    /** 落章固地's 新增, left by 返回, is the user's own: 我的 counts it beside listing it (the issued parcels stay aside). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void landSealsNewRecordIsCountedAndListedUnderMine() throws Exception {
        mainScreenAsLisi();
        importIssued("-7");
        openNewHouse("-7");
        String tbbh = ((TextView) shown(R.id.tvTbbh)).getText().toString(); // numbered after the issued ones
        main.pageManager.getDailyTaskPrjTbDetail().backBtnClick();
        DailyTaskTestUtil.waitFor("listed", 60000, () -> shown(R.id.task_tb_recycler) != null && row(tbbh) != null);
        // tap goes through the same touch path a finger does, instead of performClick.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.task_tb_dczf_my));
        // 我的 must show the new record and not the issued 50010600103.
        DailyTaskTestUtil.waitFor("我的: the new record alone", 60000, () -> row(tbbh) != null && row("50010600103") == null);
        // The tab reads one, only the record just made, since the issued ones are not the user's
        // own.
        assertEquals("我的(1)", words(R.id.task_tb_dczf_my));

        // uploaded, and the app started again (its businesses fetched anew): the card counts the record, as the list's tabs do
        int[] before = landSealCard();
        // Clearing the toast record means the success text waited for must come from this upload.
        ShadowToast.reset();
        // The record to upload is found by its tbbh in the lzgd project table, and its id is
        // handed to uploadOnScreen.
        DailyTaskTestUtil.uploadOnScreen(app, "-7", com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH,
                "select f_id from tb_app_task_lzgd_prj where f_tbbh = ?", tbbh).get(0));
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));
        int[] after = landSealCard();
        // Both the all-tasks count and the my-tasks count must go up by exactly one.
        assertEquals("全部任务 and 我的任务", Arrays.asList(before[0] + 1, before[1] + 1), Arrays.asList(after[0], after[1]));
    }

    /** The app started again (its businesses fetched anew): 落章固地's card on the 任务 home, its 全部任务 and 我的任务. */
    private int[] landSealCard() throws Exception {
        // loadBizs fetches the businesses again, and a new main screen is built, as a restarted
        // app does.
        DailyTaskTestUtil.loadBizs(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        DailyTaskTestUtil.waitFor("the main screen", 60000, () -> main.pageManager != null);
        // bottom_task shows the task home, where the business cards are listed.
        main.findViewById(R.id.bottom_task).performClick();
        DailyTaskTestUtil.waitFor("the 落章固地 card", 60000, () -> shown(R.id.task_list_recyclerview) != null
                && DailyTaskTestUtil.row(shown(R.id.task_list_recyclerview), R.id.tv_title, "落章固地") != null);
        View card = DailyTaskTestUtil.row(shown(R.id.task_list_recyclerview), R.id.tv_title, "落章固地");
        // parseInt reads the two counts; a count text that is not a plain number fails the test
        // here.
        return new int[]{Integer.parseInt(((TextView) card.findViewById(R.id.tv_num_all)).getText().toString()),
                Integer.parseInt(((TextView) card.findViewById(R.id.tv_num_mytask)).getText().toString())};
    }

    /** An issued house opened keeps the 房屋坐落 it was issued with, and 成果提交 (the list's 上传) reads each issued parcel's area. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void issuedParcelsKeepTheirLocationAndShowTheirAreaToSubmit() throws Exception {
        mainScreenAsLisi();
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        // Each entry gives the business, the issued parcel's tbbh and the area text expected for
        // it on the upload screen.
        for (String[] k : new String[][]{{"7", "50010600101", "1289.03平方米"}, {"-7", "50010600103", "1288.98平方米"}}) {
            importIssued(k[0]);
            main.pageManager.getDailyTaskTbList().showLayout();
            main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById(k[0], new StringBuffer()), null, new FilterBean());
            DailyTaskTestUtil.waitFor(k[0] + ": the issued parcel", 60000, () -> row(k[1]) != null);
            // Only the 建房落章 record is opened, to check its 房屋坐落 text.
            if ("7".equals(k[0])) {
                row(k[1]).findViewById(R.id.list_item_layout).performClick();
                DailyTaskTestUtil.waitFor("its detail", 60000, () -> detail.isVisible() && shown(R.id.wjbs_jbxx_detail) != null);
                com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.settle(); // what opening it looks up
                com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wjbs_jbxx_detail));
                DailyTaskTestUtil.waitFor("基本信息", 60000, () -> shown(R.id.tvFwzl) != null);
                assertEquals("沙坪坝区凤天村1组", ((TextView) shown(R.id.tvFwzl)).getText().toString());
                detail.backBtnClick();
                DailyTaskTestUtil.waitFor("the list again", 60000, () -> shown(R.id.task_tb_recycler) != null && row(k[1]) != null);
            }
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.task_tb_list_bottom_upload));
            // Robolectric records the started intent but does not run the activity, so
            // TaskUploadActivity is built here from that intent.
            android.content.Intent upload = shadowOf(main).getNextStartedActivityForResult().intent;
            com.garralin.cloudquery_cqhxjs.dailytask.upload.TaskUploadActivity submit = Robolectric.buildActivity(
                    com.garralin.cloudquery_cqhxjs.dailytask.upload.TaskUploadActivity.class, upload).setup().visible().get();
            // findText finds the view carrying the tbbh; the loop then climbs until it reaches the
            // row that holds the area view.
            View rowOf = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(submit.findViewById(R.id.expand_wei_upload_exlist), k[1]);
            assertNotNull(k[0] + ": its row in 成果提交", rowOf);
            while (rowOf.findViewById(R.id.item_upload_task_mj) == null) {
                rowOf = (View) rowOf.getParent();
            }
            assertEquals(k[2], ((TextView) rowOf.findViewById(R.id.item_upload_task_mj)).getText().toString());
            // The upload screen is finished and the list left, so the next loop starts from the
            // main screen.
            submit.finish();
            main.pageManager.getDailyTaskTbList().backBtnClick();
        }
    }

    /** A new 落章固地 parcel's 外业信息 tab (附着 否): filled, a wrong 手机号 answered by the code's own message, saved on 返回 and read the same when reopened; uploaded, the server holds them, 使用主体 and its 政治面貌 chosen too. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void newLandParcelsFieldTabIsFilledSavedReopenedAndUploaded() throws Exception {
        mainScreenAsLisi();
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        openNewHouse("-7");
        // 否 is chosen first, which shows the 外业信息 tab tapped next.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.view_fz_no));
        View tab = shown(R.id.wy_snap_detail);
        assertTrue("外业信息 shown", tab.getWidth() > 0 && tab.getHeight() > 0);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(tab);
        DailyTaskTestUtil.waitFor("外业信息", 60000, () -> shown(R.id.et_wysm) != null && shown(R.id.et_wysm).getWidth() > 0);
        pullUp();
        pick(shown(R.id.tv_jslx), "住宅类"); // 建设类型 住宅类: its bars read 房屋信息 and 建设主体信息 展开, 是否一致 否 shows 使用主体信息's bar and its panel, 签名 holds its picture
        assertEquals("房屋信息建设主体信息展开", ((TextView) shown(R.id.view_fw_zz_cy_gg)).getText() + words(R.id.view_zt_zz_cy_gg));
        // tapInForm scrolls the view into sight before the tap, as the row sits lower in the form.
        tapInForm(shown(R.id.iv_jszt_syzt_sfyz_no)); // 建设主体和使用主体是否一致 否
        android.view.ViewGroup syztBar = (android.view.ViewGroup) shown(R.id.tv_syztxx).getParent();
        assertTrue("使用主体信息's bar, 签名", syztBar.getParent() == shown(R.id.view_zz_syztxx) && "使用主体信息".contentEquals(((TextView) syztBar.getChildAt(0)).getText())
                && ((android.widget.ImageView) shown(R.id.sign_img)).getDrawable() != null && shown(R.id.sign_img).getParent() == shown(R.id.view_wyjl_qm));
        tapInForm(shown(R.id.tv_syztxx)); // 使用主体信息 展开
        android.widget.EditText phone = shown(R.id.et_syzt_sjh);
        // Focus moves to the phone field, then away to another field; leaving the field is what
        // checks the number.
        phone.requestFocus();
        phone.setText("12345");
        shown(R.id.et_wysm).requestFocus();
        // The toast must carry the form's own message for a wrong phone number.
        assertEquals("手机号格式不正确", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A valid number takes the wrong one's place before the record is saved.
        phone.setText("13800138000");
        ((TextView) shown(R.id.et_syzt)).setText("王五");
        pick(shown(R.id.tv_syzt_zzmm), "群众"); // 政治面貌 chosen from the sheet it opens
        ((TextView) shown(R.id.et_wysm)).setText("东侧已复耕");
        ((TextView) shown(R.id.et_desc)).setText("界桩齐全");
        // Leaving the detail saves the form; reopening then shows whether each value was kept.
        detail.backBtnClick();
        DailyTaskTestUtil.waitFor("listed", 60000, () -> shown(R.id.task_tb_recycler) != null && row("FW0001") != null);
        row("FW0001").findViewById(R.id.list_item_layout).performClick();
        DailyTaskTestUtil.waitFor("reopened", 60000, () -> detail.isVisible() && shown(R.id.wy_snap_detail) != null);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wy_snap_detail));
        DailyTaskTestUtil.waitFor("外业信息 again", 60000, () -> shown(R.id.et_wysm) != null && shown(R.id.et_wysm).getWidth() > 0);
        pullUp();
        // The 使用主体信息 section is opened again to bring the phone field into view.
        tapInForm(shown(R.id.tv_syztxx));
        assertEquals(Arrays.asList("13800138000", "东侧已复耕", "界桩齐全"), Arrays.asList(((TextView) shown(R.id.et_syzt_sjh)).getText().toString(),
                ((TextView) shown(R.id.et_wysm)).getText().toString(), ((TextView) shown(R.id.et_desc)).getText().toString()));
        detail.backBtnClick();

        // 成果提交 → 上传: the server holds each typed value, in the columns the app keeps them by
        ShadowToast.reset();
        DailyTaskTestUtil.uploadOnScreen(app, "-7");
        DailyTaskTestUtil.waitFor("the upload", 60000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        // The local sub-plot id is found by the unique 外业说明 text typed above.
        String id = com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH, "select f_id from tb_app_task_lzgd_zd where f_wysm = ?", "东侧已复耕").get(0);
        // The server's task info for that id is fetched, and its data string is parsed as JSON to
        // read what was uploaded.
        com.alibaba.fastjson.JSONObject held = com.alibaba.fastjson.JSON.parseObject(DailyTaskTestUtil.get("/myDailyTask/getTaskInfo.action?taskId=-7&tbId=" + id).getString("data"));
        assertEquals(Arrays.asList("13800138000", "东侧已复耕", "界桩齐全", "王五", "3"), Arrays.asList(held.getString("f_syzt_sjh"), held.getString("f_wysm"), held.getString("f_desc"),
                held.getString("f_syzt"), held.getString("f_syzt_zzmm"))); // 群众's code
    }

    /** A new house parcel's 房屋信息 tab (its own house, 附着 否): filled, a smaller 总占地面积 refused by the code's own message, saved on 返回 and read the same when reopened. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void newHouseParcelsHouseTabIsFilledSavedAndReopened() throws Exception {
        mainScreenAsLisi();
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        openNewHouse("7");
        // 否 makes the record itself the house, so 房屋信息 is the next tab.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.view_fz_no)); // 房屋（否）: the parcel is the house
        View tab = shown(R.id.wy_snap_detail);
        assertEquals("房屋信息", ((TextView) shown(R.id.tv_wy_name)).getText().toString());
        assertTrue("房屋信息 shown", tab.getWidth() > 0 && tab.getHeight() > 0);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(tab);
        DailyTaskTestUtil.waitFor("房屋信息", 60000, () -> shown(R.id.et_zytdmj) != null && shown(R.id.et_zytdmj).getWidth() > 0);
        pullUp();
        pick(shown(R.id.tv_jslx), "住宅类"); // 建设类型 住宅类 shows its sections (其他: 补充说明, 签名)
        // its rows stand under 房屋信息 (no bare 签名/流转耕地/成员/临时用地 bars above them), 补充说明 and 签名 under 其他
        assertTrue("房屋信息 heads the rows", "房屋信息".contentEquals(((TextView) shown(R.id.view_fw_zz_cy_gg)).getText()) && shown(R.id.view_fw_ssny_lsyd) == null && shown(R.id.view_zt_zz_cy_gg) == null);
        assertEquals("其他收起补充说明：", words(R.id.fz2_qt_title_view) + ((TextView) ((android.view.ViewGroup) shown(R.id.et_desc1).getParent()).getChildAt(0)).getText());
        // 总占地面积 100 and 占用耕地面积 200: the second is larger, which the form refuses.
        android.widget.EditText zytd = shown(R.id.et_zytdmj), zygd = shown(R.id.et_zygdmj);
        zytd.setText("100");
        zygd.setText("200");
        // Focus goes to 占用耕地面积 and back; leaving that field is what runs the comparison of the two
        // areas.
        zygd.requestFocus();
        zytd.requestFocus(); // 占用耕地面积 left
        assertEquals("总占地面积要大于占用耕地面积", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // 50 is below 100, so the pair is then accepted and saved on leaving.
        zygd.setText("50");
        ((TextView) shown(R.id.et_desc1)).setText("院坝已硬化");
        detail.backBtnClick();
        DailyTaskTestUtil.waitFor("listed", 60000, () -> shown(R.id.task_tb_recycler) != null && row("FW0001") != null);
        row("FW0001").findViewById(R.id.list_item_layout).performClick();
        DailyTaskTestUtil.waitFor("reopened", 60000, () -> detail.isVisible() && shown(R.id.wy_snap_detail) != null);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wy_snap_detail));
        DailyTaskTestUtil.waitFor("房屋信息 again", 60000, () -> shown(R.id.et_zytdmj) != null && shown(R.id.et_zytdmj).getWidth() > 0);
        // Areas come back with one decimal, 100 as 100.0 and 50 as 50.0, so they are read back as
        // numbers.
        assertEquals(Arrays.asList("100.0", "50.0", "院坝已硬化"), Arrays.asList(((TextView) shown(R.id.et_zytdmj)).getText().toString(),
                ((TextView) shown(R.id.et_zygdmj)).getText().toString(), ((TextView) shown(R.id.et_desc1)).getText().toString()));
        detail.backBtnClick();
    }

    /** 落章固地: 新增, 房屋（是）, 房屋信息's 添加 and four taps on the map, 完成: the new sub-plot's form opens, is filled, and 返回 lists it under its record; the record left and opened again lists it alone (not its own row too); its row opens it again, and 删除 takes it off. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void newLandParcelsSubPlotIsDrawnFilledAndListed() throws Exception {
        mainScreenAsLisi();
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        openNewHouse("-7");
        pullUp();
        // 是 shows the 添加 button under 房屋信息.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.view_fz_yes)); // 房屋（是）
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wy_snap_detail)); // 房屋信息
        TextView add = shown(R.id.view_add_zd);
        assertTrue("添加 shown", add.getWidth() > 0 && add.getHeight() > 0 && "添加".contentEquals(add.getText()));
        // 添加 opens the plot page, where the new sub-plot's outline is drawn.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(add);
        drawOnThePlotPage();
        DailyTaskTestUtil.waitFor("the sub-plot's form", 60000, () -> detail.isVisible() && shown(R.id.tv_zdbh) != null && shown(R.id.tv_zdbh).getWidth() > 0);
        // The first sub-plot of a record is numbered 0001.
        assertEquals("0001", ((TextView) shown(R.id.tv_zdbh)).getText().toString());
        // its bars read 宗地信息, and with 建设类型 住宅类 房屋信息 and 建设主体信息 展开 (属性信息/实地照片 are the detail's tabs, not the form's too); 是否一致's pair stands in its row, each picture after its word
        assertTrue("the form's own tabs hidden", shown(R.id.tv_sxxx) == null && shown(R.id.tv_sdzp) == null);
        // 住宅类 shows the sections the bar words below belong to.
        pick(shown(R.id.tv_jslx), "住宅类");
        assertEquals("宗地信息房屋信息建设主体信息展开", ((TextView) shown(R.id.view_zdxx)).getText() + "" + ((TextView) shown(R.id.view_fw_zz_cy_gg)).getText() + words(R.id.view_zt_zz_cy_gg));
        View yes = shown(R.id.iv_jszt_syzt_sfyz_yes), no = shown(R.id.iv_jszt_syzt_sfyz_no);
        android.view.ViewGroup row = (android.view.ViewGroup) yes.getParent();
        // The row's first child is its label, and each picture follows its word, so the child
        // before each picture reads 是 or 否.
        assertTrue("是否一致 是/否", yes.getWidth() > 0 && no.getParent() == row && "建设主体和使用主体是否一致：".contentEquals(((TextView) row.getChildAt(0)).getText())
                && "是".contentEquals(((TextView) row.getChildAt(row.indexOfChild(yes) - 1)).getText()) && "否".contentEquals(((TextView) row.getChildAt(row.indexOfChild(no) - 1)).getText()));
        ((TextView) shown(R.id.et_wysm)).setText("西侧偏房");
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.view_fz_back)); // 返回
        DailyTaskTestUtil.waitFor("listed under the record", 60000, () -> shown(R.id.lzgd_recyclerview) != null
                && DailyTaskTestUtil.row(shown(R.id.lzgd_recyclerview), R.id.tv_fz_tbbh, "房屋1：0001") != null);
        // One sub-plot that is not the main one must be stored, read back as its number and its
        // text joined by a space.
        assertEquals(Arrays.asList("0001 西侧偏房"), com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH,
                "select f_tbbh || ' ' || f_wysm from tb_app_task_lzgd_zd where f_ismain = 0"));
        assertEquals("the record left and opened again: its one sub-plot", Arrays.asList("房屋1：0001"), reopenedHouses());
        // A tap on its row must open the same sub-plot, recognised by its text.
        DailyTaskTestUtil.row(shown(R.id.lzgd_recyclerview), R.id.tv_fz_tbbh, "房屋1：0001").performClick(); // opened again from its row
        DailyTaskTestUtil.waitFor("its form again", 60000, () -> shown(R.id.tv_zdbh) != null && shown(R.id.tv_zdbh).getWidth() > 0
                && "西侧偏房".contentEquals(((TextView) shown(R.id.et_wysm)).getText()));
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.view_fz_del)); // 删除, confirmed
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownDialog(com.garralin.cloudquery_cqhxjs.view.MessageDialog2.class).findViewById(R.id.dlg_logoff_btn_ok).performClick(); // not a list's 请稍后 shown after it
        // The form and its list both close once the delete goes through.
        DailyTaskTestUtil.waitFor("off the list", 60000, () -> shown(R.id.lzgd_recyclerview) == null && shown(R.id.tv_zdbh) == null);
        // No sub-plot that is not the main one may remain in the table.
        assertEquals(java.util.Collections.emptyList(), com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH,
                "select f_id from tb_app_task_lzgd_zd where f_ismain = 0"));
        detail.backBtnClick();
    }

    /** 建房落章: 新增, its outline drawn, 房屋（是）: 房屋信息 shows its 房屋 section and 添加 at once; 添加 and four taps on the map, 完成: the new house's form opens, is filled, and 返回 lists it under its record; the record left and opened again lists it alone (not its own house too); its row opens it again. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void newHouseParcelsHouseIsDrawnFilledAndListed() throws Exception {
        mainScreenAsLisi();
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        openNewHouse("7");
        // drawOutline gives the record its own outline before the house is added.
        DailyTaskTestUtil.drawOutline(main); // the record's own outline, which 添加 zooms to
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wjbs_jbxx_detail));
        pullUp();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.view_fz_yes)); // 房屋（是）
        View tab = shown(R.id.wy_snap_detail);
        assertTrue("房屋信息 shown", tab != null && tab.getWidth() > 0 && "房屋信息".contentEquals(((TextView) shown(R.id.tv_wy_name)).getText()));
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(tab);
        DailyTaskTestUtil.waitFor("its 房屋 section", 60000, () -> shown(R.id.view_lzgd_fz) != null && shown(R.id.view_lzgd_fz).getHeight() > 0);
        // Under 是 the house section stands in place of the record's own fields, so these three
        // views must be absent.
        assertTrue("the record's own fields hidden under its houses", shown(R.id.tv_jslx) == null && shown(R.id.et_zytdmj) == null && shown(R.id.sign_img1) == null);
        TextView add = shown(R.id.view_add_zd);
        assertTrue("添加 shown", add != null && add.getWidth() > 0 && add.getHeight() > 0 && "添加".contentEquals(add.getText()));
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(add);
        drawOnThePlotPage();
        DailyTaskTestUtil.waitFor("the house's form", 60000, () -> detail.isVisible() && shown(R.id.tv_zdbh) != null && shown(R.id.tv_zdbh).getWidth() > 0);
        // The house's number is read from its form rather than assumed, and then used for its list
        // row and its stored values.
        String tbbh = ((TextView) shown(R.id.tv_zdbh)).getText().toString();
        // its bars read 宗地信息 and 房屋信息 (属性信息/实地照片 are the detail's tabs, not the form's too); 是否涉诉's pair stands in its row, each picture after its word
        assertEquals("宗地信息房屋信息", ((TextView) shown(R.id.view_zdxx)).getText() + "" + ((TextView) shown(R.id.view_fw_zz_cy_gg)).getText());
        assertTrue("the form's own tabs hidden", shown(R.id.tv_sxxx) == null && shown(R.id.tv_sdzp) == null);
        View yes = shown(R.id.iv_sfss_yes), no = shown(R.id.iv_sfss_no);
        android.view.ViewGroup row = (android.view.ViewGroup) yes.getParent();
        assertTrue("是否涉诉 是/否", yes.getWidth() > 0 && no.getParent() == row && "是否涉诉：".contentEquals(((TextView) row.getChildAt(0)).getText())
                && "是".contentEquals(((TextView) row.getChildAt(row.indexOfChild(yes) - 1)).getText()) && "否".contentEquals(((TextView) row.getChildAt(row.indexOfChild(no) - 1)).getText()));
        pick(shown(R.id.tv_jslx), "住宅类"); // 建设类型 住宅类 shows its sections (其他: 补充说明)
        // The two section bars must each read their word with 展开.
        assertEquals("基本信息展开管理信息展开", words(R.id.fz2_jbxx_title_view) + words(R.id.fz2_glxx_title_view));
        ((TextView) shown(R.id.et_desc)).setText("东侧厢房");
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.view_fz_back)); // 返回
        DailyTaskTestUtil.waitFor("listed under the record", 60000, () -> shown(R.id.lzgd_recyclerview) != null
                && DailyTaskTestUtil.row(shown(R.id.lzgd_recyclerview), R.id.tv_fz_tbbh, "房屋1：" + tbbh) != null);
        // The house is found by its 补充说明 text; a 0 after its number means it is not the record's
        // main house.
        assertEquals(Arrays.asList(tbbh + " 0"), com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH,
                "select f_tbbh || ' ' || f_ismain from tb_app_task_jflz_fw where f_bcsm = ?", "东侧厢房"));
        assertEquals("the record left and opened again: its one house", Arrays.asList("房屋1：" + tbbh), reopenedHouses());
        // Its row must reopen the same house, recognised by its 补充说明.
        DailyTaskTestUtil.row(shown(R.id.lzgd_recyclerview), R.id.tv_fz_tbbh, "房屋1：" + tbbh).performClick(); // opened again from its row
        DailyTaskTestUtil.waitFor("its form again", 60000, () -> shown(R.id.tv_zdbh) != null && shown(R.id.tv_zdbh).getWidth() > 0
                && "东侧厢房".contentEquals(((TextView) shown(R.id.et_desc)).getText()));
        detail.backBtnClick();
    }

    /** The record (FW0001) left by 返回, opened again from its row and its 房屋信息 tapped: the rows its list shows. */
    private List<String> reopenedHouses() throws Exception {
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        // The detail is left first, so the record is opened again from its list row as a person
        // does.
        detail.backBtnClick();
        DailyTaskTestUtil.waitFor("the list", 60000, () -> shown(R.id.task_tb_recycler) != null && row("FW0001") != null);
        row("FW0001").findViewById(R.id.list_item_layout).performClick();
        DailyTaskTestUtil.waitFor("reopened", 60000, () -> detail.isVisible() && shown(R.id.wy_snap_detail) != null);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wy_snap_detail));
        DailyTaskTestUtil.waitFor("房屋信息 again", 60000, () -> shown(R.id.lzgd_recyclerview) != null);
        RecyclerView list = shown(R.id.lzgd_recyclerview);
        // The lookup for an empty name lays out the list at the screen's width before its children
        // are read.
        DailyTaskTestUtil.row(list, R.id.tv_fz_tbbh, ""); // laid out at the screen's width
        List<String> rows = new ArrayList<>();
        // Reads the number text of each laid-out child; with one house the result is one entry,
        // such as 房屋1：0001.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_fz_tbbh)).getText().toString());
        }
        return rows;
    }

    /** On the plot page that 添加 opens: four taps on the map, and 完成. */
    private void drawOnThePlotPage() throws Exception {
        // plot_area_finish appearing marks the plot page as open.
        DailyTaskTestUtil.waitFor("the plot page", 60000, () -> shown(R.id.plot_area_finish) != null);
        // Four corners of a square 0.003 degrees on a side, given as longitude then latitude and
        // tapped in turn around its edge.
        com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.tap(main, 106.450, 29.550);
        com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.tap(main, 106.453, 29.550);
        com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.tap(main, 106.453, 29.553);
        com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.tap(main, 106.450, 29.553);
        // 完成 closes the shape; the sub-plot form then opens.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.plot_area_finish));
    }

    /** A choice's field tapped in the form, and the word picked from the sheet it opens. */
    private void pick(View field, String word) {
        tapInForm(field);
        // The word is searched for in the dialog the field opened, and then tapped.
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(
                com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownDialog(android.app.Dialog.class).getWindow().getDecorView(), word));
    }

    /** A finger on v once the form is scrolled to it, as a person scrolls down to a row. */
    private void tapInForm(View v) {
        // requestRectangleOnScreen with immediate set to true scrolls the ancestors at once,
        // without animation, so the whole view is in sight before the tap.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(v);
    }

    /** The detail's form panel pulled up full (it slides on the frames the screen draws). */
    private void pullUp() throws Exception {
        // The panel moves only as frames are drawn, so a call that starts it is not enough by
        // itself.
        com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout panel = (com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout) shown(R.id.scroll_layout);
        panel.setToClosed();
        // A 360x640 bitmap matches the test screen, and the window is drawn into it on each poll.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(360, 640, android.graphics.Bitmap.Config.ARGB_8888));
        DailyTaskTestUtil.waitFor("the panel up", 60000, () -> {
            panel.getRootView().draw(frame);
            // A scroll Y of 0 is taken as the panel being fully up.
            return panel.getScrollY() == 0;
        });
    }

    /** The list of business {@code biz} opened, its 新增 tapped and the new record's 基本信息 tab shown. */
    private void openNewHouse(String biz) throws Exception {
        main.pageManager.getDailyTaskTbList().showLayout();
        // Null project and an empty filter, as the business card opens the list.
        main.pageManager.getDailyTaskTbList().setData(GalleryDao.getInstance(app).getTaskBizById(biz, new StringBuffer()), null, new FilterBean());
        DailyTaskTestUtil.waitFor(biz + "'s list", 60000, () -> shown(R.id.task_tb_list_bottom_add) != null);
        View add = shown(R.id.task_tb_list_bottom_add);
        // 新增 must have a size, as a person needs to see it before tapping.
        assertTrue("新增 shown", add.getWidth() > 0 && add.getHeight() > 0);
        add.performClick();
        // wjbs_jbxx_detail appearing marks the new record's detail; view_fz_yes then marks its
        // 基本信息 tab as shown.
        DailyTaskTestUtil.waitFor(biz + ": the detail", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible() && shown(R.id.wjbs_jbxx_detail) != null);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wjbs_jbxx_detail));
        DailyTaskTestUtil.waitFor("基本信息", 60000, () -> shown(R.id.view_fz_yes) != null && shown(R.id.view_fz_yes).getWidth() > 0);
    }

    /** 信访举报's 新增 numbers the new project after the 信访举报 projects already there (one here: 02号). */
    @Test
    public void newXfjbProjectIsNumberedAfterTheXfjbProjects() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj old = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj();
        old.setId(java.util.UUID.randomUUID().toString());
        old.setBizId("5");
        old.setPrjName("信访旧项目");
        old.setCreateTime(String.valueOf(System.currentTimeMillis()));
        assertTrue(GalleryDao.getInstance(app).insertXfjbPrj(old, new StringBuffer()));
        // Location permission is granted so the app can read the simulated fix below.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        TaskBiz xfjb = biz("5", "信访举报");
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.45);
        fix.setLatitude(29.56);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        // The elapsed time in nanoseconds is the current time in milliseconds times one million.
        fix.setElapsedRealtimeNanos(System.currentTimeMillis() * 1000000L);
        // simulateLocation gives the fix to the GPS provider of the shadow location manager.
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Idling delivers the fix before the list opens, so the new project's name can be filled
        // from it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.pageManager.getDailyTaskTbList().showLayout();
        main.pageManager.getDailyTaskTbList().setData(xfjb, null, new FilterBean());
        DailyTaskTestUtil.waitFor("the project list", 60000, () -> shown(R.id.task_tb_list_bottom_add) != null);

        shown(R.id.task_tb_list_bottom_add).performClick();
        DailyTaskTestUtil.waitFor("the new project's detail", 60000, () -> shown(R.id.etName) != null
                && ((TextView) shown(R.id.etName)).getText().length() > 0);
        String name = ((TextView) shown(R.id.etName)).getText().toString();
        // One or more characters other than 号 and then 02号: 沙坪坝区02号 matches, but 沙坪坝区01号02号 does
        // not, so the number must appear once.
        assertTrue(name, name.matches("[^号]+02号")); // the region, then the number the list gives it, once
    }

    /** 违建别墅's list (as its card opens it): the map button draws its project where its parcel lies, labelled by its name. */
    @Test
    public void wjbsMapDrawsTheProjectByItsName() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj p = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj();
        p.setId(java.util.UUID.randomUUID().toString());
        p.setBizId("2");
        p.setPrjName("凤天路别墅");
        p.setCreateTime(String.valueOf(System.currentTimeMillis()));
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb t = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb();
        t.setId(java.util.UUID.randomUUID().toString());
        t.setPrjid(p.getId());
        t.setBizid("2");
        t.setMyCreate(true);
        // A closed ring of five points, a square 0.01 degrees on a side; the lon and lat below are
        // its centre.
        t.setShape("POLYGON((106.45 29.55,106.46 29.55,106.46 29.56,106.45 29.56,106.45 29.55))");
        t.setLon(106.455);
        t.setLat(29.555);
        // With && the parcel is saved only when the project save succeeds.
        assertTrue(GalleryDao.getInstance(app).saveWjbsPrj(p, new StringBuffer()) && GalleryDao.getInstance(app).saveWjbsTb(t, new StringBuffer()));
        openBizList("2");
        DailyTaskTestUtil.waitFor("the project", 60000, () -> row("凤天路别墅") != null);

        shown(R.id.title_right).performClick();
        // The map labels the project by its name; seeing that label shows it was drawn.
        DailyTaskTestUtil.waitFor("the project's label on the map", 60000, () -> labelled("凤天路别墅"));
    }

    /** 违建别墅's 筛选: 外业新增 lists the projects the app made, 下发转入 none of them, 国家公园 the one of that 生态区类型. */
    @Test
    public void wjbsChipsListWhatTheyName() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        openBizList("2");
        // Each 新增 fills the name field with the next number, 01号 and then 02号, before the name is
        // changed.
        for (String name : new String[]{"01号", "02号"}) {
            DailyTaskTestUtil.waitFor("新增", 60000, () -> shown(R.id.task_tb_list_bottom_add) != null);
            shown(R.id.task_tb_list_bottom_add).performClick();
            DailyTaskTestUtil.waitFor(name, 60000, () -> shown(R.id.et_wjbs_xmmc) != null && name.contentEquals(((TextView) shown(R.id.et_wjbs_xmmc)).getText()));
            ((TextView) shown(R.id.et_wjbs_xmmc)).setText("别墅" + name);
            main.pageManager.getDailyTaskPrjTbDetail().backBtnClick();
            DailyTaskTestUtil.waitFor("listed", 60000, () -> shown(R.id.task_tb_recycler) != null && row("别墅" + name) != null);
        }
        List<com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj> prjs = new ArrayList<>();
        // loadWjbsPrjs fills prjs with the project matched by the name.
        GalleryDao.getInstance(app).loadWjbsPrjs(prjs, null, "别墅02号", -1, new StringBuffer());
        prjs.get(0).setStqlx("GJGY"); // as 基本信息's 生态区类型 writes it
        assertTrue(GalleryDao.getInstance(app).saveWjbsPrj(prjs.get(0), new StringBuffer()));

        filterBy(R.id.tv_wjbs_wyxz);
        DailyTaskTestUtil.waitFor("外业新增: both", 60000, () -> row("别墅01号") != null && row("别墅02号") != null);
        filterBy(R.id.tv_wjbs_xfzr);
        // Both projects were made on the device, so 下发转入 must list neither.
        DailyTaskTestUtil.waitFor("下发转入: none", 60000, () -> row("别墅01号") == null && row("别墅02号") == null);
        filterBy(R.id.tv_gjgy);
        // Only 02号 has the GJGY type, so 国家公园 keeps it alone.
        DailyTaskTestUtil.waitFor("国家公园: 02号 alone", 60000, () -> row("别墅01号") == null && row("别墅02号") != null);
    }

    /** 信访举报's list: the map button draws its record labelled by its 编号, and a tap on it opens the record. */
    @Test
    public void xfjbMapDrawsTheRecordAndATapOpensIt() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj p = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj();
        p.setId(java.util.UUID.randomUUID().toString());
        p.setBizId("5");
        // The code is the record's label on the map and its row text in the list.
        p.setCode("XF2024001");
        p.setCreateTime(String.valueOf(System.currentTimeMillis()));
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb t = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbTb();
        t.setId(java.util.UUID.randomUUID().toString());
        t.setPrjid(p.getId());
        t.setBizid("5");
        t.setMyCreate(true);
        t.setShape("POLYGON((106.45 29.55,106.46 29.55,106.46 29.56,106.45 29.56,106.45 29.55))");
        t.setLon(106.455);
        t.setLat(29.555);
        assertTrue(GalleryDao.getInstance(app).insertXfjbPrj(p, new StringBuffer()) && GalleryDao.getInstance(app).insertXfjbTb(t, new StringBuffer()));
        openBizList("5");
        DailyTaskTestUtil.waitFor("the record", 60000, () -> row("XF2024001") != null);
        // Polygons drawn before the map opens are kept aside, as in the dczf map test.
        List<VectorElement> before = EngineShadows.VectorSource.allOf(Polygon.class);

        shown(R.id.title_right).performClick();
        DailyTaskTestUtil.waitFor("the record's label on the map", 60000, () -> labelled("XF2024001"));
        List<VectorElement> outlines = EngineShadows.VectorSource.allOf(Polygon.class);
        outlines.removeAll(before);
        // Only the outline whose key contains the record's id is kept; exactly one is expected.
        outlines.removeIf(e -> !((Polygon) e).getMetaDataElement("GRALLER_KEY").getString().contains(t.getId()));
        assertEquals("its outline", 1, outlines.size());
        tapOn(outlines.get(0));
        DailyTaskPrjTbDetailMgr detail = main.pageManager.getDailyTaskPrjTbDetail();
        DailyTaskTestUtil.waitFor("the record", 60000, detail::isVisible);
        // The tap must open the same record, checked by its gallery id.
        assertEquals(t.getId(), detail.getGalleryId());
    }

    /** 信访举报's 筛选: 外业新增 lists the record made on the device, 内业web端下发 the issued one. */
    @Test
    public void xfjbSourceChipsListWhatTheyName() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        // The empty code stands for a record made on the device and the other code for an issued
        // one; the loop gives each its origin below.
        for (String code : new String[]{"", "XF2024009"}) {
            com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj p = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXfjbPrj();
            p.setId(java.util.UUID.randomUUID().toString());
            p.setBizId("5");
            p.setCode(code);
            if (code.isEmpty()) {
                p.setMyCreate(true); // as 新增 makes it
            } else {
                p.setOri(com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj.ORI_GJXF);
            }
            p.setCreateTime(String.valueOf(System.currentTimeMillis()));
            assertTrue(GalleryDao.getInstance(app).insertXfjbPrj(p, new StringBuffer()));
        }
        openBizList("5");
        // A record with no code is listed as 编号（提交后生成） in place of a code.
        DailyTaskTestUtil.waitFor("both", 60000, () -> row("XF2024009") != null && row("编号（提交后生成）") != null);

        // 外业新增 keeps the record made on the device.
        filterBy(R.id.tv_wyxz);
        DailyTaskTestUtil.waitFor("外业新增: the device's alone", 60000, () -> row("XF2024009") == null && row("编号（提交后生成）") != null);
        // 内业web端下发 keeps only the issued record.
        filterBy(R.id.tv_xf);
        DailyTaskTestUtil.waitFor("内业web端下发: the issued alone", 60000, () -> row("XF2024009") != null && row("编号（提交后生成）") == null);
    }

    /** A 违建别墅 project taken over from 信访举报 keeps its 别墅类型: a tap on it says so, as the code words it. */
    @Test
    public void wjbsFromAComplaintKeepsItsVillaType() throws Exception {
        app = DailyTaskTestUtil.login("lisi");
        DailyTaskTestUtil.loadBizs(app);
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj p = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsPrj();
        p.setId(java.util.UUID.randomUUID().toString());
        p.setBizId("2");
        p.setPrjName("信访转入别墅");
        p.setXfjbPrjId(java.util.UUID.randomUUID().toString()); // as 信访举报's 实地现状 → 新增违建别墅 makes it
        p.setCreateTime(String.valueOf(System.currentTimeMillis()));
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb t = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskWjbsTb();
        t.setId(java.util.UUID.randomUUID().toString());
        t.setPrjid(p.getId());
        t.setBizid("2");
        t.setMyCreate(true);
        // The parcel's 别墅类型 code; the field must show it as 私人别墅.
        t.setBslx("SRBS");
        assertTrue(GalleryDao.getInstance(app).saveWjbsPrj(p, new StringBuffer()) && GalleryDao.getInstance(app).saveWjbsTb(t, new StringBuffer()));
        openBizList("2");
        DailyTaskTestUtil.waitFor("the project", 60000, () -> row("信访转入别墅") != null);
        row("信访转入别墅").findViewById(R.id.list_item_layout).performClick();
        // wy_snap_detail appearing marks the detail as open, and tapping it shows the field info.
        DailyTaskTestUtil.waitFor("its detail", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible() && shown(R.id.wy_snap_detail) != null);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.wy_snap_detail));
        DailyTaskTestUtil.waitFor("its field info", 60000, () -> shown(R.id.tv_wjbs_bslx) != null);
        assertEquals("私人别墅", ((TextView) shown(R.id.tv_wjbs_bslx)).getText().toString());
        // Reset first, so the toast read next comes from this tap.
        ShadowToast.reset();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(shown(R.id.tv_wjbs_bslx));
        assertEquals("继承信访举报，别墅类型不可编辑", ShadowToast.getTextOfLatestToast());
        // The type picker's popup must not open, since the type cannot be edited.
        assertEquals(null, com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownPopup(R.id.sttype_recycler));
    }
}
