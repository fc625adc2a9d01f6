/*
 * Tracks activities in a static list in the order addActivity was called, and treats the last
 * entry as the top. The bulk finish methods loop over a copy because they remove entries while
 * iterating, which would otherwise throw ConcurrentModificationException.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.app.Activity;

import com.garralin.cloudquery_cqhxjs.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开Activity的栈，栈顶为最后加入的Activity
 */
public class ActivityCollector {

    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        // Duplicates are ignored, so adding an activity again does not move it to the top.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭并移除某个类的所有Activity
     */
    public static void romoveActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            // The class must match exactly: instances of subclasses of cls are not finished.
            if (activity.getClass() == cls) {
                activities.remove(activity);
                // The isFinishing guard stops finish from being called on an activity that is
                // already finishing.
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public static Activity getTopActivity() {
        if (activities.isEmpty()) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    public static boolean isMainInStack() {
        for (Activity activity : activities) {
            if (activity instanceof MainActivity) {
                return true;
            }
        }
        return false;
    }

    public static void finishOtherActivityExceptMain() {
        // MainActivity instances stay in the list; every other activity is removed and finished.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof MainActivity)) {
                activities.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    public static void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is cleared here because finish itself does not remove entries; otherwise
        // removal depends on removeActivity being called.
        activities.clear();
    }
}
