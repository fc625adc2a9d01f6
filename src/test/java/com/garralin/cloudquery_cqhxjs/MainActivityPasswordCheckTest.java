/*
 * Drives MainActivity after an app login and checks the dialog it raises before anything loads.
 * One dialog sends a user still on their first password to ForgetPasswordActivity; another makes a
 * user with an empty name fill it in through ChangeInfoDialog. Each test makes a fresh server user
 * through RootTestUtil, logs the app in as that user, builds the screen visible and idles the main
 * looper so the dialog is up. Results are checked in three places: the started intents, the "user"
 * shared preferences and a fresh server login.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.awaitStarted;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;

import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map screen's first check: an account on the initial password, or without its name or phone, is put right before anything loads. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPasswordCheckTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void theInitialPasswordMustBeChangedFirst() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        // newUser's first two entries are used as login name and password; this user is made with
        // the password the screen is expected to flag.
        String[] u = RootTestUtil.newUser("123456");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Idling the main looper runs the work posted during creation, so the check's dialog is
        // showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        assertTrue(d.isShowing());
        TextView hint = d.findViewById(R.id.tv_title);
        // The failure message carries the dialog's class and title so a wrong dialog is easy to
        // spot. The title only has to start with the expected text.
        assertTrue(d.getClass().getName() + ": " + (hint == null ? null : hint.getText()),
                hint != null && hint.getText().toString().startsWith("您的密码和初始密码一致"));
        // Cleared so awaitStarted below sees only the screen the OK button opens, not the ones
        // started while the map was set up.
        shadowOf(app).clearNextStartedActivities();

        d.findViewById(R.id.dlg_logoff_btn_ok).performClick();
        // The next started screen is awaited with a 60000 ms limit rather than read at once.
        Intent change = awaitStarted(app, 60000);
        assertNotNull(change);
        assertEquals(ForgetPasswordActivity.class.getName(), change.getComponent().getClassName());
        // The change screen is built from the very intent that was started, so it gets whatever
        // extras the map screen passed.
        ForgetPasswordActivity f = Robolectric.buildActivity(ForgetPasswordActivity.class, change).setup().get();
        type(f, R.id.et_newpwd, "Changed2024z");
        type(f, R.id.et_renewpwd, "Changed2024z");
        click(f, R.id.btn_ok);

        // A successful change leads to the login screen; a null here means nothing started, so the
        // latest toast goes in the message.
        Intent next = awaitStarted(app, 60000);
        assertNotNull("not changed: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The "x" default makes the check fail if the key is missing: the stored password must be
        // present and empty.
        assertEquals("", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "x"));
        assertTrue(RootTestUtil.ok(RootTestUtil.serverLogin(u[0], "Changed2024z")));
        // The old password is no longer accepted: the server answers with message "2" instead of
        // success.
        assertEquals("2", RootTestUtil.serverLogin(u[0], "123456").getString("message"));
        // The map screen is finishing once the change has led back to login.
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMissingNameMustBeFilledInFirst() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        // The last value is empty, and this account is the one the screen must flag as incomplete.
        String[] u = RootTestUtil.newUser("Info2024x", "500103", "");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("您的信息不完善，\n请立即补充完整！", ((TextView) d.findViewById(R.id.tv_title)).getText().toString());
        d.findViewById(R.id.dlg_logoff_btn_ok).performClick();
        // The OK button replaces the prompt with ChangeInfoDialog, which is now the latest dialog.
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof com.garralin.cloudquery_cqhxjs.view.ChangeInfoDialog);
        ((TextView) info.findViewById(R.id.et_rname)).setText("周八");
        info.findViewById(R.id.tv_confirm).performClick();

        // The save is polled for, up to 60000 ms, in the stored "rname" preference; if it never
        // arrives, the toast goes in the message.
        assertTrue("not saved: " + ShadowToast.getTextOfLatestToast(), RootTestUtil.idleUntil(() -> "周八".equals(
                app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("rname", "")), 60000));
        // A fresh server login shows the name was saved on the server, not only in preferences.
        assertEquals("周八", RootTestUtil.serverLogin(u[0], u[1]).getString("rname"));
    }
}
