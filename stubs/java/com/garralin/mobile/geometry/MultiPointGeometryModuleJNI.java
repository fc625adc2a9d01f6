/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of MultiPointGeometry, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.geometry;

import com.garralin.mobile.Handles;

public class MultiPointGeometryModuleJNI {
  public static long MultiPointGeometry_getGeometry(long a0, MultiPointGeometry a1, int a2) { return 0L; }
  public static String MultiPointGeometry_swigGetClassName(long a0, MultiPointGeometry a1) { return Handles.className(a0, "MultiPointGeometry"); }
  public static Object MultiPointGeometry_swigGetDirectorObject(long a0, MultiPointGeometry a1) { return Handles.director(a0); }
  public static void delete_MultiPointGeometry(long a0) { Handles.release(a0); }
  public static long new_MultiPointGeometry(long a0, PointGeometryVector a1) { return Handles.construct("MultiPointGeometry", a0, a1); }
}
