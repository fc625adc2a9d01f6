/*
 * Exercises the user page of a logged-in cloud session: each test opens the map screen, taps the
 * user button and waits until the user page is visible, then checks one action. Sync is judged by
 * rows in the local database, logoff by the started login screen and the stored preferences, and
 * the download code by the dialog and the bytes the app holds. The screens opened are closed after
 * every test.
 */
package com.garralin.cloudquery_cqhxjs.mgr;

import static com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.LoginActivity;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;

import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user page (user button of the map): syncing the user's cloud queries onto the phone, the app's download code, logging off. */
@RunWith(RobolectricTestRunner.class)
public class UserMgrTest {

    /**
     * Starts the map screen for the logged-in app and opens the user page from it, failing the
     * test at once if that page did not become visible.
     */
    private static MainActivity openUserPage(SurveyApp app) {
        MainActivity main = CloudTestUtil.startMain(app);
        main.findViewById(R.id.map_user_iv).performClick();
        RootTestUtil.idle(100);
        assertTrue(main.pageManager.getUserMgr().isVisible());
        return main;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void syncBringsTheQueriesMadeElsewhereOntoThePhone() {
        SurveyApp app = CloudTestUtil.login("wangwu");
        MainActivity main = openUserPage(app);
        String id = CloudTestUtil.queryOnServer(app, CloudTestUtil.uniqueNum());
        // The query made on the server is not yet on the phone, so finding it after the sync shows
        // the sync brought it.
        assertTrue(rows("select id from CloudQuery where id = ?", id).isEmpty());

        main.findViewById(R.id.user_syn_cloud).performClick();
        assertTrue("sync never ended: " + ShadowToast.getTextOfLatestToast(),
                RootTestUtil.idleUntil(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()), 60000));
        assertFalse("the query is not on the phone", rows("select id from CloudQuery where id = ?", id).isEmpty());
        assertFalse("its result is not imported", rows("select dlmc from LandType_Analyze where cloudId = ?", id).isEmpty());
    }

    @Test
    public void logoffForgetsThePasswordAndOpensTheLogin() {
        SurveyApp app = CloudTestUtil.login("demo");
        // Stores the login name, which the page must show and logoff must keep.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("loginname", "demo").commit();
        MainActivity main = openUserPage(app);
        assertEquals("demo", ((TextView) main.findViewById(R.id.user_username)).getText().toString());
        // Emptied so that the activity awaited below is the one the logoff starts.
        org.robolectric.Shadows.shadowOf(app).clearNextStartedActivities();

        main.findViewById(R.id.user_logoff_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick();
        Intent next = RootTestUtil.awaitStarted(app, 60000);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default x comes back only when the key is absent, so getting the empty string shows
        // the password was written empty, not removed.
        assertEquals("", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("password", "x"));
        assertEquals("demo", app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("loginname", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theAppsDownloadCodeIsShown() {
        SurveyApp app = CloudTestUtil.login("demo");
        MainActivity main = openUserPage(app);

        main.findViewById(R.id.user_QR).performClick();
        assertTrue("no code: " + ShadowToast.getTextOfLatestToast(), RootTestUtil.idleUntil(() ->
                RootTestUtil.shownDialog(com.garralin.cloudquery_cqhxjs.view.QrCodeDialog.class) != null, 60000));
        byte[] png = app.getRQCode().buf;
        // Bytes 1 to 3 of the PNG file signature spell PNG, and more than 8 bytes are required so
        // the whole signature is there.
        assertTrue("not a PNG", png.length > 8 && png[1] == 'P' && png[2] == 'N' && png[3] == 'G');
    }
}
