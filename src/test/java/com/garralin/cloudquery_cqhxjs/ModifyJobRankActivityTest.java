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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job title (from PersonInfoActivity): the titles come from the server, a tap saves one there. */
@RunWith(RobolectricTestRunner.class)
public class ModifyJobRankActivityTest {

    @Test
    public void aTappedTitleIsSavedOnTheServer() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        String[] u = RootTestUtil.newUser("Title2024x");
        RootTestUtil.appLogin(app, u[0], u[1], true);
        ModifyJobRankActivity a = Robolectric.buildActivity(ModifyJobRankActivity.class).setup().get();
        View screen = a.getWindow().getDecorView();
        assertTrue("no titles listed", idleUntil(() -> RootTestUtil.findText(screen, "中级") != null, 10000));

        RootTestUtil.clickText(screen, "中级");
        assertTrue("not saved: " + ShadowToast.getTextOfLatestToast(), idleUntil(a::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("中级", shadowOf(a).getResultIntent().getStringExtra("result_info"));
        assertEquals("中级", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("zwzc", ""));
        assertEquals("中级", RootTestUtil.serverLogin(u[0], u[1]).getString("post"));
    }

    @Test
    public void withoutASessionTheTitleIsNotSaved() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.pointAtServer();
        app.getSurveyLogic().clearSessions();
        ModifyJobRankActivity a = Robolectric.buildActivity(ModifyJobRankActivity.class).setup().get();
        View screen = a.getWindow().getDecorView();
        assertTrue(idleUntil(() -> RootTestUtil.findText(screen, "中级") != null, 10000));

        RootTestUtil.clickText(screen, "中级");
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("修改职级失败"), 10000));
        assertFalse(a.isFinishing());
        assertEquals("", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("zwzc", ""));
    }
}
