/*
 * Drives the platform page in Robolectric: it logs in, opens the map screen and then the platform
 * page from the map. It checks that sharing starts a chooser wrapping a plain-text send that
 * carries the platform address, then goes back and checks that the page is gone. The After method
 * closes the screens so none of them runs into the next test.
 */
package com.garralin.cloudquery_cqhxjs.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The platform page (platform button of the map): sharing the web platform's address, and back to the map. */
@RunWith(RobolectricTestRunner.class)
public class PlatformMgrTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.closeScreens();
    }

    @Test
    public void thePlatformAddressIsSharedAndBackLeadsToTheMap() {
        SurveyApp app = DailyTaskTestUtil.login("demo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Runs what the screen's setup posted to the main looper, so the map's buttons are in
        // place before the click.
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.map_iv_platform).performClick();
        assertTrue(main.pageManager.getTopEntry() instanceof PlatformMgr);
        // Emptied first, so the next started activity read below is the one the share button
        // starts.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://platform.example"));

        android.view.View page = main.findViewById(R.id.btn_share);
        // Climbs from the share button to the view directly under ui_container, the platform
        // page's own root, so the back button clicked is this page's own.
        while (((android.view.View) page.getParent()).getId() != R.id.ui_container) {
            page = (android.view.View) page.getParent();
        }
        page.findViewById(R.id.title_back).performClick();
        assertNull(main.findViewById(R.id.btn_share));
        assertTrue(!(main.pageManager.getTopEntry() instanceof PlatformMgr));
    }
}
