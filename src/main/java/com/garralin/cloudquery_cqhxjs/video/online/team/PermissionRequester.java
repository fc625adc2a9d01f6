/*
 * Runs a callback on a target object once a set of Android runtime permissions is held. A request
 * is built with with() and the setTarget, setRequestCode and setPermissions setters, then started
 * with execute(). execute() either calls onGranted() at once or asks the system and then polls
 * allGranted() on the main looper. Polling ends when all permissions are granted, the time limit
 * passes or the activity finishes. onGranted() finds the matching methods by reflection on the
 * annotation.
 */
package com.garralin.cloudquery_cqhxjs.video.online.team;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Asks for runtime permissions from an Activity and, once all are granted, runs the target's
 * method marked @PermissionGranted with the same request code. The answer is watched for (every
 * half second, up to a minute), since the asking activity does not pass its result on.
 */
public class PermissionRequester {
    /**
     * Poll period and total polling window in milliseconds, so the check runs at most about 120
     * times.
     */
    private static final long CHECK_INTERVAL = 500;
    private static final long CHECK_LIMIT = 60 * 1000;

    private final Activity activity;
    private Object target;
    private int requestCode;
    /**
     * Empty by default, so execute() with no permissions set sees allGranted() as true and calls
     * onGranted() at once.
     */
    private String[] permissions = new String[0];

    private PermissionRequester(Activity activity) {
        this.activity = activity;
        this.target = activity;
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    /**
     * The object whose @PermissionGranted method runs; the activity unless set.
     */
    public PermissionRequester setTarget(Object target) {
        this.target = target;
        return this;
    }

    public PermissionRequester setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequester setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void execute() {
        if (allGranted()) {
            onGranted();
            return;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        // The handler is bound to the main looper, so the checks and the callback run on the UI
        // thread whichever thread calls execute().
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = System.currentTimeMillis();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (allGranted()) {
                    onGranted();
                } else if (System.currentTimeMillis() - start < CHECK_LIMIT && !activity.isFinishing()) {
                    // Reschedules this same Runnable. If the user denies, polling stops at the
                    // limit and no callback or failure is reported.
                    handler.postDelayed(this, CHECK_INTERVAL);
                }
            }
        }, CHECK_INTERVAL);
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void onGranted() {
        // getMethods() returns only public methods, inherited ones included, so every public
        // no-argument method carrying the matching code runs.
        for (Method method : target.getClass().getMethods()) {
            PermissionGranted granted = method.getAnnotation(PermissionGranted.class);
            if (granted != null && granted.requestCode() == requestCode && method.getParameterTypes().length == 0) {
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    Log.e("PermissionRequester", "invoke " + method.getName() + ": " + e.getMessage());
                }
            }
        }
    }
}
