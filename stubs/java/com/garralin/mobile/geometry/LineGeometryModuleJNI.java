/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of LineGeometry, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.Handles;

public class LineGeometryModuleJNI {
  /**
   * Drops the item, and size and get below always give 0, unlike a SWIG std::vector wrapper, where
   * add appends and size counts the items.
   */
  public static void LineGeometryVector_add(long a0, LineGeometryVector a1, long a2, LineGeometry a3) {}
  public static long LineGeometryVector_capacity(long a0, LineGeometryVector a1) { return 0L; }
  public static void LineGeometryVector_clear(long a0, LineGeometryVector a1) {}
  public static long LineGeometryVector_get(long a0, LineGeometryVector a1, int a2) { return 0L; }
  public static boolean LineGeometryVector_isEmpty(long a0, LineGeometryVector a1) { return Handles.getBoolean(a0, "Empty"); }
  public static void LineGeometryVector_reserve(long a0, LineGeometryVector a1, long a2) {}
  public static void LineGeometryVector_set(long a0, LineGeometryVector a1, int a2, long a3, LineGeometry a4) {}
  public static long LineGeometryVector_size(long a0, LineGeometryVector a1) { return 0L; }
  public static long LineGeometry_getCenterPos(long a0, LineGeometry a1) { return Handles.ptr(a0, "CenterPos"); }
  public static long LineGeometry_getPoses(long a0, LineGeometry a1) { return Handles.ptr(a0, "Poses"); }
  public static String LineGeometry_swigGetClassName(long a0, LineGeometry a1) { return Handles.className(a0, "LineGeometry"); }
  public static Object LineGeometry_swigGetDirectorObject(long a0, LineGeometry a1) { return Handles.director(a0); }
  public static void delete_LineGeometry(long a0) { Handles.release(a0); }
  public static void delete_LineGeometryVector(long a0) { Handles.release(a0); }
  public static long new_LineGeometry(long a0, MapPosVector a1) { return Handles.construct("LineGeometry", a0, a1); }
  public static long new_LineGeometryVector__SWIG_0() { return Handles.construct("LineGeometryVector"); }
  public static long new_LineGeometryVector__SWIG_1(long a0) { return Handles.construct("LineGeometryVector", a0); }
}
