/*
 * Drives RegistActivity under Robolectric against a test server on the local machine. setUp points
 * SurveyLogic at that server before each test. fillForm walks both form steps: it picks the first
 * user type from the dialog, feeds a county back as the region picker's result, and asks for an
 * SMS code. Each test builds its own activity from fillForm's {name, password, phone}, then
 * submits either the server's real code or a different one. @After closes what the test opened.
 */
package com.garralin.cloudquery_cqhxjs.regist.activity;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.regist.RegionBean;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering an account from RegistActivity, as a member of the public, with the SMS code the server sends. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

    @Before
    public void setUp() {
        SurveyLogic.IP = "127.0.0.1";
        // The port comes from the system property test.server.port, else 18080; a non-numeric
        // property makes parseInt throw before any test runs.
        SurveyLogic.PORT = Integer.parseInt(System.getProperty("test.server.port", "18080"));
        SurveyLogic.PACKAGENAME = "";
        RootTestUtil.watchServerLog();
    }

    /** Fills both steps of the form up to the SMS code; returns {name, password, phone}. */
    private String[] fillForm(RegistActivity a) throws Exception {
        // nanoTime in base 36 gives each run its own login name, so registering does not clash
        // with an account made earlier on the same server.
        String name = "r" + Long.toString(System.nanoTime(), 36);
        String phone = RootTestUtil.newPhone();
        type(a, R.id.activity_regist_et_username, name);
        type(a, R.id.activity_regist_et_pwd, "Field2024ok");
        type(a, R.id.activity_regist_et_repwd, "Field2024ok");
        click(a, R.id.activity_regist_btn_next);
        // one row for the kind of user (用户类别); no second, empty 用户类型 row whose list the code never fills
        assertEquals(View.GONE, a.findViewById(R.id.regist_type_info).getVisibility());
        // user type: 社会公众, from the list the dialog offers
        click(a, R.id.chosse_user_type);
        // Waits up to 60000 ms for a showing dialog that holds the type list; idleUntil's false on
        // timeout fails the assertion.
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_typesel_content) != null, 60000));
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.dlg_typesel_content);
        assertEquals("社会公众", list.getAdapter().getItem(0));
        // Passing row 0's view and position 0 acts as a tap on the first entry, the one just
        // checked to be 社会公众.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the county, as the region picker hands it back
        click(a, R.id.activity_regist_tv_region_name);
        // The picker itself never runs: the started intent is taken here and answered directly
        // with receiveResult.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(RegionSelectActivity.class.getName(), pick.getComponent().getClassName());
        RegionBean county = new RegionBean();
        county.setId("500103");
        county.setName("渝中区");
        county.setLevel(3);
        // Code 500103 at level 3 is the value the first test later expects back as regionCode from
        // the server.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("region", county));
        type(a, R.id.activity_regist_et_rname, "赵六");
        type(a, R.id.activity_regist_et_tel, phone);
        // The code is requested only after the phone is typed, so awaitSmsCode can look it up by
        // that phone and the purpose "register".
        click(a, R.id.activity_regist_btn_get_verify_code);
        return new String[] {name, "Field2024ok", phone};
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void aNewAccountIsRegisteredAndCanLogIn() throws Exception {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String[] u = fillForm(a);
        type(a, R.id.activity_regist_verify_code, RootTestUtil.awaitSmsCode(u[2], "register"));
        click(a, R.id.activity_regist_btn_regist);

        // A finishing activity is the sign of success; the latest toast goes into the message so a
        // failure shows the server's reply.
        assertTrue("not registered: " + ShadowToast.getTextOfLatestToast(), idleUntil(a::isFinishing, 60000));
        assertEquals("您已完成注册,请前往登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(u[0], RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE)
                .getString("loginname", ""));
        JSONObject login = RootTestUtil.serverLogin(u[0], u[1]);
        assertTrue(login.toJSONString(), RootTestUtil.ok(login));
        assertEquals("赵六", login.getString("rname"));
        assertEquals(u[2], login.getString("tel"));
        assertEquals("500103", login.getString("regionCode"));
    }

    @Test
    public void aWrongSmsCodeRegistersNobody() throws Exception {
        RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
        String[] u = fillForm(a);
        String code = RootTestUtil.awaitSmsCode(u[2], "register");
        // Sends a code certain to differ from the real one: 111111 when the real code happens to
        // be 000000, else 000000.
        type(a, R.id.activity_regist_verify_code, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.activity_regist_btn_regist);

        // String.valueOf turns a missing toast into "null", so startsWith cannot throw while
        // waiting.
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("注册失败"), 60000));
        assertFalse(a.isFinishing());
        // A login with the would-be credentials must answer with message "1" instead of a
        // successful login.
        assertEquals("1", RootTestUtil.serverLogin(u[0], u[1]).getString("message"));
    }
}
