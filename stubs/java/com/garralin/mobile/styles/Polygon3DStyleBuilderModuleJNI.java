/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Polygon3DStyleBuilder, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.styles;

import com.garralin.mobile.Handles;

public class Polygon3DStyleBuilderModuleJNI {
  public static long Polygon3DStyleBuilder_buildStyle(long a0, Polygon3DStyleBuilder a1) { return Handles.build(a0, "Polygon3DStyle"); }
  public static long Polygon3DStyleBuilder_getSideColor(long a0, Polygon3DStyleBuilder a1) { return Handles.ptr(a0, "SideColor"); }
  public static void Polygon3DStyleBuilder_setSideColor(long a0, Polygon3DStyleBuilder a1, long a2, com.garralin.mobile.graphics.Color a3) { Handles.set(a0, "SideColor", new Object[] {a2, a3}); }
  public static String Polygon3DStyleBuilder_swigGetClassName(long a0, Polygon3DStyleBuilder a1) { return Handles.className(a0, "Polygon3DStyleBuilder"); }
  public static Object Polygon3DStyleBuilder_swigGetDirectorObject(long a0, Polygon3DStyleBuilder a1) { return Handles.director(a0); }
  public static void delete_Polygon3DStyleBuilder(long a0) { Handles.release(a0); }
  public static long new_Polygon3DStyleBuilder() { return Handles.construct("Polygon3DStyleBuilder"); }
}
