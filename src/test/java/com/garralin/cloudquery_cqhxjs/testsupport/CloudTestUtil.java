package com.garralin.cloudquery_cqhxjs.testsupport;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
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
        deleteAll(new File(PubDef.APP_PATH + File.separator + userId + File.separator + "cloud"));
        app.setUserID(userId);
        return app;
    }

    private static void deleteAll(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteAll(c);
            }
        }
        f.delete();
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
        assertTrue(RootTestUtil.idleUntil(() -> main.pageManager != null, 5000));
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
