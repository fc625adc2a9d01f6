/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Marker, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.Handles;

public class MarkerModuleJNI {
  public static long Marker_getStyle(long a0, Marker a1) { return Handles.ptr(a0, "Style"); }
  public static void Marker_setStyle(long a0, Marker a1, long a2, MarkerStyle a3) { Handles.set(a0, "Style", new Object[] {a2, a3}); }
  public static String Marker_swigGetClassName(long a0, Marker a1) { return Handles.className(a0, "Marker"); }
  public static Object Marker_swigGetDirectorObject(long a0, Marker a1) { return Handles.director(a0); }
  public static void delete_Marker(long a0) { Handles.release(a0); }
  public static long new_Marker__SWIG_0(long a0, Billboard a1, long a2, MarkerStyle a3) { return Handles.construct("Marker", a0, a1, a2, a3); }
  public static long new_Marker__SWIG_1(long a0, Geometry a1, long a2, MarkerStyle a3) { return Handles.construct("Marker", a0, a1, a2, a3); }
  public static long new_Marker__SWIG_2(long a0, MapPos a1, long a2, MarkerStyle a3) { return Handles.construct("Marker", a0, a1, a2, a3); }
}
