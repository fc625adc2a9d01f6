package com.garralin.cloudquery_cqhxjs.mgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.TaskLayerChoseActivity;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.constant.MapTypeConstant;
import com.garralin.cloudquery_cqhxjs.dailytask.dataload.DailyTaskLoadActivity;
import com.garralin.cloudquery_cqhxjs.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_cqhxjs.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;

import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.workmate.ContactsActivity;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.CustomOfflineTdtTileLayer;
import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Map jobs 1, 2 and 5: the map screen's base layers, switching them, and the view kept over the same ground; its
 * bottom bar back after a page over the map; the reference task layers; a photo from the map's camera button.
 */
@RunWith(RobolectricTestRunner.class)
public class MapMgrTest {
    private SurveyApp app;
    private MapMgr mapMgr;
    private MapView mapView;
    private MainActivity main;

    @Before
    public void startMap() {
        app = DailyTaskTestUtil.login("demo");
        // what LoginActivity leaves behind: the profile, and the permissions the map asks for granted
        app.getSharedPreferences("user", 0).edit().putString("password", RootTestUtil.SEED_PASSWORD).putString("phone_num", "13800000001").putString("rname", "张三").commit();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        DailyTaskTestUtil.loadBizs(app); // the business list and photo settings as MainActivity.loadServerConfigs keeps them
        if (app.getPhotoConfigs().isEmpty()) {
            assertTrue(app.getSurveyLogic().getConfig(app.getPhotoConfigs(), new StringBuffer()));
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        mapMgr = main.getMapMgr();
        mapView = mapMgr.getMapView();
    }

    /** Visibility of the base layers MapHelper adds, in order: Tianditu image + label, street + label, Google image, Google street. */
    private boolean[] baseLayers() {
        List<Layer> tiles = new ArrayList<>();
        for (Layer l : mapView.getLayerList()) {
            if (l instanceof RasterTileLayer) {
                tiles.add(l);
            }
        }
        assertTrue("the six online base layers are on the map: " + tiles.size(), tiles.size() >= 6);
        boolean[] v = new boolean[6];
        for (int i = 0; i < 6; i++) {
            v[i] = tiles.get(i).isVisible();
        }
        return v;
    }

    private int savedMapType() {
        return (int) SharedPrefrencesUtil.getData(app, "user", "map_type", -1);
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void switchingTheBaseMapShowsItsLayersOnlyAndIsRemembered() {
        mapMgr.showOnlineMapVec();
        assertArrayEquals(new boolean[]{false, false, true, true, false, false}, baseLayers());
        assertEquals(2, savedMapType());
        assertEquals(2, mapMgr.getCurMapType());

        mapMgr.showOnlineMapImg();
        assertArrayEquals(new boolean[]{true, true, false, false, false, false}, baseLayers());
        assertEquals(1, savedMapType());

        mapMgr.showGoogleMapImg();
        assertArrayEquals(new boolean[]{false, false, false, false, true, false}, baseLayers());
        assertEquals(6, savedMapType());

        mapMgr.showTdtOfflineMapImg();
        assertArrayEquals(new boolean[6], baseLayers());
        assertEquals(4, savedMapType());
    }

    @Test
    public void theRememberedOfflineImageryIsShownAtTheNextStart() {
        mapMgr.showTdtOfflineMapImg(); // 离线影像
        main.finish();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        List<Layer> offline = new ArrayList<>();
        for (Layer l : main.getMapView().getLayerList()) {
            if (l instanceof CustomOfflineTdtTileLayer && l.isVisible()) {
                offline.add(l);
            }
        }
        assertEquals(2, offline.size()); // imagery and labels
    }

    @Test
    public void goingToGoogleAndBackKeepsTheViewOverTheSameGround() {
        mapMgr.showOnlineMapImg();
        Projection proj = mapView.getOptions().getBaseProjection();
        MapPos ground = proj.fromWgs84(new MapPos(106.45, 29.56));
        mapView.setFocusPos(ground, 0f);

        mapMgr.showGoogleMapImg();
        MapPos google = proj.toWgs84(mapView.getFocusPos());
        // GCJ-02 is some hundred metres off WGS-84 in Chongqing: about +0.0036 deg lon, -0.0025 deg lat
        double dLon = google.getX() - 106.45;
        double dLat = google.getY() - 29.56;
        assertTrue("focus moved into GCJ-02: " + dLon + "," + dLat,
                Math.abs(dLon) > 0.001 && Math.abs(dLon) < 0.01 && Math.abs(dLat) > 0.001 && Math.abs(dLat) < 0.01);

        mapMgr.showGoogleMapStreet(); // same datum: no shift
        MapPos street = proj.toWgs84(mapView.getFocusPos());
        assertEquals(google.getX(), street.getX(), 1e-9);
        assertEquals(google.getY(), street.getY(), 1e-9);

        mapMgr.showOnlineMapVec();
        MapPos back = proj.toWgs84(mapView.getFocusPos());
        assertEquals(106.45, back.getX(), 1e-5); // within about a metre
        assertEquals(29.56, back.getY(), 1e-5);
    }

    @Test
    public void locateToMyAreaCentresOnTheAccountsAreaOrSaysThereIsNone() {
        app.getMyAccount().dCenterLon = 106.55f;
        app.getMyAccount().dCenterLat = 29.57f;
        assertTrue(mapMgr.locateToMyArea(true));
        MapPos c = mapView.getOptions().getBaseProjection().toWgs84(mapView.getFocusPos());
        assertEquals(106.55, c.getX(), 1e-5);
        assertEquals(29.57, c.getY(), 1e-5);
        assertEquals(12f, mapView.getZoom(), 0.01f);

        app.getMyAccount().dCenterLon = 0;
        assertTrue(!mapMgr.locateToMyArea(true));
        assertEquals("抱歉，未获取到您的辖区位置！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBottomBarComesBackWhenThePageOverTheMapCloses() {
        View bottom = main.findViewById(R.id.map_bottom);
        main.findViewById(R.id.bottom_task).performClick(); // 任务: the task list over the map
        assertEquals(View.GONE, bottom.getVisibility());

        main.onBackPressed();
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_quick_snap).getVisibility());
    }

    /** No code marks 工作圈 or 任务 as new, so the bottom bar shows no red dots. */
    @Test
    public void theBottomBarShowsNoNewDots() {
        assertTrue(main.findViewById(R.id.map_bottom).isShown());
        assertTrue(!main.findViewById(R.id.bottom_workcircle_iv_new).isShown());
        assertTrue(!main.findViewById(R.id.bottom_task_iv_new).isShown());
    }

    /** After a pushed message the bar reads 工作圈 and its count, then 任务; no blank count or dot stands in it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void aPushedMessagesCountStandsBy工作圈() {
        app.sendBroadcast(new Intent("com.igexin.sdk.action." + app.getPackageName()).setPackage(app.getPackageName())
                .putExtra("action", 10001).putExtra("payload", "{\"type\":1}".getBytes())); // as the push SDK delivers it
        android.widget.TextView num = main.findViewById(R.id.bottom_workcircle_tv_num);
        assertTrue(RootTestUtil.idleUntil(() -> num.isShown() && num.getText().length() > 0, 60000));
        android.view.ViewGroup bar = (android.view.ViewGroup) num.getParent();
        java.util.TreeMap<Integer, String> words = new java.util.TreeMap<>(); // the shown words, left to right
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            boolean worded = v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0;
            assertTrue("a count or dot shown has a word or picture", !v.isShown() || v.getWidth() > 0 && (worded || v.getBackground() != null));
            if (v.isShown() && worded) {
                assertTrue(v.getWidth() > 0 && v.getRight() <= bar.getWidth() && bar.getWidth() <= 360);
                words.put(v.getLeft(), ((android.widget.TextView) v).getText().toString());
            }
        }
        assertEquals("云查询 随手拍 工作圈 " + num.getText() + " 任务", String.join(" ", words.values()));
    }

    @Test
    public void platformAndTaskStayOnTheMapAfterAReturn() {
        main.findViewById(R.id.map_iv_platform).performClick();
        assertTrue(main.pageManager.getTopEntry() instanceof PlatformMgr);

        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_iv_platform).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.map_iv_task).getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void userPrivacyCameraAndWorkCircleButtonsShowTheirPictures() {
        assertTrue("a user with no avatar", app.getUserImgUrl() == null || app.getUserImgUrl().isEmpty());
        WorkmateTestUtil.assertShown(main.findViewById(R.id.map_user_iv), R.drawable.map_ic_user);
        WorkmateTestUtil.assertShown(main.findViewById(R.id.map_kbhb), R.drawable.map_ic_privacy);
        WorkmateTestUtil.assertShown(main.findViewById(R.id.map_quick_snap), R.drawable.photo_picker_camera);
        WorkmateTestUtil.assertShown(main.findViewById(R.id.iv_friend_circle), R.drawable.task_list_friend_circle); // 工作圈
        ImageView sobot = main.findViewById(R.id.iv_sobot); // hidden on the map, shown by the code's own flag
        assertEquals(R.drawable.workmate_sobot_icon, shadowOf(sobot.getDrawable()).getCreatedFromResId());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void theLayerPanels卫片影像SwitchNamesWhatItShowsAndShowsItsStateInAWord() throws Exception {
        RootTestUtil.tap(main.findViewById(R.id.map_top_layer));
        ImageView sw = RootTestUtil.shownPopup(R.id.user_showwp_switch).getContentView().findViewById(R.id.user_showwp_switch); // the 图层 panel: the latest popup may be the main screen's guide, shown when its server-config load ends
        android.widget.TextView word = (android.widget.TextView) ((android.view.ViewGroup) sw.getParent()).getChildAt(0);
        assertEquals("卫片影像", word.getText().toString()); // the county's 卫片 that MapUtil.showWp lays on the map
        android.graphics.Rect seen = new android.graphics.Rect();
        assertTrue(word.getGlobalVisibleRect(seen) && seen.width() == word.getWidth() && sw.getGlobalVisibleRect(seen) && seen.width() == sw.getWidth());
        int before = shadowOf(sw.getDrawable()).getCreatedFromResId();
        assertTrue("关/开 on the switch", DailyTaskTestUtil.showsAWord(sw));
        RootTestUtil.tap(sw);
        assertTrue(before != shadowOf(sw.getDrawable()).getCreatedFromResId() && DailyTaskTestUtil.showsAWord(sw));
    }

    /** The task layers listed in the map's layer panel. */
    /** The launcher icon again (a new map screen), then the 调查执法 task layer switched on in its panel: the layer count before. */
    private int newMapScreenWithTheTaskLayerOn() {
        main.finish();
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(RootTestUtil.idleUntil(() -> panelLayers().equals(Arrays.asList("调查执法")), 60000));
        return taskLayerOn();
    }

    /** 图层, then the 调查执法 task layer switched on in its panel: the layer count before. */
    private int taskLayerOn() {
        int before = main.getMapView().getLayerList().size();
        main.findViewById(R.id.map_iv_layer).performClick();
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = panel.getContentView().findViewById(R.id.task_layer_recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).findViewById(R.id.task_layer_isopen).performClick(); // switched on
        panel.dismiss();
        return before;
    }

    private List<String> panelLayers() {
        main.findViewById(R.id.map_iv_layer).performClick();
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        List<String> names = new ArrayList<>();
        RecyclerView list = panel.getContentView().findViewById(R.id.task_layer_recycler);
        for (String t : ConfigTaskTestUtil.texts(list)) {
            if (!t.isEmpty()) {
                names.add(t);
            }
        }
        panel.dismiss();
        return names;
    }

    @Test
    public void chosenReferenceLayersAreLoaded() {
        // at start, once the server's businesses are stored: the first with tasks, by default
        assertTrue(RootTestUtil.idleUntil(() -> panelLayers().equals(Arrays.asList("调查执法")), 60000));

        // a choice of two, saved and told as TaskLayerChoseActivity does
        SharedPrefrencesUtil.saveBeen(app, "task_layer_filename", "task_layer_key", Arrays.asList(
                new TaskNameBean(true, "调查执法", "6", 6), new TaskNameBean(true, "图斑领取核查", "9002", 0)));
        app.sendBroadcast(new Intent("new.msg").putExtra(Common.TASK_LAYER_RECIVER_STR, Common.TASK_LAYER_RECIVER));
        assertTrue(RootTestUtil.idleUntil(() -> panelLayers().containsAll(Arrays.asList("调查执法", "图斑领取核查")), 60000));
    }

    /** 谷歌街道 in the layer panel with a task layer loaded, and back to 矢量. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void googleStreetAndBackWithATaskLayerLoaded() {
        assertTrue(RootTestUtil.idleUntil(() -> panelLayers().equals(Arrays.asList("调查执法")), 60000));
        main.findViewById(R.id.map_iv_layer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View street = RootTestUtil.shownPopup(R.id.layerSwitch_google_street).getContentView().findViewById(R.id.layerSwitch_google_street);
        assertTrue(street.getHeight() > 20 && street.getWidth() > 100);
        street.performClick();
        assertEquals(MapTypeConstant.GOOGLE_STREET, mapMgr.getCurMapType());
        assertTrue(panelLayers().isEmpty()); // the datum changed: the task layers are dropped

        main.findViewById(R.id.map_iv_layer).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.layerSwitch_vector).performClick();
        assertEquals(2, mapMgr.getCurMapType());
    }

    @Test
    public void backFromWorkmatesKeepsOneMapScreenAndTaskLayersDrawOnTheMapShown() throws Exception {
        main.findViewById(R.id.bottom_workcircle).performClick(); // 工作圈
        Intent hubIntent = shadowOf(main).getNextStartedActivity();
        ContactsActivity hub = Robolectric.buildActivity(ContactsActivity.class, hubIntent).setup().get();
        hub.findViewById(R.id.title_back).performClick();
        Intent back = shadowOf(hub).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // the system brings the map screen there to the front instead of making a second one
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);

        // the launcher icon again in the same process: a new map screen, whose stored task layer draws on its own map
        assertTrue(RootTestUtil.idleUntil(() -> panelLayers().equals(Arrays.asList("调查执法")), 60000));
        int before = newMapScreenWithTheTaskLayerOn();
        assertEquals(before + 3, main.getMapView().getLayerList().size());
    }

    /** A parcel saved in 调查执法 is drawn by that business's task layer, switched on in the layer panel. */
    @Test
    public void theTaskLayerSwitchedOnDrawsTheBusinesssParcels() {
        DailyTaskTestUtil.newDczfRecord(app, "图层上的记录");
        assertTrue("the parcel is drawn on the layer", drawnFrom(newMapScreenWithTheTaskLayerOn()) > 0);
    }

    /** After 全量同步 (我的 → 任务数据加载) the 调查执法 layer, chosen again by 图层's 选择图层 and 确定, draws the synced parcels. */
    @Test
    public void afterASyncTheTaskLayerChosenAgainDrawsTheSyncedParcels() {
        assertTrue(RootTestUtil.idleUntil(() -> panelLayers().equals(Arrays.asList("调查执法")), 60000));
        main.findViewById(R.id.map_user_iv).performClick(); // 我的
        main.findViewById(R.id.user_task_dataload).performClick(); // 任务数据加载
        org.robolectric.android.controller.ActivityController<DailyTaskLoadActivity> loadScreen = Robolectric.buildActivity(DailyTaskLoadActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        DailyTaskLoadActivity load = loadScreen.get();
        assertTrue(RootTestUtil.idleUntil(() -> DailyTaskTestUtil.row(load.findViewById(R.id.task_load_recyclerview), R.id.item_taskload_bizName, "调查执法") != null, 60000));
        DailyTaskTestUtil.row(load.findViewById(R.id.task_load_recyclerview), R.id.item_taskload_bizName, "调查执法").findViewById(R.id.item_taskload_btn).performClick();
        assertTrue(RootTestUtil.idleUntil(() -> "数据同步完成".equals(ShadowToast.getTextOfLatestToast()), 60000));
        RootTestUtil.settle();
        loadScreen.pause().stop().destroy(); // its window goes: its list's late fetch lays out no window of a later test's setup
        main.onBackPressed();

        main.findViewById(R.id.map_iv_layer).performClick(); // 图层 → 选择图层, its choice kept, 确定
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.task_layer_more).performClick();
        TaskLayerChoseActivity chose = Robolectric.buildActivity(TaskLayerChoseActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        shadowOf(app).getLatestPopupWindow().dismiss();
        chose.findViewById(R.id.ok).performClick();
        assertTrue(RootTestUtil.idleUntil(() -> panelLayers().equals(Arrays.asList("调查执法")), 60000));
        assertTrue("the synced parcels are drawn on the layer", drawnFrom(taskLayerOn()) > 0);
    }

    /** 图层 → 选择图层, once the 调查执法 layer is loaded: the chooser on screen. */
    private org.robolectric.android.controller.ActivityController<TaskLayerChoseActivity> openLayerChooser() {
        assertTrue(RootTestUtil.idleUntil(() -> panelLayers().equals(Arrays.asList("调查执法")), 60000));
        main.findViewById(R.id.map_iv_layer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow panel = RootTestUtil.shownPopup(R.id.task_layer_more);
        RootTestUtil.tap(panel.getContentView().findViewById(R.id.task_layer_more));
        org.robolectric.android.controller.ActivityController<TaskLayerChoseActivity> screen = Robolectric.buildActivity(TaskLayerChoseActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        panel.dismiss();
        RootTestUtil.settle();
        return screen;
    }

    /** At 360x640 选择图层's rows show each layer's name whole, its settings button's word, and which
     *  one is chosen; a tap moves the mark. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void layerChooserRowsShowTheirNamesAndTheChosenOne() throws Exception {
        org.robolectric.android.controller.ActivityController<TaskLayerChoseActivity> screen = openLayerChooser();
        android.support.v7.widget.RecyclerView rows = screen.get().findViewById(R.id.task_layer_recycler);
        String other = null;
        for (int pass = 0; pass < 2; pass++) {
            View tapped = null;
            for (int i = 0; i < rows.getChildCount(); i++) {
                android.widget.TextView name = rows.getChildAt(i).findViewById(R.id.task_layer_name);
                String said = name.getText().toString();
                assertTrue(said + " is " + name.getWidth() + " px", name.isShown() && !said.isEmpty()
                        && name.getWidth() - name.getPaddingLeft() - name.getPaddingRight() >= (int) name.getPaint().measureText(said));
                assertTrue(said + "'s 设置", DailyTaskTestUtil.showsAWord(rows.getChildAt(i).findViewById(R.id.task_layer_setting)));
                boolean chosen = pass == 0 ? "调查执法".equals(said) : said.equals(other);
                WorkmateTestUtil.assertShown(rows.getChildAt(i).findViewById(R.id.task_layer_img), chosen ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                if (!chosen && other == null) {
                    other = said;
                    tapped = rows.getChildAt(i);
                }
            }
            if (pass == 0) {
                assertTrue("a second layer to choose", tapped != null);
                RootTestUtil.tap(tapped);
                RootTestUtil.settle();
            }
        }
        screen.pause().stop().destroy();
    }

    /** 选择图层, the chosen layer unticked, 确定: the chooser asks for a layer and the map keeps its own. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void layerChooserUntickedAndConfirmedAsksForALayer() {
        org.robolectric.android.controller.ActivityController<TaskLayerChoseActivity> screen = openLayerChooser();
        RootTestUtil.tap(RootTestUtil.findText(screen.get().findViewById(R.id.task_layer_recycler), "调查执法"));
        RootTestUtil.tap(screen.get().findViewById(R.id.ok));
        assertEquals("请选择参考图层！", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(Arrays.asList("调查执法"), panelLayers());
    }

    /** 选择图层: 调查执法's 设置 saved while it is chosen, then 调查执法 unticked and its 设置 saved again: the list shows it
     *  unticked, as 确定 finds no layer chosen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void layerChooserKeepsAnUntickedLayerUntickedWhenASettingIsSaved() {
        org.robolectric.android.controller.ActivityController<TaskLayerChoseActivity> screen = openLayerChooser();
        RecyclerView rows = screen.get().findViewById(R.id.task_layer_recycler);
        saveLayerSetting(rows, "调查执法");
        WorkmateTestUtil.assertShown(layerRow(rows, "调查执法").findViewById(R.id.task_layer_img), R.drawable.icon_select_yes);
        RootTestUtil.tap(RootTestUtil.findText(rows, "调查执法"));
        RootTestUtil.settle();
        saveLayerSetting(rows, "调查执法");
        WorkmateTestUtil.assertShown(layerRow(rows, "调查执法").findViewById(R.id.task_layer_img), R.drawable.icon_select_no);
        screen.pause().stop().destroy();
    }

    /** The row of 选择图层 that names the layer. */
    private static View layerRow(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((android.widget.TextView) rows.getChildAt(i).findViewById(R.id.task_layer_name)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not on screen");
    }

    /** The layer's 设置: 标注, 透明 and the first colour chosen in its dialog, and 确定. */
    private static void saveLayerSetting(RecyclerView rows, String name) {
        RootTestUtil.tap(layerRow(rows, name).findViewById(R.id.right_setting));
        com.garralin.cloudquery_cqhxjs.view.TaskLayerSettingDialog dialog = RootTestUtil.shownDialog(com.garralin.cloudquery_cqhxjs.view.TaskLayerSettingDialog.class);
        assertTrue("the settings dialog", dialog != null);
        for (int id : new int[]{R.id.bx, R.id.ts, R.id.color_1, R.id.ok}) {
            RootTestUtil.tap(dialog.findViewById(id));
        }
        assertTrue(!dialog.isShowing());
        RootTestUtil.settle();
    }

    /** The features on the map's vector layers from index before on. */
    private long drawnFrom(int before) {
        long drawn = 0;
        for (Layer l : main.getMapView().getLayerList().subList(before, main.getMapView().getLayerList().size())) {
            if (l instanceof com.garralin.mobile.layers.VectorLayer) {
                drawn += ((com.garralin.mobile.datasources.LocalVectorDataSource) ((com.garralin.mobile.layers.VectorLayer) l).getDataSource()).getAll().size();
            }
        }
        return drawn;
    }

    @Test
    public void aPhotoFromTheMapBecomesANamedSnapShownInItsDetail() {
        app.getLocationService().startGps();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.55);
        fix.setLatitude(29.56);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        main.findViewById(R.id.map_quick_snap).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(71, started.requestCode);
        SelfCameraActivity camera = Robolectric.buildActivity(SelfCameraActivity.class, started.intent).setup().visible().get();
        shadowOf((LocationManager) camera.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.btn_shutter_camera).performClick();
        assertTrue(RootTestUtil.idleUntil(() -> GalleryDao.getInstance(app).getGallerySize(new StringBuffer()) > 0, 60000));
        camera.findViewById(R.id.activity_selfcamera_back).performClick();

        shadowOf(main).receiveResult(started.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                RootTestUtil.idleUntil(() -> main.pageManager.getSnapDetail().isLayoutInStack(), 60000));
    }
}
