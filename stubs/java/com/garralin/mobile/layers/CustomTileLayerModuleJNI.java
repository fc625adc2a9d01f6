/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of CustomTileLayer, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.Handles;

public class CustomTileLayerModuleJNI {
  public static long CustomTileLayer_getTextureCacheCapacity(long a0, CustomTileLayer a1) { return Handles.ptr(a0, "TextureCacheCapacity"); }
  public static void CustomTileLayer_setTextureCacheCapacity(long a0, CustomTileLayer a1, long a2) { Handles.set(a0, "TextureCacheCapacity", new Object[] {a2}); }
  public static String CustomTileLayer_swigGetClassName(long a0, CustomTileLayer a1) { return Handles.className(a0, "CustomTileLayer"); }
  public static Object CustomTileLayer_swigGetDirectorObject(long a0, CustomTileLayer a1) { return Handles.director(a0); }
  public static void delete_CustomTileLayer(long a0) { Handles.release(a0); }
  public static long new_CustomTileLayer(long a0, TileDataSource a1) { return Handles.construct("CustomTileLayer", a0, a1); }
}
