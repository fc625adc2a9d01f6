package com.garralin.cloudquery_cqhxjs.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_cqhxjs.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Shared steps of the daily-task tests: a login as the app makes it, and reads of the server's state over HTTP. */
public final class DailyTaskTestUtil {
    public static final String PASSWORD = "Survey@2024";

    private DailyTaskTestUtil() {
    }

    /** Logs in as LoginActivity does (SurveyLogic.login, then online flags and the user's folders as MainActivity sets them). */
    public static SurveyApp login(String user) {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        PubDef.GwLoginInfo info = new PubDef.GwLoginInfo();
        info.longMode = 0;
        info.loginName = user;
        info.passWord = PASSWORD;
        StringBuffer err = new StringBuffer();
        assertTrue("login: " + err, app.getSurveyLogic().login("1.0", app, info, "imei-test", "guid-test", null,
                new ArrayList<PubDef.AreaEntity>(), app.getMyAccount(), false, err));
        app.setLogin(true);
        app.setOnlineLogin(true);
        app.setUserID((String) SharedPrefrencesUtil.getData(app, "user", "userId", ""));
        // every test starts from an empty gallery.db of its user
        GalleryDao.getInstance(app).release();
        new File(SurveyApp.GALLERY_DB_PATH).delete();
        return app;
    }

    /** The business list as MainActivity.loadServerConfigs stores it. */
    public static void loadBizs(SurveyApp app) {
        List<TaskBiz> bizs = new ArrayList<>();
        StringBuffer err = new StringBuffer();
        assertTrue("getTaskBizList: " + err, app.getSurveyLogic().getTaskBizList(bizs, err));
        GalleryDao.getInstance(app).clearTaskBizTable(err);
        assertTrue("saveTaskBizList: " + err, GalleryDao.getInstance(app).saveTaskBizList(bizs, err));
    }

    /** GET on the app's server with the session of the logged-in user; the envelope as JSON. */
    public static JSONObject get(String path) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(SurveyLogic.getUrlPrefix() + path).openConnection();
        String session = SurveyLogic.MAP_SESSION.get(SurveyLogic.getUrlPrefix());
        if (session != null) {
            con.setRequestProperty("Cookie", session);
        }
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper and waits (bounded) for background work to make cond true. */
    public static void waitFor(String what, long millis, BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(30);
        }
        fail("timed out waiting for " + what);
    }

    /** A 日常巡查 project with a parcel on the device, as 转任务 makes one; its parcel. */
    public static com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb newInspection(SurveyApp app, String name) {
        StringBuffer err = new StringBuffer();
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj prj = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("3");
        prj.setPrjName(name);
        prj.setUserid(app.getUserID());
        prj.setCreateTime(String.valueOf(System.currentTimeMillis()));
        com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb tb = new com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskXcJgTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("3");
        tb.setMyCreate(true);
        tb.setShape("POLYGON((106.45 29.55,106.46 29.55,106.46 29.56,106.45 29.56,106.45 29.55))"); // the outline 转任务 brings
        tb.setLon(106.455);
        tb.setLat(29.555);
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveRcxcPrj(prj, err) && GalleryDao.getInstance(app).insertRcxcTb(tb, err));
        return tb;
    }

    /** A dczf record as "new" on the home list builds it and the detail screen saves it (project + its parcel, drawn). */
    public static TaskDczfTb newDczfRecord(SurveyApp app, String name) {
        StringBuffer err = new StringBuffer();
        long now = System.currentTimeMillis();
        TaskDczfPrj prj = new TaskDczfPrj();
        prj.setId(UUID.randomUUID().toString());
        prj.setBizId("6");
        prj.setUserid(app.getUserID());
        prj.setSourceType(1);
        prj.setOri(TaskPrj.ORI_XJXZ);
        prj.setCanDelete(true);
        prj.setCreateTime(String.valueOf(now));
        prj.setMyTask(true);
        prj.setPrjName(name);
        prj.setAddress("沙坪坝区凤天路");
        TaskDczfTb tb = new TaskDczfTb();
        tb.setId(UUID.randomUUID().toString());
        tb.setPrjid(prj.getId());
        tb.setBizid("6");
        tb.setCreatTime(String.valueOf(now));
        tb.setMyCreate(true);
        tb.setUserid(app.getUserID());
        tb.setXzqdm("500106");
        tb.setShape("POLYGON((106.45 29.55,106.46 29.55,106.46 29.56,106.45 29.56,106.45 29.55))");
        tb.setLon(106.455);
        tb.setLat(29.555);
        assertTrue(err.toString(), GalleryDao.getInstance(app).insertDczfPrj(prj, true, err));
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveDczfTb(tb, true, err));
        return tb;
    }

    /** A finger on a map element of the main screen, through the click path of the layer that holds it. */
    public static void tapOn(com.garralin.cloudquery_cqhxjs.MainActivity main, com.garralin.mobile.vectorelements.VectorElement element) {
        for (com.garralin.mobile.layers.Layer l : main.getMapView().getLayerList()) {
            if (l instanceof com.garralin.mobile.layers.VectorLayer && ((com.garralin.mobile.layers.VectorLayer) l).getDataSource() instanceof com.garralin.mobile.datasources.LocalVectorDataSource
                    && stubs.shadows.EngineShadows.VectorSource.elements((com.garralin.mobile.datasources.LocalVectorDataSource) ((com.garralin.mobile.layers.VectorLayer) l).getDataSource()).contains(element)) {
                ((com.garralin.mobile.layers.VectorLayer) l).dispatchClick(new com.garralin.mobile.ui.VectorElementClickInfo(com.garralin.mobile.ui.ClickType.CLICK_TYPE_SINGLE,
                        new com.garralin.mobile.core.MapPos(0, 0), element, (com.garralin.mobile.layers.VectorLayer) l, false));
                return;
            }
        }
        throw new AssertionError("the element is on no layer of the map");
    }

    /** The row of a list whose text view textId shows text (the list laid out on a phone-sized area), or null. */
    public static View row(RecyclerView list, int textId, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 3000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The view with this id on the screen now shown (pages left behind stay in the tree, hidden), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shown(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return (T) v;
                }
            }
        }
        return null;
    }

    /** The colour the satellite dot shows (GpsUtils.refreshSatellite tints its picture); 0 while it shows no picture. */
    public static int dotColour(android.widget.ImageView dot) {
        return dot.isShown() && dot.getWidth() > 0 && dot.getDrawable() != null && dot.getColorFilter() instanceof android.graphics.PorterDuffColorFilter
                ? ((android.graphics.PorterDuffColorFilter) dot.getColorFilter()).getColor() : 0;
    }

    /** Whether the picture the view shows (a PNG of the app) holds a word or sign: more than two colours, not a plain square. */
    public static boolean showsAWord(android.widget.ImageView v) throws java.io.IOException {
        String name = v.getResources().getResourceEntryName(shadowOf(v.getDrawable().getCurrent()).getCreatedFromResId());
        java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(new File("src/main/res/drawable/" + name + ".png"));
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                colours.add(png.getRGB(x, y));
            }
        }
        return v.isShown() && v.getWidth() > 0 && colours.size() > 2;
    }

    /** Opens the upload screen as the list screens do (request 14), ticks the one pending record and confirms the upload. */
    public static void uploadOnScreen(SurveyApp app, String bizId) {
        uploadOnScreen(app, bizId, null);
    }

    /** The same, ticking the pending project of the given id (the one pending record when null). */
    public static TaskUploadActivity uploadOnScreen(SurveyApp app, String bizId, String id) {
        Intent intent = new Intent(app, TaskUploadActivity.class).putExtra("request_code", 14).putExtra("bizId", bizId);
        TaskUploadActivity a = Robolectric.buildActivity(TaskUploadActivity.class, intent).setup().visible().get();
        ExpandableListView list = a.findViewById(R.id.expand_wei_upload_exlist);
        android.widget.ExpandableListAdapter records = list.getExpandableListAdapter();
        int flat = 1;
        if (id == null) {
            assertEquals("one pending record", 1, records.getChildrenCount(0));
        } else {
            for (int g = 0; g < records.getGroupCount(); g++) {
                for (int c = 0; c < records.getChildrenCount(g); c++) {
                    if (id.equals(((com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskPrj) records.getChild(g, c)).getId())) {
                        flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
                    }
                }
            }
        }
        list.performItemClick(null, flat, 0);
        a.findViewById(R.id.upload_tv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dlg_btn_right).performClick();
        return a;
    }

    /** The detail screen's open record outlined on its plot page (编辑地块边界, 确认调整 if it has an outline) by four taps on the map, then 完成. */
    public static void drawOutline(com.garralin.cloudquery_cqhxjs.MainActivity main) throws Exception {
        View root = main.getWindow().getDecorView();
        shown(root, R.id.wjbs_jbxx_detail).performClick(); // 基本信息, whose tab shows 确定（调整）地块边界
        waitFor("the plot button", 60000, () -> shown(root, R.id.dikuai_img) != null);
        shown(root, R.id.dikuai_img).performClick();
        Dialog adjust = ShadowDialog.getLatestDialog();
        if (adjust != null && adjust.isShowing() && RootTestUtil.findText(adjust.getWindow().getDecorView(), "确认调整") != null) { // an outline there: redrawn once confirmed
            RootTestUtil.clickText(adjust.getWindow().getDecorView(), "确认调整");
        }
        waitFor("the plot page", 60000, () -> shown(root, R.id.plot_area_finish) != null);
        CloudTestUtil.tap(main, 106.450, 29.550);
        CloudTestUtil.tap(main, 106.453, 29.550);
        CloudTestUtil.tap(main, 106.453, 29.553);
        CloudTestUtil.tap(main, 106.450, 29.553);
        shown(root, R.id.plot_area_finish).performClick();
        waitFor("the detail screen again", 60000, () -> main.pageManager.getDailyTaskPrjTbDetail().isVisible());
    }

    /** The detail screen's open record: its 外业信息 转任务 into 项目监管, confirmed. */
    public static void turnIntoProjectMonitoring(com.garralin.cloudquery_cqhxjs.MainActivity main) throws Exception {
        turnInto(main, "项目监管");
    }

    /** The detail screen's open record: its 外业信息 转任务 into the business of that word, confirmed. */
    public static void turnInto(com.garralin.cloudquery_cqhxjs.MainActivity main, String business) throws Exception {
        View root = main.getWindow().getDecorView();
        shown(root, R.id.wy_snap_detail).performClick();
        waitFor("the field-info tab", 60000, () -> shown(root, R.id.task_2_task) != null);
        RootTestUtil.clickText(shown(root, R.id.task_2_task), "转任务");
        View targets = shown(root, R.id.task_recycler);
        ConfigTaskTestUtil.texts(targets); // lays the list out
        RootTestUtil.clickText(targets, business);
        View page = targets;
        while (page.findViewById(R.id.title_right_tv) == null) {
            page = (View) page.getParent();
        }
        org.robolectric.shadows.ShadowToast.reset();
        page.findViewById(R.id.title_right_tv).performClick(); // 确定
        waitFor("the conversion", 60000, () -> org.robolectric.shadows.ShadowToast.showedToast("成功!"));
    }
}
