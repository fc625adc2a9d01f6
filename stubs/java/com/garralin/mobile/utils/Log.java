/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.utils;

/** The engine's log: messages go to android.util.Log under the tag "garralin". */
public class Log {
  private static final String TAG = "garralin";
  private static boolean showError = true;
  private static boolean showWarn = true;
  private static boolean showInfo = true;
  private static boolean showDebug = false;

  public static void error(String text) {
    if (showError) {
      android.util.Log.e(TAG, text);
    }
  }

  public static void warn(String text) {
    if (showWarn) {
      android.util.Log.w(TAG, text);
    }
  }

  public static void info(String text) {
    if (showInfo) {
      android.util.Log.i(TAG, text);
    }
  }

  public static void debug(String text) {
    if (showDebug) {
      android.util.Log.d(TAG, text);
    }
  }

  public static void setShowError(boolean show) {
    showError = show;
  }

  public static void setShowWarn(boolean show) {
    showWarn = show;
  }

  public static void setShowInfo(boolean show) {
    showInfo = show;
  }

  public static void setShowDebug(boolean show) {
    showDebug = show;
  }
}
