package com.garralin.cloudquery_cqhxjs.poisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.poi.bean.PoiItem2;
import com.garralin.cloudquery_cqhxjs.poi.history.PoiHistoryDb;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** A13 POI search: a searched keyword goes into the search history (poi.db), newest first; a blank search is refused. */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchLayerTest {
    private MainActivity main;

    private void openSearch() {
        main = CloudTestUtil.startMain(CloudTestUtil.login("demo"));
        main.pageManager.getPoiSearch().showLayout();
        RootTestUtil.idle(200);
        PoiHistoryDb.getInstance().clearHistory();
    }

    private void search(String text) {
        ((EditText) main.findViewById(R.id.searchtitle_et_search)).setText(text);
        main.findViewById(R.id.searchtitle_tv_confirm).performClick();
        RootTestUtil.idle(300);
    }

    @Test
    public void searchedKeywordsAreKeptNewestFirst() {
        openSearch();
        search("解放碑");
        main.pageManager.getPoiSearch().showLayout();
        search("朝天门");
        main.pageManager.getPoiSearch().showLayout();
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

        search("   ");

        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertTrue(PoiHistoryDb.getInstance().getHistoryList().isEmpty());
    }
}
