package com.garralin.cloudquery_cqhxjs.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.MapTestShadows;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.cloudquery_cqhxjs.util.OfflineMapUtil;

import garralin.tdtlibrary.offline.TOfflineMapInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * A15 offline maps: the screen lists the cities of the offline map list (offline.xml) with their vector and
 * image files, and a city's vector and image maps chosen there are downloaded into the offline-map folder,
 * drawn by the map's offline layer, and deleted from the 下载管理 tab.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapTestShadows.OfflineTdtSourceJni.class)
public class OfflineMapActivityTest {

    /**
     * A fresh process on a device with storage (400 MB free) and no maps yet; the city list as SurveyApp
     * copies it (its addresses name port 8080: the setting tdt.baseUrl sends the downloads to this run's server).
     */
    @Before
    public void freshDevice() throws Exception {
        CloudTestUtil.login("demo");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        String xml = new String(Files.readAllBytes(Paths.get("src/main/assets/offline.xml")), StandardCharsets.UTF_8);
        File dir = new File(PubDef.OFFLINE_MAPS);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        Files.write(new File(dir, "offline.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
        // the app's offline-map lists live for the process: start without them
        for (String name : new String[] {"instance", "onlineSelfMapAdminSets"}) {
            Field f = OfflineMapUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("instance") ? null : new ArrayList<>());
        }
    }

    /** The screen opened, once it lists the city of the offline map list with its two files. */
    private OfflineMapActivity openWithCityList() {
        OfflineMapActivity a = Robolectric.buildActivity(OfflineMapActivity.class).setup().visible().get();
        String[] shown = new String[1];
        boolean listed = RootTestUtil.idleUntil(() -> {
            List<String> t = ConfigTaskTestUtil.texts(a.getWindow().getDecorView());
            shown[0] = t.toString();
            return t.contains("重庆市") && t.contains("矢量地图3M") && t.contains("影像地图8M"); // the city's two files, in whole MB
        }, 20000);
        assertTrue(shown[0], listed);
        return a;
    }

    /** The files the map screen's offline layer was last built on. */
    private static List<String> mapFiles() {
        List<List<String>> built = MapTestShadows.OfflineTdtSourceJni.BUILT;
        return built.isEmpty() ? null : built.get(built.size() - 1);
    }

    /** The 下载 button of the city's row, under its province's row, in the city list. */
    private static View cityDownload(OfflineMapActivity a) {
        return ((android.view.ViewGroup) a.findViewById(R.id.fragment_offlinemap_citylist_lv_all)).getChildAt(1).findViewById(R.id.offlinemap_iv_download);
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void chosenCityMapIsDownloadedUsedAndDeleted() {
        com.garralin.cloudquery_cqhxjs.MainActivity main = ConfigTaskTestUtil.startMain(); // the map screen, behind the offline-map screen
        OfflineMapActivity a = openWithCityList();

        cityDownload(a).performClick();
        a.findViewById(R.id.offlinemap_download_btn_top).performClick(); // 下载矢量地图

        List<TOfflineMapInfo> local = new ArrayList<>();
        assertTrue("not downloaded: " + java.util.Arrays.toString(new File(PubDef.OFFLINE_MAPS).list()),
                RootTestUtil.idleUntil(() -> {
                    local.clear();
                    local.addAll(a.getMapUtil().offlineMapMgr.searchLocalMaps("重庆"));
                    return local.size() == 1;
                }, 120000));
        assertEquals(2, local.get(0).getType());
        File vector = new File(local.get(0).getMapPath(), local.get(0).getMapName());
        assertEquals(3565158, vector.length()); // the size offline.xml gives

        assertTrue(RootTestUtil.idleUntil(() -> cityDownload(a).isShown(), 60000)); // the image map is still to download (45.2)
        cityDownload(a).performClick();
        a.findViewById(R.id.offlinemap_download_btn_bottom).performClick(); // 下载影像地图
        // the stand-in draws the imagery on its first request, which takes longer while the whole suite runs
        assertTrue(RootTestUtil.idleUntil(() -> a.getMapUtil().offlineMapMgr.searchLocalMaps("重庆").size() == 2, 120000));
        File image = a.getMapUtil().offlineMapMgr.searchLocalMaps("重庆").stream().filter(i -> i.getType() == 1)
                .map(i -> new File(i.getMapPath(), i.getMapName())).findFirst().get();
        // the map screen's offline layer now draws both files
        assertTrue("" + mapFiles(), RootTestUtil.idleUntil(() -> mapFiles() != null && mapFiles().size() == 2
                && mapFiles().contains(vector.getPath()) && mapFiles().contains(image.getPath()), 60000));

        RootTestUtil.clickText(a.findViewById(R.id.title_seg), "下载管理"); // the tab of the downloaded maps
        RootTestUtil.idle(300);
        View manage = a.findViewById(R.id.fragment_offlinemap_manage_downloaded_lv).getRootView();
        ((View) a.findViewById(R.id.fragment_offlinemap_manage_downloaded_tv_num).getParent()).performClick(); // its header (1 city) opens the list
        android.widget.ExpandableListView list = a.findViewById(R.id.fragment_offlinemap_manage_downloaded_lv);
        // the header says what its number counts, the bottom buttons have their words
        assertTrue(ConfigTaskTestUtil.texts(manage).containsAll(java.util.Arrays.asList("已下载城市：", "1", "全部下载", "全部暂停")));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0)); // the province row opens
        ConfigTaskTestUtil.texts(manage);
        // the downloaded city's 查看地图 shows it on the main map, which comes forward
        list.getChildAt(1).findViewById(R.id.offlinemap_tv_see_map).performClick();
        com.garralin.mobile.ui.MapView map = main.getMapMgr().getMapView();
        com.garralin.mobile.core.MapPos focus = map.getOptions().getBaseProjection().toWgs84(map.getFocusPos());
        assertTrue(focus + "", Math.abs(focus.getX() - 106.55) < 1e-4 && Math.abs(focus.getY() - 29.56) < 1e-4); // offline.xml's centre
        android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(com.garralin.cloudquery_cqhxjs.MainActivity.class.getName(), next.getComponent().getClassName());
        list.getChildAt(1).performClick(); // the city row: its delete panel
        View panel = a.findViewById(R.id.offlinemap_del_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RootTestUtil.idle(100); // laid out: the panel's last button stands inside the window, the row's texts side by side
        View cancel = panel.findViewById(R.id.offlinemap_del_btn_cancel);
        int[] at = new int[2];
        cancel.getLocationInWindow(at);
        assertTrue(at[1] + "+" + cancel.getHeight(), cancel.getHeight() > 0 && at[1] + cancel.getHeight() <= a.getWindow().getDecorView().getHeight());
        View city = list.getChildAt(1);
        assertEquals(city.findViewById(R.id.offlinemap_tv_area_name).getTop(), city.findViewById(R.id.offlinemap_tv_download_status).getTop());
        assertEquals(city.findViewById(R.id.offlinemap_tv_vmap).getTop(), city.findViewById(R.id.offlinemap_tv_imap).getTop());
        RootTestUtil.clickText(panel, "删除影像地图");
        assertTrue(!image.exists() && vector.exists());
        assertTrue("" + mapFiles(), RootTestUtil.idleUntil(() -> mapFiles().equals(java.util.Arrays.asList(vector.getPath())), 60000));

        ConfigTaskTestUtil.texts(manage);
        list.getChildAt(1).performClick();
        assertTrue(!panel.findViewById(R.id.offlinemap_del_btn_bottom).isEnabled()); // the image map is gone from the row
        RootTestUtil.clickText(panel, "删除矢量地图");
        assertTrue(!vector.exists() && RootTestUtil.idleUntil(() -> mapFiles().isEmpty(), 60000));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_offlinemap_manage_none).getVisibility()); // no map left
        assertTrue(ConfigTaskTestUtil.texts(manage).contains("暂无离线地图，请在城市列表中下载")); // and the page says so (35.5c)
        assertTrue(!list.isShown()); // nor the city's list
    }

    /** A city whose image map came first still offers 下载, and its vector map downloads. */
    @Test
    public void aCityWithItsImageMapCanStillGetItsVectorMap() {
        OfflineMapActivity a = openWithCityList();
        cityDownload(a).performClick();
        a.findViewById(R.id.offlinemap_download_btn_bottom).performClick(); // 下载影像地图
        assertTrue(RootTestUtil.idleUntil(() -> a.getMapUtil().offlineMapMgr.searchLocalMaps("重庆").size() == 1, 120000));

        assertTrue("下载 gone", RootTestUtil.idleUntil(() -> cityDownload(a).isShown() && cityDownload(a).getWidth() > 0, 60000));
        cityDownload(a).performClick();
        a.findViewById(R.id.offlinemap_download_btn_top).performClick(); // 下载矢量地图
        assertTrue(RootTestUtil.idleUntil(() -> a.getMapUtil().offlineMapMgr.searchLocalMaps("重庆").size() == 2, 120000));
    }

    /** 下载矢量地图 with the network off says so (its toast came from the download's plain thread). */
    @Test
    public void downloadWithTheNetworkOffSaysSo() {
        OfflineMapActivity a = openWithCityList();
        org.robolectric.Shadows.shadowOf((android.net.ConnectivityManager) a.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        android.widget.ImageView download = (android.widget.ImageView) cityDownload(a); // a picture, seen
        assertTrue(download.isShown() && download.getWidth() > 0); // the picture says 下载 (46.10)
        assertEquals(R.drawable.offlinemap_download, org.robolectric.Shadows.shadowOf(download.getDrawable()).getCreatedFromResId());
        download.performClick();
        a.findViewById(R.id.offlinemap_download_btn_top).performClick(); // 下载矢量地图
        assertTrue(RootTestUtil.idleUntil(() -> "当前网络连接不可用，请打开网络后再重试！".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 60000));
    }

    /** A search's rows stand in place of the lists until the field is cleared; the count and 下载 only while 批量下载. */
    @Test
    public void searchRowsReplaceTheListsAndTheBarOnlyInBatchMode() {
        OfflineMapActivity a = openWithCityList();
        View all = a.findViewById(R.id.fragment_offlinemap_citylist_lv_all);
        View found = a.findViewById(R.id.fragment_offlinemap_citylist_search_lv_city);
        View commit = a.findViewById(R.id.bottom_select_btn_commit);
        assertTrue(all.isShown() && !commit.isShown());
        RootTestUtil.clickText(a.getWindow().getDecorView(), "批量下载");
        assertTrue(commit.isShown());
        RootTestUtil.clickText(a.getWindow().getDecorView(), "取消");
        assertTrue(!commit.isShown());

        RootTestUtil.type(a, R.id.fragment_offlinemap_citylist_et_search, "重庆");
        assertTrue(found.isShown() && !all.isShown());
        assertTrue(!ConfigTaskTestUtil.texts(found).contains("查看地图")); // not on a city not downloaded (35.5d)
        RootTestUtil.type(a, R.id.fragment_offlinemap_citylist_et_search, "火星");
        assertTrue(ConfigTaskTestUtil.texts(a.getWindow().getDecorView()).contains("未找到相关城市") && !found.isShown());
        RootTestUtil.type(a, R.id.fragment_offlinemap_citylist_et_search, "");
        assertTrue(all.isShown() && !a.findViewById(R.id.fragment_offlinemap_citylist_sv_search).isShown());
    }

    @Test
    public void theTabsWorkOnASecondVisit() {
        openWithCityList().finish();
        OfflineMapActivity again = openWithCityList(); // the city list is held from the first visit
        RootTestUtil.clickText(again.findViewById(R.id.title_seg), "下载管理");
        RootTestUtil.idle(300);
        assertTrue(again.findViewById(R.id.fragment_offlinemap_manage_none) != null);
    }

    /** The province row's own arrow is seen and turns as the row closes; the list draws no second one under the row's check. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theProvinceRowShowsOneArrowThatTurns() throws Exception {
        OfflineMapActivity a = openWithCityList();
        android.widget.ExpandableListView list = a.findViewById(R.id.fragment_offlinemap_citylist_lv_all);
        android.widget.ImageView arrow = list.getChildAt(0).findViewById(R.id.offlinemap_iv_ar);
        assertTrue(arrow.isShown() && arrow.getWidth() > 0);
        int open = org.robolectric.Shadows.shadowOf(arrow.getDrawable()).getCreatedFromResId();
        RootTestUtil.tap(list.getChildAt(0));
        arrow = list.getChildAt(0).findViewById(R.id.offlinemap_iv_ar);
        assertTrue(open != org.robolectric.Shadows.shadowOf(arrow.getDrawable()).getCreatedFromResId());
        Field indicator = android.widget.ExpandableListView.class.getDeclaredField("mGroupIndicator");
        indicator.setAccessible(true);
        assertEquals(null, indicator.get(list));
    }
}
