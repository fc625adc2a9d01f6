/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of BalloonPopup, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.styles.BalloonPopupStyle;
import java.lang.reflect.Constructor;
import com.garralin.mobile.Handles;

public class BalloonPopupModuleJNI {
  /**
   * In this stub nothing is drawn: every argument is ignored and the handle 0 comes back, whereas
   * the native engine renders the popup and returns a handle to the resulting bitmap.
   */
  public static long BalloonPopup_drawBitmap(long a0, BalloonPopup a1, long a2, ScreenPos a3, float a4, float a5, float a6) { return 0L; }
  public static String BalloonPopup_getDescription(long a0, BalloonPopup a1) { return Handles.getString(a0, "Description"); }
  public static long BalloonPopup_getStyle(long a0, BalloonPopup a1) { return Handles.ptr(a0, "Style"); }
  public static String BalloonPopup_getTitle(long a0, BalloonPopup a1) { return Handles.getString(a0, "Title"); }
  public static void BalloonPopup_setDescription(long a0, BalloonPopup a1, String a2) { Handles.set(a0, "Description", new Object[] {a2}); }
  public static void BalloonPopup_setStyle(long a0, BalloonPopup a1, long a2, BalloonPopupStyle a3) { Handles.set(a0, "Style", new Object[] {a2, a3}); }
  public static void BalloonPopup_setTitle(long a0, BalloonPopup a1, String a2) { Handles.set(a0, "Title", new Object[] {a2}); }
  public static String BalloonPopup_swigGetClassName(long a0, BalloonPopup a1) { return Handles.className(a0, "BalloonPopup"); }
  public static Object BalloonPopup_swigGetDirectorObject(long a0, BalloonPopup a1) { return Handles.director(a0); }
  public static void delete_BalloonPopup(long a0) { Handles.release(a0); }
  public static long new_BalloonPopup__SWIG_0(long a0, Billboard a1, long a2, BalloonPopupStyle a3, String a4, String a5) { return Handles.construct("BalloonPopup", a0, a1, a2, a3, a4, a5); }
  public static long new_BalloonPopup__SWIG_1(long a0, Geometry a1, long a2, BalloonPopupStyle a3, String a4, String a5) { return Handles.construct("BalloonPopup", a0, a1, a2, a3, a4, a5); }
  public static long new_BalloonPopup__SWIG_2(long a0, MapPos a1, long a2, BalloonPopupStyle a3, String a4, String a5) { return Handles.construct("BalloonPopup", a0, a1, a2, a3, a4, a5); }
}
