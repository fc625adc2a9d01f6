package com.garralin.cloudquery_cqhxjs.cloud;

import static com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.testsupport.CloudTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.ConfigTaskTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.RootTestUtil;
import com.garralin.cloudquery_cqhxjs.testsupport.WorkmateTestUtil;
import com.garralin.cloudquery_cqhxjs.view.ShareDialog;
import com.garralin.cloudquery_cqhxjs.workmate.ShareActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

/**
 * A3/A6/A7 on a query's detail (CloudServiceDetailMgr, opened from the synced list): a cloud analysis is
 * requested and its PDF report fetched (what CloudAnalyseDetailMgr shows), the query is renamed, its archive PDF is
 * fetched for sharing, it is shared to a workmate, and A8 it is turned into a quick snap.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudServiceDetailMgrTest {
    private static final String USER = "demo";
    private SurveyApp app;
    private MainActivity main;
    private String num;
    private String requestId;

    /** A query of demo's on the server, synced and opened from the list. */
    private void openDetail() {
        app = CloudTestUtil.login(USER);
        num = CloudTestUtil.uniqueNum();
        String id = CloudTestUtil.queryOnServer(app, num);
        main = CloudTestUtil.startMain(app);
        RecyclerView list = CloudTestUtil.openListAndSync(main);
        requestId = rows("select requestId from CloudQuery where id = ?", id).get(0).get(0);
        CloudTestUtil.rowOf(list, num).findViewById(R.id.item_cloudservice_content).performClick();
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudServiceDetail().isVisible(), 60000));
    }

    private static JSONObject serverRecord(int mark, String requestId) throws Exception {
        for (JSONObject q : CloudTestUtil.serverQueries(mark)) {
            if (requestId.equals(q.getString("requestId"))) {
                return q;
            }
        }
        return null;
    }

    private static boolean isPdf(String path) throws Exception {
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(path)) {
            return in.read(head) == 4 && "%PDF".equals(new String(head, "ISO-8859-1"));
        }
    }

    /** What the test opened closes with it: nothing of it runs in the next test. */
    @After
    public void closeScreens() {
        RootTestUtil.closeScreens();
    }

    @Test
    public void analysisIsRequestedAndItsReportFetched() throws Exception {
        openDetail();

        main.findViewById(R.id.iv_cloud_analyse).performClick(); // the one analysis item is sent at once

        assertTrue("analysis not on the server", RootTestUtil.idleUntil(() -> {
            try {
                return serverRecord(1, requestId) != null;
            } catch (Exception e) {
                return false;
            }
        }, 60000));
        // MainActivity's loop fetches the finished report
        String sql = "select state, pdfPath from CloudQuery where typeMark = 1 and requestId = ?";
        assertTrue("report not fetched", RootTestUtil.idleUntil(() -> !rows(sql, requestId).isEmpty()
                && "1".equals(rows(sql, requestId).get(0).get(0)), 60000));
        assertTrue(isPdf(rows(sql, requestId).get(0).get(1)));
        // (the report page itself is drawn by the platform's PdfRenderer, which has no native part here)
        // once reported, the app's poll of finished results no longer hands it out to be fetched again
        String id = rows("select id from CloudQuery where typeMark = 1 and requestId = ?", requestId).get(0).get(0);
        assertTrue("still polled", RootTestUtil.idleUntil(() -> {
            java.util.List<com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService> polled = new java.util.ArrayList<>();
            assertTrue(app.getSurveyLogic().getCloudResult(polled, new StringBuffer()));
            return polled.stream().noneMatch(c -> id.equals(c.id));
        }, 60000));
    }

    @Test
    public void openingTheDetailAsksForItsAnalysisOnce() throws Exception {
        openDetail(); // with no analysis yet, the detail asks for one itself

        String sql = "select state from CloudQuery where typeMark = 1 and requestId = ?";
        assertTrue("report not fetched", RootTestUtil.idleUntil(() -> !rows(sql, requestId).isEmpty()
                && "1".equals(rows(sql, requestId).get(0).get(0)), 60000));
        RootTestUtil.idle(500);
        assertEquals(1, rows(sql, requestId).size());
        int asked = 0;
        for (JSONObject q : CloudTestUtil.serverQueries(1)) {
            asked += requestId.equals(q.getString("requestId")) ? 1 : 0;
        }
        assertEquals(1, asked);
    }

    @Test
    public void analysisPageCoversTheMap() throws Exception {
        openDetail();
        String sql = "select state from CloudQuery where typeMark = 1 and requestId = ?";
        assertTrue(RootTestUtil.idleUntil(() -> !rows(sql, requestId).isEmpty() && "1".equals(rows(sql, requestId).get(0).get(0)), 60000));

        main.findViewById(R.id.iv_cloud_analyse).performClick(); // its report page
        assertTrue(main.pageManager.getCloudAnalyseDetail().isVisible());

        // the page hides the map's toolbars under it and takes their taps
        // (not laid out here: its report pages are drawn by the platform's PdfRenderer, which has no native part here)
        android.view.View page = main.findViewById(R.id.cloud_analyse_table_title);
        while (page.getParent() != main.findViewById(R.id.ui_container)) {
            page = (android.view.View) page.getParent();
        }
        assertTrue(page.getBackground() != null);
        assertTrue(page.isClickable());
        assertTrue(!main.findViewById(R.id.cloud_analyse_analysetype_choose_tv).isShown()); // no 分析 while the chooser is folded
        assertTrue(!page.findViewById(R.id.iv_edit).isShown()); // no 修改 that nothing joins
        // 展开 lists the report's kinds
        main.findViewById(R.id.cloud_analyse_type_open).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void detailShowsThePictureOfItsAnalysisItem() {
        openDetail();

        RootTestUtil.idle(300);
        assertTrue(main.findViewById(R.id.activity_cloudservice_detail_layer_pic).isShown());
        // no "查询范围内无土地分类信息" above the land-class table
        assertTrue(!main.findViewById(R.id.cloud_detail_empty_text).isShown());
        CloudTestUtil.assertPictured(main, R.id.iv_edit, R.id.cloud_detail_iv_focus, R.id.cloud_detail_iv_locate, R.id.iv_nav);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void detailsToolsAndTabsAreLabelled() throws Exception {
        openDetail();
        RootTestUtil.idle(300);

        for (int id : new int[] {R.id.iv_cloud_analyse, R.id.iv_nav}) { // 分析 and 导航 carry their word
            assertTrue(com.garralin.cloudquery_cqhxjs.testsupport.DailyTaskTestUtil.showsAWord((android.widget.ImageView) main.findViewById(id)));
        }
        // no bare total or empty header row above the tables
        assertTrue(!main.findViewById(R.id.cloud_detail_table_areas).isShown() && !main.findViewById(R.id.cloud_detail_analysetype_choose_tv).isShown());
        RecyclerView tabs = main.findViewById(R.id.cloud_detail_table_recycle_view); // a tab takes its own width of the strip
        assertTrue(tabs.getChildAt(0).getWidth() > 0 && tabs.getChildAt(0).getWidth() < tabs.getWidth() / 2);
        // 展开 is seen whole above the bottom bar as the detail opens, and a finger there opens its kinds
        int[] bar = new int[2], at = new int[2];
        ((android.view.View) main.findViewById(R.id.cloud_detail_query_high_button).getParent()).getLocationOnScreen(bar);
        android.view.View open = main.findViewById(R.id.cloud_detail_type_open);
        open.getLocationOnScreen(at);
        assertTrue(open.getHeight() > 0 && at[1] >= 0 && at[1] + open.getHeight() <= bar[1]);
        RootTestUtil.tap(open);
        PopupWindow kinds = RootTestUtil.shownPopup(android.widget.GridView.class); // the kinds, not the main screen's guide shown after them
        assertTrue(kinds.isShowing() && kinds.getHeight() > 0); // its kinds over the tables
        kinds.dismiss();
        // the panel scrolls the tables whole above the bar, every row in their box
        android.view.View pager = main.findViewById(R.id.cloud_detail_viewpager);
        pager.requestRectangleOnScreen(new android.graphics.Rect(0, 0, pager.getWidth(), pager.getHeight()), true);
        RootTestUtil.idle(100);
        pager.getLocationOnScreen(at);
        assertTrue(pager.getHeight() > 0 && at[1] >= 0 && at[1] + pager.getHeight() <= bar[1]);
        android.view.View table = ((android.view.ViewGroup) pager).getChildAt(0);
        android.widget.ListView rowsList = table.findViewById(R.id.cloud_detail_table_content_lv);
        assertTrue(rowsList.getCount() > 1 && rowsList.getChildCount() == rowsList.getCount()
                && rowsList.getChildAt(rowsList.getCount() - 1).getBottom() <= rowsList.getHeight());
        // a row reads as a row: its cells on one line, each under its column's header
        int[] heads = {R.id.cloud_detail_table_top_left, R.id.cloud_detail_table_top_mid, R.id.cloud_detail_table_top_third, R.id.cloud_detail_table_top_right};
        int[] cells = {R.id.item_cloud_detail_table_left, R.id.item_cloud_detail_table_mid, R.id.item_cloud_detail_table_third, R.id.item_cloud_detail_table_right};
        for (int r = 0; r < rowsList.getChildCount(); r++) {
            android.view.View row = rowsList.getChildAt(r);
            for (int c = 0; c < cells.length; c++) {
                int[] head = new int[2], cell = new int[2];
                table.findViewById(heads[c]).getLocationOnScreen(head);
                android.view.View v = row.findViewById(cells[c]);
                v.getLocationOnScreen(cell);
                assertTrue(v.isShown() && ((android.widget.TextView) v).getText().length() > 0 && cell[0] == head[0]
                        && v.getHeight() > 0 && row.getHeight() < 2 * v.getHeight());
            }
        }
        // the tables scrolled up to the top: the area column's header and sort mark stand beside the tool column (聚焦 ... 快拍), not
        // under it; the mark is seen whole, says its order in a word, and a finger on it turns it to the next
        android.view.View panel = pager;
        while (!(panel instanceof android.widget.ScrollView)) {
            panel = (android.view.View) panel.getParent();
        }
        panel.scrollTo(0, ((android.view.View) pager.getParent()).getTop());
        RootTestUtil.idle(100);
        android.widget.ImageView sort = table.findViewById(R.id.cloud_detail_table_top_right_iv);
        android.graphics.Rect mark = new android.graphics.Rect(), tool = new android.graphics.Rect();
        ((android.view.View) sort.getParent()).getGlobalVisibleRect(mark); // 面积(亩) and its mark, however wide the word is drawn
        for (int id : new int[] {R.id.cloud_detail_iv_focus, R.id.cloud_detail_iv_locate, R.id.iv_cloud_analyse, R.id.task_2_task, R.id.iv_nav, R.id.iv_quick_snap}) {
            assertTrue(!main.findViewById(id).getGlobalVisibleRect(tool) || !android.graphics.Rect.intersects(mark, tool));
        }
        java.util.List<String> marks = new java.util.ArrayList<>();
        for (int i = 0; i < 2; i++) {
            String name = sort.getResources().getResourceEntryName(shadowOf(sort.getDrawable()).getCreatedFromResId());
            java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(new java.io.File("src/main/res/mipmap-xhdpi/" + name + ".png"));
            java.util.Set<Integer> colours = new java.util.HashSet<>();
            for (int x = 0; x < png.getWidth(); x++) {
                for (int y = 0; y < png.getHeight(); y++) {
                    colours.add(png.getRGB(x, y));
                }
            }
            android.graphics.Rect seen = new android.graphics.Rect();
            assertTrue(name, sort.getGlobalVisibleRect(seen) && seen.width() == sort.getWidth() && sort.getWidth() > 0 && colours.size() > 2);
            marks.add(name);
            RootTestUtil.tap(sort);
        }
        assertTrue(marks.toString(), !marks.get(0).equals(marks.get(1)));
    }

    @Test
    public void syncedQueryShowsTheAreaInMuTheAppSent() {
        openDetail(); // synced here, sent from another device

        assertEquals("1606.40", ((android.widget.TextView) main.findViewById(R.id.cloud_detail_table_areas)).getText().toString());
        // the area column's header, which sorts the rows, names the unit of its values and nothing else
        android.view.ViewGroup tables = main.findViewById(R.id.cloud_detail_viewpager);
        ConfigTaskTestUtil.texts(tables); // laid out, its first table in it
        android.view.View areaHeader = tables.getChildAt(0).findViewById(R.id.cloud_detail_table_top_right);
        assertEquals(java.util.Arrays.asList("面积(亩)"), ConfigTaskTestUtil.texts(areaHeader));
        assertTrue(areaHeader.getWidth() > 0 && areaHeader.hasOnClickListeners());
        assertTrue(ConfigTaskTestUtil.texts(tables.getChildAt(0).findViewById(R.id.ll_cloud_detail_table_total)).contains("1606.40")); // its total row holds the sum
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
    public void renamedQueryIsRenamedOnServerAndDevice() throws Exception {
        openDetail();
        CloudTestUtil.assertNoPlaceholderWords((android.view.View) main.findViewById(R.id.cloud_detail_capture).getParent());
        String name = "井口" + CloudTestUtil.uniqueNum();
        RootTestUtil.idle(300); // laid out on the screen again

        RootTestUtil.tap(main.findViewById(R.id.iv_edit));
        PopupWindow popup = RootTestUtil.shownPopup(R.id.et_edit);
        EditText box = popup.getContentView().findViewById(R.id.et_edit); // the rename popup's own window
        // its panel hides the detail under the name box, and its buttons say what they do
        assertEquals(android.graphics.PixelFormat.OPAQUE, ((android.view.View) box.getParent()).getBackground().getOpacity());
        for (String word : new String[] {"取消", "确定"}) {
            android.view.View b = RootTestUtil.findText(popup.getContentView(), word);
            assertTrue(word, b != null && b.isShown() && b.getWidth() > 0);
        }
        box.setText(name);
        RootTestUtil.tap(popup.getContentView().findViewById(R.id.tv_confirm));

        assertTrue(RootTestUtil.idleUntil(() -> name.equals(rows("select bh from CloudQuery where requestId = ?", requestId).get(0).get(0)), 60000));
        // the server keeps the new name as the query's number, which a later sync reads back
        assertEquals(name, serverRecord(0, requestId).getString("num"));
    }

    @Test
    public void archiveIsFetchedForSharing() throws Exception {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(((SurveyApp) org.robolectric.RuntimeEnvironment.getApplication()).getPackageManager()).installPackage(wechat);
        openDetail();

        main.findViewById(R.id.title_cloud_detail_pic_share).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ly_share_archive).performClick();

        // the one archive template of cloud queries is used at once; the PDF is then offered to WeChat/QQ
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                RootTestUtil.idleUntil(() -> RootTestUtil.shownDialog(ShareDialog.class) != null, 60000));
        File[] files = new File(SurveyApp.CLOUD_PATH + File.separator + "archive" + File.separator + requestId).listFiles();
        assertEquals(1, files.length);
        assertTrue(isPdf(files[0].getPath()));
    }

    @Test
    public void queryIsSharedToAWorkmate() throws Exception {
        WorkmateTestUtil.login(USER); // signed in to the IM service too, as after the app's start
        openDetail();

        main.findViewById(R.id.title_cloud_detail_pic_share).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ly_share_gallery).performClick();

        Intent started = RootTestUtil.awaitStarted(app, 2000);
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(ShareActivity.BUNDLE_SHARE_TYPE, 0));
        assertEquals(requestId, started.getStringExtra(ShareActivity.BUNDLE_CLOUD_REQUESTID));
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().visible().get();
        ExpandableListView people = share.findViewById(R.id.elv);
        assertTrue(RootTestUtil.idleUntil(() -> people.getExpandableListAdapter() != null
                && people.getExpandableListAdapter().getGroupCount() > 0, 60000));
        assertTrue("lisi is offered", WorkmateTestUtil.clickPerson(people, "1002"));
        WorkmateTestUtil.clickInDialog("确定");

        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
                RootTestUtil.idleUntil(() -> ShadowToast.showedToast("分享成功！"), 60000));
    }

    @Test
    public void queryIsTurnedIntoAQuickSnap() throws Exception {
        openDetail();

        main.findViewById(R.id.task_2_task).performClick();
        assertTrue(main.pageManager.getSnapToTask().isLayoutInStack());
        android.view.View targets = main.findViewById(R.id.task_recycler);
        ConfigTaskTestUtil.texts(targets);
        RootTestUtil.clickText(targets, "随手拍"); // the target kind
        android.view.View page = targets;
        while (page.findViewById(R.id.title_right_tv) == null) {
            page = (android.view.View) page.getParent();
        }
        page.findViewById(R.id.title_right_tv).performClick(); // 确定

        assertTrue(ShadowToast.showedToast("成功!"));
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        try (android.database.Cursor c = db.rawQuery("select f_shape, f_task2taskfromtype from basic where f_requestid = ?", new String[] {requestId})) {
            assertTrue("no quick snap of the query", c.moveToNext());
            assertTrue(c.getString(0), c.getString(0).startsWith("POLYGON"));
            assertEquals(com.garralin.cloudquery_cqhxjs.task2taskorcloud.Task2TaskUtil.TYPE_TASK_CLOUD, c.getInt(1));
        } finally {
            db.close();
        }
    }
    /** 转任务 → 随手拍 → 确定 on the shown query's detail. */
    private void turnIntoASnap() {
        main.findViewById(R.id.task_2_task).performClick();
        android.view.View targets = main.findViewById(R.id.task_recycler);
        ConfigTaskTestUtil.texts(targets);
        RootTestUtil.clickText(targets, "随手拍");
        android.view.View page = targets;
        while (page.findViewById(R.id.title_right_tv) == null) {
            page = (android.view.View) page.getParent();
        }
        page.findViewById(R.id.title_right_tv).performClick();
        assertTrue(ShadowToast.showedToast("成功!"));
    }

    @Test
    public void queryTurnedIntoAQuickSnapTwiceGivesTheSecondSnapANameOfItsOwn() throws Exception {
        openDetail();
        turnIntoASnap();
        ShadowToast.reset();
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudServiceDetail().isVisible(), 60000));
        turnIntoASnap();

        String name = rows("select bh from CloudQuery where requestId = ?", requestId).get(0).get(0); // the query's name on its row
        java.util.List<String> shown = ConfigTaskTestUtil.texts(WorkmateTestUtil.snapList(main));
        assertTrue(shown.toString(), shown.contains(name) && shown.contains(name + "(1)"));
    }

    /** A result table whose last column holds whole numbers (int), one row left empty: the detail's total counts that row as 0, as the row shows it. */
    @Test
    public void anIntColumnsTotalCountsAnEmptyValueAsZero() {
        app = CloudTestUtil.login(USER);
        String cloudId = java.util.UUID.randomUUID().toString();
        new File(SurveyApp.CLOUD_DB_PATH).getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(SurveyApp.CLOUD_DB_PATH, null);
        db.execSQL("create table Count_Analyze (cloudId text, name text, num text)");
        for (String count : new String[] {"12", "", "3"}) { // the rows as the query's result holds them
            db.execSQL("insert into Count_Analyze values (?, '水田', ?)", new Object[] {cloudId, count});
        }
        db.close();
        com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity item = new com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyseEntity(com.alibaba.fastjson.JSON.parseObject("{\"tableContentApp\":{\"vectorTable\":{\"name\":\"Count_Analyze\",\"summery\":true,\"fields\":"
                + "[{\"display\":\"名称\",\"name\":\"name\",\"type\":\"varchar\"},{\"display\":\"数量\",\"name\":\"num\",\"type\":\"int\"}]}}}",
                com.garralin.cloudquery_cqhxjs.cloud.bean.CloudQueryItem.class));
        item.analyseName = "数量分析";
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().visible().get();
        android.widget.FrameLayout pages = new android.widget.FrameLayout(screen);
        android.view.View page = (android.view.View) new com.garralin.cloudquery_cqhxjs.cloud.adapter.ComonCloudDetailTableAdapter(
                new java.util.ArrayList<>(java.util.Collections.singletonList(item)), cloudId, 0.0, new java.util.ArrayList<>()).instantiateItem(pages, 0);
        assertEquals("15", ((android.widget.TextView) page.findViewById(R.id.cloud_detail_table_areas)).getText().toString());
    }

    /** The detail's 随手拍 button opens the camera on the query's own quick snap once it has one. */
    @Test
    public void quickSnapButtonOpensTheQuerysSnap() throws Exception {
        openDetail();
        turnIntoASnap();
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager.getCloudServiceDetail().isVisible(), 60000));
        String snapId;
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(SurveyApp.GALLERY_DB_PATH, null,
                android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
        try (android.database.Cursor c = db.rawQuery("select f_id from basic where f_requestid = ?", new String[] {requestId})) {
            assertTrue(c.moveToNext());
            snapId = c.getString(0);
        } finally {
            db.close();
        }
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);

        main.findViewById(R.id.iv_quick_snap).performClick();
        android.content.Intent camera = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), camera);
        assertEquals(snapId, camera.getStringExtra("gallery_id"));
    }
}
