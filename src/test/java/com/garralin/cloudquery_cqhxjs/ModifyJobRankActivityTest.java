/*
 * Tests ModifyJobRankActivity against the live server. The titles list arrives from the server; a
 * tapped title is returned to the caller, stored locally under "zwzc" and saved as the user's
 * "post". Without a session the save fails and nothing is stored. A third test sets a title by
 * hand that is not in the list, opens the screen from PersonInfoActivity as the app does, and
 * checks that only 其他 is marked and that a title typed there is saved. Waits use idleUntil with a
 * 60000 ms limit because the list and the save come back from the network.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job title (from PersonInfoActivity): the titles come from the server, a tap saves one there. */
@RunWith(RobolectricTestRunner.class)
public class ModifyJobRankActivityTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void aTappedTitleIsSavedOnTheServer() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Title2024x");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        ModifyJobRankActivity a = Robolectric.buildActivity(ModifyJobRankActivity.class).setup().get();
        View screen = a.getWindow().getDecorView();
        // The list loads asynchronously, so the screen is polled until a title entry shows up.
        assertTrue("no titles listed", idleUntil(() -> RootTestUtil.findText(screen, "中级") != null, 60000));

        RootTestUtil.clickText(screen, "中级");
        // Finishing is the sign of a successful save; if it never happens, the toast is reported.
        assertTrue("not saved: " + ShadowToast.getTextOfLatestToast(), idleUntil(a::isFinishing, 60000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The "result_info" extra carries the chosen title back to the calling screen.
        assertEquals("中级", shadowOf(a).getResultIntent().getStringExtra("result_info"));
        assertEquals("中级", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("zwzc", ""));
        // The server keeps the title as the user's "post".
        assertEquals("中级", RootTestUtil.serverLogin(u[0], u[1]).getString("post"));
    }

    @Test
    public void withoutASessionTheTitleIsNotSaved() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.pointAtServer();
        // Clearing the sessions leaves the app without a logged-in session, while the titles list
        // still loads.
        app.getSurveyLogic().clearSessions();
        ModifyJobRankActivity a = Robolectric.buildActivity(ModifyJobRankActivity.class).setup().get();
        View screen = a.getWindow().getDecorView();
        assertTrue(idleUntil(() -> RootTestUtil.findText(screen, "中级") != null, 60000));

        RootTestUtil.clickText(screen, "中级");
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("修改职级失败"), 60000));
        // A failed save leaves the screen open and the local title empty.
        assertFalse(a.isFinishing());
        assertEquals("", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("zwzc", ""));
    }

    /** A title typed by hand (not in the server's list) shows 其他 alone marked; 其他 takes a new typed title to the server. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aTypedTitleIsMarkedAsOtherAndAnotherIsTypedThere() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Title2024x");
        // The title is set on the server through updateUserInfo before the app logs in, so the
        // profile starts with a title outside the list.
        RootTestUtil.postAs(u[0], u[1], "/security/updateUserInfo.action", "post", "外业调查员");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        PersonInfoActivity profile = Robolectric.buildActivity(PersonInfoActivity.class).setup().visible().get();
        // Tapping the profile's title row starts the screen for result, and that very intent is
        // used to build it.
        profile.findViewById(R.id.activity_personinfo_zwzc).performClick();
        ModifyJobRankActivity a = Robolectric.buildActivity(ModifyJobRankActivity.class,
                shadowOf(profile).getNextStartedActivityForResult().intent).setup().visible().get();
        View screen = a.getWindow().getDecorView();
        // 其他 is awaited because it is the entry this test expects to be marked.
        assertTrue("no titles listed", idleUntil(() -> RootTestUtil.findText(screen, "其他") != null, 60000));
        android.support.v7.widget.RecyclerView list = a.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.ImageView mark = list.getChildAt(i).findViewById(R.id.item_job_rank_iv_sel);
            String title = ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString();
            // At mdpi the 360dp width set by @Config is 360 px, so each row's mark must be shown,
            // laid out with a width, and end within the screen's right edge.
            assertTrue(title, mark.isShown() && mark.getWidth() > 0 && mark.getRight() <= 360);
            // The resource the current drawable was made from tells marked from unmarked: only 其他
            // shows icon_select_yes.
            assertEquals(title, title.equals("其他") ? R.drawable.icon_select_yes : R.drawable.icon_select_no,
                    shadowOf(mark.getDrawable().getCurrent()).getCreatedFromResId());
        }

        // Choosing 其他 brings up the input box for a typed title.
        RootTestUtil.clickText(screen, "其他");
        assertTrue(a.findViewById(R.id.et_input_job_rank).isShown());
        RootTestUtil.type(a, R.id.et_input_job_rank, "外业组长");
        RootTestUtil.click(a, R.id.title_right_tv); // 完成
        assertTrue("not saved: " + ShadowToast.getTextOfLatestToast(), idleUntil(a::isFinishing, 60000));
        assertEquals("外业组长", RootTestUtil.serverLogin(u[0], u[1]).getString("post"));
    }
}
