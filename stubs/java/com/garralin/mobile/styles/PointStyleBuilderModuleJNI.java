/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of PointStyleBuilder, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.styles;

import com.garralin.mobile.Handles;

public class PointStyleBuilderModuleJNI {
  public static long PointStyleBuilder_buildStyle(long a0, PointStyleBuilder a1) { return Handles.build(a0, "PointStyle"); }
  public static long PointStyleBuilder_getBitmap(long a0, PointStyleBuilder a1) { return Handles.ptr(a0, "Bitmap"); }
  public static float PointStyleBuilder_getClickSize(long a0, PointStyleBuilder a1) { return Handles.getFloat(a0, "ClickSize"); }
  public static float PointStyleBuilder_getSize(long a0, PointStyleBuilder a1) { return Handles.getFloat(a0, "Size"); }
  public static void PointStyleBuilder_setBitmap(long a0, PointStyleBuilder a1, long a2, com.garralin.mobile.graphics.Bitmap a3) { Handles.set(a0, "Bitmap", new Object[] {a2, a3}); }
  public static void PointStyleBuilder_setClickSize(long a0, PointStyleBuilder a1, float a2) { Handles.set(a0, "ClickSize", new Object[] {a2}); }
  public static void PointStyleBuilder_setSize(long a0, PointStyleBuilder a1, float a2) { Handles.set(a0, "Size", new Object[] {a2}); }
  public static String PointStyleBuilder_swigGetClassName(long a0, PointStyleBuilder a1) { return Handles.className(a0, "PointStyleBuilder"); }
  public static Object PointStyleBuilder_swigGetDirectorObject(long a0, PointStyleBuilder a1) { return Handles.director(a0); }
  public static void delete_PointStyleBuilder(long a0) { Handles.release(a0); }
  public static long new_PointStyleBuilder() { return Handles.construct("PointStyleBuilder"); }
}
