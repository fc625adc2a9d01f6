/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Point, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.PointGeometry;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.Handles;

public class PointModuleJNI {
  public static long Point_getGeometry(long a0, Point a1) { return Handles.ptr(a0, "Geometry"); }
  public static long Point_getPos(long a0, Point a1) { return Handles.ptr(a0, "Pos"); }
  public static long Point_getStyle(long a0, Point a1) { return Handles.ptr(a0, "Style"); }
  public static void Point_setGeometry(long a0, Point a1, long a2, PointGeometry a3) { Handles.set(a0, "Geometry", new Object[] {a2, a3}); }
  public static void Point_setPos(long a0, Point a1, long a2, MapPos a3) { Handles.set(a0, "Pos", new Object[] {a2, a3}); }
  public static void Point_setStyle(long a0, Point a1, long a2, PointStyle a3) { Handles.set(a0, "Style", new Object[] {a2, a3}); }
  public static String Point_swigGetClassName(long a0, Point a1) { return Handles.className(a0, "Point"); }
  public static Object Point_swigGetDirectorObject(long a0, Point a1) { return Handles.director(a0); }
  public static void delete_Point(long a0) { Handles.release(a0); }
  public static long new_Point__SWIG_0(long a0, PointGeometry a1, long a2, PointStyle a3) { return Handles.construct("Point", a0, a1, a2, a3); }
  public static long new_Point__SWIG_1(long a0, MapPos a1, long a2, PointStyle a3) { return Handles.construct("Point", a0, a1, a2, a3); }
}
