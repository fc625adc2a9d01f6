/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Polygon3DStyle, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.styles;

import com.garralin.mobile.Handles;

public class Polygon3DStyleModuleJNI {
  public static long Polygon3DStyle_getSideColor(long a0, Polygon3DStyle a1) { return Handles.ptr(a0, "SideColor"); }
  public static String Polygon3DStyle_swigGetClassName(long a0, Polygon3DStyle a1) { return Handles.className(a0, "Polygon3DStyle"); }
  public static Object Polygon3DStyle_swigGetDirectorObject(long a0, Polygon3DStyle a1) { return Handles.director(a0); }
  public static void delete_Polygon3DStyle(long a0) { Handles.release(a0); }
  public static long new_Polygon3DStyle(long a0, com.garralin.mobile.graphics.Color a1, long a2, com.garralin.mobile.graphics.Color a3) { return Handles.construct("Polygon3DStyle", a0, a1, a2, a3); }
}
