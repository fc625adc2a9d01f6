package com.garralin.cloudquery_cqhxjs;

import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.awaitStarted;
import static com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil.storeCredentials;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;

import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.io.WKTReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** A link carrying a shape (?wkt=) starts the app at a new cloud query of that shape, which the user sends. */
@RunWith(RobolectricTestRunner.class)
public class SplashShapeLinkTest {

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void aLinkedShapeIsQueried() throws Exception {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        // A square 0.01 degrees on each side, so its envelope is minX 106.405, maxX 106.415, minY
        // 29.555, maxY 29.565, the values checked at the end.
        String wkt = "POLYGON((106.405 29.555,106.415 29.555,106.415 29.565,106.405 29.565,106.405 29.555))";
        storeCredentials(app, "wangwu", RootTestUtil.SEED_PASSWORD);
        // Uri.encode escapes the spaces, commas and parentheses, so the whole WKT survives as one
        // query parameter and arrives unchanged.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cloudquery://query?wkt=" + Uri.encode(wkt)));
        Robolectric.buildActivity(SplashActivity.class, link).setup();

        Intent next = awaitStarted(app, 60000);
        assertNotNull("splash went nowhere: " + ShadowToast.getTextOfLatestToast(), next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(wkt, next.getStringExtra("cloud_shape_wkt"));

        // the map screen as the splash opens it (the user's cloud folder empty, as on a new phone)
        CloudTestUtil.login("wangwu");
        // Mode 0 is Context.MODE_PRIVATE, the same "user" preferences file the splash wrote.
        app.getSharedPreferences("user", 0).edit().putString("password", RootTestUtil.SEED_PASSWORD).commit();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        java.util.Set<String> before = new java.util.HashSet<>();
        // The server's query list is not cleared between runs, so ids taken before sending are the
        // only way to tell which query this test adds.
        for (JSONObject q : CloudTestUtil.serverQueries(0)) {
            before.add(q.getString("id"));
        }
        // Building from next, the very intent the splash started, is what hands MainActivity the
        // cloud_shape_wkt extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        assertTrue("the new query page is not shown", RootTestUtil.idleUntil(() -> main.pageManager.getTopEntry() == main.pageManager.getNewCloud2(), 60000));

        // the map screen fetches the query items from the server in the background
        assertTrue("the query items never arrived", RootTestUtil.idleUntil(() -> !app.getCloudNodeList().isEmpty(), 60000));
        main.findViewById(R.id.new_cloud_btn_send).performClick();
        // Errors while polling the server count as "not yet" and are retried until the 60 s limit.
        assertTrue("query not on the server: " + ShadowToast.getTextOfLatestToast(), RootTestUtil.idleUntil(() -> {
            try {
                return CloudTestUtil.serverQueries(0).size() > before.size();
            } catch (Exception e) {
                return false;
            }
        }, 60000));
        // If several new ids appear, the last in list order is kept; if none does, sent stays null
        // and the read below throws.
        JSONObject sent = null;
        for (JSONObject q : CloudTestUtil.serverQueries(0)) {
            if (!before.contains(q.getString("id"))) {
                sent = q;
            }
        }
        // Comparing envelope bounds within 1e-6 tolerates rounding and a different vertex order or
        // start point in the stored range.
        Envelope e = new WKTReader().read(sent.getString("range")).getEnvelopeInternal();
        assertEquals(106.405, e.getMinX(), 1e-6);
        assertEquals(106.415, e.getMaxX(), 1e-6);
        assertEquals(29.555, e.getMinY(), 1e-6);
        assertEquals(29.565, e.getMaxY(), 1e-6);
    }
}
