/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of MultiLineGeometry, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.geometry;

import com.garralin.mobile.Handles;

public class MultiLineGeometryModuleJNI {
  public static long MultiLineGeometry_getGeometry(long a0, MultiLineGeometry a1, int a2) { return 0L; }
  public static String MultiLineGeometry_swigGetClassName(long a0, MultiLineGeometry a1) { return Handles.className(a0, "MultiLineGeometry"); }
  public static Object MultiLineGeometry_swigGetDirectorObject(long a0, MultiLineGeometry a1) { return Handles.director(a0); }
  public static void delete_MultiLineGeometry(long a0) { Handles.release(a0); }
  public static long new_MultiLineGeometry(long a0, LineGeometryVector a1) { return Handles.construct("MultiLineGeometry", a0, a1); }
}
