/*
 * Robolectric tests of the photo grid on HelpActivity: picking photos through the source dialog
 * and a faked picker result, deleting one in PicShowActivity, and sending feedback that carries
 * only what is left. photo() writes real JPEG files, so the paths handed back as the picker result
 * point at files that can be read. tapCell() forces a layout, so the grid has child views to
 * click. The first test ends by asking the server for the new user's feedback. The second test
 * checks at a fixed screen size that the tiles stand side by side inside the grid.
 */
package com.garralin.cloudquery_cqhxjs.help;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.garralin.cloudquery_cqhxjs.PicShowActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Feedback photos: picked from the album, one removed again in the viewer; the feedback carries the rest. */
@RunWith(RobolectricTestRunner.class)
public class HelpPhotoTest {

    /**
     * Writes a 64x48 bitmap filled with one colour as a JPEG at quality 90 into the app cache dir
     * and returns its absolute path; callers add System.nanoTime() to the name so each call makes
     * a new file.
     */
    private static String photo(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    /**
     * Measures the grid at exactly 720x2000 and lays it out before indexing, so getChildAt(index)
     * finds a view; cell 0 is the add tile while no photo is shown and the first photo afterwards.
     */
    private static void tapCell(HelpActivity a, int index) {
        RecyclerView grid = a.findViewById(R.id.phote_recycler);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        grid.getChildAt(index).findViewById(R.id.item_askquestion_pic_iv).performClick();
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void aPhotoRemovedInTheViewerIsNotSent() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        // u[0] and u[1] are passed to postAs at the end, so the server query reads only this new
        // user's feedback.
        String[] u = RootTestUtil.newUserLoggedIn(app, "Photo2024x");
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().visible().get();

        // the add tile, then "from the album"; the picker hands back two photos
        tapCell(a, 0);
        Dialog source = ShadowDialog.getLatestDialog();
        source.findViewById(R.id.dlg_pic_choose_btn).performClick();
        // The captured intent is the same request object that receiveResult answers below, so the
        // activity treats the result as the reply to its own pick.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("red" + System.nanoTime() + ".jpg", Color.RED));
        paths.add(photo("blue" + System.nanoTime() + ".jpg", Color.BLUE));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", paths));
        RecyclerView grid = a.findViewById(R.id.phote_recycler);
        // 3 = the two picked photos plus the add tile.
        assertEquals("two photos and the add tile", 3, grid.getAdapter().getItemCount());

        // the first photo in the viewer, deleted there
        tapCell(a, 0);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(PicShowActivity.class.getName(), view.getComponent().getClassName());
        ShadowChoreographer.setPaused(true); // frames at vsync, as on a device: the viewer lays out again after the delete
        // Built from the intent HelpActivity started, so the viewer shows the photo that was
        // tapped.
        PicShowActivity viewer = Robolectric.buildActivity(PicShowActivity.class, view).setup().get();
        viewer.findViewById(R.id.activity_picview_btn_del).performClick();
        assertTrue(viewer.isFinishing());
        // Lets HelpActivity process the viewer finishing before the count; 2 = one photo plus the
        // add tile.
        RootTestUtil.idle(100);
        assertEquals("one photo and the add tile", 2, grid.getAdapter().getItemCount());

        type(a, R.id.et_problem_content, "照片里的图斑颜色不对");
        type(a, R.id.tv_problem_severity, "一般");
        click(a, R.id.bt_problem_send);
        // Polls up to 60000 ms for the expected toast; on failure the message shows the latest
        // toast instead.
        assertTrue("not sent: " + ShadowToast.getTextOfLatestToast(),
                idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()), 60000));
        // A new user has no earlier feedback, so exactly one entry is expected, and its single
        // attachment shows the deleted photo was not sent.
        JSONArray mine = RootTestUtil.postAs(u[0], u[1], "/feedback/getByCondition", "index", "0").getJSONArray("data");
        assertEquals(1, mine.size());
        assertEquals(1, mine.getJSONObject(0).getJSONArray("attachList").size());
    }

    /** At 360x640 the page offers one photo control, the 添加图片 tile (a finger's tap brings the source choice), and two photos picked stand beside it whole. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theAddTileAloneAddsPhotosShownWhole() throws Exception {
        HelpActivity a = Robolectric.buildActivity(HelpActivity.class).setup().visible().get();
        assertTrue("a photo button that does nothing", !a.findViewById(R.id.iv_problem_photo).isShown());
        RecyclerView grid = a.findViewById(R.id.phote_recycler);
        RootTestUtil.tap(grid.getChildAt(0).findViewById(R.id.item_askquestion_pic_iv));
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_pic_choose_btn).performClick();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo("red" + System.nanoTime() + ".jpg", Color.RED));
        paths.add(photo("blue" + System.nanoTime() + ".jpg", Color.BLUE));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("picker_result", paths));
        // Gives the grid time to lay out the two new tiles before their bounds are read.
        RootTestUtil.idle(300);
        assertEquals(3, grid.getChildCount());
        // Every tile must have width, lie within the grid's edges and start at or after the
        // previous tile's right edge, so no tile overlaps another or is cut off.
        for (int i = 0; i < 3; i++) {
            View tile = grid.getChildAt(i);
            assertTrue("tile " + i, tile.getWidth() > 0 && tile.getLeft() >= 0 && tile.getRight() <= grid.getWidth()
                    && (i == 0 || tile.getLeft() >= grid.getChildAt(i - 1).getRight()));
        }
    }
}
