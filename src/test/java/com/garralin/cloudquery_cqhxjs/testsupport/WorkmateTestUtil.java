package com.garralin.cloudquery_cqhxjs.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Gallery;
import com.garralin.cloudquery_cqhxjs.gallery.db.GalleryDao;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_cqhxjs.workmate.bean.Personal;
import com.garralin.cloudquery_cqhxjs.workmate.bean.WorkGroup;
import com.garralin.cloudquery_cqhxjs.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NimRelay;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Shared steps of the workmate part's tests: a login as the app does it, waiting, and asking the server. */
public final class WorkmateTestUtil {
    public static final String PASSWORD = "Survey@2024";

    private WorkmateTestUtil() {
    }

    /**
     * Logs in the way LoginActivity (loginRunnable, onLoginSuccess, loginIm) and MainActivity.initUserData
     * do it: the server login, the OSS settings, the user's folders and databases, then the IM login.
     */
    /** A new test's first tap is a person's first tap: the app's click debounce keeps one static time across tests. */
    public static void resetClickDebounce() {
        try {
            java.lang.reflect.Field last = com.garralin.cloudquery_cqhxjs.listener.DebouncedClickListener.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, Long.MIN_VALUE / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Another device of the user's: the app's storage wiped (its databases closed first), then the first login there. */
    public static SurveyApp newDevice(String user) {
        SurveyApp app = login(user);
        GalleryDao.getInstance(app).release();
        app.clearDbManager();
        com.garralin.cloudquery_cqhxjs.util.FileUtil.deleteDir(SurveyApp.USER_PATH);
        return login(user);
    }

    public static SurveyApp login(String user) {
        final SurveyApp app = (SurveyApp) RuntimeEnvironment.getApplication();
        NIMClient.getService(AuthService.class).logout();
        releaseStalePolls();
        app.getSurveyLogic().clearSessions();
        resetClickDebounce();
        if (app.getUserID() != null && !app.getUserID().isEmpty()) {
            app.clearDbManager(); // as a logout does, so the next user's databases are opened
            com.garralin.cloudquery_cqhxjs.configtask.db.helper.AllConfigTaskInfoHelper.clear();
        } else if (SurveyApp.CHAT_DB_PATH != null) {
            // a new Application in this JVM: the static chat.db connection still holds the last user's file
            ChatDbManager.getInstance(app).clearInstance();
        }
        PubDef.GwLoginInfo info = new PubDef.GwLoginInfo();
        info.longMode = 0;
        info.loginName = user;
        info.passWord = PASSWORD;
        StringBuffer err = new StringBuffer();
        assertTrue("login " + user + ": " + err, app.getSurveyLogic().login("1.0", app, info, "imei", "guid", null,
                new ArrayList<PubDef.AreaEntity>(), app.getMyAccount(), false, err));
        app.setApplyOss(new PubDef.ApplyOss());
        app.getSurveyLogic().getapplyOSS(app.getApplyOss(), err);
        app.setLogin(true);
        app.setOnlineLogin(true);
        app.setUserName((String) SharedPrefrencesUtil.getData(app, "user", "username", ""));
        app.setUserID((String) SharedPrefrencesUtil.getData(app, "user", "userId", ""));
        unpackAssets(app);
        app.initDbManager(err);
        final String accid = app.getMyAccount().accid;
        NIMClient.getService(AuthService.class).login(new LoginInfo(accid, app.getMyAccount().token));
        waitFor("IM login of " + user, new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return accid.equals(NimRelay.account());
            }
        }, 60000);
        return app;
    }

    /**
     * A logged-out account's long poll (of an earlier login in this JVM) stays open at the IM relay, and
     * the stand-in client drops what it then returns: a message sent to that account later would be lost.
     * A message without extension (which the app ignores) from another user is offered to each seed
     * account, so such polls end.
     */
    private static void releaseStalePolls() {
        try {
            for (String accid : new String[] {"u1001", "u1002", "u1003"}) {
                String from = "u1001".equals(accid) ? "u1002" : "u1001";
                post(null, "/im/send", "from=" + from + "&to=" + accid + "&sessionType=P2P&msgType=text&content=");
            }
            Thread.sleep(150);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The databases the app copies out of its assets on first use (PubDef.exportAssetFile), put where it
     * puts them - only while the test APK carries no assets (the build leaves src/main/assets out of it,
     * and Robolectric's binary resources then find none), so the copy in the app is used once they are in.
     */
    public static void unpackAssets(SurveyApp app) {
        String[][] files = {{"chat.db", SurveyApp.CHAT_DB_DIR_PATH}, {"wyjz.db", SurveyApp.WYJZ_DB_DIR_PATH},
                {"user.db", SurveyApp.USER_PATH}, {"Gallery_UPTMP.db", SurveyApp.GALLERY_DB_DIR_PATH},
                {"galleryLog.db", SurveyApp.GALLERY_DB_DIR_PATH}, {"Gallery_OperRecord.db", SurveyApp.GALLERY_DB_DIR_PATH}};
        for (String[] f : files) {
            try {
                app.getAssets().open(f[0]).close();
                continue; // packed: the app copies it itself
            } catch (java.io.IOException notPacked) {
                // fall through
            }
            java.io.File to = new java.io.File(f[1], f[0]);
            if (!to.exists()) {
                try {
                    to.getParentFile().mkdirs();
                    java.nio.file.Files.copy(java.nio.file.Paths.get("src/main/assets", f[0]), to.toPath());
                } catch (java.io.IOException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the main looper and polls until the condition holds (background threads post their results). */
    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Holds a 按住 说话 / 按住 录音 button for about a second and lets go, as a person does. The host's
     * microphone records nothing: the recorder's file gets a few bytes, and the player its length, as a
     * device's recording would have.
     */
    public static void holdToTalk(com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton button) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // held until the button's own timer (which its release reads: under 0.8 s is too short) has counted a second; on a busy
        // machine the long press that starts the recording, and so the timer, can come well after a second of the clock
        waitFor("a second of talk", () -> org.robolectric.util.ReflectionHelpers.<Float>getField(button, "recordTime") >= 1f, 60000);
        String path = com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecorder.getInstance(null).getFilePath();
        java.nio.file.Files.write(java.nio.file.Paths.get(path), new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2000, 0));
        button.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1500, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view showing the given word in the dialog last shown (a person answering it). */
    public static void clickInDialog(String word) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is up", dialog != null && dialog.isShowing());
        View v = find(dialog.getWindow().getDecorView(), word);
        assertTrue("the dialog offers " + word, v != null);
        v.performClick();
    }

    private static View find(View v, String word) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(word) && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), word);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A quick snap at the given place, not saved yet (callers may add its shape first). */
    public static Gallery newSnap(String name, double lon, double lat) {
        Gallery snap = new Gallery();
        snap.setId(UUID.randomUUID().toString());
        snap.setName(name);
        snap.setLon(lon);
        snap.setLat(lat);
        snap.setCreatTime(String.valueOf(System.currentTimeMillis()));
        snap.setLastModifyTime(snap.getCreatTime());
        return snap;
    }

    /** Saves a snap on the device as the camera page does; answers it. */
    public static Gallery saveSnap(SurveyApp app, Gallery snap) {
        StringBuffer err = new StringBuffer();
        assertTrue(err.toString(), GalleryDao.getInstance(app).saveOrUpdateGallery(snap, true, err));
        return snap;
    }

    /** The map's quick-snap button: answers the quick-snap page's list once it shows snaps. */
    public static RecyclerView snapList(MainActivity main) {
        main.hideMapShowIntelligentSurvey();
        final RecyclerView list = main.findViewById(R.id.snap_recycler);
        waitFor("the snap list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 60000);
        progressClosed();
        return list;
    }

    /**
     * Runs the main looper until the progress dialogs shown in this test are closed: the answers of the
     * requests behind them (the quick-snap page's drone times) then land in this test, not in the next one.
     */
    public static void progressClosed() {
        waitFor("the progress dialogs to close", () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()), 60000);
    }

    /** The row of a snap list showing the name (the list laid out on a phone-sized area), or null. */
    public static View snapRow(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The last visible view with the id under v (in a chat history: the newest bubble's), or null. */
    public static View lastVisible(View v, int id) {
        View found = null;
        if (v.getId() == id && v.getVisibility() == View.VISIBLE) {
            found = v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = lastVisible(((ViewGroup) v).getChildAt(i), id);
                found = f != null ? f : found;
            }
        }
        return found;
    }

    /** The control is laid out on screen and shows the picture art (of a state list: the one its state draws). */
    public static void assertShown(View v, int art) {
        String name = v.getResources().getResourceEntryName(v.getId());
        assertTrue(name, v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        org.junit.Assert.assertEquals(name, art, shadowOf(((android.widget.ImageView) v).getDrawable().getCurrent()).getCreatedFromResId());
    }

    /** Taps the person in a list of workmates (opening the section first, as a user does); false if not offered. */
    public static boolean clickPerson(ExpandableListView list, String userId) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (userId.equals(((Personal) adapter.getChild(g, c)).getId())) {
                    list.expandGroup(g);
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                    return true;
                }
            }
        }
        return false;
    }

    /** lisi (1002), whom demo chats with, as the contacts list hands him on. */
    public static Personal lisi() {
        Personal lisi = new Personal();
        lisi.setId("1002");
        lisi.setAccid("u1002");
        lisi.setName("李四");
        return lisi;
    }

    /** The seed's work group 4001 (demo, lisi and wangwu), as the contacts list hands it on. */
    public static WorkGroup seedGroup() {
        WorkGroup group = new WorkGroup();
        group.setWorkId("4001");
        group.setAccid("t4001");
        group.setName("沙坪坝外业组");
        return group;
    }

    public static String base() {
        return "http://127.0.0.1:" + System.getProperty("test.server.port", "18080");
    }

    /** Logs in to the server as the given user over HTTP and answers the SESSION cookie. */
    public static String session(String user) throws Exception {
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(PASSWORD.getBytes("UTF-8"))));
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/security/loginMobileSthx.action").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.getOutputStream().write(("username=" + user + "&password=" + md5).getBytes("UTF-8"));
        String cookie = c.getHeaderField("Set-Cookie");
        read(c);
        return cookie.substring(0, cookie.indexOf(';'));
    }

    /** GETs a path of the server as the given user; answers the envelope. */
    public static JSONObject get(String user, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
        c.setRequestProperty("Cookie", session(user));
        return new JSONObject(read(c));
    }

    /** POSTs a form to the server as the given user; answers the envelope. */
    public static JSONObject post(String user, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
        if (user != null) {
            c.setRequestProperty("Cookie", session(user));
        }
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(read(c));
    }

    private static String read(HttpURLConnection c) throws Exception {
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }
}
