/*
 * Robolectric UI tests for POI search on MainActivity. openSearch logs in, starts the main screen,
 * opens the search page, waits, and then empties the search history. Each test therefore starts
 * with no keywords, and search types a word and presses 搜索. Results and tips come back
 * asynchronously, so each test polls with RootTestUtil.idleUntil for up to 60 seconds before
 * asserting. The checks cover the result list, the tips, the detail card, where the map moves to,
 * coordinates saved in WGS-84, which screens are visible, dragging the result panel, history order
 * and refusing a blank search.
 */
package com.garralin.cloudquery_cqhxjs.poisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.poi.bean.PoiItem2;
import com.garralin.cloudquery_cqhxjs.poi.history.PoiHistoryDb;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.projections.Projection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * A13 POI search: a word lists the places near the map's centre (AMap search, answered by the stand-in server)
 * and a picked one is shown on the map; a searched keyword goes into the search history (poi.db), newest first;
 * a blank search is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchLayerTest {
    private MainActivity main;

    private void openSearch() {
        main = CloudTestUtil.startMain(CloudTestUtil.login("demo"));
        main.pageManager.getPoiSearch().showLayout();
        RootTestUtil.idle(200);
        // History is cleared after the page is open and before any search, so rows left by earlier
        // tests cannot change the counts and order asserted here.
        PoiHistoryDb.getInstance().clearHistory();
    }

    /**
     * Pressing confirm is what starts the search; the 300 ms idle gives the request and page
     * switch time to run.
     */
    private void search(String text) {
        ((EditText) main.findViewById(R.id.searchtitle_et_search)).setText(text);
        main.findViewById(R.id.searchtitle_tv_confirm).performClick();
        RootTestUtil.idle(300);
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void aWordListsNearbyPlacesAndAPickedOneIsShownOnTheMap() {
        openSearch();
        Projection proj = main.getMapView().getOptions().getBaseProjection();
        // The start focus is given in WGS-84 and converted to the map's projection, so the search
        // is centred near 106.55, 29.56.
        main.getMapView().setFocusPos(proj.fromWgs84(new MapPos(106.55, 29.56)), 0f);
        search("公园");
        RecyclerView list = main.findViewById(R.id.poiResultListLv);
        // containsAll ignores row order and extra rows. idleUntil gives false if the names have
        // not appeared within 60000 ms.
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(list).containsAll(Arrays.asList("人民公园", "鹅岭公园")), 60000));
        // The search page is shown again because the first search left the result page in front.
        main.pageManager.getPoiSearch().showLayout();
        search("解放碑");
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(list).containsAll(Arrays.asList("解放碑", "解放碑步行街")), 60000));

        list.getChildAt(0).performClick(); // the nearest: 解放碑地铁站, GCJ-02 106.573402,29.555720
        RootTestUtil.idle(300);
        MapPos shown = proj.toWgs84(main.getMapView().getFocusPos());
        // The start was about 0.023 degrees away in longitude, far outside the 0.005 tolerance, so
        // passing shows the map really moved to the picked place.
        assertEquals(106.5734, shown.getX(), 0.005); // within the GCJ-02 shift, the start was 0.023 away
        assertEquals(29.5557, shown.getY(), 0.005);
    }

    @Test
    public void aPickedTipIsShownInTheDetailCard() {
        openSearch();
        ((EditText) main.findViewById(R.id.searchtitle_et_search)).setText("解放碑"); // tips while typing
        RecyclerView tips = main.findViewById(R.id.search_result);
        // Only the text is set, with no confirm click, so the list filled here is the typing tips.
        assertTrue(RootTestUtil.idleUntil(() -> RootTestUtil.findText(tips, "解放碑步行街") != null, 60000));

        RootTestUtil.clickText(tips, "解放碑步行街");

        android.view.View card = main.findViewById(R.id.poi_item_vp);
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(card).contains("解放碑步行街"), 60000));
        assertTrue(main.pageManager.getPoiResult().isPoiDetailShown());
    }

    /** On the Google street map (GCJ-02) a place kept with the card's 收藏 is stored in WGS-84, where the other maps draw it. */
    @Test
    public void aPlaceKeptOnTheGoogleMapIsStoredInWgs84() throws Exception {
        openSearch();
        // The layer menu is a popup window, reached as the application's latest popup so the
        // Google street choice inside it can be clicked.
        main.findViewById(R.id.map_top_layer).performClick(); // 图层 → 谷歌街道
        org.robolectric.Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layerSwitch_google_street).performClick();
        pickTip("解放碑", "解放碑地铁站"); // GCJ-02 106.573402,29.555720
        android.view.View card = main.findViewById(R.id.poi_item_vp);
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(card).contains("解放碑地铁站"), 60000));

        // The 收藏 button is looked up from the card's root view, found through the card's title
        // text.
        RootTestUtil.tap(RootTestUtil.findText(card, "解放碑地铁站").getRootView().findViewById(R.id.add_new_interest));

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), RootTestUtil.idleUntil(() -> ShadowToast.showedToast("添加成功!"), 60000));
        // The expected WGS-84 point comes from the app's own GCJ02Util applied to the tip's GCJ-02
        // coordinates.
        MapPos wgs = com.garralin.cloudquery_cqhxjs.util.GCJ02Util.gcj02ToGps84(new MapPos(106.573402, 29.555720));
        com.alibaba.fastjson.JSONObject kept = null;
        // Every interest group and every point in it is scanned; if more than one point has the
        // name, the last one seen is kept.
        for (Object g : com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.get("/interestPoint/getMyInterestGroups.action?page=1&rows=100").getJSONArray("rows")) {
            for (Object p : ((com.alibaba.fastjson.JSONObject) g).getJSONArray("interestPoints")) {
                kept = "解放碑地铁站".equals(((com.alibaba.fastjson.JSONObject) p).getString("name")) ? (com.alibaba.fastjson.JSONObject) p : kept;
            }
        }
        // A 1e-5 degree tolerance is much smaller than the GCJ-02 shift, so an unconverted GCJ-02
        // value would fail.
        assertEquals(wgs.getX(), kept.getDoubleValue("lon"), 1e-5);
        assertEquals(wgs.getY(), kept.getDoubleValue("lat"), 1e-5);
    }

    /**
     * The search page is reopened first, because a picked tip leaves the detail card in front; the
     * tip row is then found by its text and clicked.
     */
    private void pickTip(String typed, String tip) {
        main.pageManager.getPoiSearch().showLayout();
        ((EditText) main.findViewById(R.id.searchtitle_et_search)).setText(typed);
        RecyclerView tips = main.findViewById(R.id.search_result);
        assertTrue(RootTestUtil.idleUntil(() -> RootTestUtil.findText(tips, tip) != null, 60000));
        RootTestUtil.clickText(tips, tip);
    }

    @Test
    public void aSecondPickedTipShowsItsOwnCard() {
        openSearch();
        pickTip("人民公园", "人民公园");
        android.view.View card = main.findViewById(R.id.poi_item_vp);
        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(card).contains("人民公园"), 60000));

        pickTip("解放碑", "解放碑地铁站");

        assertTrue(RootTestUtil.idleUntil(() -> ConfigTaskTestUtil.texts(card).contains("解放碑地铁站"), 60000));
        // After the second pick the card must not still show the first place's name.
        assertFalse(ConfigTaskTestUtil.texts(card).contains("人民公园"));
    }

    @Test
    public void theResultListAndItsBackAreOnScreen() {
        openSearch();
        search("公园");
        RecyclerView list = main.findViewById(R.id.poiResultListLv);
        assertTrue("the result rows are laid out", RootTestUtil.idleUntil(() -> list.getChildCount() > 0, 60000));
        android.graphics.Rect seen = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen, and the height
        // check also rejects a zero-height strip.
        assertTrue("the first result is off the screen", list.getChildAt(0).getGlobalVisibleRect(seen) && seen.height() > 0);
        android.view.View back = main.findViewById(R.id.back_ban);
        assertTrue("返回 is off the screen", back.getGlobalVisibleRect(seen) && seen.height() > 0);

        back.performClick();
        // Back from the result list must hide the result page.
        assertFalse(main.pageManager.getPoiResult().isVisible());
    }

    /** The page covers the map and takes its taps, also back from a result; its search and history controls are seen. */
    @Test
    public void theSearchPageCoversTheMap() {
        openSearch();
        search("解放碑");
        main.findViewById(R.id.back_ban).performClick(); // the result's 返回: the search page again
        RootTestUtil.idle(300);

        android.view.View page = main.findViewById(R.id.searchtitle_iv_back);
        // The loop climbs from the search field's back icon to the ancestor that sits directly
        // under ui_container, and that ancestor counts as the whole page.
        while (page.getParent() != main.findViewById(R.id.ui_container)) {
            page = (android.view.View) page.getParent();
        }
        assertTrue(page.isShown() && page.isClickable());
        // An opaque background is what keeps the map underneath from showing through the page.
        assertEquals(android.graphics.PixelFormat.OPAQUE, page.getBackground().getOpacity());
        android.widget.TextView confirm = main.findViewById(R.id.searchtitle_tv_confirm);
        assertTrue("搜索".equals(confirm.getText().toString()) && confirm.getWidth() > 0);
        ((EditText) main.findViewById(R.id.searchtitle_et_search)).setText(""); // the field emptied: the history, with its 清除历史
        android.view.View history = main.findViewById(R.id.poi_search_history);
        assertTrue(history.isShown() && ConfigTaskTestUtil.texts(history).containsAll(Arrays.asList("解放碑", "清除历史")));
    }

    /** The list dragged down to half open leaves the map above it seen, not blacked out. */
    @Test
    public void theMapAboveTheHalfOpenListIsNotDarkened() {
        openSearch();
        search("公园");
        RecyclerView list = main.findViewById(R.id.poiResultListLv);
        assertTrue(RootTestUtil.idleUntil(() -> list.getChildCount() > 0, 60000));
        ScrollLayout panel = main.findViewById(R.id.poiResultListScrollLayout);
        android.view.View screen = panel.getRootView();
        // An offscreen ARGB bitmap canvas; the screen is drawn into it on every wait step, so
        // drawing code runs while the panel animates.
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        panel.setToClosed(); // pulled up full
        // Each loop waits up to 5 s for scrollY to reach a target offset, asserting inside the
        // loop so a panel that never arrives fails instead of hanging.
        for (long end = System.currentTimeMillis() + 5000; panel.getScrollY() != -panel.minOffset; ) { // the list rises
            assertTrue("the list opens", System.currentTimeMillis() < end);
            RootTestUtil.idle(50);
            screen.draw(frame);
        }
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        // The drag starts at the screen's middle column, halfway between the two offsets below the
        // panel's top edge. by is the gap between the offsets, and that is how far the finger
        // travels down.
        float x = screen.getWidth() / 2f, y = at[1] + (panel.minOffset + panel.maxOffset) / 2f, by = panel.maxOffset - panel.minOffset;
        long now = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // There are twenty moves 200 ms apart, each by/20 further down. The last one reaches y+by
        // at 4000 ms, and the UP follows at 4200 ms in the same place.
        for (int i = 1; i <= 20; i++) { // slowly, by a finger
            screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 200, android.view.MotionEvent.ACTION_MOVE, x, y + by * i / 20f, 0));
        }
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 4200, android.view.MotionEvent.ACTION_UP, x, y + by, 0));
        for (long end = System.currentTimeMillis() + 5000; panel.getScrollY() != -panel.maxOffset; ) {
            assertTrue("the list settles half open", System.currentTimeMillis() < end);
            RootTestUtil.idle(50);
            screen.draw(frame);
        }

        assertEquals(ScrollLayout.Status.OPENED, panel.getCurrentStatus());
        // A background alpha of 0 means the half-open panel puts no dimming layer over the map
        // above it.
        assertEquals(0, panel.getBackground().getAlpha());
    }

    @Test
    public void searchedKeywordsAreKeptNewestFirst() {
        openSearch();
        search("解放碑");
        main.pageManager.getPoiSearch().showLayout();
        search("朝天门");
        main.pageManager.getPoiSearch().showLayout();
        // With the repeated keyword the history keeps two rows, not three, and 解放碑 comes first.
        search("解放碑"); // searched again: moves to the top, no second row

        List<PoiItem2> history = PoiHistoryDb.getInstance().getHistoryList();
        assertEquals(2, history.size());
        assertEquals("解放碑", history.get(0).getTitle());
        assertEquals("朝天门", history.get(1).getTitle());
        assertTrue(main.pageManager.getPoiResult().isVisible());
    }

    @Test
    public void blankSearchIsRefused() {
        openSearch();

        // A search of only spaces counts as blank, so a toast is shown and no history row is
        // written.
        search("   ");

        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertTrue(PoiHistoryDb.getInstance().getHistoryList().isEmpty());
    }
}
