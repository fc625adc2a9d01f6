package com.garralin.cloudquery_cqhxjs.interestpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_cqhxjs.interestpoint.rename.AddInterestLayout;
import com.garralin.cloudquery_cqhxjs.interestpoint.storage.InterestDbManager;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A14 interest points, from the program's start: a new group and a new named point are created on the server and
 * stored in interest.db; an opened point is deleted from both.
 */
@RunWith(RobolectricTestRunner.class)
public class AddInterestLayoutTest {
    private SurveyApp app;
    private MainActivity main;

    private AddInterestLayout open(int mode, InterestBean.InterestPointBean point) {
        app = CloudTestUtil.login("demo");
        // as a new process starts: no interest database open, no user path until MainActivity sets it
        InterestDbManager.getInstance(app).close();
        SurveyApp.INTEREST_DB_PATH = null;
        main = CloudTestUtil.startMain(app);
        AddInterestLayout layout = main.pageManager.getAddInterest();
        layout.open(mode, point);
        RootTestUtil.idle(200);
        return layout;
    }

    /** The user's groups on the server (name -> group with its points). */
    private static JSONObject serverGroup(String name) throws Exception {
        for (Object o : DailyTaskTestUtil.get("/interestPoint/getMyInterestGroups.action?page=1&rows=100").getJSONArray("rows")) {
            if (name.equals(((JSONObject) o).getString("groupName"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void newGroupIsCreatedOnServerAndStoredLocally() throws Exception {
        open(AddInterestLayout.MODE_GROUP, null);
        String name = "分组" + Long.toString(System.nanoTime(), 36);
        ((EditText) main.findViewById(R.id.edit_et)).setText(name);

        main.findViewById(R.id.ok).performClick();

        assertTrue(RootTestUtil.idleUntil(() -> ShadowToast.showedToast("新建成功！"), 60000));
        assertTrue(serverGroup(name) != null);
        StringBuffer err = new StringBuffer();
        boolean stored = false;
        for (InterestBean g : InterestDbManager.getInstance(app).getAllGroups(err)) {
            stored |= name.equals(g.getGroupName());
        }
        assertTrue(err.toString(), stored);
    }

    @Test
    public void blankGroupNameIsRefused() throws Exception {
        open(AddInterestLayout.MODE_GROUP, null);
        int before = DailyTaskTestUtil.get("/interestPoint/getMyInterestGroups.action?page=1&rows=100").getJSONArray("rows").size();

        main.findViewById(R.id.ok).performClick();
        RootTestUtil.idle(500);

        assertEquals("请输入分组名称", ShadowToast.getTextOfLatestToast());
        assertEquals(before, DailyTaskTestUtil.get("/interestPoint/getMyInterestGroups.action?page=1&rows=100").getJSONArray("rows").size());
    }

    /** Adds a named point to the default group through the layout (map pick or POI detail); returns its name. */
    private String addPoint() {
        InterestBean.InterestPointBean p = new InterestBean.InterestPointBean();
        p.setLat(106.55);  // the app keeps x (lon) in lat, as the map pick and the POI detail set it
        p.setLon(29.56);
        open(AddInterestLayout.MODE_POINT, p);
        String name = "收藏" + Long.toString(System.nanoTime(), 36);
        ((EditText) main.findViewById(R.id.edit_et)).setText(name);
        RecyclerView stars = main.findViewById(R.id.star_chose_recycler);
        ConfigTaskTestUtil.texts(stars);
        stars.getChildAt(0).findViewById(R.id.star_img).performClick();

        main.findViewById(R.id.ok).performClick();

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                RootTestUtil.idleUntil(() -> ShadowToast.showedToast("添加成功!"), 60000));
        return name;
    }

    private static boolean onServer(String name) throws Exception {
        boolean found = false;
        for (Object o : serverGroup("").getJSONArray("interestPoints")) {
            found |= name.equals(((JSONObject) o).getString("name"));
        }
        return found;
    }

    private InterestBean.InterestPointBean stored(String name) {
        StringBuffer err = new StringBuffer();
        for (InterestBean.InterestPointBean q : InterestDbManager.getInstance(app).getDefaultPoints(err)) {
            if (name.equals(q.getName())) {
                return q;
            }
        }
        return null;
    }

    @Test
    public void namedPointIsAddedToTheDefaultGroup() throws Exception {
        String name = addPoint();

        assertTrue(onServer(name));
        assertTrue(stored(name) != null);
        main.pageManager.getNewInterest().showLayout(); // the map's 添加兴趣点: the pick page's controls have pictures
        RootTestUtil.idle(100);
        CloudTestUtil.assertPictured(main, R.id.new_interest_back, R.id.new_interest_tip_close_iv, R.id.new_interest_iv_layer);
        android.widget.TextView ok = main.findViewById(R.id.new_interest_point_ok_tv); // its 确定 has a word a finger reaches (46.2)
        assertEquals("确定", ok.getText().toString());
        RootTestUtil.tap(ok);
        assertEquals("请先点击收藏点!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedPointIsDeletedFromServerAndDevice() throws Exception {
        String name = addPoint();
        main.pageManager.getInterestDetail().showPoint(stored(name)); // as a tap on it in the list or on the map
        RootTestUtil.idle(200);

        assertTrue(((android.widget.ImageView) main.findViewById(R.id.delete_point)).getDrawable() != null); // the delete icon (35.3)
        main.findViewById(R.id.delete_point).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dlg_logoff_btn_ok).performClick(); // 是

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                RootTestUtil.idleUntil(() -> ShadowToast.showedToast("删除成功！"), 60000));
        assertTrue(!onServer(name));
        assertTrue(stored(name) == null);
    }

    /** Whether the opened point's marker stands on the map: a layer on the map holds the detail page's marker. */
    private boolean detailMarkerShown() {
        com.garralin.cloudquery_cqhxjs.interestpoint.rename.InterestDetailLayout detail = main.pageManager.getInterestDetail();
        for (com.garralin.mobile.layers.Layer l : main.getMapView().getLayerList()) {
            if (l instanceof com.garralin.mobile.layers.VectorLayer && ((com.garralin.mobile.layers.VectorLayer) l).getDataSource() == detail.vectorSource) {
                for (com.garralin.mobile.vectorelements.VectorElement e : stubs.shadows.EngineShadows.VectorSource.elements(detail.vectorSource)) {
                    if (e instanceof com.garralin.mobile.vectorelements.Marker) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** An opened point's page hidden under another page (as a task feature tapped on the map hides it) shows its marker again when it comes back from the stack, and when the point is opened again. */
    @Test
    public void markerOfAHiddenPointPageComesBackWithThePage() throws Exception {
        String name = addPoint();
        main.pageManager.getInterestDetail().showPoint(stored(name)); // as a tap on it in the list or on the map
        RootTestUtil.idle(200);
        assertTrue(detailMarkerShown());

        main.pageManager.getTopEntry().hiddenLayout();
        main.pageManager.getNewInterest().showLayout(); // another page over it
        RootTestUtil.idle(100);
        main.findViewById(R.id.new_interest_back).performClick();
        RootTestUtil.idle(100);
        assertTrue("back from the stack", main.pageManager.getInterestDetail().isShowing() && detailMarkerShown());

        main.pageManager.getTopEntry().hiddenLayout();
        main.pageManager.getInterestDetail().showPoint(stored(name)); // opened again
        RootTestUtil.idle(100);
        assertTrue("opened again", detailMarkerShown());
    }

    /**
     * The group page's controls carry their words and icons, so a person can manage the group and move a
     * point into another group: the dialog's 取消/确定, 返回/重命名/删除分组/管理, 管理's 删除/移动, a point's more icon, its
     * actions' 取消 and the group chooser's 添加至默认组.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void groupPageControlsAreThereAndAPointMovesIntoAGroup() throws Exception {
        String point = addPoint(); // in 默认组
        String group = "分组" + Long.toString(System.nanoTime(), 36);
        main.pageManager.getAddInterest().open(AddInterestLayout.MODE_GROUP, null);
        RootTestUtil.idle(200);
        assertTrue(ConfigTaskTestUtil.texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("取消", "新建收藏点分组", "确定")));
        ((EditText) main.findViewById(R.id.edit_et)).setText(group);
        RootTestUtil.clickText(main.getWindow().getDecorView(), "确定");
        assertTrue(RootTestUtil.idleUntil(() -> ShadowToast.showedToast("新建成功！"), 60000));

        // the map's 收藏点 list → 收藏点管理 → the 默认组 row
        InterestGroupDetailActivity page = defaultGroupPage();
        android.view.View screen = page.getWindow().getDecorView();
        assertTrue(ConfigTaskTestUtil.texts(screen).containsAll(java.util.Arrays.asList("返回", "收藏点", "重命名", "删除分组", "管理", point)));
        RootTestUtil.clickText(screen, "管理");
        assertTrue(ConfigTaskTestUtil.texts(screen).containsAll(java.util.Arrays.asList("完成", "全选", "移动", "删除")));
        RootTestUtil.clickText(screen, "完成");

        android.view.View row = RootTestUtil.findText(screen, point);
        while (row.findViewById(R.id.more_iv) == null) {
            row = (android.view.View) row.getParent();
        }
        android.widget.ImageView more = row.findViewById(R.id.more_iv);
        assertTrue(more.getDrawable() != null && more.getWidth() > 0);
        more.performClick();
        android.app.Dialog actions = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RootTestUtil.idle(100); // laid out in its own window at the screen's width
        // an action sheet: on its own opaque ground, not over the page's words; its rows and 取消 whole rows
        android.view.View sheet = ((android.view.ViewGroup) actions.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(sheet.getBackground() instanceof android.graphics.drawable.ColorDrawable && sheet.getBackground().getAlpha() == 255);
        float dp = sheet.getResources().getDisplayMetrics().density;
        android.view.View move = RootTestUtil.findText(actions.getWindow().getDecorView(), "移动分组"); // a finger's row, not a line of small print
        android.view.View cancel = RootTestUtil.findText(actions.getWindow().getDecorView(), "取消");
        for (android.view.View whole : new android.view.View[] {move, cancel}) {
            assertTrue(whole.getHeight() >= 40 * dp && whole.getWidth() == sheet.getWidth() && sheet.getWidth() == 360 * dp);
        }
        RootTestUtil.tap(cancel); // a finger on 取消's row
        assertTrue(!actions.isShowing());
        more.performClick();
        RootTestUtil.idle(100);
        RootTestUtil.tap(RootTestUtil.findText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移动分组"));
        RootTestUtil.idle(100);
        for (String choice : new String[] {"添加至默认组", "添加至" + group}) { // the group chooser's rows: whole rows a finger takes
            android.view.View whole = RootTestUtil.findText(screen, choice);
            assertTrue(choice, whole.getHeight() >= 40 * dp && whole.getWidth() == 360 * dp);
        }
        RootTestUtil.tap(RootTestUtil.findText(screen, "添加至" + group));
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), RootTestUtil.idleUntil(() -> ShadowToast.showedToast("移动成功!"), 60000));
        boolean moved = false;
        for (InterestBean.InterestPointBean p : InterestDbManager.getInstance(app).getPointsByGroup(group, new StringBuffer())) {
            moved |= point.equals(p.getName());
        }
        assertTrue(moved);
    }

    /** 管理's 删除 takes the points ticked since 管理 was tapped: a tick left with 完成 is not deleted, a new one is, from server and device. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void manageDeletesOnlyThePointsTickedNow() throws Exception {
        String name = addPoint();
        android.view.View screen = defaultGroupPage().getWindow().getDecorView();
        RootTestUtil.clickText(screen, "管理");
        tick(screen, name);
        RootTestUtil.clickText(screen, "完成");
        RootTestUtil.clickText(screen, "管理");
        RootTestUtil.clickText(screen, "删除");
        assertEquals("请选择删除的收藏点！", ShadowToast.getTextOfLatestToast());
        assertTrue(stored(name) != null);

        tick(screen, name);
        RootTestUtil.clickText(screen, "删除");
        RootTestUtil.clickText(RootTestUtil.shownDialog(com.garralin.cloudquery_cqhxjs.view.MessageDialog2.class).getWindow().getDecorView(), "确定");
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), RootTestUtil.idleUntil(() -> ShadowToast.showedToast("删除成功"), 60000));
        assertTrue(!onServer(name));
        assertTrue(stored(name) == null);
    }

    private static void tick(android.view.View screen, String name) {
        RootTestUtil.idle(100);
        android.view.View row = RootTestUtil.findText(screen, name);
        while (row.findViewById(R.id.select_iv) == null) {
            row = (android.view.View) row.getParent();
        }
        RootTestUtil.tap(row.findViewById(R.id.select_iv));
    }

    /**
     * At 360x640: the map's 图层 panel counts the points beside 兴趣点 (the count was squeezed to 0 px by the layer's
     * status), and a group's row there and on the 收藏点 list shows its name beside its arrow, whole (it stood under
     * the row's empty icon, cut off at the row's 46 dp); the list's group opens to the point.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void pointCountAndGroupRowsAreSeenWhole() throws Exception {
        String name = addPoint();
        RootTestUtil.tap(main.findViewById(R.id.map_top_layer));
        android.view.View panel = RootTestUtil.shownPopup(R.id.intpoint_num_tv).getContentView(); // the 图层 panel: the latest popup may be the main screen's guide, shown when its server-config load ends
        android.widget.TextView count = panel.findViewById(R.id.intpoint_num_tv);
        assertTrue(count.getText().toString(), count.getText().toString().matches("共[0-9]+个收藏点") && count.getWidth() > count.getPaint().measureText(count.getText().toString()));
        assertGroupRowWhole(RootTestUtil.findText(panel, "默认组"));
        RootTestUtil.shownPopup(R.id.intpoint_num_tv).dismiss();

        main.pageManager.getInterestPoint().showLayout(); // the map's 兴趣点
        RootTestUtil.idle(200);
        android.view.View group = RootTestUtil.findText(main.getWindow().getDecorView(), "默认组");
        assertGroupRowWhole(group);
        RootTestUtil.tap(group);
        assertTrue(RootTestUtil.findText(main.getWindow().getDecorView(), name).getHeight() > 0);
    }

    private static void assertGroupRowWhole(android.view.View name) {
        android.view.View row = (android.view.View) name.getParent();
        android.view.View arrow = row.findViewById(R.id.right_arror_iv);
        assertTrue(name.getHeight() > 0 && name.getTop() >= 0 && name.getBottom() <= row.getHeight());
        assertTrue(arrow.getTop() < name.getBottom() && arrow.getLeft() > name.getLeft() && ((android.widget.ImageView) arrow).getDrawable() != null);
    }

    /** On the Google street map (GCJ-02) an opened point is shown where that map draws its WGS-84 place. */
    @Test
    public void openedPointOnTheGoogleMapIsShownAtItsPlace() throws Exception {
        String name = addPoint();
        main.findViewById(R.id.map_top_layer).performClick(); // 图层 → 谷歌街道
        RootTestUtil.shownPopup(R.id.layerSwitch_google_street).getContentView().findViewById(R.id.layerSwitch_google_street).performClick();

        main.pageManager.getInterestDetail().showPoint(stored(name)); // as a tap on it in the list
        RootTestUtil.idle(200);

        com.garralin.mobile.core.MapPos gcj = com.garralin.cloudquery_cqhxjs.util.GCJ02Util.gps84ToGcj02(29.56, 106.55);
        com.garralin.mobile.core.MapPos shown = main.getBaseProjection2().toWgs84(main.getMapView().getFocusPos());
        assertEquals(gcj.getX(), shown.getX(), 1e-5);
        assertEquals(gcj.getY(), shown.getY(), 1e-5);
    }

    /** On the Google street map (GCJ-02) a point opened from the 兴趣点 list, back, and opened again is shown at the same place. */
    @Test
    public void pointOpenedAgainOnTheGoogleMapStaysAtItsPlace() throws Exception {
        String name = addPoint();
        main.findViewById(R.id.map_top_layer).performClick(); // 图层 → 谷歌街道
        RootTestUtil.shownPopup(R.id.layerSwitch_google_street).getContentView().findViewById(R.id.layerSwitch_google_street).performClick();
        main.pageManager.getInterestPoint().showLayout(); // the map's 兴趣点
        RootTestUtil.idle(200);
        RootTestUtil.tap(RootTestUtil.findText(main.getWindow().getDecorView(), "默认组"));
        RootTestUtil.tap(RootTestUtil.findText(main.getWindow().getDecorView(), name));
        RootTestUtil.idle(200);
        main.onBackPressed(); // back to the list
        RootTestUtil.idle(200);
        RootTestUtil.tap(RootTestUtil.findText(main.getWindow().getDecorView(), name)); // opened again
        RootTestUtil.idle(200);

        assertTrue(main.pageManager.getInterestDetail().isShowing());
        com.garralin.mobile.core.MapPos gcj = com.garralin.cloudquery_cqhxjs.util.GCJ02Util.gps84ToGcj02(29.56, 106.55);
        com.garralin.mobile.core.MapPos shown = main.getBaseProjection2().toWgs84(main.getMapView().getFocusPos());
        assertEquals(gcj.getX(), shown.getX(), 1e-5);
        assertEquals(gcj.getY(), shown.getY(), 1e-5);
    }

    /** The colour a drop-down choice's row shows. */
    private static int rowColour(android.view.View popup, String word) {
        android.view.View row = RootTestUtil.findText(popup, word);
        while (row.getId() != R.id.item_layout) {
            row = (android.view.View) row.getParent();
        }
        float dp = row.getResources().getDisplayMetrics().density;
        assertTrue(word, row.getHeight() == Math.round(44 * dp) && row.getWidth() == Math.round(360 * dp));
        return ((android.graphics.drawable.GradientDrawable) row.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /** The map's 收藏点 list → 收藏点管理 → the 默认组 row: its group page. */
    private InterestGroupDetailActivity defaultGroupPage() {
        main.pageManager.getInterestPoint().showLayout();
        RootTestUtil.clickText(main.getWindow().getDecorView(), "收藏点管理");
        InterestMainActivity groups = org.robolectric.Robolectric.buildActivity(InterestMainActivity.class,
                RootTestUtil.awaitStarted(app, 2000)).setup().visible().get();
        ConfigTaskTestUtil.texts(groups.getWindow().getDecorView());
        RootTestUtil.clickText(groups.getWindow().getDecorView(), "默认组");
        InterestGroupDetailActivity page = org.robolectric.Robolectric.buildActivity(InterestGroupDetailActivity.class,
                RootTestUtil.awaitStarted(app, 2000)).setup().visible().get();
        return page;
    }

    /** The group page's sort list (item_pop_layout, as the quick-snap and upload sorts): the order in force is the row marked chosen. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void groupPagesSortListMarksTheOrderChosen() throws Exception {
        addPoint();
        InterestGroupDetailActivity page = defaultGroupPage();
        int chosen = page.getResources().getColor(R.color.blue9);

        page.findViewById(R.id.time_sort).performClick();
        RootTestUtil.idle(100);
        android.view.View popup = RootTestUtil.shownPopup(R.id.item_layout).getContentView(); // the sort list, not a main-screen popup opened after it
        assertEquals(chosen, rowColour(popup, "时间从远到近")); // the page's order as it opens
        assertEquals(android.graphics.Color.WHITE, rowColour(popup, "时间从近到远"));
        RootTestUtil.tap(RootTestUtil.findText(popup, "时间从近到远"));
        RootTestUtil.idle(400);

        assertEquals("时间从近到远", ((android.widget.TextView) page.findViewById(R.id.time_tv)).getText().toString());
        page.findViewById(R.id.time_sort).performClick();
        RootTestUtil.idle(100);
        popup = RootTestUtil.shownPopup(R.id.item_layout).getContentView();
        assertEquals(chosen, rowColour(popup, "时间从近到远"));
        assertEquals(android.graphics.Color.WHITE, rowColour(popup, "时间从远到近"));
    }
}
