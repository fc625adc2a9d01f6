package com.garralin.cloudquery_cqhxjs.testsupport;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Cloud-part test steps: a login as the app makes it (with no cloud data on the device yet), the main screen, map taps. */
public final class CloudTestUtil {
    private CloudTestUtil() {
    }

    /** Logs the user in as LoginActivity does and starts from an empty cloud folder (fresh install). */
    public static SurveyApp login(String user) {
        SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        PubDef.GwLoginInfo info = new PubDef.GwLoginInfo();
        info.loginName = user;
        info.passWord = RootTestUtil.SEED_PASSWORD;
        StringBuffer err = new StringBuffer();
        assertTrue("login: " + err, app.getSurveyLogic().login("1.0", app, info, "imei-test", "guid-test", null,
                new ArrayList<PubDef.AreaEntity>(), app.getMyAccount(), false, err));
        app.setLogin(true);
        app.setOnlineLogin(true);
        String userId = (String) SharedPrefrencesUtil.getData(app, "user", "userId", "");
        CloudDbManager.getInstance(app).clearInstance();
        FileUtil.deleteDir(PubDef.APP_PATH + File.separator + userId + File.separator + "cloud");
        app.setUserID(userId);
        return app;
    }


    /** Starts the main screen and waits until it has fetched the cloud query items from the server. */
    public static MainActivity startMain(SurveyApp app) {
        // what LoginActivity leaves behind: stored credentials and profile, storage permission granted
        android.content.SharedPreferences sp = app.getSharedPreferences("user", 0);
        sp.edit().putString("password", RootTestUtil.SEED_PASSWORD)
                .putString("phone_num", sp.getString("phone_num", "").isEmpty() ? "13800000003" : sp.getString("phone_num", ""))
                .putString("rname", sp.getString("rname", "").isEmpty() ? "王五" : sp.getString("rname", "")).commit();
        org.robolectric.Shadows.shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager != null, 60000));
        if (app.getCloudNodeList().isEmpty()) {
            // the step of MainActivity.loadServerConfigs that fetches the query items (its thread stops
            // earlier on a null mainHandler): the same calls, lists set once filled
            StringBuffer err = new StringBuffer();
            java.util.List<com.garralin.cloudquery_cqhxjs.cloud.bean.CloudNode> nodes = new ArrayList<>(), analyses = new ArrayList<>();
            assertTrue(err.toString(), app.getSurveyLogic().getCloudQueryItems(nodes, 0, err));
            assertTrue(err.toString(), app.getSurveyLogic().getCloudQueryItems(analyses, 1, err));
            app.setCloudNodeList(nodes);
            app.setAnalyseNodeList(analyses);
        }
        RootTestUtil.idle(300);
        return main;
    }

    /** No text shown in the tree is an id-like placeholder word (lower-case latin only, such as "layout"). */
    public static void assertNoPlaceholderWords(android.view.View root) {
        for (String t : ConfigTaskTestUtil.texts(root)) {
            org.junit.Assert.assertFalse("placeholder word shown: " + t, t.matches("[a-z_]+[0-9]*"));
        }
    }

    /** Each of these controls a person taps is on screen with a size and a picture (performClick works on a 0 px view too). */
    public static void assertPictured(android.app.Activity page, int... ids) {
        for (int id : ids) {
            android.widget.ImageView v = page.findViewById(id);
            assertTrue(page.getResources().getResourceEntryName(id), v.getGlobalVisibleRect(new android.graphics.Rect()) && v.getWidth() > 0 && v.getHeight() > 0 && v.getDrawable() != null);
        }
    }

    /** What a control draws now (its backdrop's or else its picture's state), to tell selected from not. */
    public static Object look(android.widget.ImageView v) {
        return (v.getBackground() != null ? v.getBackground() : v.getDrawable()).getCurrent();
    }

    /** A user's single tap on the map at a WGS84 position. */
    public static void tap(MainActivity main, double lon, double lat) {
        MapPos pos = main.getBaseProjection2().fromWgs84(new MapPos(lon, lat));
        main.getMapView().getMapEventListener().onMapClicked(new MapClickInfo(ClickType.CLICK_TYPE_SINGLE, pos));
        RootTestUtil.idle(50);
    }

    /** Rows of a query on the user's cloud.db, each row's columns as text. */
    public static List<List<String>> rows(String sql, String... args) {
        List<List<String>> out = new ArrayList<>();
        if (!new File(SurveyApp.CLOUD_DB_PATH).exists()) {
            return out;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SurveyApp.CLOUD_DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.add(c.getString(i));
                }
                out.add(row);
            }
        } finally {
            db.close();
        }
        return out;
    }

    /** The area in 亩 that the app sends with the query of queryOnServer (its 0.01° square near 29.58°N). */
    public static final String QUERY_MU = "1606.4";

    /**
     * A query the user made on another device (the app's request, nothing stored here): on the server
     * only, numbered num (unique per test, so its row can be told apart). Returns its id.
     */
    public static String queryOnServer(SurveyApp app, String num) {
        JSONObject param = new JSONObject();
        param.put("range", "POLYGON ((106.425 29.575, 106.435 29.575, 106.435 29.585, 106.425 29.585, 106.425 29.575))");
        param.put("analyzetype", "地类分析");
        param.put("mj", QUERY_MU); // the drawn area in 亩, as CloudUtil sends it
        StringBuffer code = new StringBuffer(), name = new StringBuffer(), id = new StringBuffer(), err = new StringBuffer();
        assertTrue(err.toString(), app.getSurveyLogic().addNewCloudQuery(java.util.UUID.randomUUID().toString(), "N1",
                java.util.UUID.randomUUID().toString(), "重庆基础", 0, num, param.toJSONString(), 106.43, 29.58,
                com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod.Normal, code, name, id, err));
        return id.toString();
    }

    /** A number no other test uses, for a query's num. */
    public static String uniqueNum() {
        return String.valueOf(100000 + (System.nanoTime() / 1000) % 900000);
    }

    /** Opens the cloud list's query tab and taps "同步云盘"; returns the list once the sync has ended. */
    public static android.support.v7.widget.RecyclerView openListAndSync(MainActivity main) {
        main.pageManager.getCloudServices().showLayout();
        main.findViewById(com.garralin.cloudquery_cqhxjs.R.id.type_query).performClick();
        RootTestUtil.idle(300);
        org.robolectric.shadows.ShadowToast.reset(); // only this sync's 同步完成 counts
        main.findViewById(com.garralin.cloudquery_cqhxjs.R.id.cloudservices_right).performClick(); // 同步云盘
        assertTrue("sync did not end: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                RootTestUtil.idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("同步完成"), 60000));
        RootTestUtil.idle(300);
        return main.findViewById(com.garralin.cloudquery_cqhxjs.R.id.cloudservice_rv);
    }

    /** The list row showing the query numbered num (shown as "NO.num" or "num"), or null. */
    public static android.view.View rowOf(android.support.v7.widget.RecyclerView list, String num) {
        ConfigTaskTestUtil.texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> t = ConfigTaskTestUtil.texts(list.getChildAt(i));
            if (t.contains(num) || t.contains("NO." + num)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The user's cloud queries the server holds (the list the app's sync reads), mark 0 = query, 1 = analysis. */
    public static List<JSONObject> serverQueries(int mark) throws Exception {
        JSONObject r = DailyTaskTestUtil.get("/cloudQuery/listByUser.action?analyzeType=" + mark);
        List<JSONObject> out = new ArrayList<>();
        for (Object o : r.getJSONArray("rows")) {
            out.add((JSONObject) o);
        }
        return out;
    }
}
