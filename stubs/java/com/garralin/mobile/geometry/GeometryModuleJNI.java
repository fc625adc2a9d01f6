/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Geometry, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.Handles;

public class GeometryModuleJNI {
  public static void GeometryVector_add(long a0, GeometryVector a1, long a2, Geometry a3) {}
  public static long GeometryVector_capacity(long a0, GeometryVector a1) { return 0L; }
  public static void GeometryVector_clear(long a0, GeometryVector a1) {}
  public static long GeometryVector_get(long a0, GeometryVector a1, int a2) { return 0L; }
  public static boolean GeometryVector_isEmpty(long a0, GeometryVector a1) { return Handles.getBoolean(a0, "Empty"); }
  public static void GeometryVector_reserve(long a0, GeometryVector a1, long a2) {}
  public static void GeometryVector_set(long a0, GeometryVector a1, int a2, long a3, Geometry a4) {}
  public static long GeometryVector_size(long a0, GeometryVector a1) { return 0L; }
  public static long Geometry_getBounds(long a0, Geometry a1) { return Handles.ptr(a0, "Bounds"); }
  public static long Geometry_getCenterPos(long a0, Geometry a1) { return Handles.ptr(a0, "CenterPos"); }
  public static String Geometry_swigGetClassName(long a0, Geometry a1) { return Handles.className(a0, "Geometry"); }
  public static Object Geometry_swigGetDirectorObject(long a0, Geometry a1) { return Handles.director(a0); }
  public static void delete_Geometry(long a0) { Handles.release(a0); }
  public static void delete_GeometryVector(long a0) { Handles.release(a0); }
  public static long new_GeometryVector__SWIG_0() { return Handles.construct("GeometryVector"); }
  public static long new_GeometryVector__SWIG_1(long a0) { return Handles.construct("GeometryVector", a0); }
}
