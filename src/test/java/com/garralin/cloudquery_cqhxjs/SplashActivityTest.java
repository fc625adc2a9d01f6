/*
 * Robolectric tests of how SplashActivity routes start-up against the server at
 * RootTestUtil.base(). Each test seeds the "user" SharedPreferences with a stored user and
 * password, a stored phone token, or nothing. It then launches the splash and waits up to a minute
 * for the next activity the splash starts. Accepted credentials or tokens lead to MainActivity and
 * fill in the user id, real name and cached server URL. Empty, refused or expired ones lead to
 * LoginActivity, with a toast or a cleared token. With no active network and a cached account, the
 * app starts offline exactly once.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.awaitStarted;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.storeCredentials;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start-up: SplashActivity asks the config center for the server, then logs in with what is stored. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void storedCredentialsLogInAndOpenTheMapScreen() {
        assertTrue(app() instanceof SurveyApp);
        storeCredentials(app(), "demo", RootTestUtil.SEED_PASSWORD);
        Robolectric.buildActivity(SplashActivity.class).setup();

        // awaitStarted waits up to 60 s for the next started activity's intent and returns null on
        // timeout, which assertNotNull turns into a readable failure.
        Intent next = awaitStarted(app(), 60000);
        assertNotNull("splash went nowhere", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences user = app().getSharedPreferences("user", Context.MODE_PRIVATE);
        // 1001 and 张三 are what the server answers for the demo account; the splash must have
        // written them to the "user" preferences.
        assertEquals("1001", user.getString("userId", ""));
        assertEquals("张三", user.getString("rname", ""));
        // the config center's answer is cached for later offline starts
        assertEquals(RootTestUtil.base(), user.getString("serverurl", ""));
        assertTrue(((SurveyApp) app()).isOnlineLogin());
    }

    @Test
    public void noStoredCredentialsOpenTheLoginScreen() {
        // The keys are present but blank, so the splash must treat empty values the same as no
        // stored login.
        storeCredentials(app(), "", "");
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = awaitStarted(app(), 60000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aRefusedStoredPasswordOpensTheLoginScreen() {
        storeCredentials(app(), "demo", "Wrong1234");
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = awaitStarted(app(), 60000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The exact toast text is asserted, so rewording the message breaks this test.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Blanks the password login first so only the token path can succeed, then writes the token
     * keys with commit so they are on disk before the activity reads them.
     */
    private void storeToken(String tel, String token) {
        storeCredentials(app(), "", "");
        app().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putInt("loginmode_2.13", 1).putString("login_tel", tel).putString("login_token", token).commit();
    }

    @Test
    public void aStoredPhoneTokenLogsIn() throws Exception {
        // A fresh token comes from a real server login as wangwu, so the name expected afterwards
        // is that account's name.
        storeToken("13800000003", RootTestUtil.serverLogin("wangwu", RootTestUtil.SEED_PASSWORD).getString("token"));
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = awaitStarted(app(), 60000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王五", app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("rname", ""));
    }

    @Test
    public void anExpiredTokenIsDroppedAndOpensTheLoginScreen() {
        storeToken("13800000003", "stale0token");
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = awaitStarted(app(), 60000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default "x" means a removed key would fail here; the splash must overwrite the token
        // with an empty string.
        assertEquals("", app().getSharedPreferences("user", Context.MODE_PRIVATE).getString("login_token", "x"));
    }

    @Test
    public void withoutNetworkTheCachedAccountStartsOfflineOnce() {
        storeCredentials(app(), "demo", RootTestUtil.SEED_PASSWORD);
        // Seeds what an earlier online start would have cached, since the offline path cannot ask
        // the server for any of it.
        app().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("productid", "landwork-cq-hx").putString("serverurl", RootTestUtil.base())
                .putString("userId", "1001").putString("username", "demo").commit();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info makes the connectivity check report no network at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = awaitStarted(app(), 60000);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("离线登录，部分功能不能用！", ShadowToast.getTextOfLatestToast());
        assertTrue(((SurveyApp) app()).isLogin());
        assertTrue(!((SurveyApp) app()).isOnlineLogin());
        // A second, short wait must see no further start, which catches a splash that launches
        // MainActivity twice.
        assertNull("the offline start ran twice", awaitStarted(app(), 1000));
    }
}
