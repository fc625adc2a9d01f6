/*
 * Opens PersonQRActivity for the demo user and waits for the QR code to arrive from the server. It
 * then checks that the card shows the user's id and that saving adds exactly one file to
 * SurveyApp.SAVE_MEDIAS_PATH. The user id is copied from the "user" preferences to the app before
 * the screen is built.
 */
package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.click;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** My QR code card (from the user page): the server's code for the user is shown and can be saved to the phone. */
@RunWith(RobolectricTestRunner.class)
public class PersonQRActivityTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void theCardShowsTheUsersCodeAndSavesIt() {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        RootTestUtil.appLogin(app, "demo", RootTestUtil.SEED_PASSWORD, true);
        String userId = app.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", "");
        // The stored id is set on the app before the screen is built, and the card's id text is
        // later checked against it.
        app.setUserID(userId);
        PersonQRActivity a = Robolectric.buildActivity(PersonQRActivity.class).setup().visible().get();

        View save = a.findViewById(R.id.activity_qr_save);
        // The save button turns visible once the code is shown; this is polled for up to 60000 ms.
        assertTrue("no QR code: " + ShadowToast.getTextOfLatestToast(), idleUntil(() -> save.getVisibility() == View.VISIBLE, 60000));
        assertEquals("ID：" + userId, ((TextView) a.findViewById(R.id.activity_qr_userid)).getText().toString());

        // Files are counted before and after the save; listFiles returns null for a missing
        // folder, which is counted as zero.
        File[] before = new File(SurveyApp.SAVE_MEDIAS_PATH).listFiles();
        click(a, R.id.activity_qr_save);
        assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
        File[] after = new File(SurveyApp.SAVE_MEDIAS_PATH).listFiles();
        assertNotNull(after);
        // The folder must hold exactly one more file than before.
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
    }
}
