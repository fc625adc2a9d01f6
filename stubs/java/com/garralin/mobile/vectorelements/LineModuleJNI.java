/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Line, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.Handles;

public class LineModuleJNI {
  public static long Line_getGeometry(long a0, Line a1) { return Handles.ptr(a0, "Geometry"); }
  public static long Line_getPoses(long a0, Line a1) { return Handles.ptr(a0, "Poses"); }
  public static long Line_getStyle(long a0, Line a1) { return Handles.ptr(a0, "Style"); }
  public static void Line_setGeometry(long a0, Line a1, long a2, LineGeometry a3) { Handles.set(a0, "Geometry", new Object[] {a2, a3}); }
  public static void Line_setPoses(long a0, Line a1, long a2, MapPosVector a3) { Handles.set(a0, "Poses", new Object[] {a2, a3}); }
  public static void Line_setStyle(long a0, Line a1, long a2, LineStyle a3) { Handles.set(a0, "Style", new Object[] {a2, a3}); }
  public static String Line_swigGetClassName(long a0, Line a1) { return Handles.className(a0, "Line"); }
  public static Object Line_swigGetDirectorObject(long a0, Line a1) { return Handles.director(a0); }
  public static void delete_Line(long a0) { Handles.release(a0); }
  public static long new_Line__SWIG_0(long a0, LineGeometry a1, long a2, LineStyle a3) { return Handles.construct("Line", a0, a1, a2, a3); }
  public static long new_Line__SWIG_1(long a0, MapPosVector a1, long a2, LineStyle a3) { return Handles.construct("Line", a0, a1, a2, a3); }
}
