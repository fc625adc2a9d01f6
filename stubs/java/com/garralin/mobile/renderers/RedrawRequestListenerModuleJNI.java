/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of RedrawRequestListener, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.renderers;

import com.garralin.mobile.Handles;

public class RedrawRequestListenerModuleJNI {
  public static void RedrawRequestListener_change_ownership(RedrawRequestListener a0, long a1, boolean a2) {}
  public static void RedrawRequestListener_director_connect(RedrawRequestListener a0, long a1, boolean a2, boolean a3) { Handles.bind(a1, a0); }
  public static void RedrawRequestListener_onRedrawRequested(long a0, RedrawRequestListener a1) {}
  public static void RedrawRequestListener_onRedrawRequestedSwigExplicitRedrawRequestListener(long a0, RedrawRequestListener a1) {}
  public static String RedrawRequestListener_swigGetClassName(long a0, RedrawRequestListener a1) { return Handles.className(a0, "RedrawRequestListener"); }
  public static Object RedrawRequestListener_swigGetDirectorObject(long a0, RedrawRequestListener a1) { return Handles.director(a0); }
  public static void delete_RedrawRequestListener(long a0) { Handles.release(a0); }
  public static long new_RedrawRequestListener() { return Handles.construct("RedrawRequestListener"); }
}
