/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of MultiPolygonGeometry, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.geometry;

import com.garralin.mobile.Handles;

public class MultiPolygonGeometryModuleJNI {
  public static long MultiPolygonGeometry_getGeometry(long a0, MultiPolygonGeometry a1, int a2) { return 0L; }
  public static String MultiPolygonGeometry_swigGetClassName(long a0, MultiPolygonGeometry a1) { return Handles.className(a0, "MultiPolygonGeometry"); }
  public static Object MultiPolygonGeometry_swigGetDirectorObject(long a0, MultiPolygonGeometry a1) { return Handles.director(a0); }
  public static void delete_MultiPolygonGeometry(long a0) { Handles.release(a0); }
  public static long new_MultiPolygonGeometry(long a0, PolygonGeometryVector a1) { return Handles.construct("MultiPolygonGeometry", a0, a1); }
}
