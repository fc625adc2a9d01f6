/*
 * Tests ModifyPersonInfoActivity, which edits one profile field chosen by the int extra
 * "extra_info_type". The edit helper builds the screen for a type and types the new value. Type 7
 * is checked through the "rname" preference and type 3 through "ywly"; type 1 is the phone number,
 * which also needs an SMS code. Success shows as the screen finishing, then in the "user"
 * preferences and a fresh server login. A wrong code must leave both the screen and the server's
 * phone unchanged.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** Profile edits (from PersonInfoActivity, one field a screen): the server keeps the new value. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPersonInfoActivityTest {

    /**
     * Builds the screen for one field type and fills its input; the caller decides when to submit.
     */
    private ModifyPersonInfoActivity edit(int infoType, String text) {
        ModifyPersonInfoActivity a = Robolectric.buildActivity(ModifyPersonInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyPersonInfoActivity.class).putExtra("extra_info_type", infoType))
                .setup().get();
        type(a, R.id.activity_modify_personinfo_et, text);
        return a;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void realNameAndBusinessAreSaved() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Person2024x");
        RootTestUtil.appLogin(app, u[0], u[1], true);

        ModifyPersonInfoActivity name = edit(7, "钱七");
        click(name, R.id.activity_modify_personinfo_btn);
        // Finishing with RESULT_OK shows a saved edit; if it doesn't finish, the toast is shown.
        assertTrue("name not saved: " + ShadowToast.getTextOfLatestToast(), idleUntil(name::isFinishing, 60000));
        assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
        assertEquals("钱七", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("rname", ""));

        ModifyPersonInfoActivity business = edit(3, "土地调查");
        click(business, R.id.activity_modify_personinfo_btn);
        assertTrue("business not saved: " + ShadowToast.getTextOfLatestToast(), idleUntil(business::isFinishing, 60000));
        assertEquals("土地调查", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("ywly", ""));

        com.alibaba.fastjson.JSONObject me = RootTestUtil.serverLogin(u[0], u[1]);
        assertEquals("钱七", me.getString("rname"));
        // The server keeps the real name as "rname" and the business field as "business".
        assertEquals("土地调查", me.getString("business"));
    }

    @Test
    public void aNewPhoneNeedsTheCodeSentToIt() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Phone2024x");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        // A phone number not yet used, so the server will send it a code.
        String phone = RootTestUtil.newPhone();
        ModifyPersonInfoActivity a = edit(1, phone);
        click(a, R.id.btn_get_verify_code);
        // Reads back the code the server sent to that number.
        String code = RootTestUtil.awaitSmsCode(phone, "phone");

        // The wrong code is whichever of the two fixed values differs from the real one, so it can
        // never match by chance.
        type(a, R.id.verify_code, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.activity_modify_personinfo_btn);
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("修改信息失败"), 60000));
        assertFalse(a.isFinishing());
        // u[2] is the phone the user was made with; the server must still hold it after the
        // refusal.
        assertEquals(u[2], RootTestUtil.serverLogin(u[0], u[1]).getString("tel"));

        // The same screen then retries with the right code.
        type(a, R.id.verify_code, code);
        click(a, R.id.activity_modify_personinfo_btn);
        assertTrue("phone not saved: " + ShadowToast.getTextOfLatestToast(), idleUntil(a::isFinishing, 60000));
        assertEquals(phone, app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("phone_num", ""));
        assertEquals(phone, RootTestUtil.serverLogin(u[0], u[1]).getString("tel"));
    }
}
