/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of VectorTileEventListener, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.layers;

import com.garralin.mobile.ui.VectorTileClickInfo;
import com.garralin.mobile.Handles;

public class VectorTileEventListenerModuleJNI {
  public static void VectorTileEventListener_change_ownership(VectorTileEventListener a0, long a1, boolean a2) {}
  public static void VectorTileEventListener_director_connect(VectorTileEventListener a0, long a1, boolean a2, boolean a3) { Handles.bind(a1, a0); }
  public static boolean VectorTileEventListener_onVectorTileClicked(long a0, VectorTileEventListener a1, long a2, VectorTileClickInfo a3) { return false; }
  public static boolean VectorTileEventListener_onVectorTileClickedSwigExplicitVectorTileEventListener(long a0, VectorTileEventListener a1, long a2, VectorTileClickInfo a3) { return false; }
  public static String VectorTileEventListener_swigGetClassName(long a0, VectorTileEventListener a1) { return Handles.className(a0, "VectorTileEventListener"); }
  public static Object VectorTileEventListener_swigGetDirectorObject(long a0, VectorTileEventListener a1) { return Handles.director(a0); }
  public static void delete_VectorTileEventListener(long a0) { Handles.release(a0); }
  public static long new_VectorTileEventListener() { return Handles.construct("VectorTileEventListener"); }
}
