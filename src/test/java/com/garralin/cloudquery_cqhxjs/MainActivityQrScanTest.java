/*
 * Tests the map screen's scan button by faking the scanner. The click must start an activity for
 * result with request code 15, and the test hands back a result carrying the code's text under
 * "codedContent". Before each test, openMap logs in as demo through DailyTaskTestUtil and opens
 * MainActivity. Three kinds of text are fed in: a user id, which opens PersonalDetailActivity for
 * that person; a "login:" code, which asks for confirmation and then reports success; and a
 * "Tools:" JSON code, whose popup confirm is refused.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.awaitStarted;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.PopupWindow;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;

import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.cloudquery_cqhxjs.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map screen's scan button: a person's card, a web login code, and a tool's licence code. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityQrScanTest {
    /**
     * Set fresh by openMap before each test, together with main.
     */
    private SurveyApp app;
    private MainActivity main;

    @Before
    public void openMap() {
        app = DailyTaskTestUtil.login("demo");
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Idled so work posted during creation has run before a test taps anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the scan button; the scanner answers with the code's text. */
    private void scan(String text) {
        main.findViewById(R.id.map_top_saoyisao).performClick();
        Intent scanner = null;
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Every pending for-result start is drained, and the last one with request code 15 is
        // kept, so other starts made by the click are passed over.
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (started.requestCode == 15) {
                scanner = started.intent;
            }
        }
        assertNotNull("the scanner was not opened: " + ShadowToast.getTextOfLatestToast(), scanner);
        // Cleared before the result is delivered, so awaitStarted in a test sees only what the
        // scanned code opens.
        shadowOf(app).clearNextStartedActivities();
        // The result is handed straight to the activity's result callback, as if the scanner had
        // returned.
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("codedContent", text));
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void aStrangersCardOpensTheirPageToAddThem() throws Exception {
        String[] u = RootTestUtil.newUser("Card2024x");
        // The scanned text is a new user's server id, so the person is not linked to the demo
        // account.
        String id = RootTestUtil.serverLogin(u[0], u[1]).getString("userId");
        scan(id);

        Intent next = awaitStarted(app, 60000);
        assertNotNull("nothing opened: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(PersonalDetailActivity.class.getName(), next.getComponent().getClassName());
        // Type 1 is the value the page gets for a stranger; the 0 is only the default used when
        // the extra is absent.
        assertEquals("a stranger: the page to add a friend", 1, next.getIntExtra(PersonalDetailActivity.S_TYPE, 0));
        assertEquals(id, ((Personal) next.getSerializableExtra(PersonalDetailActivity.S_PER)).getId());
    }

    @Test
    public void aWebLoginCodeIsConfirmed() {
        // System.nanoTime makes each login code different from run to run.
        scan("login:k" + System.nanoTime());
        // The confirmation is the latest dialog, a support AlertDialog; its positive button sends
        // the confirmation.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("no answer: " + ShadowToast.getTextOfLatestToast(),
                idleUntil(() -> "登录成功!".equals(ShadowToast.getTextOfLatestToast()), 60000));
    }

    @Test
    public void aToolIsNotAuthorised() {
        // The key and machine code are made-up values, and the test expects the server to refuse
        // the licence.
        scan("Tools:{\"appname\":\"测绘工具\",\"appIcon\":\"\",\"appkey\":\"k1\",\"machinecode\":\"m1\"}");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("授权失败"), 60000));
        // After the refusal, the popup's code view stays hidden.
        assertEquals(android.view.View.GONE, popup.getContentView().findViewById(R.id.tv_code).getVisibility());
    }
}
