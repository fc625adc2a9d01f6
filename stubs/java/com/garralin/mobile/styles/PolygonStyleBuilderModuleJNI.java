/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of PolygonStyleBuilder, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.styles;

import com.garralin.mobile.Handles;

public class PolygonStyleBuilderModuleJNI {
  public static long PolygonStyleBuilder_buildStyle(long a0, PolygonStyleBuilder a1) { return Handles.build(a0, "PolygonStyle"); }
  public static long PolygonStyleBuilder_getLineStyle(long a0, PolygonStyleBuilder a1) { return Handles.ptr(a0, "LineStyle"); }
  public static void PolygonStyleBuilder_setLineStyle(long a0, PolygonStyleBuilder a1, long a2, LineStyle a3) { Handles.set(a0, "LineStyle", new Object[] {a2, a3}); }
  public static String PolygonStyleBuilder_swigGetClassName(long a0, PolygonStyleBuilder a1) { return Handles.className(a0, "PolygonStyleBuilder"); }
  public static Object PolygonStyleBuilder_swigGetDirectorObject(long a0, PolygonStyleBuilder a1) { return Handles.director(a0); }
  public static void delete_PolygonStyleBuilder(long a0) { Handles.release(a0); }
  public static long new_PolygonStyleBuilder() { return Handles.construct("PolygonStyleBuilder"); }
}
