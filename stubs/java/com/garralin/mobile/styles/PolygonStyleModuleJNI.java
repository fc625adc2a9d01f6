/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of PolygonStyle, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.styles;

import com.garralin.mobile.Handles;

public class PolygonStyleModuleJNI {
  public static long PolygonStyle_getBitmap(long a0, PolygonStyle a1) { return Handles.ptr(a0, "Bitmap"); }
  public static long PolygonStyle_getLineStyle(long a0, PolygonStyle a1) { return Handles.ptr(a0, "LineStyle"); }
  public static String PolygonStyle_swigGetClassName(long a0, PolygonStyle a1) { return Handles.className(a0, "PolygonStyle"); }
  public static Object PolygonStyle_swigGetDirectorObject(long a0, PolygonStyle a1) { return Handles.director(a0); }
  public static void delete_PolygonStyle(long a0) { Handles.release(a0); }
  public static long new_PolygonStyle(long a0, com.garralin.mobile.graphics.Color a1, long a2, com.garralin.mobile.graphics.Bitmap a3, long a4, LineStyle a5) { return Handles.construct("PolygonStyle", a0, a1, a2, a3, a4, a5); }
}
