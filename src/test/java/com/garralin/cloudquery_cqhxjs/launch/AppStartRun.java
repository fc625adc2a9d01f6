/*
 * Drives the app under Robolectric for a bounded time, starting from the splash activity. Each
 * pass advances the main looper, agrees to any showing dialog and turns the next started intent
 * into a built activity. It fills the login form once, when user properties are given, and cuts
 * the deadline short once MainActivity is reached. `top` always holds the activity last built or
 * brought back, and `started` maps each class to its controller so a singleTask screen gets its
 * new intent instead of a second instance. At the end, top's decor view is drawn into a bitmap and
 * written as a PNG.
 */
package com.garralin.cloudquery_cqhxjs.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of a start (run by AppStart, not by surefire): builds the manifest's launcher activity with
 * the application class from the manifest, keeps the main looper running, brings up each activity the
 * program starts, as the system would, answers the first-run privacy dialog and the login form as a
 * person would, then prints the activity on top and writes a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStartRun {
    /**
     * Used both to load activity classes by name and as the package in which view ids are looked
     * up by name.
     */
    private static final String PKG = "com.garralin.cloudquery_cqhxjs";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // the person at the device allows what the app asks for (its manifest's permissions)
        String[] permissions = app.getPackageManager().getPackageInfo(PKG, PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is only filled because the package info was asked for with
        // GET_PERMISSIONS.
        shadowOf(app).grantPermissions(permissions);
        String user = System.getProperty("start.user");
        String password = System.getProperty("start.password");
        // asSubclass throws ClassCastException if the named launcher class is not an Activity.
        Activity top = Robolectric.buildActivity(Class.forName(PKG + ".SplashActivity").asSubclass(Activity.class))
                .setup().visible().get();
        System.out.println("started: " + top.getClass().getName());
        boolean loggedIn = false;
        Map<Class<?>, ActivityController<? extends Activity>> started = new HashMap<>();
        // With the default start.seconds of 40, the deadline is 40000 ms from now.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 40);
        while (System.currentTimeMillis() < end) {
            // Moves the looper clock 200 ms so posted and delayed work due in that span runs; the
            // 50 ms sleep gives background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            clickIn(ShadowDialog.getLatestDialog(), "同意");
            // getNextStartedActivity removes the intent it returns, so each start is handled once,
            // and at most one start is handled per pass.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> held = started.get(cls);
                // Reuse needs three things: a controller for the class, its activity not
                // finishing, and a manifest launchMode of singleTask. Any other case builds a new
                // instance and replaces the map entry.
                if (held != null && !held.get().isFinishing()
                        && app.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    top = held.newIntent(next).get(); // the system hands a singleTask screen its new intent
                    System.out.println("brought back: " + cls.getName());
                } else {
                    ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next);
                    top = c.setup().visible().get();
                    started.put(cls, c);
                    System.out.println("started: " + cls.getName());
                }
            }
            if (!loggedIn && user != null && top.getClass().getSimpleName().equals("LoginActivity")) {
                // The extra 500 ms lets the login screen finish its own setup before its fields
                // are written.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                setText(top, "activity_login_et_username", user);
                setText(top, "activity_login_et_pwd", password);
                top.findViewById(id(top, "activity_login_btn")).performClick();
                loggedIn = true;
                System.out.println("login form sent for " + user);
            }
            // Fires at most once, because after it end is only 5 s away. Example with the default
            // 40 s: MainActivity at 2 s leaves 38 s, which is more than 35, so the run stops near
            // 7 s. Reached at 10 s, 30 s remain and the run goes on to 40 s.
            if (top.getClass().getSimpleName().equals("MainActivity") && System.currentTimeMillis() + 35000 < end) {
                end = System.currentTimeMillis() + 5000; // let the map screen settle, then stop
            }
        }
        System.out.println("Top activity: " + top.getClass().getName());
        View root = top.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so an unlaid-out view still yields a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("start.png", "target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static int id(Activity a, String name) {
        // getIdentifier returns 0 when no id of that name exists in the package.
        return a.getResources().getIdentifier(name, "id", PKG);
    }

    private static void setText(Activity a, String idName, String text) {
        ((TextView) a.findViewById(id(a, idName))).setText(text);
    }

    /** Clicks the view showing the given word in a dialog that is up (a person agreeing to it). */
    private static void clickIn(Dialog dialog, String word) {
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View v = find(dialog.getWindow().getDecorView(), word);
            if (v != null) {
                v.performClick();
            }
        }
    }

    /**
     * Depth-first search that returns the first clickable TextView (buttons included) whose
     * trimmed text equals word; null if there is none.
     */
    private static View find(View v, String word) {
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(word) && v.isClickable()) {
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
}
