/*
 * Robolectric tests drive UploadActivity as the "demo" user against the server that
 * WorkmateTestUtil reaches. Each test saves a snap locally, builds the screen visible, and picks
 * the snap's row in group 0 of the pending ExpandableListView through rowOf before it acts on the
 * bottom bar. The checks cover four things: the refusal toast and the dialog chain, the selection
 * count and the bar width measured by needed, the 全选 control, and a full upload. The upload test
 * then syncs the snap onto a new device and syncs again after a photo is deleted on the server.
 * closeScreens runs after each test so that no screen outlives it.
 */
package com.garralin.cloudquery_cqhxjs.gallery.upload;

import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.clickInDialog;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.login;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.newSnap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.saveSnap;
import static com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Job 20: unsubmitted snaps are offered, one must be chosen first; a chosen snap goes up with its photos. */
@RunWith(RobolectricTestRunner.class)
public class UploadActivityTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void unsubmittedSnapIsOfferedAndMustBeChosenBeforeUploading() throws Exception {
        // login returns the SurveyApp that GalleryDao needs as its context.
        SurveyApp app = login("demo");
        // The snap is built by hand with no Media, which is what later makes the second dialog
        // warn about missing photos.
        Gallery snap = new Gallery();
        snap.setId(UUID.randomUUID().toString());
        // The nanoTime suffix keeps the name unique across runs that share one database.
        snap.setName("井口镇 临时用地 " + System.nanoTime());
        snap.setCreatTime(String.valueOf(System.currentTimeMillis()));
        snap.setLastModifyTime(snap.getCreatTime());
        // GalleryDao writes its error text into err, and the assertion prints it as the message
        // when a save returns false.
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveOrUpdateGallery(snap, true, err));

        UploadActivity screen = Robolectric.buildActivity(UploadActivity.class).setup().visible().get();
        // Tapping upload before any row is chosen must only toast, with no dialog.
        screen.findViewById(R.id.upload_tv).performClick();
        assertEquals("请先选择要上传的数据！", ShadowToast.getTextOfLatestToast());

        ExpandableListView pending = screen.findViewById(R.id.expand_wei_upload_exlist);
        ExpandableListAdapter groups = pending.getExpandableListAdapter();
        // Group 0 must be the user's own snaps, because rowOf and every click below only look in
        // that group.
        assertEquals("我的随手拍", ((com.garralin.cloudquery_cqhxjs.gallery.bean.GroupGallery) groups.getGroup(0)).getGroupName());
        int row = rowOf(pending, snap);
        // performItemClick takes a flat position, so the packed (group 0, row) child position is
        // converted with getFlatListPosition first. The null view and id 0 are enough for the
        // list's click handling.
        pending.performItemClick(null, pending.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, row)), 0);
        screen.findViewById(R.id.upload_tv).performClick();
        // getLatestDialog returns the last dialog shown, which is the confirmation that upload_tv
        // opened.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("是否将随手拍上传到云盘？", ((TextView) ask.findViewById(R.id.dlg_tv_content)).getText().toString());
        com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil.clickInDialog("确定");
        Dialog warn = ShadowDialog.getLatestDialog(); // the snap has no photos yet
        // The identity check proves that confirming opened a new dialog rather than leaving the
        // first one up.
        assertTrue(warn != ask && warn.isShowing());
        // The texts of the whole decor view are gathered and only searched with contains, so the
        // dialog's layout and any other wording do not matter.
        String said = com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil.texts(warn.getWindow().getDecorView()).toString();
        assertTrue(said, said.contains("有部分随手拍任务未采集实地照片"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void chosenRowIsCountedInABarThatFitsAPhone() throws Exception {
        // newSnap takes a name and two coordinates, and saveSnap stores the snap for the logged-in
        // app and returns it.
        Gallery snap = saveSnap(login("demo"), newSnap("计数 " + System.nanoTime(), 106.45, 29.56));
        UploadActivity screen = Robolectric.buildActivity(UploadActivity.class).setup().visible().get();
        ExpandableListView pending = screen.findViewById(R.id.expand_wei_upload_exlist);
        pending.performItemClick(null, pending.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, rowOf(pending, snap))), 0);
        // Running the main looper for 100 ms lets posted UI updates land before the count label is
        // read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Exactly one chosen row must give "选择：1".
        assertEquals("选择：1", ((TextView) screen.findViewById(R.id.upload_num_tv)).getText().toString());
        android.view.View bar = screen.findViewById(R.id.rl_upload_btn);
        // The qualifier fixes the screen at 360 dp in mdpi, where 1 dp is 1 px, so the bar is
        // about 360 px wide. needed must not exceed the bar's real laid-out width.
        assertTrue("全选, the count and the buttons fit a 360 dp screen", needed(bar) <= bar.getWidth());
    }

    @Test
    public void selectAllCountsTheSnapsOfTheGroupedList() throws Exception {
        saveSnap(login("demo"), newSnap("全选 " + System.nanoTime(), 106.45, 29.56));
        UploadActivity screen = Robolectric.buildActivity(UploadActivity.class).setup().visible().get();
        // isShown is false when the view or any of its ancestors is not visible.
        assertFalse("no flat list under the grouped one", screen.findViewById(R.id.data_wei_upload_lv).isShown());
        ExpandableListAdapter groups = ((ExpandableListView) screen.findViewById(R.id.expand_wei_upload_exlist)).getExpandableListAdapter();
        // Before anything is chosen, the gray icon must be laid out with a non-zero width and the
        // blue one hidden.
        assertTrue("全选 drawn off while nothing is chosen", screen.findViewById(R.id.upload_gray_iv).isShown()
                && screen.findViewById(R.id.upload_gray_iv).getWidth() > 0 && !screen.findViewById(R.id.upload_blue_iv).isShown());
        screen.findViewById(R.id.upload_select).performClick(); // 全选
        assertTrue("drawn on", screen.findViewById(R.id.upload_blue_iv).isShown());
        // The expected count sums the children of groups 0 and 1, so 全选 must choose every snap in
        // both groups.
        assertEquals("选择：" + (groups.getChildrenCount(0) + groups.getChildrenCount(1)),
                ((TextView) screen.findViewById(R.id.upload_num_tv)).getText().toString());
        // getChildAt(0) is the first laid-out row, the header of group 0, which holds the group
        // tick.
        android.widget.ImageView tick = ((ExpandableListView) screen.findViewById(R.id.expand_wei_upload_exlist)).getChildAt(0).findViewById(R.id.select_group_iv);
        // The drawable's ConstantState is kept so that the image can be compared after the click.
        android.graphics.drawable.Drawable.ConstantState on = tick.getDrawable().getCurrent().getConstantState();
        tick.performClick(); // the group's tick, drawn as it is chosen
        // The tick is looked up again because the list may rebind its rows after the click.
        tick = ((ExpandableListView) screen.findViewById(R.id.expand_wei_upload_exlist)).getChildAt(0).findViewById(R.id.select_group_iv);
        // A different ConstantState means the tick now draws another image, and a width above zero
        // means it is still laid out.
        assertTrue("the tick shows and its look follows the choice", tick.getWidth() > 0 && on != tick.getDrawable().getCurrent().getConstantState());
    }

    /** The width a view needs with its text drawn at one em a character, as a device draws Chinese. */
    private static int needed(android.view.View v) {
        // The cast throws ClassCastException for any view whose layout params are not
        // MarginLayoutParams.
        android.view.ViewGroup.MarginLayoutParams lp = (android.view.ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // A GONE view takes no room, and any other view counts its horizontal margins and padding.
        int need = v.getVisibility() == android.view.View.GONE ? 0 : lp.leftMargin + lp.rightMargin + v.getPaddingLeft() + v.getPaddingRight();
        if (v.getVisibility() == android.view.View.GONE || v instanceof TextView) {
            // A TextView counts one text size per character, so 16 px text "选择：1" adds 16 × 4 = 64
            // px to its margins and padding. A GONE view returns 0.
            return v instanceof TextView ? need + (int) (((TextView) v).getTextSize() * ((TextView) v).getText().length()) : 0;
        }
        // Children of a group are summed as if laid side by side, so the result is a horizontal
        // width.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            need += needed(((android.view.ViewGroup) v).getChildAt(i));
        }
        // A leaf view that is not a TextView adds its measured width.
        return v instanceof android.view.ViewGroup ? need : need + v.getWidth();
    }

    /** The snap's row in the pending list of my snaps. */
    private static int rowOf(ExpandableListView pending, Gallery snap) {
        // -1 stays when no child matches, and the assertion then fails with its message.
        int row = -1;
        for (int c = 0; c < pending.getExpandableListAdapter().getChildrenCount(0); c++) {
            // The loop scans every child and keeps the last matching index, so duplicate ids
            // resolve to the later row.
            row = snap.getId().equals(((Gallery) pending.getExpandableListAdapter().getChild(0, c)).getId()) ? c : row;
        }
        assertTrue("the snap waits for upload", row >= 0);
        return row;
    }

    @Test
    public void snapWithTwoPhotosGoesToTheCloudAndShowsOnAnotherDeviceAfterSync() throws Exception {
        SurveyApp app = login("demo");
        Gallery snap = newSnap("两张照片 " + System.nanoTime(), 106.45, 29.56);
        // A unique gallery name lets the other device's row be checked for this snap's own name.
        snap.setGalleryName("渝中区" + System.nanoTime() + "号");
        saveSnap(app, snap);
        StringBuffer err = new StringBuffer();
        String[] keys = new String[2];
        for (int i = 0; i < 2; i++) {
            Media m = new Media();
            m.setId(UUID.randomUUID().toString());
            m.setType(Media.TYPE_PHOTO);
            m.setTime(String.valueOf(System.currentTimeMillis()));
            // Photos live under GALLERY_DIR_PATH/media/<snap id>, named after the Media id.
            File jpg = new File(SurveyApp.GALLERY_DIR_PATH + "/media/" + snap.getId(), m.getId() + ".jpg");
            jpg.getParentFile().mkdirs();
            // The bytes "photo 0" and "photo 1" let the downloads below be recognised by their
            // prefix.
            Files.write(jpg.toPath(), ("photo " + i).getBytes("UTF-8"));
            m.setLocalPath(jpg.getAbsolutePath());
            keys[i] = "media/" + app.getUserID() + "/" + snap.getId() + "/" + jpg.getName();
            m.setServerpath(keys[i]);
            m.setMediaSize(1);
            assertTrue(err.toString(), GalleryDao.getInstance(app).saveMedia(m, snap, true, err));
        }
        // 300000 ms is five minutes, which puts the snap's own time clearly apart from the
        // upload's time checked on the other device.
        snap.setLastModifyTime(String.valueOf(System.currentTimeMillis() - 300000)); // its own time, minutes before the upload
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveOrUpdateGallery(snap, false, err));

        UploadActivity screen = Robolectric.buildActivity(UploadActivity.class).setup().visible().get();
        ExpandableListView pending = screen.findViewById(R.id.expand_wei_upload_exlist);
        pending.performItemClick(null, pending.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, rowOf(pending, snap))), 0);
        screen.findViewById(R.id.upload_tv).performClick();
        clickInDialog("确定");
        // The wait accepts any toast, up to 60 s, and the next line then requires it to be the
        // success text.
        waitFor("the upload", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        for (String key : keys) {
            // Each uploaded key must answer HTTP 200 from the server's base address.
            assertEquals(key, 200, ((HttpURLConnection) new URL(WorkmateTestUtil.base() + "/" + key).openConnection()).getResponseCode());
        }
        // The server must list exactly the two images for this snap id.
        assertEquals(2, WorkmateTestUtil.get("demo", "/image/getImageUrl.action?id=" + snap.getId()).getJSONArray("data").length());

        // another device: the same user's first login there, then 同步云盘 on the quick-snap page
        WorkmateTestUtil.newDevice("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        main.hideMapShowIntelligentSurvey();
        // The upload's toast is cleared so that the wait below only sees the sync's own toast.
        ShadowToast.reset();
        main.findViewById(R.id.title_right_tv).performClick();
        waitFor("the sync", () -> "同步完成！".equals(ShadowToast.getTextOfLatestToast()), 60000);
        WorkmateTestUtil.progressClosed(); // the list the sync loads again
        android.view.View row = WorkmateTestUtil.snapRow(main.findViewById(R.id.snap_recycler), snap.getName());
        assertEquals("its name", snap.getGalleryName(), ((TextView) row.findViewById(R.id.gallery_name)).getText().toString());
        // The row's time must be lastModifyTime formatted with QuickSnapMgr.formatter, not the
        // later upload time.
        assertEquals("its own time, not the upload's", com.garralin.cloudquery_cqhxjs.gallery.quicksnap.QuickSnapMgr.formatter.format(new java.util.Date(Long.parseLong(snap.getLastModifyTime()))),
                ((TextView) row.findViewById(R.id.time)).getText().toString());
        List<Media> photos = new ArrayList<>();
        // Photos are read back from the local database that the sync filled, and both must be
        // there.
        assertTrue(err.toString(), GalleryDao.getInstance(app).getMediaListByGalleryIdFromDb(snap.getId(), photos, err));
        assertEquals(2, photos.size());
        for (Media photo : photos) { // as the snap's photo grid loads them: Glide, through the app's OBS loader
            // Glide downloads each server path into a file and returns a future, which is polled
            // until done.
            FutureTarget<File> got = Glide.with(app).downloadOnly().load(photo.getServerpath()).submit();
            waitFor("the photo", got::isDone, 60000);
            assertTrue(new String(Files.readAllBytes(got.get().toPath()), "UTF-8").startsWith("photo "));
        }

        // a device that has synced syncs again: the server's changes since, here a photo deleted there
        WorkmateTestUtil.get("demo", "/appMedia/deleteById.action?id=" + photos.get(0).getId());
        ShadowToast.reset();
        main.findViewById(R.id.title_right_tv).performClick();
        // This time any toast ends the wait, and the next line requires "同步成功", a different text
        // from the first sync's "同步完成！".
        waitFor("the second sync", () -> ShadowToast.getTextOfLatestToast() != null, 60000);
        assertEquals("同步成功", ShadowToast.getTextOfLatestToast());
        WorkmateTestUtil.progressClosed();
        photos.clear();
        assertTrue(err.toString(), GalleryDao.getInstance(app).getMediaListByGalleryIdFromDb(snap.getId(), photos, err));
        // After the second sync only the photo that was not deleted is left locally.
        assertEquals(1, photos.size());
    }
}
