/*
 * Robolectric test of applying for a work area, run against the test server. The permission helper
 * asks the server, as a given user, for a task's work areas and returns the hasPermission value of
 * one area, failing if the area is absent. waitFor polls a screen until a text appears. The test
 * makes a fresh user and confirms the area starts at 0. It then walks the apply screen through its
 * two pickers, each built by hand from the intent the screen started and answered by passing the
 * picker's result back. Finally it submits and confirms the server now reports 1.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.clickText;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.findText;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Applying for a work area (from the task data screen): pick a task, then its area, and the server records the application. */
@RunWith(RobolectricTestRunner.class)
public class ApplyAreaActivityTest {

    /** hasPermission of the task's work area as the server tells the user. */
    private static int permission(String[] u, String taskId, String area) throws Exception {
        // Posts as the user u[0] with password u[1], so the answer reflects that user's own
        // rights.
        JSONObject r = RootTestUtil.postAs(u[0], u[1], "/myDailyTask/findBizArea2.action", "taskId", taskId);
        // The data field holds a JSON array as a string, parsed here; each element is matched on
        // its code.
        for (Object o : JSON.parseArray(r.getString("data"))) {
            if (area.equals(((JSONObject) o).getString("code"))) {
                return ((JSONObject) o).getIntValue("hasPermission");
            }
        }
        // An area missing from the list fails the test with the whole server answer in the
        // message.
        throw new AssertionError(area + " is no work area of task " + taskId + ": " + r);
    }

    private static void waitFor(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        // Polls the whole window for up to 60000 ms; on time-out the message carries the latest
        // toast, the screen's own report if it showed one.
        assertTrue("\"" + text + "\" never shown: " + ShadowToast.getTextOfLatestToast(), idleUntil(() -> findText(root, text) != null, 60000));
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    /**
     * The fixed screen size and density give the picker rows a real layout, which the tick checks
     * below need, since they require a shown tick of nonzero width.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void anAppliedAreaIsRecordedForTheUser() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        // A new user for each run, so the permission starts unset whatever earlier runs applied.
        String[] u = RootTestUtil.newUser("Apply2024x", "500100");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        // Baseline of 0 before applying, so the final 1 shows the change made by this test's
        // submit.
        assertEquals(0, permission(u, "9001", "500106"));
        ApplyAreaActivity a = Robolectric.buildActivity(ApplyAreaActivity.class).setup().get();
        // the area before a task: a hint, no picker
        click(a, R.id.choose_zyq);
        assertEquals("请先选择任务名称!", ShadowToast.getTextOfLatestToast());
        // No picker is started while the task is still unchosen.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // the task, from the list of the screen it opens
        click(a, R.id.choose_rwmc);
        // The same intent builds the picker, so the picker gets the apply screen's extras; it is
        // also passed back to receiveResult, where Robolectric matches it to the pending request.
        Intent pickTask = shadowOf(a).getNextStartedActivityForResult().intent;
        // visible() attaches the picker's window, so its list rows are laid out and can be found
        // and clicked by text.
        ApplyDetailAreaActivity tasks = Robolectric.buildActivity(ApplyDetailAreaActivity.class, pickTask).setup().visible().get();
        waitFor(tasks, "耕地保护核查");
        clickText(tasks.getWindow().getDecorView(), "耕地保护核查");
        assertTrue(idleUntil(tasks::isFinishing, 60000));
        // Robolectric does not deliver a finished activity's result by itself, so it is handed to
        // the apply screen here.
        shadowOf(a).receiveResult(pickTask, shadowOf(tasks).getResultCode(), shadowOf(tasks).getResultIntent());
        assertEquals("耕地保护核查", ((TextView) a.findViewById(R.id.tv_choose_rwmc)).getText().toString());

        // two areas, down the region tree to the task's level (counties)
        click(a, R.id.choose_zyq);
        Intent pickArea = shadowOf(a).getNextStartedActivityForResult().intent;
        RegionMultiSelectActivity areas = Robolectric.buildActivity(RegionMultiSelectActivity.class, pickArea).setup().visible().get();
        // The region list loads asynchronously, so each level is awaited before it is clicked.
        waitFor(areas, "重庆市市辖区");
        clickText(areas.getWindow().getDecorView(), "重庆市市辖区");
        waitFor(areas, "沙坪坝区");
        // performClick on the two county texts toggles them directly; the 100 ms idle that follows
        // lets the list redraw its ticks.
        findText(areas.getWindow().getDecorView(), "沙坪坝区").performClick();
        findText(areas.getWindow().getDecorView(), "渝中区").performClick();
        RootTestUtil.idle(100);
        for (String county : new String[] {"沙坪坝区", "渝中区", "渝北区"}) { // ticked ones drawn ticked, another not
            android.widget.ImageView tick = ((View) findText(areas.getWindow().getDecorView(), county).getParent()).findViewById(R.id.img_select);
            assertTrue(county, tick.isShown() && tick.getWidth() > 0);
            // 渝北区 stays unticked as the control, so its icon must be icon_select_no while the two
            // clicked counties show icon_select_yes; getCurrent unwraps a state-list drawable to
            // the one actually shown.
            assertEquals(county, county.equals("渝北区") ? R.drawable.icon_select_no : R.drawable.icon_select_yes,
                    shadowOf(tick.getDrawable().getCurrent()).getCreatedFromResId());
        }
        // The title's right-hand text confirms the selection and closes the picker at once, so no
        // wait is needed before the finishing check.
        click(areas, R.id.title_right_tv);
        assertTrue(areas.isFinishing());
        shadowOf(a).receiveResult(pickArea, shadowOf(areas).getResultCode(), shadowOf(areas).getResultIntent());
        // The names come back as 渝中区 before 沙坪坝区, the reverse of the click order, so the screen's
        // order does not follow the clicks.
        assertEquals("渝中区,沙坪坝区", ((TextView) a.findViewById(R.id.tv_choose_zyq)).getText().toString());

        click(a, R.id.ok);
        // Submitting goes to the server; the test waits up to 60000 ms for the screen to finish
        // and reports the latest toast if it does not.
        assertTrue("not applied: " + ShadowToast.getTextOfLatestToast(), idleUntil(a::isFinishing, 60000));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("申请作业区成功"));
        // Asking the server again as the same user proves the application was recorded for area
        // 500106.
        assertEquals(1, permission(u, "9001", "500106"));
    }
}
