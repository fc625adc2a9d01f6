package com.garralin.cloudquery_cqhxjs.testsupport;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Configured-task tests: logs in the way LoginActivity does, and fetches a task's package the way
 * ConfigTaskListMgr.setData does (getTaskDbUrl, download, ParserConfigTaskManager.parserTask).
 */
public final class ConfigTaskTestUtil {
    public static final String BIZ = "9001";       // 耕地保护核查 on the stand-in server (tablename tb_gdbh)
    public static final String TABLE = "tb_gdbh";
    public static final String PASSWORD = "Survey@2024";

    private ConfigTaskTestUtil() {
    }

    public static SurveyApp app() {
        return (SurveyApp) RuntimeEnvironment.getApplication();
    }

    /** Logs in a user through SurveyLogic.login and sets the user's folders (as MainActivity does). */
    public static SurveyApp login(String user) {
        SurveyApp app = app();
        PubDef.GwLoginInfo info = new PubDef.GwLoginInfo();
        info.loginName = user;
        info.passWord = PASSWORD;
        StringBuffer err = new StringBuffer();
        boolean ok = app.getSurveyLogic().login("1.0", app, info, "imei-test", "guid-test", null,
                new ArrayList<PubDef.AreaEntity>(), app.getMyAccount(), false, err);
        assertTrue("login of " + user + ": " + err, ok);
        app.setOnlineLogin(true);
        app.setLogin(true);
        app.setUserName(user);
        String userId = (String) SharedPrefrencesUtil.getData(app, "user", "userId", "");
        noConfigTasks(app, userId);
        if (app.getApplyOss() == null) {
            app.setApplyOss(new PubDef.ApplyOss());
        }
        assertTrue(app.getSurveyLogic().getapplyOSS(app.getApplyOss(), err));
        return app;
    }


    /** The user's folders set (as MainActivity does) with no configured tasks on this device, as after a fresh install: the
     *  app keeps its files under a fixed root (outside Robolectric's temporary folders), where an earlier test's tasks stay. */
    public static void noConfigTasks(SurveyApp app, String userId) {
        com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper.clear(); // as a logout does
        FileUtil.deleteDir(PubDef.APP_PATH + File.separator + userId + File.separator + "config_task");
        app.setUserID(userId);
    }

    /** Downloads the task package of bizId as the list does and hands it to parserTask; returns the local task db. */
    public static String downloadTask(SurveyApp app, String bizId) throws Exception {
        StringBuffer url = new StringBuffer(), version = new StringBuffer(), err = new StringBuffer();
        assertTrue("getTaskDbUrl: " + err, app.getSurveyLogic().getConfigTaskDbUrlById(bizId, url, version, err));
        File temp = new File(SurveyApp.TEMP_PATH, url.substring(url.lastIndexOf("/") + 1));
        temp.getParentFile().mkdirs();
        assertTrue("download: " + err, app.getSurveyLogic().downloadSamllFile(temp, err, app.getSurveyLogic().getObsUrl(url.toString(), err)));
        ParserConfigTaskManager.getInstance().parserTask(bizId, false, 1, 0, temp.getAbsolutePath());
        return SurveyApp.CONFIG_TASK_PATH + File.separator + TABLE + ".db";
    }

    /**
     * Submits one parcel of the task db to the server through the app's upload manager, as the upload screen
     * does (upload package, then the server step); used to put a parcel's values on the server first.
     */
    public static void submit(String dbPath, String id) {
        Map.Entry<ConfigTaskInfo, List<TaskField>> task = taskOf(dbPath);
        StringBuffer err = new StringBuffer();
        List<com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban> tubans =
                com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory.getConfigTaskDataManager(app(), dbPath, TABLE, task.getValue())
                        .selectDatas("f_id = ?", new String[] {id}, null, null, err);
        com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager m =
                com.garralin.cloudquery_cqhxjs.configtask.upload.ConfigTaskUploadManager.getInstance(app());
        assertTrue("upload db: " + err, m.initUploadDb(dbPath, SurveyApp.CONFIG_TASK_PATH, err));
        assertTrue("upload rows: " + err, m.initUploadDbDatas(tubans, err));
        final List<Integer> results = new ArrayList<>();
        m.uploadGallery(app(), task.getKey().f_bizid, 2, false, tubans, new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                results.add(msg.what);
            }
        }, err);
        idle(100);
        assertTrue("upload: " + results + " " + err, results.contains(111));
    }

    public static Map.Entry<ConfigTaskInfo, List<TaskField>> taskOf(String dbPath) {
        Map<ConfigTaskInfo, List<TaskField>> m = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        assertTrue("no task in " + dbPath, m.size() == 1);
        return m.entrySet().iterator().next();
    }

    /** Starts the main screen (the app's host of the task screens) for a logged-in user. */
    public static com.garralin.cloudquery_cqhxjs.MainActivity startMain() {
        com.garralin.cloudquery_cqhxjs.MainActivity main = org.robolectric.Robolectric.buildActivity(com.garralin.cloudquery_cqhxjs.MainActivity.class)
                .setup().visible().get();
        idle(300);
        return main;
    }

    /** Opens the downloaded task as the daily-task list does on a tap of its row (with groups: the auto list, "我的"). */
    public static com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskAutoListMgr openTaskList(com.garralin.cloudquery_cqhxjs.MainActivity main, String db) {
        Map.Entry<ConfigTaskInfo, List<TaskField>> task = taskOf(db);
        com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper groups =
                com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(db);
        assertTrue(groups.checkGroupExist());
        com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean filter = new com.garralin.cloudquery_cqhxjs.gallery.bean.FilterBean();
        List<String> filters = new ArrayList<>();
        filters.add("我的");
        filter.setFilters(filters);
        com.garralin.cloudquery_cqhxjs.configtask.ui.ConfigTaskAutoListMgr list = main.pageManager.getConfigTaskAutoList();
        list.showLayout();
        list.setData(task.getKey(),
                groups.getTaskGroupInfosByGroupCodeWithOrderAsc(com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.GroupCode.LIST),
                groups.getTaskGroupInfosByGroupCode(com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.GroupCode.SEARCH),
                groups.getTaskGroupInfosByGroupCode(com.garralin.cloudquery_cqhxjs.configtask.db.auto.dao.GroupCode.FILTER),
                task.getValue(), filter);
        // the list checks the task's version on the server in the background (its progress dialog shows
        // meanwhile), then shows the rows
        long end = System.currentTimeMillis() + 60000;
        do {
            idle(100);
        } while (!hasRows(main) && checking() && System.currentTimeMillis() < end);
        idle(300);
        return list;
    }

    private static boolean checking() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    private static boolean hasRows(com.garralin.cloudquery_cqhxjs.MainActivity main) {
        android.view.View rows = main.findViewById(com.garralin.cloudquery_cqhxjs.R.id.config_task_list_recycler);
        return rows instanceof android.view.ViewGroup && ((android.view.ViewGroup) rows).getChildCount() > 0;
    }

    /** Runs the main looper for about ms, letting background threads post back. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The texts shown in a view tree (laid out first). */
    public static List<String> texts(android.view.View root) {
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The input box of the form row labelled so (e.g. "核实意见:"), in a shown and laid-out view tree. */
    public static android.widget.EditText fieldInput(android.view.View root, String label) {
        texts(root); // lays the tree out
        android.view.View row = labelled(root, label);
        assertTrue("no form row " + label, row != null);
        return (android.widget.EditText) row.findViewById(com.garralin.cloudquery_cqhxjs.R.id.et_task_fieldvalue);
    }

    private static android.view.View labelled(android.view.View v, String label) {
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                android.view.View c = g.getChildAt(i);
                android.view.View f = labelled(c, label);
                if (f != null) {
                    return f;
                }
                if (c.getId() == com.garralin.cloudquery_cqhxjs.R.id.field_aliname && c.isShown()
                        && label.equals(((android.widget.TextView) c).getText().toString())) {
                    return g;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the given text in a view tree, as a person would. */
    public static void clickText(android.view.View root, String text) {
        android.view.View v = find(root, text);
        assertTrue("no \"" + text + "\" shown", v != null);
        v.performClick();
    }

    private static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().trim().equals(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static void collect(android.view.View v, List<String> out) {
        if (v instanceof android.widget.TextView && v.isShown()) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** One column of the rows a query gives, in order. */
    public static List<String> column(String dbPath, String sql, String... args) {
        List<String> out = new ArrayList<>();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return out;
    }

    /** GET on the stand-in server with the app's session, as text. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(com.garralin.cloudquery_cqhxjs.app.SurveyLogic.getUrlPrefix() + path).openConnection();
        for (String session : com.garralin.cloudquery_cqhxjs.app.SurveyLogic.MAP_SESSION.values()) {
            c.setRequestProperty("Cookie", session); // the session the app's login got
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** Fetches the server's current package of bizId for the logged-in user into a file (to read what the server holds). */
    public static File serverPackage(String bizId) throws Exception {
        String body = get("/taskManager/getTaskDbUrl.action?bizId=" + bizId);
        String url = com.alibaba.fastjson.JSON.parseObject(body).getJSONObject("data").getString("dburl");
        File out = File.createTempFile("server-pkg", ".db");
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return out;
    }
}
