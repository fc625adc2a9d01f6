package com.garralin.cloudquery_cqhxjs.testsupport;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;
import com.garralin.cloudquery_cqhxjs.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
}
