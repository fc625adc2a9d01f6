package com.garralin.cloudquery_cqhxjs.query.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.DecimalFormat;
import java.util.List;

/**
 * A12 natural-resource assets: the region grid lists the regions the server holds; a region opens its
 * resource totals (AssetsDetailsActivity); a category lists its protected areas (AssetsListActivity), one
 * of which opens its resources (NaturalDetailsActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsActivityTest {
    private SurveyApp app;

    private AssetsActivity open() {
        app = CloudTestUtil.login("demo");
        AssetsActivity a = Robolectric.buildActivity(AssetsActivity.class).setup().visible().get();
        RootTestUtil.idle(300);
        return a;
    }

    /** Taps the row (its item_layout) that shows the text in a list; returns the screen it starts. */
    private Intent tapRow(View list, String text) {
        ConfigTaskTestUtil.texts(list);
        View v = RootTestUtil.findText(list, text);
        assertTrue(text + " is not listed", v != null);
        while (v.findViewById(R.id.item_layout) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.item_layout).performClick();
        Intent started = RootTestUtil.awaitStarted(app, 2000);
        assertTrue("tapping " + text + " opened nothing", started != null);
        return started;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void regionGridListsTheServersRegionsAndARegionShowsItsTotals() throws Exception {
        AssetsActivity a = open();
        View grid = a.findViewById(R.id.area_list_rv);
        assertTrue("the region grid is off the screen", RootTestUtil.idleUntil(() -> ((ViewGroup) grid).getChildCount() > 0, 60000));
        CloudTestUtil.assertNoPlaceholderWords(a.getWindow().getDecorView());
        List<String> shown = ConfigTaskTestUtil.texts(grid);
        assertTrue(shown.toString(), shown.contains("沙坪坝区") && shown.contains("渝中区")); // the server's regions

        Intent started = tapRow(grid, "沙坪坝区");

        assertEquals(AssetsDetailsActivity.class.getName(), started.getComponent().getClassName());
        String code = started.getStringExtra("Assets_Xzqdm");
        AssetsDetailsActivity d = Robolectric.buildActivity(AssetsDetailsActivity.class, started).setup().visible().get();
        View list = d.findViewById(R.id.region_list_rv);
        assertTrue("the resources list is off the screen", RootTestUtil.idleUntil(() -> ((ViewGroup) list).getChildCount() > 0, 60000));
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(list).contains("土地资源"), 60000));
        // the county's cultivated land, in 10,000s as the list shows it
        JSONObject land = DailyTaskTestUtil.get("/zzzcqQuery/getAllDataByCounty.json?year=2019&xzqdm=" + code)
                .getJSONObject("data").getJSONObject("land");
        String total = new DecimalFormat("##0.00").format(land.getDoubleValue("total") / 10000);
        assertTrue(ConfigTaskTestUtil.texts(list).toString(), ConfigTaskTestUtil.texts(list).contains(total));
        // its worth in 万元 as the row shows it: 1,800 to 3,200 元 a mu of the seed's cultivated land, 15 mu a hectare
        View row = RootTestUtil.findText(list, "土地资源");
        while (row.findViewById(R.id.tv_economic) == null) {
            row = (View) row.getParent();
        }
        double perHectare = Double.parseDouble(((android.widget.TextView) row.findViewById(R.id.tv_economic)).getText().toString())
                / Double.parseDouble(((android.widget.TextView) row.findViewById(R.id.tv_total)).getText().toString());
        assertTrue("万元 a hectare: " + perHectare, perHectare >= 2.69 && perHectare <= 4.81);
    }

    @Test
    public void reserveOfACategoryShowsItsResources() {
        AssetsActivity a = open();
        a.findViewById(R.id.ll_zrbhq).performClick(); // 自然保护区
        Intent started = RootTestUtil.awaitStarted(app, 2000);
        assertEquals(AssetsListActivity.class.getName(), started.getComponent().getClassName());
        AssetsListActivity l = Robolectric.buildActivity(AssetsListActivity.class, started).setup().visible().get();
        View list = l.findViewById(R.id.assets_list_rv);
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(list).contains("歌乐山自然保护地"), 60000));
        assertTrue(!ConfigTaskTestUtil.texts(list).contains("井口森林公园")); // a forest park, another category

        Intent details = tapRow(list, "歌乐山自然保护地");

        assertEquals(NaturalDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("ZRBHQ001", details.getStringExtra("Assets_code"));
        NaturalDetailsActivity n = Robolectric.buildActivity(NaturalDetailsActivity.class, details).setup().visible().get();
        View resources = n.findViewById(R.id.region_list_rv);
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(resources).contains("土地资源"), 60000));
        // its overview picture, from the address the server's answer gives
        android.widget.ImageView picture = n.findViewById(R.id.iv_tbjt);
        assertTrue(RootTestUtil.idleUntil(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 60000));
    }

    /** A reserve's resources show while its overview picture still downloads (held back here, as on a slow network): the screen does not wait for it. */
    @Test
    public void reserveResourcesShowWithoutWaitingForTheOverviewPicture() throws Exception {
        AssetsActivity a = open();
        a.findViewById(R.id.ll_zrbhq).performClick(); // 自然保护区
        AssetsListActivity l = Robolectric.buildActivity(AssetsListActivity.class, RootTestUtil.awaitStarted(app, 2000)).setup().visible().get();
        View list = l.findViewById(R.id.assets_list_rv);
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(list).contains("歌乐山自然保护地"), 60000));
        Intent details = tapRow(list, "歌乐山自然保护地");
        java.util.concurrent.CountDownLatch dataHeld = new java.util.concurrent.CountDownLatch(1), pictureHeld = new java.util.concurrent.CountDownLatch(1);
        com.garralin.cloudquery_cqhxjs.util.ThreadUtil.runOnSubThreadS(() -> await(dataHeld)); // the page's loads queue behind these
        try {
            NaturalDetailsActivity n = Robolectric.buildActivity(NaturalDetailsActivity.class, details).setup().visible().get();
            com.garralin.cloudquery_cqhxjs.util.ThreadUtil.runOnSubThreadS(() -> await(pictureHeld)); // after the data's load
            dataHeld.countDown();
            android.widget.ImageView picture = n.findViewById(R.id.iv_tbjt);

            assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(n.findViewById(R.id.region_list_rv)).contains("土地资源"), 60000));
            assertTrue("the screen waited for the picture", !(picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
            pictureHeld.countDown();
            assertTrue(RootTestUtil.idleUntil(() -> picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable, 60000));
        } finally { // nothing held for the next test
            dataHeld.countDown();
            pictureHeld.countDown();
        }
    }

    private static void await(java.util.concurrent.CountDownLatch latch) {
        try {
            latch.await(60, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
