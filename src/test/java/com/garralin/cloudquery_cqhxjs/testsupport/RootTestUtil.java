package com.garralin.cloudquery_cqhxjs.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.SurveyLogic;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Root part's test helpers: the stand-in server over HTTP (as the app talks to it), the SMS codes it
 * writes to its log (read back from the log stream), fresh accounts, and waiting on the main looper.
 */
public final class RootTestUtil {
    public static final String SEED_PASSWORD = "Survey@2024";
    private static final Pattern SMS = Pattern.compile("SMS to (\\d+) \\((\\w+)\\): 验证码 (\\d{6})");
    private static final List<String> LOG = new CopyOnWriteArrayList<>();
    private static boolean watching;
    private static final Random RANDOM = new Random();

    private RootTestUtil() {
    }

    public static String base() {
        return "http://127.0.0.1:" + System.getProperty("test.server.port", "18080");
    }

    /** POSTs a form (values URL-encoded) to the server and returns its JSON answer. */
    public static JSONObject post(String path, String... keyValues) throws Exception {
        return send(path, null, null, keyValues);
    }

    /** Logs in as the user over HTTP, then POSTs the form in that session (the server's view of the user). */
    public static JSONObject postAs(String user, String password, String path, String... keyValues) throws Exception {
        String[] cookie = new String[1];
        send("/security/loginMobileSthx.action", null, cookie, "username", user, "password", PubDef.getMD5(password),
                "imei", "", "guid", "", "version", "1", "type", "0", "wx_access_token", "", "openid", "");
        return send(path, cookie[0], null, keyValues);
    }

    private static JSONObject send(String path, String cookie, String[] cookieOut, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (cookieOut != null) {
            cookieOut[0] = c.getHeaderField("Set-Cookie");
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            in.transferTo(bo);
            return JSON.parseObject(bo.toString("UTF-8"));
        }
    }

    /** Logs in over HTTP as the app does; the answer's status is OK when name and password hold. */
    public static JSONObject serverLogin(String user, String password) throws Exception {
        return post("/security/loginMobileSthx.action", "username", user, "password", PubDef.getMD5(password),
                "imei", "", "guid", "", "version", "1", "type", "0", "wx_access_token", "", "openid", "");
    }

    public static boolean ok(JSONObject answer) {
        return "OK".equalsIgnoreCase(answer.getString("status"));
    }

    /** Starts reading the server's log (the SMS gateway of the stand-in) from now on. */
    public static synchronized void watchServerLog() {
        if (watching) {
            return;
        }
        watching = true;
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                out.write(b);
                if (b == '\n') {
                    LOG.add(new String(line.toByteArray(), StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true));
    }

    /** The last SMS code the server sent to the phone for the purpose, waiting up to 10 s. */
    public static String awaitSmsCode(String phone, String purpose) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            String code = null;
            for (String l : LOG) {
                Matcher m = SMS.matcher(l);
                if (m.find() && m.group(1).equals(phone) && m.group(2).equals(purpose)) {
                    code = m.group(3);
                }
            }
            if (code != null) {
                return code;
            }
            idle(100);
        }
        throw new AssertionError("no SMS code for " + phone + " (" + purpose + ") in the server log");
    }

    public static String newPhone() {
        return "139" + String.format("%08d", RANDOM.nextInt(100000000));
    }

    /** Registers a fresh public user over HTTP (code from the server log); returns {name, password, phone}. */
    public static String[] newUser(String password) throws Exception {
        return newUser(password, "500103");
    }

    /** A fresh public user whose region (and region of work) is the given one. */
    public static String[] newUser(String password, String region) throws Exception {
        return newUser(password, region, null);
    }

    /** A fresh public user with the given real name (null: a generated one). */
    public static String[] newUser(String password, String region, String realName) throws Exception {
        watchServerLog();
        String phone = newPhone();
        String name = "t" + Long.toString(System.nanoTime(), 36);
        if (!ok(post("/security/sendVertifyCode2.action", "phone", phone))) {
            throw new AssertionError("code not sent to " + phone);
        }
        String code = awaitSmsCode(phone, "register");
        JSONObject r = post("/security/register1.action", "name", name, "password", PubDef.getMD5(password),
                "phone", phone, "vertify", code, "rname", realName == null ? "测试" + name : realName, "roleIds", "10007", "sjsf", region,
                "depName", "社会公众");
        if (!ok(r)) {
            throw new AssertionError("register failed: " + r);
        }
        return new String[] {name, password, phone};
    }

    /** A fresh public user, logged in online with the app's user data open; returns {name, password, phone}. */
    public static String[] newUserLoggedIn(SurveyApp app, String password) throws Exception {
        String[] u = newUser(password);
        appLogin(app, u[0], u[1], true);
        openUserData(app, app.getSharedPreferences("user", 0).getString("userId", ""));
        return u;
    }

    /** The server address as the splash screen leaves it after asking the config center. */
    public static void pointAtServer() {
        SurveyLogic.PROTOCAL = "http";
        SurveyLogic.IP = "127.0.0.1";
        SurveyLogic.PORT = Integer.parseInt(System.getProperty("test.server.port", "18080"));
        SurveyLogic.PACKAGENAME = "";
    }

    /** Logs the app in online as SplashActivity's login step does (session cookie, prefs "user"). */
    public static void appLogin(SurveyApp app, String user, String password, boolean rememberPassword) {
        pointAtServer();
        PubDef.GwLoginInfo info = new PubDef.GwLoginInfo();
        info.longMode = 0;
        info.loginName = user;
        info.passWord = password;
        StringBuffer err = new StringBuffer();
        if (!app.getSurveyLogic().login("1", app, info, "", "", null, new ArrayList<>(), app.getMyAccount(), false, err)) {
            throw new AssertionError("login of " + user + " failed: " + err);
        }
        app.setLogin(true);
        app.setOnlineLogin(true);
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("loginname", user)
                .putString("password", rememberPassword ? password : "").commit();
    }

    /** Opens the user's local data as MainActivity's start does (per-user paths, user.db ...). */
    public static void openUserData(SurveyApp app, String userId) {
        app.setUserID(userId);
        app.initDbManager(new StringBuffer());
    }

    /** Stored credentials as LoginActivity leaves them (password mode), privacy notice already accepted. */
    public static void storeCredentials(Context context, String user, String password) {
        context.getSharedPreferences("frist_workmate", Context.MODE_PRIVATE).edit().putBoolean("splash", false).commit();
        context.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putInt("loginmode_2.13", 0).putString("loginname", user).putString("password", password).commit();
    }

    /** Runs the main looper (and lets background threads work) for about ms milliseconds. */
    public static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Lets the work that a test's screens left on ThreadUtil's pool end and post to the main thread within the test (up to 10 s), so none of it runs at the next test's start. */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool = org.robolectric.util.ReflectionHelpers.getStaticField(com.garralin.cloudquery_cqhxjs.util.ThreadUtil.class, "cachedExecutor");
        do { // a post that the idle runs (MainActivity's start-up work comes 500 ms after its start) can hand the pool more
            idleUntil(() -> pool.getActiveCount() == 0, 10000);
            idle(100);
        } while (pool.getActiveCount() != 0);
    }

    /**
     * Closes what the test opened, for a test class's @After: once its screens' background work has ended (settle), each activity
     * still alive is paused, stopped and destroyed as its controller does it, and every window left (a screen, a popup, a dialog)
     * is taken off, so that no layout pass, listener or post of this test's screens runs in the next test.
     */
    public static void closeScreens() {
        settle();
        androidx.test.runner.lifecycle.ActivityLifecycleMonitor monitor = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        for (Activity a : new ArrayList<>(monitor.getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED))) {
            instrumentation.callActivityOnPause(a);
        }
        for (androidx.test.runner.lifecycle.Stage stage : new androidx.test.runner.lifecycle.Stage[] {androidx.test.runner.lifecycle.Stage.PAUSED,
                androidx.test.runner.lifecycle.Stage.STARTED, androidx.test.runner.lifecycle.Stage.RESTARTED}) {
            for (Activity a : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
                org.robolectric.util.ReflectionHelpers.callInstanceMethod(Activity.class, a, "performStop",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true),
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "stop"));
            }
        }
        for (androidx.test.runner.lifecycle.Stage stage : new androidx.test.runner.lifecycle.Stage[] {androidx.test.runner.lifecycle.Stage.STOPPED,
                androidx.test.runner.lifecycle.Stage.CREATED}) {
            for (Activity a : new ArrayList<>(monitor.getActivitiesInStage(stage))) {
                instrumentation.callActivityOnDestroy(a);
            }
        }
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        List<View> left = new ArrayList<>(windows.getWindowViews());
        for (int i = left.size() - 1; i >= 0; i--) {
            windows.removeView(left.get(i), true);
        }
    }

    /** Idles until the condition holds or the time is up; returns the condition. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle(50);
        }
        return true;
    }

    /** The next activity of the app started, waiting up to timeoutMs (system permission requests skipped); null if none. */
    public static Intent awaitStarted(Application app, long timeoutMs) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent i;
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        return found[0];
    }

    /** The view showing the text under root (a list row on screen), or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The newest shown popup whose window holds a view of the id, or null: the latest popup may be another's (the main screen's, opened after it). */
    public static android.widget.PopupWindow shownPopup(int id) {
        return shownPopup(popup -> popup.getContentView().findViewById(id) != null);
    }

    /** The newest shown popup whose content is a view of the type (a popup built in code, with no view ids), or null: the latest popup may be another's. */
    public static android.widget.PopupWindow shownPopup(Class<? extends View> content) {
        return shownPopup(popup -> content.isInstance(popup.getContentView()));
    }

    private static android.widget.PopupWindow shownPopup(java.util.function.Predicate<android.widget.PopupWindow> wanted) {
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i);
            if (v.getClass().getName().equals("android.widget.PopupWindow$PopupDecorView")) {
                android.widget.PopupWindow popup = org.robolectric.util.ReflectionHelpers.getField(v, "this$0");
                if (wanted.test(popup)) {
                    return popup;
                }
            }
        }
        return null;
    }

    /** The newest shown dialog of the type, or null: the latest dialog may be another's (the main screen's, opened after it). */
    public static <T extends android.app.Dialog> T shownDialog(Class<T> type) {
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return type.cast(shown.get(i));
            }
        }
        return null;
    }

    /** Taps the text on screen: the nearest view around it that reacts to a tap. */
    public static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("\"" + text + "\" is not on screen");
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** A finger put down and lifted on the middle of v, as the window delivers it (a 0 px view takes none). */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        touch(v.getRootView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }

    /** A finger put down and lifted at (x, y) of the window that screen is the root of. */
    public static void touch(View screen, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Pulls the ScrollLayout panel that holds the tab up full and lets it slide over the page, on the frames the screen draws, then puts a
     * finger on the tab dp from its start (a negative dp: from its end), where a detail's map tools are drawn; answers
     * whether the tab took the tap.
     */
    public static boolean tapOnRaisedPanel(View tab, float dp) {
        View panel = tab;
        while (!(panel instanceof com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout)) {
            panel = (View) panel.getParent();
        }
        ((com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout) panel).setToClosed();
        View screen = tab.getRootView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888));
        for (long end = System.currentTimeMillis() + 5000; panel.getScrollY() != 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(frame);
        }
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        float density = tab.getResources().getDisplayMetrics().density;
        float x = at[0] + (dp < 0 ? tab.getWidth() + dp * density : dp * density);
        touch(screen, x, at[1] + tab.getHeight() / 2f);
        return tab.isSelected();
    }

    /** GpsUtils as a new process has it: nothing counted, nothing listening. */
    public static void newGps() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.garralin.cloudquery_cqhxjs.util.GpsUtils.class, "instance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(com.garralin.cloudquery_cqhxjs.util.GpsUtils.class, "satelliteCount", 0);
    }

    /** The device fixes with n satellites; answers what the counter then reads, "" if a person can't see it. */
    public static String satellitesShown(TextView counter, int n) {
        android.location.GnssStatus.Builder status = new android.location.GnssStatus.Builder();
        for (int i = 1; i <= n; i++) {
            status.addSatellite(android.location.GnssStatus.CONSTELLATION_GPS, i, 40, 45, 90, true, true, true, false, 0, false, 0);
        }
        shadowOf((android.location.LocationManager) counter.getContext().getApplicationContext().getSystemService(Context.LOCATION_SERVICE))
                .simulateGnssStatus(status.build());
        idle(300);
        return counter.isShown() && counter.getWidth() > 0 ? counter.getText().toString() : "";
    }

    /**
     * A camera screen started with the phone's own sensors (gravity and compass), held upright with its camera to
     * the east or the west, at a GPS fix at 106.4065, 29.586.
     */
    public static <T extends Activity> T cameraFacing(Class<T> screen, Intent intent, SurveyApp app, boolean east) {
        org.robolectric.android.controller.ActivityController<T> started = org.robolectric.Robolectric.buildActivity(screen, intent);
        org.robolectric.shadows.ShadowSensorManager sensors = shadowOf((android.hardware.SensorManager) started.get().getSystemService(Context.SENSOR_SERVICE));
        android.hardware.Sensor gravity = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
        android.hardware.Sensor compass = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(gravity);
        sensors.addSensor(compass);
        T camera = started.setup().visible().get();
        idle(300);
        app.getLocationService().startGps(); // GPS is on while the app runs
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLongitude(106.4065);
        fix.setLatitude(29.586);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) camera.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // gravity along the phone's top edge; the field (north and down) along its -y and its x (north: the camera
        // faces west) or -x (south: the camera faces east)
        sensors.sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(gravity, new float[] {0f, 9.81f, 0f}).setTimestamp(1).build());
        sensors.sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder(compass, new float[] {east ? -20f : 20f, -40f, 0f}).setTimestamp(2).build());
        idle(300);
        return camera;
    }

    /** The middle {lon, lat} of a photo footprint's four corners, read from its WKT (the fifth point closes the ring). */
    public static double[] footprintMiddle(String wkt) {
        String[] corners = wkt.replaceAll("[^0-9., ]", "").trim().split("\\s*,\\s*");
        double[] middle = new double[2];
        for (int i = 0; i < 4; i++) {
            String[] xy = corners[i].trim().split("\\s+");
            middle[0] += Double.parseDouble(xy[0]) / 4;
            middle[1] += Double.parseDouble(xy[1]) / 4;
        }
        return middle;
    }
}
