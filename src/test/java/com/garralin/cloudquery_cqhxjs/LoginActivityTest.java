/*
 * Robolectric tests of the login screen against the test server, plus one offline case. setUp
 * gives the emulated phone an orientation sensor and sets SurveyLogic's static address fields.
 * open builds the screen and discards whatever its setup started, so each test sees only the
 * starts its own clicks cause. The tests log in by password, by remembered credentials, by SMS
 * code, offline from cached preferences and through WeChat answers. They also check refusals, the
 * password-hint lookup, and layout details such as focus, ticks and tab colours. Each test leaves
 * RootTestUtil.closeScreens to close what it opened.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.awaitStarted;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.storeCredentials;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.cloudquery_cqhxjs.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Logging in from LoginActivity: password, SMS code, offline with the cached account. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a phone has GPS and an orientation sensor; the login screen checks for both
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // the server address as the splash screen leaves it after asking the config center
        SurveyLogic.IP = "127.0.0.1";
        // The port comes from the test.server.port system property, or 18080 when the property is
        // absent.
        SurveyLogic.PORT = Integer.parseInt(System.getProperty("test.server.port", "18080"));
        SurveyLogic.PACKAGENAME = "";
    }

    private LoginActivity open() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Starts made during setup are cleared, so awaitStarted and getNextStartedActivity later
        // see only the starts caused by the test's clicks.
        shadowOf(app).clearNextStartedActivities();
        return a;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    /**
     * Logs the seeded demo user in by password and checks what login leaves in the "user"
     * preferences: name, password, phone and user id, plus the online state and the login screen
     * finishing.
     */
    @Test
    public void passwordLoginReachesTheMapScreen() {
        LoginActivity a = open();
        type(a, R.id.activity_login_et_username, "demo");
        type(a, R.id.activity_login_et_pwd, RootTestUtil.SEED_PASSWORD);
        click(a, R.id.activity_login_btn);

        Intent next = awaitStarted(app, 60000);
        assertNotNull("login went nowhere: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
        assertEquals("demo", user.getString("loginname", ""));
        assertEquals(RootTestUtil.SEED_PASSWORD, user.getString("password", ""));
        assertEquals("13800000001", user.getString("phone_num", ""));
        assertEquals("1001", user.getString("userId", ""));
        assertTrue(((SurveyApp) app).isOnlineLogin());
        assertTrue(a.isFinishing());
    }

    /**
     * The first login stores the account; a second screen built afterwards must show the same name
     * and password and log in again with no typing.
     */
    @Test
    public void theRememberedAccountFillsTheScreenOnTheNextStart() {
        LoginActivity first = open();
        type(first, R.id.activity_login_et_username, "demo");
        type(first, R.id.activity_login_et_pwd, RootTestUtil.SEED_PASSWORD);
        click(first, R.id.activity_login_btn);
        assertNotNull("login went nowhere: " + ShadowToast.getTextOfLatestToast(), awaitStarted(app, 60000));

        LoginActivity a = open();
        assertEquals("demo", ((android.widget.TextView) a.findViewById(R.id.activity_login_et_username)).getText().toString());
        assertEquals(RootTestUtil.SEED_PASSWORD, ((android.widget.TextView) a.findViewById(R.id.activity_login_et_pwd)).getText().toString());
        click(a, R.id.activity_login_btn);
        Intent next = awaitStarted(app, 60000);
        assertNotNull("login went nowhere: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Back from the password to the name: a tap near the name field's right end, where no clear mark shows, keeps the name. */
    @Test
    public void tappingBackIntoTheNameNearItsEndKeepsIt() {
        LoginActivity a = open();
        android.widget.TextView name = a.findViewById(R.id.activity_login_et_username);
        type(a, R.id.activity_login_et_username, "demo");
        View screen = a.getWindow().getDecorView(); // drawn once as the phone shows it (Robolectric draws nothing itself)
        // The bitmap matches the window's size, so every view is drawn at its laid-out place.
        screen.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        // Tapping the password field moves focus off the name field, which the next assertion
        // checks.
        RootTestUtil.tap(a.findViewById(R.id.activity_login_et_pwd));
        assertFalse(name.isFocused());
        int[] at = new int[2];
        name.getLocationInWindow(at);
        // The touch point sits 12 dp left of the name field's right edge, at its vertical middle:
        // at density 1.0, a field at window x 0 and 300 px wide gives x = 288.
        float x = at[0] + name.getWidth() - 12 * a.getResources().getDisplayMetrics().density, y = at[1] + name.getHeight() / 2f;
        // The touch goes to the whole window, so it reaches the name field through normal touch
        // dispatch.
        RootTestUtil.touch(screen, x, y);
        assertEquals("demo", name.getText().toString());
    }

    @Test
    public void aWrongPasswordIsRefusedAndStays() {
        LoginActivity a = open();
        type(a, R.id.activity_login_et_username, "demo");
        type(a, R.id.activity_login_et_pwd, "Wrong1234");
        click(a, R.id.activity_login_btn);

        // The refusal is only a toast: no screen starts and the login screen stays open.
        assertTrue(idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    @Test
    public void anUnknownUserGetsTheNotRegisteredDialog() {
        LoginActivity a = open();
        // nanoTime makes the name unique, so no seeded or earlier account can match it.
        type(a, R.id.activity_login_et_username, "nobody_" + System.nanoTime());
        type(a, R.id.activity_login_et_pwd, "Abcd1234");
        click(a, R.id.activity_login_btn);

        // Waits for a showing dialog that is not a ProgressDialog, so the busy indicator shown
        // during the request is not mistaken for the not-registered dialog.
        assertTrue(idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog), 60000));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void smsCodeLoginReachesTheMapScreen() throws Exception {
        RootTestUtil.watchServerLog();
        LoginActivity a = open();
        // Switches the screen to the phone-and-code tab before its fields are used.
        click(a, R.id.view_login_by_phone);
        type(a, R.id.et_phone, "13800000002");
        click(a, R.id.tv_send_code);
        String code = RootTestUtil.awaitSmsCode("13800000002", "login");
        type(a, R.id.et_verify_code, code);
        click(a, R.id.activity_login_btn);

        Intent next = awaitStarted(app, 60000);
        assertNotNull("login went nowhere: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences user = app.getSharedPreferences("user", Context.MODE_PRIVATE);
        // The SMS login leaves its own preference keys: loginmode_2.13 set to 1, the phone under
        // login_tel, the name 李四 under rname and a non-empty login_token.
        assertEquals(1, user.getInt("loginmode_2.13", 0));
        assertEquals("13800000002", user.getString("login_tel", ""));
        assertEquals("李四", user.getString("rname", ""));
        assertFalse(user.getString("login_token", "").isEmpty());
    }

    @Test
    public void withoutNetworkTheCachedAccountLogsInOffline() {
        storeCredentials(app, "demo", RootTestUtil.SEED_PASSWORD);
        // Beside the stored credentials, the cached user id 1001 is written straight into the
        // "user" preferences.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "1001").commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the emulated phone reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity a = open();

        type(a, R.id.activity_login_et_username, "demo");
        type(a, R.id.activity_login_et_pwd, "Other5678");
        click(a, R.id.activity_login_btn);
        // Nothing is awaited here: the offline check completes within the click, so the toast and
        // the empty start queue can be read at once.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("离线登录失败"));
        assertNull(shadowOf(app).getNextStartedActivity());

        type(a, R.id.activity_login_et_pwd, RootTestUtil.SEED_PASSWORD);
        click(a, R.id.activity_login_btn);
        // The correct password starts MainActivity at once and leaves the app logged in but not
        // online.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("离线登录"));
        assertTrue(((SurveyApp) app).isLogin());
        assertFalse(((SurveyApp) app).isOnlineLogin());
    }

    @Test
    public void aWeChatAnswerWithoutACodeOrWithAnUnknownOneLogsNobodyIn() {
        LoginActivity a = open();
        // what the WeChat app hands back: a refusal carries no code
        a.sendBroadcast(new Intent("BROADCAST_WX"));
        // Idling the main looper delivers the broadcast before the toast is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("已拒绝授权！", ShadowToast.getTextOfLatestToast());

        // a code the WeChat service does not take
        a.sendBroadcast(new Intent("BROADCAST_WX").putExtra("CODE_WX", "bad-" + System.nanoTime()));
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing.
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("微信登录失败"), 60000));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(app.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isWxLogin", false));
    }

    /**
     * Builds the response the WeChat app would deliver and lets WXEntryActivity carry it into the
     * login flow; the bound account must log in as user 1003.
     */
    @Test
    public void aWeChatCodeLogsTheBoundAccountIn() {
        open();
        // what the WeChat app hands WXEntryActivity once the user agrees (wangwu's WeChat account is bound)
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "oWx1003";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // The extras beside the response form the message envelope WXEntryActivity receives; the
        // content, version and package given here are the same values passed to the checksum call
        // on the next line.
        Intent fromWeChat = new Intent().putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", "weixin://sendresp").putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a("weixin://sendresp", 1, "com.tencent.mm"));
        // Only setup is run: building the entry activity hands the answer on, and the test then
        // waits for the map screen.
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup();

        Intent next = awaitStarted(app, 60000);
        assertNotNull("WeChat login went nowhere: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored user id and the isWxLogin flag show that the WeChat path did the login.
        assertEquals("1003", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", ""));
        assertTrue(app.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("isWxLogin", false));
    }

    @Test
    public void thePasswordHintOfTheAccountIsShown() {
        LoginActivity a = open();
        type(a, R.id.activity_login_et_username, "demo");
        click(a, R.id.activity_login_pswtip);
        // Waits for a showing support AlertDialog; its message view holds the hint stored for
        // demo.
        assertTrue(idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 60000));
        android.widget.TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("常用密码", message.getText().toString());

        // A name no account has makes the same button report failure as a toast instead of a
        // dialog.
        type(a, R.id.activity_login_et_username, "nobody_" + System.nanoTime());
        click(a, R.id.activity_login_pswtip);
        assertTrue(idleUntil(() -> "获取密码提示失败：用户不存在".equals(ShadowToast.getTextOfLatestToast()), 60000));
    }

    @Test
    public void theRememberBoxIsDrawnTickedWhileRememberingIsOn() {
        LoginActivity a = open();
        android.widget.ImageView box = a.findViewById(R.id.activity_login_remember_check);
        // Remembering is on when the screen opens, so the box starts with the selected icon; one
        // click on the row switches it to the plain one.
        assertEquals(R.mipmap.icon_check_rec_sel_blue, shadowOf(box.getDrawable()).getCreatedFromResId());
        click(a, R.id.activity_login_remember);
        assertEquals(R.mipmap.icon_check_rec_normal_blue, shadowOf(box.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theChosenTabsWhiteLabelStandsOnItsColouredTab() {
        // visible() gives the views real sizes, which the width and height comparison needs.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        click(a, R.id.view_login_by_phone);
        // Lets the tab switch settle before the sizes are read.
        RootTestUtil.idle(100);
        android.widget.TextView label = a.findViewById(R.id.tv_login_by_phone);
        android.view.View tab = a.findViewById(R.id.line_login_by_phone);
        assertEquals(android.view.View.VISIBLE, tab.getVisibility());
        // The coloured tab must cover the label in both width and height; the message shows both
        // sizes on failure.
        assertTrue(tab.getWidth() + "x" + tab.getHeight() + " under " + label.getWidth() + "x" + label.getHeight(),
                tab.getWidth() >= label.getWidth() && tab.getHeight() >= label.getHeight());
        // The tab background is cast to ColorDrawable, so it must be a plain colour, and the
        // label's text colour must differ from it.
        assertTrue(label.getCurrentTextColor() != ((android.graphics.drawable.ColorDrawable) tab.getBackground()).getColor());
    }

    @Test
    public void theProfileShowsTheDepartmentAndLevelAfterLogin() {
        UserDbManager.getInstance(app).clearInstance(); // a fresh start: no user database open yet
        LoginActivity a = open();
        type(a, R.id.activity_login_et_username, "demo");
        type(a, R.id.activity_login_et_pwd, RootTestUtil.SEED_PASSWORD);
        click(a, R.id.activity_login_btn);
        assertNotNull(awaitStarted(app, 60000));

        // The profile screen is built after login and reads the account that login stored.
        PersonInfoActivity p = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        assertEquals("沙坪坝区规划和自然资源局",
                ((android.widget.TextView) p.findViewById(R.id.activity_personinfo_institution)).getText().toString());
        // 权限等级 of a district bureau's user (沙坪坝区): 县级
        assertEquals("县级", ((android.widget.TextView) p.findViewById(R.id.activity_personinfo_qxdj)).getText().toString());
        // no arrow offers a change of it: nothing opens from that row
        assertEquals(android.view.View.GONE, p.findViewById(R.id.activity_personinfo_institution_right).getVisibility());
        // No click listener on the row means tapping it opens nothing.
        assertTrue(!p.findViewById(R.id.activity_personinfo_institution_parent).hasOnClickListeners());
    }
}
