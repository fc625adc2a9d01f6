/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of CustomPopup, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.styles.PopupStyle;
import com.garralin.mobile.ui.ClickType;
import java.lang.reflect.Constructor;
import com.garralin.mobile.Handles;

public class CustomPopupModuleJNI {
  public static long CustomPopup_drawBitmap(long a0, CustomPopup a1, long a2, ScreenPos a3, float a4, float a5, float a6) { return 0L; }
  public static long CustomPopup_getPopupHandler(long a0, CustomPopup a1) { return Handles.ptr(a0, "PopupHandler"); }
  public static boolean CustomPopup_processClick(long a0, CustomPopup a1, int a2, long a3, MapPos a4, long a5, ScreenPos a6) { return false; }
  public static String CustomPopup_swigGetClassName(long a0, CustomPopup a1) { return Handles.className(a0, "CustomPopup"); }
  public static Object CustomPopup_swigGetDirectorObject(long a0, CustomPopup a1) { return Handles.director(a0); }
  public static void delete_CustomPopup(long a0) { Handles.release(a0); }
  public static long new_CustomPopup__SWIG_0(long a0, Billboard a1, long a2, PopupStyle a3, long a4, CustomPopupHandler a5) { return Handles.construct("CustomPopup", a0, a1, a2, a3, a4, a5); }
  public static long new_CustomPopup__SWIG_1(long a0, Geometry a1, long a2, PopupStyle a3, long a4, CustomPopupHandler a5) { return Handles.construct("CustomPopup", a0, a1, a2, a3, a4, a5); }
  public static long new_CustomPopup__SWIG_2(long a0, MapPos a1, long a2, PopupStyle a3, long a4, CustomPopupHandler a5) { return Handles.construct("CustomPopup", a0, a1, a2, a3, a4, a5); }
}
