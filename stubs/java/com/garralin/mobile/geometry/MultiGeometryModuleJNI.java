/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of MultiGeometry, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.Handles;

public class MultiGeometryModuleJNI {
  public static long MultiGeometry_getCenterPos(long a0, MultiGeometry a1) { return Handles.ptr(a0, "CenterPos"); }
  public static long MultiGeometry_getGeometry(long a0, MultiGeometry a1, int a2) { return 0L; }
  public static int MultiGeometry_getGeometryCount(long a0, MultiGeometry a1) { return Handles.getInt(a0, "GeometryCount"); }
  public static String MultiGeometry_swigGetClassName(long a0, MultiGeometry a1) { return Handles.className(a0, "MultiGeometry"); }
  public static Object MultiGeometry_swigGetDirectorObject(long a0, MultiGeometry a1) { return Handles.director(a0); }
  public static void delete_MultiGeometry(long a0) { Handles.release(a0); }
  public static long new_MultiGeometry(long a0, GeometryVector a1) { return Handles.construct("MultiGeometry", a0, a1); }
}
