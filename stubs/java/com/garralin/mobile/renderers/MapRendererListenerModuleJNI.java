/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of MapRendererListener, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.renderers;

import com.garralin.mobile.Handles;

public class MapRendererListenerModuleJNI {
  public static void MapRendererListener_change_ownership(MapRendererListener a0, long a1, boolean a2) {}
  public static void MapRendererListener_director_connect(MapRendererListener a0, long a1, boolean a2, boolean a3) { Handles.bind(a1, a0); }
  public static void MapRendererListener_onAfterDrawFrame(long a0, MapRendererListener a1) {}
  public static void MapRendererListener_onAfterDrawFrameSwigExplicitMapRendererListener(long a0, MapRendererListener a1) {}
  public static void MapRendererListener_onBeforeDrawFrame(long a0, MapRendererListener a1) {}
  public static void MapRendererListener_onBeforeDrawFrameSwigExplicitMapRendererListener(long a0, MapRendererListener a1) {}
  public static String MapRendererListener_swigGetClassName(long a0, MapRendererListener a1) { return Handles.className(a0, "MapRendererListener"); }
  public static Object MapRendererListener_swigGetDirectorObject(long a0, MapRendererListener a1) { return Handles.director(a0); }
  public static void delete_MapRendererListener(long a0) { Handles.release(a0); }
  public static long new_MapRendererListener() { return Handles.construct("MapRendererListener"); }
}
