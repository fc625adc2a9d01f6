/*
 * Robolectric tests of the forgotten-password screen against the test server. requestCode opens
 * the screen for a fresh user from RootTestUtil.newUser, types the name and the phone u[2], and
 * asks for a code. Each test then reads the code sent to that phone through awaitSmsCode and uses
 * it or deliberately types a different one. The tests cover a full reset, checked by logging in on
 * the server with both passwords, and the send-code button staying locked during its countdown
 * when the phone is retyped. They also cover a wrong code that neither opens the new-password
 * panel nor changes the password.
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

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forgot password (from the login screen): SMS code to the account's phone, then a new password. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Points the app at the server before any screen of the test is built.
        RootTestUtil.pointAtServer();
    }

    /**
     * Returns with the code request sent but not yet answered; callers wait for the code
     * themselves.
     */
    private ForgetPasswordActivity requestCode(String[] u) throws Exception {
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class,
                new Intent(app, ForgetPasswordActivity.class).putExtra("username", u[0])).setup().get();
        type(a, R.id.et_user_name, u[0]);
        type(a, R.id.et_phone, u[2]);
        click(a, R.id.tv_get_code);
        return a;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void aResetPasswordReplacesTheOldOne() throws Exception {
        String[] u = RootTestUtil.newUser("Before2024x");
        ForgetPasswordActivity a = requestCode(u);
        // Waits for the reset code the server sent to the user's phone and types it in.
        type(a, R.id.et_code, RootTestUtil.awaitSmsCode(u[2], "reset"));
        click(a, R.id.bt_get_password);
        // The new-password panel turning visible within 60000 ms is the sign that the code was
        // accepted; on time-out the latest toast shows what the screen reported.
        assertTrue("code refused: " + ShadowToast.getTextOfLatestToast(),
                idleUntil(() -> a.findViewById(R.id.ll_modifypwd).getVisibility() == View.VISIBLE, 60000));
        type(a, R.id.et_newpwd, "After2024y");
        type(a, R.id.et_renewpwd, "After2024y");
        click(a, R.id.btn_ok);

        // Success is judged by the login screen being started.
        Intent next = awaitStarted(app, 60000);
        assertNotNull("no reset: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // Both checks are server logins, not screen state: the new password succeeds, and the old
        // one is answered with message "2" instead of success.
        assertTrue(RootTestUtil.ok(RootTestUtil.serverLogin(u[0], "After2024y")));
        assertEquals("2", RootTestUtil.serverLogin(u[0], "Before2024x").getString("message"));
    }

    @Test
    public void retypingThePhoneDuringTheCountdownOffersNoSecondCode() throws Exception {
        String[] u = RootTestUtil.newUser("Before2024x");
        ForgetPasswordActivity a = requestCode(u);
        // Waiting for the sent code makes sure the countdown has begun before the phone field is
        // retyped.
        RootTestUtil.awaitSmsCode(u[2], "reset");
        // Typing the same number again must not re-arm the button.
        type(a, R.id.et_phone, u[2]);

        android.widget.TextView sendCode = a.findViewById(R.id.tv_get_code);
        assertTrue(sendCode.getText().toString().startsWith("重新获取"));
        // Disabled with the 重新获取 countdown label means no second code can be requested yet.
        assertFalse(sendCode.isEnabled());
    }

    @Test
    public void aWrongCodeLeavesThePasswordAlone() throws Exception {
        String[] u = RootTestUtil.newUser("Before2024x");
        ForgetPasswordActivity a = requestCode(u);
        String code = RootTestUtil.awaitSmsCode(u[2], "reset");
        // Picks whichever of 000000 and 111111 differs from the real code, so the typed code is
        // always wrong.
        type(a, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.bt_get_password);

        assertTrue(idleUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()), 60000));
        // The panel stays GONE, and the old password still logs in on the server.
        assertEquals(View.GONE, a.findViewById(R.id.ll_modifypwd).getVisibility());
        assertTrue(RootTestUtil.ok(RootTestUtil.serverLogin(u[0], "Before2024x")));
    }
}
