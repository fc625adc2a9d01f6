/*
 * Drives MainActivity's quick-snap page and snap detail under Robolectric. The tests cover
 * listing, search, filters, sorting, detail edits, turning a snap into a task parcel, archive
 * sharing, photos, voice notes and 同步云盘 against the server. Each test saves its snaps with
 * saveSnap under names made unique by System.nanoTime, opens MainActivity and finds the rows by
 * name with snapRow. The sync tests chain helpers: newDevice gives a freshly logged-in device,
 * sync presses 同步云盘 and waits for its toast, and openSyncedSnap, syncedDownDevice and
 * onTheUsersOtherDevice build on both. Toasts are reset before each awaited action so only the new
 * message counts, and the @After method lets pending work finish before the screens close.
 */
package com.garralin.cloudquery_cqhxjs.gallery.quicksnap;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.newSnap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.progressClosed;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.saveSnap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.snapList;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.snapRow;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 14, 17, 19 and 21: a saved quick snap is listed on the quick-snap page and opens in the snap
 * detail, where its place and description are edited and saved; from there it becomes an investigation
 * (调查执法) parcel; its archive PDF is made by the server and offered for sharing.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSnapMgrTest {
    /**
     * A closed WKT ring whose last vertex repeats the first: a 0.001-degree square with its
     * south-west corner at the snap's place (106.45, 29.56). Tests that need a snap with a drawn
     * area (archive, 转任务, cloud query) set it as the shape directly instead of drawing on the map.
     */
    private static final String SQUARE = "POLYGON((106.45 29.56,106.451 29.56,106.451 29.561,106.45 29.561,106.45 29.56))";

    /** The page's requests (a list reloaded by 全部 or after a save) are answered within the test. */
    @After
    public void requestsAnswered() {
        // The order matters: open progress dialogs are waited out first so their requests finish,
        // then Glide is torn down, then the main looper is idled so posted callbacks run. Only
        // then are the screens closed, so no callback from this test reaches a closed activity or
        // the next test.
        progressClosed();
        com.bumptech.glide.Glide.tearDown(); // picture loads end here, not in the next test's setup
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens(); // its screens close with the test
    }

    @Test
    public void savedSnapIsListedAndOpensInTheDetail() throws Exception {
        // The nanoTime suffix makes the name unique, so snapRow, which looks a row up by name,
        // matches this snap and no other snap already in the list.
        Gallery snap = saveSnap(login("demo"), newSnap("歇马街道 占用耕地 " + System.nanoTime(), 106.45, 29.56));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = snapList(main);
        // The count is taken before 全部 is pressed twice. If a reload appended rows instead of
        // replacing them, the second count would be larger than this one and the assertion below
        // would fail.
        int listed = list.getAdapter().getItemCount();
        main.findViewById(R.id.snap_task_all_rl).performClick(); // 全部, twice: the list is loaded again
        progressClosed();
        main.findViewById(R.id.snap_task_all_rl).performClick();
        assertEquals("each snap once", listed, list.getAdapter().getItemCount());
        View row = snapRow(list, snap.getName());
        assertTrue("the snap is listed", row != null);
        row.findViewById(R.id.list_item_layout).performClick();
        // The detail must hold this snap's id, which shows the tapped row opened the right snap
        // and not just some detail page.
        assertEquals(snap.getId(), main.pageManager.getSnapDetail().getGalleryId());
    }

    /** The quick-snap page's 我的 tab lists the user's own snaps (one the camera made), not one shared to her. */
    @Test
    public void myTabListsTheUsersOwnSnapsOnly() throws Exception {
        SurveyApp app = login("demo");
        Gallery own = saveSnap(app, newSnap("相机拍的 " + System.nanoTime(), 106.45, 29.56));
        Gallery shared = newSnap("分享来的 " + System.nanoTime(), 106.45, 29.56);
        // The shared snap is saved through the same path as the user's own, so only its gallery
        // type separates the two when the 我的 tab filters.
        shared.setGalleryType(Gallery.GALLERY_TYPE_SHARE);
        saveSnap(app, shared);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = snapList(main);
        View tab = main.findViewById(R.id.snap_my_rl);
        // performClick calls the listener even on a hidden or zero-sized view, so the tab is first
        // checked to be shown with a real size. Without that check the test would pass for a tab a
        // user cannot reach.
        assertTrue("我的 on screen", tab.isShown() && tab.getWidth() > 0 && tab.getHeight() > 0);
        tab.performClick();
        progressClosed();
        assertTrue(snapRow(list, own.getName()) != null);
        assertNull(snapRow(list, shared.getName()));
    }

    /** 搜索 with a snap's name (its row's title, 名称 on 外业信息) lists that snap, not one named otherwise. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void searchListsTheSnapOfTheNameTyped() throws Exception {
        SurveyApp app = login("demo");
        long n = System.nanoTime();
        Gallery wanted = newSnap("歇马街道 " + n, 106.45, 29.56);
        // The search matches galleryName, the row's title, while snapRow finds rows by getName.
        // Each snap therefore gets a distinct galleryName as well as a distinct name, and both
        // carry n so no older snap matches the search.
        wanted.setGalleryName("坑塘" + n);
        Gallery other = newSnap("青木关镇 " + n, 106.45, 29.56);
        other.setGalleryName("耕地" + n);
        saveSnap(app, wanted);
        saveSnap(app, other);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The first visit's 同步云盘 tip may cover the page, so it is closed before the search box is
        // used.
        snapListWithoutTip(main);
        ((TextView) main.findViewById(R.id.gallery_list_et_key)).setText(wanted.getGalleryName());
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.gallery_list_tv_search)); // 搜索
        progressClosed();
        RecyclerView list = main.findViewById(R.id.snap_recycler);
        assertTrue("the snap named is listed", snapRow(list, wanted.getName()) != null);
        assertNull(snapRow(list, other.getName()));
    }

    /** 筛选 on the quick-snap page: each chip alone, then 确定, lists the snaps it names. */
    @Test
    public void eachChipOfTheFilterAloneListsTheSnapsItNames() throws Exception {
        SurveyApp app = login("demo");
        long n = System.nanoTime();
        Gallery surveyed = newSnap("实地调研 " + n, 106.45, 29.56);
        surveyed.setType("实地调研");
        surveyed.setApply(true); // 已提交
        Gallery other = newSnap("其他 " + n, 106.45, 29.56);
        // Both non-applied snaps carry the same typed type, so the chips that split them from the
        // applied one differ only in submit state and ownership.
        other.setType("路边堆土"); // 其他 with a typed word: SnapTypeActivity hands the word back
        Gallery shared = newSnap("分享来的 " + n, 106.45, 29.56);
        shared.setType("路边堆土");
        shared.setGalleryType(Gallery.GALLERY_TYPE_SHARE);
        for (Gallery g : new Gallery[]{surveyed, other, shared}) {
            saveSnap(app, g);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = snapList(main);
        // Each row holds a chip id followed by the snaps that must be listed with that chip alone
        // on. For example, {R.id.ssp_share, shared} means only the snap marked GALLERY_TYPE_SHARE
        // may be listed, while {R.id.ytj_tv, surveyed} lists only the snap saved with
        // setApply(true).
        Object[][] chips = {{R.id.ytj_tv, surveyed}, {R.id.wtj_tv, other, shared}, {R.id.ssp_my, surveyed, other},
                {R.id.ssp_share, shared}, {R.id.sddy_tv, surveyed}, {R.id.qt_tv, other, shared}};
        for (Object[] chip : chips) {
            // Pass 0 turns the chip on and checks the list. Pass 1 taps the same chip again and
            // confirms, so it is off before the next row's chip is tested. Without pass 1 the
            // chips would pile up and each later check would test a combination.
            for (int i = 0; i < 2; i++) { // the chip on, checked; then off again
                main.findViewById(R.id.snap_filter).performClick();
                // Opening the filter posts work to the main looper; idling runs it so the chip
                // views are laid out before their size is read.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                TextView word = main.findViewById((Integer) chip[0]);
                assertTrue(word.getText() + " on screen", word.isShown() && word.getWidth() > 0 && word.getHeight() > 0);
                word.performClick();
                main.findViewById(R.id.ok).performClick();
                progressClosed();
                if (i == 0) {
                    // subList drops the chip id at index 0, leaving the expected snaps. Every one
                    // of the three snaps is then checked both ways: listed if expected, absent if
                    // not.
                    List<Object> expected = Arrays.asList(chip).subList(1, chip.length);
                    for (Gallery g : new Gallery[]{surveyed, other, shared}) {
                        assertEquals(word.getText() + ": " + g.getName(), expected.contains(g), snapRow(list, g.getName()) != null);
                    }
                }
            }
        }
    }

    /** A chip chosen on 全部 stays with 全部: 我的 lists its snaps unfiltered, and 全部 shown again is still filtered. */
    @Test
    public void filterChosenOnTheAllTabStaysWithIt() throws Exception {
        SurveyApp app = login("demo");
        long n = System.nanoTime();
        Gallery sent = newSnap("已提交 " + n, 106.45, 29.56);
        sent.setApply(true);
        Gallery waiting = newSnap("未提交 " + n, 106.45, 29.56);
        saveSnap(app, sent);
        saveSnap(app, waiting);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = snapList(main);
        main.findViewById(R.id.snap_filter).performClick(); // 筛选 on 全部: 已提交, 确定
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView chip = main.findViewById(R.id.ytj_tv);
        assertTrue("已提交 on screen", chip.isShown() && chip.getWidth() > 0);
        chip.performClick();
        main.findViewById(R.id.ok).performClick();
        progressClosed();
        assertTrue(snapRow(list, sent.getName()) != null);
        assertNull("全部 filtered", snapRow(list, waiting.getName()));

        // The filter chosen on 全部 must not carry over: under 我的 both the applied and the waiting
        // snap are listed.
        View my = main.findViewById(R.id.snap_my_rl);
        assertTrue("我的 on screen", my.isShown() && my.getWidth() > 0);
        my.performClick();
        progressClosed();
        assertTrue("我的 has no filter chosen", snapRow(list, sent.getName()) != null && snapRow(list, waiting.getName()) != null);

        // Returning to 全部 must restore its own filter: only the applied snap is listed, as before
        // the switch.
        main.findViewById(R.id.snap_task_all_rl).performClick(); // 全部 again
        progressClosed();
        assertTrue(snapRow(list, sent.getName()) != null);
        assertNull("全部 keeps its 已提交", snapRow(list, waiting.getName()));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void syncMarkBesideItsWordTakesAFingerAndSyncs() throws Exception {
        saveSnap(login("demo"), newSnap("同步 " + System.nanoTime(), 106.45, 29.56));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The tip is closed first, or it would cover the title bar whose mark is measured and
        // tapped.
        snapListWithoutTip(main);
        android.widget.ImageView mark = main.findViewById(R.id.title_personal_iv); // the ↻ beside 同步云盘
        int[] at = new int[2];
        mark.getLocationInWindow(at);
        // At the mdpi qualifier one dp is one px, so the screen is 360 px wide and a 28 dp mark is
        // 28 px. The mark must start at x ≥ 0 and end at x + 28 ≤ 360 to be seen whole.
        assertTrue("seen whole at " + at[0], mark.getWidth() == 28 && at[0] >= 0 && at[0] + 28 <= 360 && at[1] >= 0);
        assertTrue("it shows a sign", com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord(mark));
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(mark);
        assertTrue("the sync started", com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownDialog(com.garralin.cloudquery_cqhxjs.view.DataExportDialog.class) != null); // not the list's 请稍后 shown after it on a reload
        // The export dialog closes when the sync ends. Waiting for that keeps the sync from
        // running into the @After cleanup or the next test.
        waitFor("the sync to end", () -> com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownDialog(com.garralin.cloudquery_cqhxjs.view.DataExportDialog.class) == null, 60000);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void sortMarksSay排序UntilTheirSortIsChosen() {
        saveSnap(login("demo"), newSnap("排序 " + System.nanoTime(), 106.45, 29.56));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapListWithoutTip(main);
        android.widget.ImageView name = main.findViewById(R.id.sort_img_name);
        android.widget.ImageView time = main.findViewById(R.id.sort_img_time);
        for (android.widget.ImageView mark : new android.widget.ImageView[] {name, time}) {
            // Before any sort is chosen, both marks must be 14 px wide at mdpi and show the
            // neutral sort picture, which is read from the drawable's resource id through its
            // shadow.
            assertTrue(mark.isShown() && mark.getWidth() == 14 && mark.getDrawable() != null);
            assertEquals(R.mipmap.sort, shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.snap_name)); // 名称: sorted rising
        progressClosed();
        // After a tap on 名称, only the name mark switches to the rising picture; the time mark must
        // keep the neutral one, so one sort shows as chosen at a time.
        assertEquals(R.mipmap.rise, shadowOf(name.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.sort, shadowOf(time.getDrawable()).getCreatedFromResId());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void filterSectionsShowWhetherTheyAreOpen() {
        MainActivity main = snapFilterOpened();
        for (int id : new int[] {R.id.level_kt_img, R.id.level_zk_img, R.id.collect_zt_img}) {
            android.widget.ImageView arrow = main.findViewById(id);
            int[] at = new int[2];
            arrow.getLocationInWindow(at);
            // Each section arrow must be shown, 14 px wide and fit inside the 360 x 640 px screen,
            // so its right and bottom edges are tested against those bounds.
            assertTrue("seen whole", arrow.isShown() && arrow.getWidth() == 14 && at[0] + 14 <= 360 && at[1] + 14 <= 640);
            assertEquals("open: △", R.drawable.arror_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        }
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.update_statu_ll)); // 提交状态 folded
        // After a tap on the 提交状态 heading, its chip ytj_tv is hidden and only that section's arrow
        // turns to the down picture; the other two sections are not checked here.
        assertFalse(main.findViewById(R.id.ytj_tv).isShown());
        assertEquals("folded: ▽", R.drawable.arror_down, shadowOf(((android.widget.ImageView) main.findViewById(R.id.level_kt_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void onlyFavouritesMarkShowsItChosen() {
        MainActivity main = snapFilterOpened();
        android.widget.ImageView mark = main.findViewById(R.id.snap_check); // the mark of 只看收藏
        assertTrue(mark.isShown() && mark.getWidth() == 16);
        // getCurrent() returns the drawable the mark shows in its present state, so the resource
        // id checked is the picture on screen whether the mark holds a state list or a single
        // picture.
        assertEquals(R.drawable.icon_select_no, shadowOf(mark.getDrawable().getCurrent()).getCreatedFromResId());
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.snap_favorite));
        assertEquals(R.drawable.icon_select_yes, shadowOf(mark.getDrawable().getCurrent()).getCreatedFromResId());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void taskPhotosFilterNamesEachTaskOnAChipThatShowsItChosen() throws Exception {
        SurveyApp app = login("demo");
        // The remainder keeps n to at most six digits, so names such as 一般任务项目n and 下发n stay
        // short.
        long n = System.nanoTime() % 1000000;
        String investigation = "卫片" + n;
        // An investigation record is made so the filter can be shown to leave out a task that the
        // 任务照片 tab never lists.
        com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.newDczfRecord(app, investigation);
        String task = generalTaskWithAParcel(app, n).getPrjName();
        saveSnap(app, newSnap("任务照片 " + System.nanoTime(), 106.45, 29.56));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapListWithoutTip(main);
        // The page is left and opened again from the map, so the chips are checked after a second
        // opening of the page.
        main.onBackPressed();
        snapListWithoutTip(main); // the page opened again from the map
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.task_rl)); // 任务照片
        progressClosed();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.snap_filter));
        assertFalse("no mark on a heading that folds nothing", main.findViewById(R.id.level_kt_img_task).isShown());
        RecyclerView grid = main.findViewById(R.id.loc_recylcer_task);
        // Every visible chip of the grid is searched for the project's name. The count must be
        // exactly 1, so the chip may be neither missing nor shown twice.
        int chips = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            chips += com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(grid.getChildAt(i), task) == null ? 0 : 1;
        }
        assertEquals("the task's chip once", 1, chips);
        assertNull("no chip for a task the tab never lists", com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(grid, investigation));
        TextView chip = (TextView) com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(main.findViewById(R.id.filter_frame), task);
        int[] at = new int[2];
        chip.getLocationInWindow(at);
        // The chip's right edge must be within the 360 px width, and its inner height (height
        // minus top and bottom padding) at least one text line. Otherwise the project name would
        // be cut off.
        assertTrue("the name is read whole", chip.isShown() && at[0] + chip.getWidth() <= 360
                && chip.getHeight() - chip.getPaddingTop() - chip.getPaddingBottom() >= chip.getLineHeight());
        // The background the chip shows before the tap is kept by reference. After the tap the
        // chip is looked up again and its current background must be a different object.
        Object look = chip.getBackground().getCurrent();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(chip);
        // The chip is found again by its text instead of reusing the old view, since the grid may
        // bind a new view for the row after the tap.
        chip = (TextView) com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(main.findViewById(R.id.filter_frame), task);
        assertTrue(chip.isSelected());
        assertTrue("it looks chosen", chip.getBackground().getCurrent() != look);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.ok));
        progressClosed();
        RecyclerView list = main.findViewById(R.id.snap_recycler);
        // snapRow is called with an empty name only for its side effect of laying the list out, so
        // its rows exist before they are searched.
        snapRow(list, ""); // laid out
        // 下发n is the tbbh set on the issued parcel by generalTaskWithAParcel, so finding it shows
        // the chosen chip lists that project's parcel.
        assertTrue("the chip lists its task's parcel", com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(list, "下发" + n) != null);
    }

    /** A 一般任务 project and its issued parcel 下发n, as the task package brings them: answers the project. */
    private static com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj generalTaskWithAParcel(SurveyApp app, long n) {
        StringBuffer err = new StringBuffer();
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj();
        prj.setId(java.util.UUID.randomUUID().toString());
        // The project gets business id "1", the parcel below gets the same id and the project's
        // id. The tests that show the business in 转任务 save a TaskBiz with id "1" too.
        prj.setBizId("1");
        prj.setPrjName("一般任务项目" + n);
        // saveTaskPrjList takes a list, so the single project is wrapped; the error buffer holds
        // the reason shown if the save fails.
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveTaskPrjList(Arrays.asList(prj), err));
        Gallery issued = newSnap("下发图斑 " + n, 106.45, 29.56);
        issued.setBizid("1");
        issued.setPrjid(prj.getId());
        // The parcel's tbbh is the text the list later shows and the tests search for, so it
        // carries n to stay unique.
        issued.setTbbh("下发" + n);
        assertTrue(err.toString(), GalleryDao.getInstance(app).insertYbrwTbToDb(issued, err));
        return prj;
    }

    /**
     * 任务照片 lists the parcels of 一般任务 (the task galleries, 908): a snap turned into one by 转任务 is listed
     * there with its task (the project) named, and the project's chip lists it.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void snapTurnedIntoAGeneralTaskParcelIsListedUnderTaskPhotosAndItsTasksChip() throws Exception {
        SurveyApp app = login("demo");
        long n = System.nanoTime() % 1000000;
        // 一般任务 with a project and its issued parcel, as the task package brings them (the stand-in has no 一般任务)
        StringBuffer err = new StringBuffer();
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz biz = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz();
        biz.setId("1");
        biz.setName("一般任务");
        // A count of one item is stored with the business, matching the single parcel
        // generalTaskWithAParcel adds to it.
        biz.setNumAll(1);
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveBiz(biz, err));
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj prj = generalTaskWithAParcel(app, n);
        Gallery snap = newSnap("转任务 " + n, 106.45, 29.56);
        snap.setGalleryName("拍" + n);
        // A drawn shape is set so the snap can be turned into a task; the tests that convert snaps
        // all give it one.
        snap.setShape(SQUARE);
        saveSnap(app, snap);

        // The finally block runs even when an assertion fails, so the business row with id "1"
        // never outlives this test.
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
            main.findViewById(R.id.snap_to_task).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(main.findViewById(R.id.task_recycler), "一般任务"));
            RecyclerView prjs = main.findViewById(R.id.task_prj_recycler);
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(prjs, prj.getPrjName()));
            // The title bar of the main screen also has a title_right_tv (sync uses it for 同步云盘).
            // The search starts at the project list and walks up its parents until one holds the
            // id, so it finds the project page's own button and not the main screen's.
            View confirm = null; // the project page's own confirm button
            for (View v = prjs; v != null && confirm == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                confirm = v.findViewById(R.id.title_right_tv);
            }
            // The toast record is cleared so the wait below ends on the conversion's own message
            // and not an older toast.
            ShadowToast.reset();
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(confirm);
            waitFor("the conversion", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
            assertEquals("成功!", ShadowToast.getTextOfLatestToast());

            // A new activity is built, so the list is loaded from the database again instead of
            // reusing the old screen's rows.
            main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            snapListWithoutTip(main);
            RecyclerView list = main.findViewById(R.id.snap_recycler);
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.task_rl)); // 任务照片
            progressClosed();
            // Pass 0 checks the row on the plain 任务照片 tab and then chooses the project's chip.
            // Pass 1 checks the same row again with that chip applied.
            for (int chosen = 0; chosen < 2; chosen++) {
                snapRow(list, ""); // laid out
                View row = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(list, snap.getGalleryName());
                assertTrue("the task photo is listed" + (chosen == 1 ? " under its task's chip" : ""), row != null && row.isShown());
                // The found view is the title text; climbing to list_item_layout reaches the whole
                // row, whose name view must show the project.
                for (; row.getId() != R.id.list_item_layout; row = (View) row.getParent()) { }
                assertEquals("its task", prj.getPrjName(), ((TextView) row.findViewById(R.id.name)).getText().toString());
                if (chosen == 0) {
                    com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.snap_filter));
                    com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(main.findViewById(R.id.loc_recylcer_task), prj.getPrjName()));
                    com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.ok));
                    progressClosed();
                }
            }
        } finally { // 一般任务 leaves this device's business list with this test
            android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null,
                    android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
            // Only the business row with id "1" added by this test is removed; the database is
            // opened read-write for that and closed again.
            db.delete("tb_biz", "f_id = '1'", null);
            db.close();
        }
    }

    /** The snap page's 筛选 panel, opened by a finger on 筛选. */
    private static MainActivity snapFilterOpened() {
        // A snap is saved first so the page has a row, then the tip is closed so the 筛选 tap is not
        // blocked.
        saveSnap(login("demo"), newSnap("筛选 " + System.nanoTime(), 106.45, 29.56));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapListWithoutTip(main);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.snap_filter));
        assertTrue(main.findViewById(R.id.filter_frame).isShown());
        return main;
    }

    /** The snap page as a person finds it after the first visit's 同步云盘 tip, closed by its 知道了. */
    static void snapListWithoutTip(MainActivity main) {
        snapList(main);
        // The tip shows only on a first visit, so its 知道了 is pressed only when it is shown;
        // otherwise the page is left as it is.
        if (main.findViewById(R.id.comform_tv).isShown()) {
            main.findViewById(R.id.comform_tv).performClick();
        }
    }

    @Test
    public void archiveOfADrawnSnapIsMadeAndOfferedToShare() throws Exception {
        SurveyApp app = login("demo");
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A package under this name is installed in the shadow package manager, so the share
        // dialog offers the target its iv_wx button opens.
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Gallery snap = newSnap("档案 " + (System.nanoTime() % 1000000), 106.45, 29.56);
        snap.setShape(SQUARE);
        saveSnap(app, snap);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        View row = snapRow(snapList(main), snap.getName());
        assertTrue("the snap is listed", row != null);
        row.findViewById(R.id.list_item_layout).performClick();
        main.findViewById(R.id.snap_detail_iv_archive).performClick(); // the detail's 档案, as the share menu's
        waitFor("the archive", () -> com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownDialog(ShareDialog.class) != null, 60000);
        ShareDialog archive = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.shownDialog(ShareDialog.class);
        // QQ is not installed: nothing of it is offered, its word goes with its hidden icon
        assertEquals(View.GONE, archive.findViewById(R.id.iv_qq).getVisibility());
        assertNull(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(archive.getWindow().getDecorView(), "QQ"));

        // Activities started earlier are cleared, so the next started activity read below is the
        // one the share button starts.
        shadowOf(app).clearNextStartedActivities();
        archive.findViewById(R.id.iv_wx).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share button starts a chooser, and the chooser carries the real send intent in
        // EXTRA_INTENT; that intent names the target package and holds the PDF as EXTRA_STREAM.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        File pdf = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // ISO-8859-1 maps every byte to one char, so the binary PDF reads as a string without
        // decoding errors and can be searched for its header and text.
        String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%PDF"));
        StringBuilder name = new StringBuilder();
        // The test expects the name in the PDF as four hex digits per char: a digit '1' becomes
        // 0031 and a space 0020. Joining these gives the run searched for in the file.
        for (char c : snap.getName().toCharArray()) {
            name.append(String.format("%04X", (int) c));
        }
        assertTrue("the archive describes the snap", text.contains(name));
    }

    /** A snap's 转任务 into 日常巡查 makes a 日常巡查 project holding the snap as its parcel. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void snapTurnedIntoAnInspectionProject() throws Exception {
        SurveyApp app = login("demo");
        // The businesses are stored as MainActivity would store them, so 日常巡查 is offered in the
        // 转任务 list.
        com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.loadBizs(app); // as MainActivity stores them
        Gallery snap = newSnap("转任务 " + System.nanoTime(), 106.45, 29.56);
        snap.setGalleryName("巡查" + System.nanoTime() % 1000000);
        snap.setShape(SQUARE);
        saveSnap(app, snap);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        main.findViewById(R.id.snap_to_task).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView targets = main.findViewById(R.id.task_recycler);
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(targets, "日常巡查"));
        View confirm = null; // the page's own confirm button
        // As in the test above, the walk up from the task list finds the 转任务 page's own confirm
        // button instead of the main screen's title_right_tv.
        for (View v = targets; v != null && confirm == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            confirm = v.findViewById(R.id.title_right_tv);
        }
        ShadowToast.reset();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(confirm);
        waitFor("the conversion", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("成功!", ShadowToast.getTextOfLatestToast());
        // The query joins each 日常巡查 task to its project and keeps rows made from this snap's id.
        // Comparing with a one-item list demands exactly one project, named after the snap's
        // galleryName.
        assertEquals(Arrays.asList(snap.getGalleryName()), com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH,
                "select p.f_name from tb_task_rcxc t join tb_task_rcxc_prj p on p.f_id = t.f_prjid where t.f_task2taskorgid = ?", snap.getId()));
    }

    /** 一般任务 looked at first (its project page opened, then left by its back) leaves 转任务's confirm
     * shown: 日常巡查 chosen next is confirmed. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void snapTurnedIntoAnInspectionProjectAfterTheGeneralTasksPageWasLeft() throws Exception {
        SurveyApp app = login("demo");
        com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.loadBizs(app); // as MainActivity stores them
        StringBuffer err = new StringBuffer(); // 一般任务, as the task package brings it (the stand-in has no 一般任务)
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz biz = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz();
        biz.setId("1");
        biz.setName("一般任务");
        biz.setNumAll(1);
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveBiz(biz, err));
        Gallery snap = newSnap("转任务 " + System.nanoTime(), 106.45, 29.56);
        snap.setGalleryName("巡查" + System.nanoTime() % 1000000);
        snap.setShape(SQUARE);
        saveSnap(app, snap);

        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
            snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
            main.findViewById(R.id.snap_to_task).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView targets = main.findViewById(R.id.task_recycler);
            // Choosing 一般任务 opens its project page, which must then be left by its own back before
            // 日常巡查 is chosen.
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(targets, "一般任务"));
            RecyclerView prjs = main.findViewById(R.id.task_prj_recycler);
            assertTrue("一般任务's project page", prjs.isShown());
            View back = null; // the project page's own back
            // The back button is found by climbing from the project list, for the same reason as
            // the confirm button: the id may exist on more than one page.
            for (View v = prjs; v != null && back == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                back = v.findViewById(R.id.title_back);
            }
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(back);
            assertTrue("转任务 again", targets.isShown());
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(targets, "日常巡查"));
            View confirm = null; // the page's own confirm button
            for (View v = targets; v != null && confirm == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                confirm = v.findViewById(R.id.title_right_tv);
            }
            // After the project page was left, the confirm button must still be shown with a real
            // size; a hidden one would still take performClick, but this test taps it.
            assertTrue("the confirm button is shown", confirm.isShown() && confirm.getWidth() > 0 && confirm.getHeight() > 0);
            ShadowToast.reset();
            com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(confirm);
            waitFor("the conversion", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
            assertEquals("成功!", ShadowToast.getTextOfLatestToast());
            assertEquals(Arrays.asList(snap.getGalleryName()), com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.column(SurveyApp.GALLERY_DB_PATH,
                    "select p.f_name from tb_task_rcxc t join tb_task_rcxc_prj p on p.f_id = t.f_prjid where t.f_task2taskorgid = ?", snap.getId()));
        } finally { // 一般任务 leaves this device's business list with this test
            android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null,
                    android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
            db.delete("tb_biz", "f_id = '1'", null);
            db.close();
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void snapTurnedIntoAnInvestigationParcelFromItsDetail() throws Exception {
        SurveyApp app = login("demo");
        com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.loadBizs(app); // as MainActivity stores them
        Gallery snap = newSnap("转任务 " + System.nanoTime(), 106.45, 29.56);
        // galleryName is set equal to the name, so the task name and the project name read from
        // the tables below can both be compared with getName().
        snap.setGalleryName(snap.getName());
        snap.setShape(SQUARE);
        saveSnap(app, snap);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        main.findViewById(R.id.snap_to_task).performClick();

        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView key = main.findViewById(R.id.search_et_key); // the search box names what it finds, with no 搜索： before it
        assertEquals("请输入任务名称", key.getHint().toString());
        // The search box is the only child of its parent, so no label view stands before it.
        assertEquals(1, ((android.view.ViewGroup) key.getParent()).getChildCount());
        RecyclerView targets = main.findViewById(R.id.task_recycler);
        View target = null;
        // Each visible row's task_name is compared with 调查执法. A non-matching row sets target back
        // to null, and the loop ends at the first match.
        for (int i = 0; i < targets.getChildCount() && target == null; i++) {
            TextView name = targets.getChildAt(i).findViewById(R.id.task_name);
            target = "调查执法".equals(name.getText().toString()) ? targets.getChildAt(i) : null;
        }
        assertTrue("调查执法 is offered", target != null);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(target.findViewById(R.id.task_chose_img), R.drawable.icon_select_no);
        target.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the tap the row may be bound anew, so it is found again by its text and then
        // climbed to the direct child of the list to reach the row holding the mark.
        target = com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText(targets, "调查执法"); // its row as bound again
        while (target.getParent() != targets) {
            target = (View) target.getParent();
        }
        View mark = target.findViewById(R.id.task_chose_img); // the chosen task is marked, seen whole in its row
        int[] at = new int[2];
        mark.getLocationInWindow(at);
        // The mark must lie wholly inside the 360 x 640 px screen: left edge ≥ 0, right and bottom
        // edges within those bounds.
        assertTrue("on screen at " + at[0], at[0] >= 0 && at[0] + mark.getWidth() <= 360 && at[1] + mark.getHeight() <= 640);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(mark, R.drawable.icon_select_yes);
        ShadowToast.reset();
        View confirm = null; // the page's own confirm button
        for (View v = targets; v != null && confirm == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            confirm = v.findViewById(R.id.title_right_tv);
        }
        confirm.performClick();
        waitFor("the conversion", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("成功!", ShadowToast.getTextOfLatestToast());

        // The cursor is closed by try-with-resources. The columns read are, in order, the task
        // name, its business id, the project name and the project's origin.
        try (android.database.Cursor c = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY).rawQuery(
                "select t.f_name, t.f_bizid, p.f_name, p.f_ori from tb_task_dczf t join tb_task_dczf_prj p on p.f_id = t.f_prjid"
                        + " where t.f_task2taskorgid = ?", new String[] {snap.getId()})) {
            assertTrue("the parcel is in the task tables", c.moveToFirst());
            assertEquals(snap.getName(), c.getString(0));
            assertEquals("6", c.getString(1));
            assertEquals(snap.getName(), c.getString(2));
            // ORI_XJXZ as the project's origin is what lists it under 我的.
            assertEquals("listed under 我的", com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj.ORI_XJXZ, c.getInt(3));
        }
    }

    @Test
    public void tabsOfTheRaisedPanelTakeTapsNotTheMapTools() throws Exception {
        SurveyApp app = login("demo");
        Gallery snap = saveSnap(app, newSnap("面板 " + System.nanoTime(), 106.45, 29.56));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        View tab = main.findViewById(R.id.wy_jbxx_detail);
        // a finger on the end of the 基本信息 tab (where the map's tools are drawn)
        assertTrue(com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tapOnRaisedPanel(tab, -24));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void toolsOfTheHalfOpenDetailAreSeenWholeAndTakeTheirOwnTaps() throws Exception {
        MainActivity main = openedDetail();
        int[] panel = new int[2];
        ((android.view.ViewGroup) main.findViewById(R.id.scroll_layout)).getChildAt(0).getLocationInWindow(panel);
        assertFalse("the main map's 室内 and 定位 are not under the detail",
                main.findViewById(R.id.map_indoor_locate).isShown() || main.findViewById(R.id.map_iv_locate).isShown());
        // Each of the six tools is an icon whose label is the second child of its parent. The icon
        // must be square and the label tall enough for one line.
        for (int id : new int[] {R.id.snap_to_task, R.id.snap_detail_iv_archive, R.id.snap_detail_iv_cloud,
                R.id.snap_detail_iv_nav, R.id.snap_detail_iv_focus, R.id.snap_detail_iv_locate}) {
            View tool = main.findViewById(id);
            TextView word = (TextView) ((android.view.ViewGroup) tool.getParent()).getChildAt(1);
            int[] at = new int[2];
            word.getLocationInWindow(at);
            String said = word.getText() + " ends at " + (at[1] + word.getHeight()) + " px, the panel starts at " + panel[1];
            assertTrue(said, tool.isShown() && tool.getHeight() > 0 && tool.getHeight() == tool.getWidth()
                    && word.getHeight() >= word.getLineHeight() && at[1] + word.getHeight() <= panel[1]);
            tool.getLocationInWindow(at);
            // A DOWN event is sent to the tool's centre through the root view, as a finger would
            // be, and the pressed state is read. CANCEL then lifts the finger without a click, so
            // no tool action starts.
            long now = android.os.SystemClock.uptimeMillis(); // a finger put down on its middle, then lifted off without a tap
            float x = at[0] + tool.getWidth() / 2f;
            float y = at[1] + tool.getHeight() / 2f;
            tool.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            // isPressed is true only if the DOWN reached this tool; a view drawn over it would
            // take the event and leave the tool unpressed.
            boolean taken = tool.isPressed();
            tool.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_CANCEL, x, y, 0));
            assertTrue(said + ": it takes the finger", taken);
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void detailsBackSatelliteSyncAndPlotButtonsShowTheirPictures() throws Exception {
        MainActivity main = openedDetail();
        main.findViewById(R.id.wy_jbxx_detail).performClick(); // 基本信息: its 地块 button shows
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Each button must be shown with its own picture; assertShown compares the drawable's
        // resource id.
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(main.findViewById(R.id.back_snap_detail), R.drawable.ct_ic_detail_back);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(main.findViewById(R.id.activity_selfcamera_iv_satellite), R.drawable.ct_ic_satellite);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(main.findViewById(R.id.iv_task_detail_sync), R.drawable.snap_ic_sync);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(main.findViewById(R.id.dikuai_img), R.drawable.snap_ic_dikuai);
    }

    /** A saved snap opened from the quick-snap list: its detail, half open over the map. */
    private static MainActivity openedDetail() throws Exception {
        Gallery snap = saveSnap(login("demo"), newSnap("详情 " + System.nanoTime(), 106.45, 29.56));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        // Idling the main looper lets the detail's posted setup run, so it is half open and laid
        // out when the caller uses it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void placeAndDescriptionEditedInTheDetailAreSaved() throws Exception {
        SurveyApp app = login("demo");
        Gallery snap = saveSnap(app, newSnap("编辑前 " + System.nanoTime(), 106.45, 29.56));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the detail's tabs are shown
        main.findViewById(R.id.wy_snap_detail).performClick(); // the situation tab
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Saving before any edit must be refused with the unchanged message, so nothing is written
        // for an untouched detail.
        main.findViewById(R.id.snap_detail_save).performClick();
        assertEquals("信息未更改，无需保存！", ShadowToast.getTextOfLatestToast());
        // The place's label is the first child of the place field's parent and must read 地点：.
        assertEquals("the place's label", "地点：", ((TextView) ((android.view.ViewGroup) main.findViewById(R.id.place_name_tv).getParent()).getChildAt(0)).getText().toString());
        // All texts under the root view are collected, and the heading 外部情况 must not be among
        // them.
        assertFalse("no stray heading", com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts(main.findViewById(R.id.xzq_tv).getRootView()).contains("外部情况"));
        String place = "歇马街道桂花村 " + System.nanoTime();
        ((android.widget.EditText) main.findViewById(R.id.place_name_tv)).setText(place);
        ((android.widget.EditText) main.findViewById(R.id.desc_tv)).setText("已核实，现状为耕地");
        ShadowToast.reset();
        main.findViewById(R.id.snap_detail_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        Gallery stored = new Gallery();
        StringBuffer err = new StringBuffer();
        // The snap is loaded back from the database, so the check is on what was stored and not on
        // the form.
        assertTrue(err.toString(), GalleryDao.getInstance(app).loadGallery(snap.getId(), stored, err));
        assertEquals(place, stored.getName());
        assertEquals("已核实，现状为耕地", stored.getDesc());
        // A second save right after a successful one must report no change, which shows the saved
        // values became the new baseline of the form.
        main.findViewById(R.id.snap_detail_save).performClick();
        assertEquals("信息未更改，无需保存！", ShadowToast.getTextOfLatestToast());
    }

    /** A snap's 外业信息 at 360x640 shows none of the task rows 时段选择, 外业核查记录 and 签名. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void situationOfASnapShowsNoTaskRows() throws Exception {
        MainActivity main = openedDetail();
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.tap(main.findViewById(R.id.wy_snap_detail)); // 外业信息
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.place_name_tv).isShown());
        for (int id : new int[] {R.id.sdxz_tv, R.id.wyhcjl_et, R.id.sign_view}) {
            // The resource entry name is used as the failure message, so a failing assertion names
            // the row that is shown.
            assertFalse(main.getResources().getResourceEntryName(id), main.findViewById(id).isShown());
        }
        List<String> seen = com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts(main.findViewById(R.id.place_name_tv).getRootView());
        // Each word is checked with and without its trailing colon, since either form would show
        // the row.
        for (String word : new String[] {"时段选择", "时段选择：", "外业核查记录", "外业核查记录：", "签名"}) {
            assertFalse(word + " shown", seen.contains(word));
        }
    }

    @Test
    public void typeChosenInTheDetailShowsOnTheUploadPage() throws Exception {
        SurveyApp app = login("demo");
        Gallery snap = saveSnap(app, newSnap("类型 " + System.nanoTime(), 106.45, 29.56));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.wy_snap_detail).performClick(); // 外业信息
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View row = main.findViewById(R.id.type_name_p);
        assertTrue("the 类型 row is " + row.getHeight() + " px", row.getHeight() > 0
                && com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts(row).contains("类型："));
        row.performClick();
        // The tap on the 类型 row starts SnapTypeActivity. Its result is then handed back by hand
        // with typeName set, as if a type had been picked there.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(com.garralin.cloudquery_cqhxjs.SnapTypeActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(main).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().putExtra("typeName", "农房审批"));
        main.findViewById(R.id.snap_detail_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        com.garralin.cloudquery_cqhxjs.gallery.upload.UploadActivity upload = Robolectric.buildActivity(com.garralin.cloudquery_cqhxjs.gallery.upload.UploadActivity.class).setup().visible().get();
        android.widget.ExpandableListView pending = upload.findViewById(R.id.expand_wei_upload_exlist);
        String said = "";
        // Only group 0 of the pending list is searched; the snap's child is matched by id, and its
        // row view is built through the adapter to read item_upload_type.
        for (int c = 0; c < pending.getExpandableListAdapter().getChildrenCount(0); c++) {
            if (snap.getId().equals(((Gallery) pending.getExpandableListAdapter().getChild(0, c)).getId())) {
                said = ((TextView) pending.getExpandableListAdapter().getChildView(0, c, false, null, pending).findViewById(R.id.item_upload_type)).getText().toString();
            }
        }
        // The text stays empty when the snap is not found in group 0, so this assertion also fails
        // in that case.
        assertEquals("快拍类型：农房审批", said);
    }

    @Test
    public void snapDeletedFromTheListLeavesTheDevice() throws Exception {
        SurveyApp app = login("demo");
        // The place is 0, 0; the test checks only that the snap leaves the device and the list,
        // not where it is.
        Gallery snap = saveSnap(app, newSnap("待删除 " + System.nanoTime(), 0, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = snapList(main);
        snapRow(list, snap.getName()).findViewById(R.id.btnDelete).performClick();
        // The toast record is cleared only now, so any toast shown after the confirm tap can end
        // the wait.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick(); // 是否确定删除？ 是
        // The wait ends either when the snap is gone or when any toast appears, so a failure ends
        // the wait early instead of running to the timeout; the assertion after it demands that no
        // toast was shown.
        waitFor("the delete", () -> !GalleryDao.getInstance(app).hasGalleryInDb(snap.getId(), new StringBuffer())
                || ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertFalse(GalleryDao.getInstance(app).hasGalleryInDb(snap.getId(), new StringBuffer()));
        assertEquals("gone from the list", null, snapRow(list, snap.getName()));
    }

    @Test
    public void snapPhotoOpensInAFullViewer() throws Exception {
        SurveyApp app = login("demo");
        Gallery snap = saveSnap(app, newSnap("照片 " + System.nanoTime(), 106.45, 29.56));
        // A real 64 x 48 red JPEG is written into the gallery folder, so the thumbnail can be
        // decoded from a file.
        File jpg = new File(SurveyApp.GALLERY_DIR_PATH, System.nanoTime() + ".jpg");
        jpg.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(jpg)) {
            android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            picture.eraseColor(android.graphics.Color.RED);
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        com.garralin.cloudquery_cqhxjs.gallery.bean.Media photo = new com.garralin.cloudquery_cqhxjs.gallery.bean.Media();
        photo.setId(java.util.UUID.randomUUID().toString());
        photo.setType(com.garralin.cloudquery_cqhxjs.gallery.bean.Media.TYPE_PHOTO);
        photo.setTime(String.valueOf(System.currentTimeMillis()));
        photo.setLocalPath(jpg.getAbsolutePath());
        photo.setAzimuth("90");
        photo.setLon(106.45);
        photo.setLat(29.56);
        // saveMedia links the photo to the snap by id; the error buffer is not read here.
        assertTrue(GalleryDao.getInstance(app).saveMedia(photo, snap, true, new StringBuffer()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.photo_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.medies_recycler);
        waitFor("the thumbnail shows the photo", () -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                android.graphics.drawable.Drawable d = ((android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.item_img)).getDrawable();
                // A BitmapDrawable whose shadow reports no resource id (-1) was not loaded from a
                // resource, so it is the picture decoded from the file and not a placeholder.
                if (d instanceof android.graphics.drawable.BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1) {
                    return true; // decoded from the file, not the placeholder or the error picture
                }
            }
            return false;
        }, 60000);
        ((com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout) main.findViewById(R.id.scroll_layout)).setToClosed(); // pulled up full
        // Tiles are clicked in order until show_layout appears, so the click that opens the viewer
        // lands on a photo tile whichever position the capture tile holds.
        for (int i = 0; i < grid.getChildCount() && !main.findViewById(R.id.show_layout).isShown(); i++) {
            grid.getChildAt(i).findViewById(R.id.item_img).performClick(); // the photo, not 拍照
        }
        View viewer = main.findViewById(R.id.view_img_vp);
        // The grid's height is read before the viewer is compared with it. For a grid of 800 px
        // the viewer must be at least 800 * 3 / 4 = 600 px tall.
        int gridHeight = grid.getHeight();
        waitFor("the viewer laid out", () -> viewer.getHeight() > 0 || viewer.getWidth() > 0, 60000);
        assertTrue("the viewer is " + viewer.getHeight() + " px tall", viewer.getHeight() >= gridHeight * 3 / 4);
        assertTrue("删除 is offered", main.findViewById(R.id.del_photo_real).isShown());
    }

    /** On the 照片 tab a photo's 标记 looks one way unmarked, another once tapped (marked). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void markedAndUnmarkedPhotoTilesLookDifferent() throws Exception {
        Gallery snap = saveSnap(login("demo"), newSnap("标记 " + System.nanoTime(), 106.45, 29.56));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One photo is taken through the camera flow, so the 照片 grid has a tile with a 标记 mark.
        takePhoto(main);
        ((com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout) main.findViewById(R.id.scroll_layout)).setToClosed(); // pulled up full
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.medies_recycler);
        View mark = null;
        for (int i = 0; i < grid.getChildCount() && mark == null; i++) {
            // The first tile whose mark is shown is taken; the loop stops once mark is set.
            mark = grid.getChildAt(i).findViewById(R.id.icon_mark).isShown() ? grid.getChildAt(i).findViewById(R.id.icon_mark) : null;
        }
        int[] at = new int[2];
        mark.getLocationInWindow(at);
        // The mark must start inside the screen and end within its 360 px width.
        assertTrue("on screen at " + at[0], at[0] >= 0 && at[0] + mark.getWidth() <= 360);
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(mark, R.drawable.icon_mark_no);
        mark.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The same view is checked again after the tap: its picture must change from the unmarked
        // to the marked one.
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.assertShown(mark, R.drawable.icon_mark_yes);
    }

    @Test
    public void twoWaitingSnapsGoUpInOneSync() throws Exception {
        SurveyApp app = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.newDevice("demo"); // not synced yet (its first sync takes the full list)
        Gallery first = saveSnap(app, newSnap("同步一 " + System.nanoTime(), 106.45, 29.56));
        Gallery second = saveSnap(app, newSnap("同步二 " + System.nanoTime(), 106.45, 29.56));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapList(main);
        ShadowToast.reset();
        // On the main screen title_right_tv is 同步云盘; the wait ends on its completion message.
        main.findViewById(R.id.title_right_tv).performClick(); // 同步云盘
        waitFor("the sync", () -> "同步完成！".equals(ShadowToast.getTextOfLatestToast()), 60000);
        progressClosed();
        // rows=30000 asks for one page large enough to hold the user's whole list, so both snap
        // ids can be searched in one answer.
        String listed = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("demo", "/jctb/getBasicListForApp.action?page=1&rows=30000").toString();
        assertTrue("both went up", listed.contains(first.getId()) && listed.contains(second.getId()));
    }

    @Test
    public void voiceNoteHeldInASnapsSituationShowsAsARow() throws Exception {
        SurveyApp app = login("demo");
        Gallery snap = saveSnap(app, newSnap("语音 " + System.nanoTime(), 106.45, 29.56));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.wy_snap_detail).performClick(); // 外业信息
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Three holds on the record button store three notes, and both the list and the database
        // must hold all three.
        for (int i = 0; i < 3; i++) {
            com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.holdToTalk(main.findViewById(R.id.audioRecord_bt)); // 按住 说话
        }
        RecyclerView notes = main.findViewById(R.id.audio_record_recycler);
        // The wait also needs the third row to have a height, so the rows are laid out before they
        // are measured below.
        waitFor("the notes' rows", () -> notes.getChildCount() == 3 && notes.getChildAt(2).getHeight() > 0, 60000);
        // Three holds must store three media of the type counted here.
        assertEquals(3, GalleryDao.getInstance(app).countMediaByType(snap.getId(), 3, new StringBuffer()));
        View content = notes; // the panel as a phone's leaves it: room for one note under the form
        int above = 0;
        // The loop climbs from the note list to the direct child of the ScrollView and sums each
        // view's top on the way, giving the list's offset inside that content.
        for (; !(content.getParent() instanceof android.widget.ScrollView); content = (View) content.getParent()) {
            above += content.getTop();
        }
        View panel = (View) content.getParent();
        // The panel is measured and laid out to that offset plus one note's height. For example
        // 900 px above the list and a 120 px row give a 1020 px panel, which leaves room under the
        // form for one note only.
        panel.measure(View.MeasureSpec.makeMeasureSpec(panel.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(above + notes.getChildAt(0).getHeight(), View.MeasureSpec.EXACTLY));
        panel.layout(panel.getLeft(), panel.getTop(), panel.getRight(), panel.getTop() + panel.getMeasuredHeight());
        // Even with room for one note, all three rows must stay laid out, so none is lost when the
        // panel is short.
        assertEquals("every note laid out", 3, notes.getChildCount());
        notes.getChildAt(0).findViewById(R.id.time_length).performClick(); // the note plays
        // Tapping a note's length plays it; the row's picture is an AnimationDrawable that must be
        // running, and all three notes must stay listed during playback.
        waitFor("its row animating", () -> ((android.graphics.drawable.AnimationDrawable) ((android.widget.ImageView) notes.getChildAt(0)
                .findViewById(R.id.audio_img)).getDrawable()).isRunning(), 60000);
        assertEquals("the notes stay listed", 3, notes.getChildCount());
    }
    @Test
    public void voiceNoteOfASyncedSnapShowsItsLengthOnTheUsersOtherDevice() throws Exception {
        MainActivity main = newDevice("demo");
        Gallery snap = saveSnap((SurveyApp) main.getApplication(), newSnap("语音同步 " + System.nanoTime(), 106.45, 29.56));
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.wy_snap_detail).performClick(); // 外业信息, 按住 说话
        shadowOf(android.os.Looper.getMainLooper()).idle();
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.holdToTalk(main.findViewById(R.id.audioRecord_bt));
        RecyclerView notes = main.findViewById(R.id.audio_record_recycler);
        waitFor("the note's row", () -> notes.getChildCount() == 1, 60000);
        String length = ((TextView) notes.getChildAt(0).findViewById(R.id.time_tv)).getText().toString();
        // The length shown must not start with 0, so a note recorded as zero long fails here.
        assertFalse(length, length.startsWith("0"));
        main.findViewById(R.id.back_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The detail is left before the full sync of the new device, which sends the note with the
        // snap.
        sync(main, "同步完成！");

        // A second new device gets the snap only through its own full sync, so the length it shows
        // comes from the server and must equal the first device's text.
        MainActivity second = newDevice("demo");
        sync(second, "同步完成！");
        snapRow(snapList(second), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        second.findViewById(R.id.wy_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView there = second.findViewById(R.id.audio_record_recycler);
        waitFor("the note's row there", () -> there.getChildCount() == 1, 60000);
        assertEquals(length, ((TextView) there.getChildAt(0).findViewById(R.id.time_tv)).getText().toString());
    }

    @Test
    public void snapDeletedOfflineOnASyncedDeviceIsGoneOnANewOneAfterItsSync() throws Exception {
        Gallery snap = newSnap("离线删除 " + System.nanoTime(), 106.45, 29.56);
        // The snap is first saved and fully synced on one device, then received by a second device
        // through its own full sync.
        MainActivity main = syncedDownDevice(snap);
        Gallery synced = new Gallery();
        GalleryDao.getInstance(main).loadGallery(snap.getId(), synced, new StringBuffer());
        // The received creation time must equal the one set when the snap was made.
        assertEquals("its creation time (basic.f_createtime)", snap.getCreatTime(), synced.getCreatTime());
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // The active network is removed, so the delete is made offline; the saved network info is
        // put back before the sync.
        shadowOf(cm).setActiveNetworkInfo(null); // the network off
        snapRow(snapList(main), snap.getName()).findViewById(R.id.btnDelete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick(); // 是否确定删除？ 是
        shadowOf(cm).setActiveNetworkInfo(network);
        // A device that has already synced once is expected to report 同步成功 and not the first
        // sync's message.
        sync(main, "同步成功");
        assertFalse("still gone after one 同步云盘", GalleryDao.getInstance(main).hasGalleryInDb(snap.getId(), new StringBuffer()));
        java.util.List<com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord> left = new java.util.ArrayList<>();
        GalleryDao.getInstance(main).queryOperRecords(left, new StringBuffer());
        // After the sync no operation record may remain, so the delete is not sent again by a
        // later sync.
        assertEquals("the delete that went up is not kept to go again", 0, left.size());
        String listed = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("demo", "/jctb/getBasicListForApp.action?page=1&rows=30000").toString();
        assertFalse("gone for the user's other devices", listed.contains(snap.getId()));
    }

    @Test
    public void snapRenamedElsewhereKeepsItsNamePlaceAndTimeOnASyncedDevice() throws Exception {
        Gallery snap = newSnap("改名 " + System.nanoTime(), 106.45, 29.56);
        MainActivity main = syncedDownDevice(snap);
        SurveyApp app = (SurveyApp) main.getApplication();
        com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord record = new com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord();
        record.setObjType(1); // an edit of the snap's on this device, older than the server's
        record.setObjId(snap.getId());
        record.setOperType(2);
        // The operation time is the string "1", a millisecond time far older than any server edit,
        // so the server's rename must win.
        record.setOperTime("1");
        GalleryDao.getInstance(app).saveOperRecord(record, new StringBuffer());
        String heading = "渝北区" + System.nanoTime() + "号";
        // The rename is made directly on the server through its update action. The heading is
        // URL-encoded since it holds Chinese text; type and description are sent empty.
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("demo", "/jctb/updateAppbasic.action?id=" + snap.getId() + "&heading=" + java.net.URLEncoder.encode(heading, "UTF-8") + "&type=&desc=");
        sync(main, "同步成功");
        View row = snapRow(snapList(main), snap.getName()); // its place
        assertEquals(heading, ((TextView) row.findViewById(R.id.gallery_name)).getText().toString());
        assertTrue("its time", ((TextView) row.findViewById(R.id.time)).getText().length() > 0);
        // The record has its own id, and no snap may be stored under it, so applying the server's
        // change must not create a second snap.
        assertFalse("no snap stored under the record's id", GalleryDao.getInstance(app).loadGallery(record.getId(), new Gallery(), new StringBuffer()));
    }

    /** The snap's basic info sent to the server (HttpApiClient.updateAppBasic) keeps a name with '&' and '#' and a description with '+' whole. */
    @Test
    public void basicInfoSentToTheServerKeepsItsNameAndDescriptionWhole() throws Exception {
        Gallery snap = newSnap("基本信息 " + System.nanoTime(), 106.45, 29.56);
        MainActivity main = newDevice("demo");
        saveSnap((SurveyApp) main.getApplication(), snap);
        sync(main, "同步完成！");
        String heading = "张家&李家 #" + System.nanoTime();
        String desc = "占地 1+2 亩";
        // blockingFirst waits for the request's first result, so the server holds the update
        // before the list is read.
        com.garralin.cloudquery_cqhxjs.net.HttpApiClient.getInstance().updateAppBasic(com.garralin.cloudquery_cqhxjs.app.SurveyLogic.getUrlPrefix(),
                snap.getId(), heading, "占用耕地", desc).blockingFirst();
        org.json.JSONArray rows = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("demo", "/jctb/getBasicListForApp.action?page=1&rows=30000").getJSONArray("rows");
        // The rows are searched for the snap's id and checked on the first match. '&' would split
        // the query, '#' would start a fragment and '+' would read as a space, so the name and
        // description must come back whole.
        for (int i = 0; i < rows.length(); i++) {
            if (snap.getId().equals(rows.getJSONObject(i).getString("id"))) {
                assertEquals(heading, rows.getJSONObject(i).getString("heading"));
                assertEquals(desc, rows.getJSONObject(i).getString("desc"));
                return;
            }
        }
        // Reached only if no row matched, so a snap missing from the server fails the test instead
        // of passing silently.
        throw new AssertionError("the snap is not on the server");
    }

    @Test
    public void secondSyncWithNothingChangedUploadsNothing() throws Exception {
        MainActivity main = newDevice("wangwu"); // a user whose snaps are all this device's
        SurveyApp app = (SurveyApp) main.getApplication();
        Gallery snap = newSnap("再同步 " + System.nanoTime(), 106.45, 29.56);
        // The creation time is set one minute back, so the snap was made before the sync that
        // follows.
        snap.setCreatTime(String.valueOf(System.currentTimeMillis() - 60000)); // changed since it was taken
        File jpg = withPhoto(app, saveSnap(app, snap));
        sync(main, "同步完成！");
        // The time taken between the two syncs marks the start of the window that is then read
        // back from the server.
        long after = System.currentTimeMillis();
        sync(main, "同步成功"); // 只同步列表: the server's records of the snap's upload are this device's own, not applied again
        // The server's records after that time are read; the snap's id must not be in them, so the
        // second sync sent nothing for it.
        String changes = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("wangwu", "/sync/getSync.action?lastSyncTime=" + after).toString();
        assertFalse("sent again: " + changes, changes.contains(snap.getId()));
        java.util.List<com.garralin.cloudquery_cqhxjs.gallery.bean.Media> photos = new java.util.ArrayList<>();
        GalleryDao.getInstance(app).getMediaListByGalleryIdFromDb(snap.getId(), photos, new StringBuffer());
        // After both syncs the photo must still point at its file on the device.
        assertEquals("the photo keeps its file", jpg.getAbsolutePath(), photos.get(0).getLocalPath());

        Gallery later = saveSnap(app, newSnap("同步后新拍 " + System.nanoTime(), 106.45, 29.56)); // made after the incremental sync
        withPhoto(app, later);
        sync(main, "同步成功");
        org.json.JSONArray records = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("wangwu", "/sync/getSync.action?lastSyncTime=" + after).getJSONArray("data");
        String added = "";
        for (int i = 0; i < records.length(); i++) { // what the user's other devices apply: the snap's add, then its photo's
            org.json.JSONObject r = records.getJSONObject(i);
            // Each record about the later snap, by its own id or as a parent, adds
            // "objtype/opttype " to the string. Two records give "1/1 3/1 ", in the order the
            // server lists them.
            added += later.getId().equals(r.getString("objid")) || later.getId().equals(r.getString("parentobjid")) ? r.getInt("objtype") + "/" + r.getInt("opttype") + " " : "";
        }
        assertEquals("1/1 3/1 ", added);
        // A third sync after a new mark time must send nothing more for the later snap.
        after = System.currentTimeMillis();
        sync(main, "同步成功");
        changes = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("wangwu", "/sync/getSync.action?lastSyncTime=" + after).toString();
        assertFalse("sent once: " + changes, changes.contains(later.getId()));
    }

    @Test
    public void snapEditedAfterItsSyncReachesTheUsersOtherDevice() throws Exception {
        MainActivity main = newDevice("demo");
        Gallery snap = openSyncedSnap(main, "同步后编辑 " + System.nanoTime());
        main.findViewById(R.id.wy_snap_detail).performClick(); // 外业信息: renamed, a 描述 added, 保存
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String name = "歇马街道 " + System.nanoTime();
        ((android.widget.EditText) main.findViewById(R.id.place_name_tv)).setText(name);
        ((android.widget.EditText) main.findViewById(R.id.desc_tv)).setText("复核：已恢复耕种");
        main.findViewById(R.id.snap_detail_save).performClick();
        main.findViewById(R.id.back_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The edit was saved before leaving, so this later sync sends it up.
        sync(main, "同步成功"); // incremental: the edit goes up
        long after = System.currentTimeMillis();
        // One more sync after the mark must send nothing more for the snap, so the edit goes up
        // once.
        sync(main, "同步成功");
        String changes = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("demo", "/sync/getSync.action?lastSyncTime=" + after).toString();
        assertFalse("sent once: " + changes, changes.contains(snap.getId()));

        MainActivity second = newDevice("demo");
        sync(second, "同步完成！");
        // The row is found by the new name, so the rename also reached the second device.
        snapRow(snapList(second), name).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        second.findViewById(R.id.wy_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("复核：已恢复耕种", ((TextView) second.findViewById(R.id.desc_tv)).getText().toString());
    }

    @Test
    public void photoTakenInASyncedSnapsDetailReachesTheUsersOtherDevice() throws Exception {
        MainActivity main = newDevice("demo");
        SurveyApp app = (SurveyApp) main.getApplication();
        Gallery snap = openSyncedSnap(main, "补拍 " + System.nanoTime());
        takePhoto(main); // 照片's 拍照, then 保存
        main.findViewById(R.id.snap_detail_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.back_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<com.garralin.cloudquery_cqhxjs.gallery.bean.Media> photos = new java.util.ArrayList<>();
        // The photo list is read after saving, so its id is known before the sync.
        GalleryDao.getInstance(app).getMediaListByGalleryIdFromDb(snap.getId(), photos, new StringBuffer());
        sync(main, "同步成功");
        long after = System.currentTimeMillis();
        sync(main, "同步成功");
        String changes = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("demo", "/sync/getSync.action?lastSyncTime=" + after).toString();
        // The photo's id must be absent from records after the mark time, so it went up once.
        assertFalse("sent once: " + changes, changes.contains(photos.get(0).getId()));

        MainActivity second = newDevice("demo");
        sync(second, "同步完成！");
        java.util.List<com.garralin.cloudquery_cqhxjs.gallery.bean.Media> there = new java.util.ArrayList<>();
        GalleryDao.getInstance(second).getMediaListByGalleryIdFromDb(snap.getId(), there, new StringBuffer());
        // The second device must hold exactly one media for the snap, with the same id as the
        // photo taken.
        assertEquals(1, there.size());
        assertEquals(photos.get(0).getId(), there.get(0).getId());
    }

    @Test
    public void photoDeletedFromASyncedSnapIsGoneOnTheUsersOtherDevice() throws Exception {
        MainActivity main = newDevice("demo");
        Gallery snap = deletePhotoOfASyncedSnap(main);
        sync(main, "同步成功");

        MainActivity second = newDevice("demo");
        sync(second, "同步完成！");
        assertEquals(0, GalleryDao.getInstance(second).getMediaSizeByGalleryIdFromDb(snap.getId(), new StringBuffer()));
    }

    @Test
    public void photoDeletedFromASyncedSnapStaysDeletedWhenTheAppOpensAgainBeforeItsSync() throws Exception {
        Gallery snap = deletePhotoOfASyncedSnap(newDevice("demo"));
        // The write permission is granted before the app is opened again.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get(); // the app opened again
        // The looper is run for a second of simulated time and the thread sleeps a further 1.5 s
        // of wall time, so the start's work on its worker thread has run before the list is used.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // its start sends the snaps deleted offline
        Thread.sleep(1500); // on its worker thread
        // The app is brought to the same screen as after newDevice before the sync.
        main.hideMapShowIntelligentSurvey();
        progressClosed();
        sync(main, "同步成功");

        MainActivity second = newDevice("demo");
        sync(second, "同步完成！");
        assertEquals(0, GalleryDao.getInstance(second).getMediaSizeByGalleryIdFromDb(snap.getId(), new StringBuffer()));
    }

    @Test
    public void editSentByTheDetailsSyncReachesTheUsersOtherDevice() throws Exception {
        MainActivity main = newDevice("demo");
        Gallery snap = openSyncedSnap(main, "详情同步编辑 " + System.nanoTime());
        main.findViewById(R.id.wy_snap_detail).performClick(); // 外业信息: a 描述 added, then the detail's 同步
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.widget.EditText) main.findViewById(R.id.desc_tv)).setText("复核：已拆除");
        // The description is not saved with 保存: the detail's own 同步 must send it.
        detailSync(main);

        Gallery there = onTheUsersOtherDevice(snap);
        assertEquals("复核：已拆除", there.getDesc());
    }

    @Test
    public void descriptionSavedByTurnIntoTaskInASyncedSnapReachesTheUsersOtherDevice() throws Exception {
        MainActivity main = newDevice("demo");
        Gallery snap = openSyncedSnap(main, "转任务保存 " + System.nanoTime());
        main.findViewById(R.id.wy_snap_detail).performClick(); // 外业信息: a 描述 typed, its 转任务 saves it
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.widget.EditText) main.findViewById(R.id.desc_tv)).setText("复核：待转任务");
        TextView toTask = main.findViewById(R.id.snap_2_task);
        assertEquals("转任务", toTask.getText().toString());
        assertTrue("转任务 seen", toTask.isShown() && toTask.getWidth() > 0 && toTask.getHeight() > 0);
        // 转任务 must save the typed description before the task choice opens, even though no task is
        // made after all.
        toTask.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View back = null; // the task choice's own 返回: no task made after all, then the detail's 返回
        // The back of the task choice is found by climbing from its list, since the main screen
        // has a title_back of its own.
        for (View v = main.findViewById(R.id.task_recycler); v != null && back == null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            back = v.findViewById(R.id.title_back);
        }
        back.performClick();
        main.findViewById(R.id.back_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sync(main, "同步成功");

        Gallery there = onTheUsersOtherDevice(snap);
        assertEquals("复核：待转任务", there.getDesc());
    }

    @Test
    public void cloudQuerySentFromASyncedSnapReachesTheUsersOtherDevice() throws Exception {
        MainActivity main = newDevice("demo");
        SurveyApp app = (SurveyApp) main.getApplication();
        Gallery snap = newSnap("云查询 " + System.nanoTime(), 106.45, 29.56);
        snap.setShape(SQUARE);
        saveSnap(app, snap);
        sync(main, "同步完成！");
        java.util.List<com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode> nodes = new java.util.ArrayList<>();
        // The cloud-query items are fetched and stored on the app, so the detail's 云查询 has items
        // to query.
        assertTrue(app.getSurveyLogic().getCloudQueryItems(nodes, 0, new StringBuffer())); // as MainActivity.loadServerConfigs
        app.setCloudNodeList(nodes);
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.snap_detail_iv_cloud).performClick(); // 云查询, then 返回
        Gallery here = new Gallery();
        // The wait ends once the stored snap has a non-empty request id, which links the query to
        // the snap before the sync.
        waitFor("the query linked to the snap", () -> GalleryDao.getInstance(app).loadGallery(snap.getId(), here, new StringBuffer())
                && here.getRequestId() != null && !here.getRequestId().isEmpty(), 60000);
        main.findViewById(R.id.back_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sync(main, "同步成功");

        Gallery there = onTheUsersOtherDevice(snap);
        // The second device must hold the same request id, so the link went up with the sync.
        assertEquals(here.getRequestId(), there.getRequestId());
    }

    @Test
    public void photoAndDescriptionLeftByBackInASyncedSnapReachTheUsersOtherDevice() throws Exception {
        MainActivity main = newDevice("demo");
        Gallery snap = openSyncedSnap(main, "返回保存 " + System.nanoTime());
        takePhoto(main); // 照片 has no 保存: 返回 saves it
        main.findViewById(R.id.back_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The time before the sync marks the window: records after it must include the snap's id,
        // so the photo saved by 返回 went up.
        long before = System.currentTimeMillis();
        sync(main, "同步成功");
        String sent = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("demo", "/sync/getSync.action?lastSyncTime=" + before).toString();
        assertTrue("the photo went up: " + sent, sent.contains(snap.getId()));
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.wy_snap_detail).performClick(); // 外业信息: a 描述 typed, then 返回
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.widget.EditText) main.findViewById(R.id.desc_tv)).setText("复核：已补拍");
        // 返回 saves the typed description too, and the next sync sends it.
        main.findViewById(R.id.back_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sync(main, "同步成功");

        Gallery there = onTheUsersOtherDevice(snap);
        assertEquals("复核：已补拍", there.getDesc());
        assertEquals(1, GalleryDao.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getMediaSizeByGalleryIdFromDb(snap.getId(), new StringBuffer()));
    }

    @Test
    public void snapDeletedInItsDetailIsGoneForTheUsersOtherDevices() throws Exception {
        MainActivity main = newDevice("demo");
        Gallery snap = openSyncedSnap(main, "详情删除 " + System.nanoTime());
        main.findViewById(R.id.snap_detail_del).performClick(); // 删除, 确定删除吗？
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        sync(main, "同步成功");
        String listed = com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.get("demo", "/jctb/getBasicListForApp.action?page=1&rows=30000").toString();
        assertFalse("gone for the user's other devices", listed.contains(snap.getId()));
    }

    /** A new snap of the user's, synced by 同步云盘, then opened from the list. */
    private static Gallery openSyncedSnap(MainActivity main, String name) throws Exception {
        Gallery snap = saveSnap((SurveyApp) main.getApplication(), newSnap(name, 106.45, 29.56));
        // A new device's first 同步云盘 is expected to report 同步完成！, the message the full sync gives.
        sync(main, "同步完成！");
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return snap;
    }

    /** The open detail's 照片 tab: its 拍照 tile opens the camera, which takes one photo where the device stands, and 返回. */
    private static void takePhoto(MainActivity main) {
        SurveyApp app = (SurveyApp) main.getApplication();
        // The photo configs are fetched only when the app has none yet, as at start, so the camera
        // has its configuration.
        if (app.getPhotoConfigs().isEmpty()) { // what MainActivity.loadServerConfigs fetches at start
            assertTrue(app.getSurveyLogic().getConfig(app.getPhotoConfigs(), new StringBuffer()));
        }
        main.findViewById(R.id.photo_snap_detail).performClick();
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO); // the user allows them
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.medies_recycler);
        // The grid is measured and laid out at 720 x 2000 px by hand, so its first tile exists as
        // a child before it is clicked.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        grid.getChildAt(0).findViewById(R.id.item_img).performClick(); // the first capture tile
        // The capture tile starts the camera for a result. Its intent builds the camera activity,
        // and is used again below to hand the result back to the detail.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        com.garralin.cloudquery_cqhxjs.gallery.camera.SelfCameraActivity camera = Robolectric.buildActivity(
                com.garralin.cloudquery_cqhxjs.gallery.camera.SelfCameraActivity.class, started.intent).setup().visible().get();
        // GPS is started and a 5 m fix at the snap's place is simulated, so the photo is taken
        // with a location.
        app.getLocationService().startGps();
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.45);
        fix.setLatitude(29.56);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) camera.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The camera's intent carries the snap's id, which the wait uses to count the photos
        // stored for that snap.
        String snapId = started.intent.getStringExtra("gallery_id");
        camera.findViewById(R.id.btn_shutter_camera).performClick();
        waitFor("the photo", () -> GalleryDao.getInstance(app).getMediaSizeByGalleryIdFromDb(snapId, new StringBuffer()) == 1, 60000);
        camera.findViewById(R.id.activity_selfcamera_back).performClick();
        // The camera's result code and intent are handed back to the detail as if the camera had
        // returned, and the looper is idled so the detail handles them.
        shadowOf(main).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** A photo taken in the snap, its file on the device: answers the file. */
    private static File withPhoto(SurveyApp app, Gallery snap) throws Exception {
        com.garralin.cloudquery_cqhxjs.gallery.bean.Media photo = new com.garralin.cloudquery_cqhxjs.gallery.bean.Media();
        photo.setId(java.util.UUID.randomUUID().toString());
        photo.setType(com.garralin.cloudquery_cqhxjs.gallery.bean.Media.TYPE_PHOTO);
        // The file is put under the gallery folder's media/<snap id>/ as <photo id>.jpg; its
        // content is the five bytes of "photo", not an image.
        File jpg = new File(SurveyApp.GALLERY_DIR_PATH + "/media/" + snap.getId(), photo.getId() + ".jpg");
        jpg.getParentFile().mkdirs();
        Files.write(jpg.toPath(), "photo".getBytes("UTF-8"));
        photo.setLocalPath(jpg.getAbsolutePath());
        photo.setServerpath("media/" + app.getUserID() + "/" + snap.getId() + "/" + jpg.getName());
        photo.setMediaSize(1);
        assertTrue(GalleryDao.getInstance(app).saveMedia(photo, snap, false, new StringBuffer()));
        return jpg;
    }

    @Test
    public void syncFromTheDetailKeepsTheServersSyncTimeOnTheSnap() throws Exception {
        MainActivity main = newDevice("demo");
        SurveyApp app = (SurveyApp) main.getApplication();
        Gallery snap = saveSnap(app, newSnap("详情同步 " + System.nanoTime(), 106.45, 29.56));
        sync(main, "同步完成！"); // the snap on the server, with its record there
        StringBuffer from = new StringBuffer();
        // After the full sync the device must hold a sync point for the snap, so the detail's 同步
        // can ask only for what came after it.
        GalleryDao.getInstance(app).loadSyncData(from, snap.getId(), new StringBuffer());
        assertFalse("the detail's 同步 asks for what came after that sync, not the snap's own records again", from.toString().isEmpty());
        com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord record = new com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord();
        record.setObjType(1); // an edit of the snap's kept on the device
        record.setObjId(snap.getId());
        record.setOperType(2);
        record.setOperTime("1");
        GalleryDao.getInstance(app).saveOperRecord(record, new StringBuffer());
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        long before = System.currentTimeMillis();
        detailSync(main);
        Gallery stored = new Gallery();
        GalleryDao.getInstance(app).loadGallery(snap.getId(), stored, new StringBuffer());
        // After the detail's 同步 the snap's sync time must be no earlier than the time taken before
        // it.
        assertTrue("its sync time: " + stored.getSynTime(), com.garralin.cloudquery_cqhxjs.util.StringUtil.getLong(stored.getSynTime()) >= before);
        java.util.List<com.garralin.cloudquery_cqhxjs.gallery.bean.OperRecord> records = new java.util.ArrayList<>();
        GalleryDao.getInstance(app).getOperRecords(snap.getId(), records, new StringBuffer());
        // The first of the snap's operation records must now carry a time no earlier than the
        // sync, replacing the "1" it was saved with.
        assertTrue("its record stamped by the upload", com.garralin.cloudquery_cqhxjs.util.StringUtil.getLong(records.get(0).getOperTime()) >= before);

        main.findViewById(R.id.wy_snap_detail).performClick(); // its place edited, then 同步 again
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String place = "歇马街道 " + System.nanoTime();
        ((android.widget.EditText) main.findViewById(R.id.place_name_tv)).setText(place);
        detailSync(main);
        GalleryDao.getInstance(app).loadGallery(snap.getId(), stored, new StringBuffer());
        // A second 同步 after editing the place must keep the new name; the server's records the
        // device already had must not undo it.
        assertEquals("not undone by the server's records it already had", place, stored.getName());
    }

    /** The snap detail's 同步, until it says how it went. */
    private static void detailSync(MainActivity main) {
        // The toast record is cleared so the wait ends on this sync's own message, which must be
        // 同步成功.
        ShadowToast.reset();
        main.findViewById(R.id.iv_task_detail_sync).performClick();
        waitFor("the sync", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
    }

    /** The snap as another device of demo holds it after its own 同步云盘. */
    private static Gallery onTheUsersOtherDevice(Gallery snap) {
        MainActivity second = newDevice("demo");
        sync(second, "同步完成！");
        Gallery there = new Gallery();
        // The snap is read from the second device's database after its full sync; the result of
        // loadGallery is not checked here.
        GalleryDao.getInstance(second).loadGallery(snap.getId(), there, new StringBuffer());
        return there;
    }

    /** A new device of the user (the app's storage wiped, then login): its main screen on the quick-snap page. */
    /** On a new device of demo's: a snap with a photo went up by 同步云盘, then its photo was deleted in its detail (返回 to the list). */
    private static Gallery deletePhotoOfASyncedSnap(MainActivity main) throws Exception {
        SurveyApp app = (SurveyApp) main.getApplication();
        Gallery snap = saveSnap(app, newSnap("删照片 " + System.nanoTime(), 106.45, 29.56));
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        takePhoto(main);
        main.findViewById(R.id.back_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The full sync sends the snap and its photo before the photo is deleted.
        sync(main, "同步完成！"); // the snap and its photo went up
        snapRow(snapList(main), snap.getName()).findViewById(R.id.list_item_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.photo_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout) main.findViewById(R.id.scroll_layout)).setToClosed(); // pulled up full
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = main.findViewById(R.id.medies_recycler);
        // Tiles are clicked until show_layout appears. A click on the capture tile starts the
        // camera for a result, and taking that start off the queue keeps it from being read as a
        // later started activity.
        for (int i = 0; i < grid.getChildCount() && !main.findViewById(R.id.show_layout).isShown(); i++) {
            grid.getChildAt(i).findViewById(R.id.item_img).performClick(); // the photo, not 拍照
            shadowOf(main).getNextStartedActivityForResult();
        }
        main.findViewById(R.id.del_photo_real).performClick(); // 删除, 确定删除吗？
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        // The wait ends when the snap has no photo left in the database.
        waitFor("the delete", () -> GalleryDao.getInstance(app).getMediaSizeByGalleryIdFromDb(snap.getId(), new StringBuffer()) == 0, 60000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.back_snap_detail).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return snap;
    }

    private static MainActivity newDevice(String user) {
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.newDevice(user);
        // A fresh MainActivity is built after the device is reset and logged in; the map is hidden
        // and the progress dialog waited out so the quick-snap page is ready.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.hideMapShowIntelligentSurvey();
        progressClosed();
        return main;
    }

    /** The snap went up from one device of demo's, then a second device ran 同步云盘: its main screen. */
    private static MainActivity syncedDownDevice(Gallery snap) {
        MainActivity first = newDevice("demo");
        // The snap goes up from the first device's full sync and comes down to the second through
        // its own full sync.
        saveSnap((SurveyApp) first.getApplication(), snap);
        sync(first, "同步完成！");
        MainActivity second = newDevice("demo");
        sync(second, "同步完成！");
        return second;
    }

    /** 同步云盘, until it says the given word (or a failure). */
    private static void sync(MainActivity main, String said) {
        ShadowToast.reset();
        main.findViewById(R.id.title_right_tv).performClick();
        // The wait ends on the expected message or on any toast containing 失败. The assertion then
        // demands that the expected message was shown, and uses the latest toast as the message.
        waitFor("the sync", () -> ShadowToast.showedToast(said) || String.valueOf(ShadowToast.getTextOfLatestToast()).contains("失败"), 60000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(said));
        progressClosed();
        try {
            Thread.sleep(600); // a person's next tap on the list comes later than its 500 ms debounce (DebouncedClickListener, wall clock)
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
