/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of PointStyle, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.styles;

import com.garralin.mobile.Handles;

public class PointStyleModuleJNI {
  public static long PointStyle_getBitmap(long a0, PointStyle a1) { return Handles.ptr(a0, "Bitmap"); }
  public static float PointStyle_getClickSize(long a0, PointStyle a1) { return Handles.getFloat(a0, "ClickSize"); }
  public static float PointStyle_getSize(long a0, PointStyle a1) { return Handles.getFloat(a0, "Size"); }
  public static String PointStyle_swigGetClassName(long a0, PointStyle a1) { return Handles.className(a0, "PointStyle"); }
  public static Object PointStyle_swigGetDirectorObject(long a0, PointStyle a1) { return Handles.director(a0); }
  public static void delete_PointStyle(long a0) { Handles.release(a0); }
  public static long new_PointStyle(long a0, com.garralin.mobile.graphics.Color a1, long a2, com.garralin.mobile.graphics.Bitmap a3, float a4, float a5) { return Handles.construct("PointStyle", a0, a1, a2, a3, a4, a5); }
}
