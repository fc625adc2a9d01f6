/*
 * Tests ModifyPwdActivity against the server in three ways: a change with the current password, a
 * reset with a phone and SMS code passed in the intent, and a refusal on a wrong current password.
 * The change helper fills the current, new and repeated fields and taps OK. A successful change
 * starts the login screen and clears the stored password, after which the server accepts only the
 * new password. A refusal shows a toast, keeps the screen open and leaves the old password
 * working.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.awaitStarted;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change password (UserMgr / Setting / forced after login): the server takes the new one, the app logs out. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

    /**
     * Fills all three fields, the new password twice, and submits; it returns the screen so the
     * caller can check it.
     */
    private ModifyPwdActivity change(String current, String next) {
        ModifyPwdActivity a = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        type(a, R.id.activity_modifypwd_et_curpwd, current);
        type(a, R.id.activity_modifypwd_et_newpwd, next);
        type(a, R.id.activity_modifypwd_et_renewpwd, next);
        click(a, R.id.activity_modifypwd_btn_ok);
        return a;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void theNewPasswordHoldsAndTheAppReturnsToLogin() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Before2024x");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        change(u[1], "After2024y");

        // Success shows as the next started screen, which must be the login screen.
        Intent next = awaitStarted(app, 60000);
        assertNotNull("not changed: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The "x" default makes a missing key fail too: the password must be stored, and empty.
        assertEquals("", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "x"));
        assertTrue(RootTestUtil.ok(RootTestUtil.serverLogin(u[0], "After2024y")));
        // The old password now gets message "2" from the server instead of success.
        assertEquals("2", RootTestUtil.serverLogin(u[0], u[1]).getString("message"));
    }

    /** Opened with the phone and an SMS code, the current password is hidden: the code resets the password. */
    @Test
    public void thePhoneAndCodeResetThePassword() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Before2024x");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        // The reset code is requested directly from the server for the user's own phone, u[2].
        assertTrue(RootTestUtil.ok(RootTestUtil.post("/security/sendVertifyCode.action", "userName", u[0], "phone", u[2])));
        // The phone and the received code go in as extras, so the screen works without the current
        // password and only the new fields are typed.
        Intent open = new Intent(app, ModifyPwdActivity.class).putExtra("phone_num", u[2])
                .putExtra("verify_code", RootTestUtil.awaitSmsCode(u[2], "reset"));
        ModifyPwdActivity a = Robolectric.buildActivity(ModifyPwdActivity.class, open).setup().get();
        type(a, R.id.activity_modifypwd_et_newpwd, "After2024y");
        type(a, R.id.activity_modifypwd_et_renewpwd, "After2024y");
        click(a, R.id.activity_modifypwd_btn_ok);

        // Any started screen counts here; the server login below proves the reset.
        assertNotNull("not reset: " + ShadowToast.getTextOfLatestToast(), awaitStarted(app, 60000));
        assertTrue(RootTestUtil.ok(RootTestUtil.serverLogin(u[0], "After2024y")));
    }

    @Test
    public void aWrongCurrentPasswordIsRefusedByTheServer() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Before2024x");
        RootTestUtil.appLogin(app, u[0], u[1], false);
        ModifyPwdActivity a = change("Guess2024z", "After2024y");

        // The failure text may appear anywhere in the toast, so the check uses contains.
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("修改密码失败"), 60000));
        assertFalse(a.isFinishing());
        // The original password still logs in.
        assertTrue(RootTestUtil.ok(RootTestUtil.serverLogin(u[0], u[1])));
    }
}
