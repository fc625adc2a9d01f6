/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of MarkerStyleBuilder, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.styles;

import com.garralin.mobile.Handles;

/**
 * Each entry point forwards to Handles by property key, ignoring a1. setAnchorPoint stores both
 * floats under the single key AnchorPoint, separate from the AnchorPointX and AnchorPointY keys
 * its getters read.
 */
public class MarkerStyleBuilderModuleJNI {
  public static long MarkerStyleBuilder_buildStyle(long a0, MarkerStyleBuilder a1) { return Handles.build(a0, "MarkerStyle"); }
  public static float MarkerStyleBuilder_getAnchorPointX(long a0, MarkerStyleBuilder a1) { return Handles.getFloat(a0, "AnchorPointX"); }
  public static float MarkerStyleBuilder_getAnchorPointY(long a0, MarkerStyleBuilder a1) { return Handles.getFloat(a0, "AnchorPointY"); }
  public static long MarkerStyleBuilder_getBitmap(long a0, MarkerStyleBuilder a1) { return Handles.ptr(a0, "Bitmap"); }
  public static int MarkerStyleBuilder_getOrientationMode(long a0, MarkerStyleBuilder a1) { return Handles.getInt(a0, "OrientationMode"); }
  public static int MarkerStyleBuilder_getScalingMode(long a0, MarkerStyleBuilder a1) { return Handles.getInt(a0, "ScalingMode"); }
  public static float MarkerStyleBuilder_getSize(long a0, MarkerStyleBuilder a1) { return Handles.getFloat(a0, "Size"); }
  public static void MarkerStyleBuilder_setAnchorPoint(long a0, MarkerStyleBuilder a1, float a2, float a3) { Handles.set(a0, "AnchorPoint", new Object[] {a2, a3}); }
  public static void MarkerStyleBuilder_setAnchorPointX(long a0, MarkerStyleBuilder a1, float a2) { Handles.set(a0, "AnchorPointX", new Object[] {a2}); }
  public static void MarkerStyleBuilder_setAnchorPointY(long a0, MarkerStyleBuilder a1, float a2) { Handles.set(a0, "AnchorPointY", new Object[] {a2}); }
  public static void MarkerStyleBuilder_setBitmap(long a0, MarkerStyleBuilder a1, long a2, com.garralin.mobile.graphics.Bitmap a3) { Handles.set(a0, "Bitmap", new Object[] {a2, a3}); }
  public static void MarkerStyleBuilder_setOrientationMode(long a0, MarkerStyleBuilder a1, int a2) { Handles.set(a0, "OrientationMode", new Object[] {a2}); }
  public static void MarkerStyleBuilder_setScalingMode(long a0, MarkerStyleBuilder a1, int a2) { Handles.set(a0, "ScalingMode", new Object[] {a2}); }
  public static void MarkerStyleBuilder_setSize(long a0, MarkerStyleBuilder a1, float a2) { Handles.set(a0, "Size", new Object[] {a2}); }
  public static String MarkerStyleBuilder_swigGetClassName(long a0, MarkerStyleBuilder a1) { return Handles.className(a0, "MarkerStyleBuilder"); }
  public static Object MarkerStyleBuilder_swigGetDirectorObject(long a0, MarkerStyleBuilder a1) { return Handles.director(a0); }
  public static void delete_MarkerStyleBuilder(long a0) { Handles.release(a0); }
  public static long new_MarkerStyleBuilder() { return Handles.construct("MarkerStyleBuilder"); }
}
