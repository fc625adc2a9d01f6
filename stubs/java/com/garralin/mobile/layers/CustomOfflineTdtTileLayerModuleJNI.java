/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of CustomOfflineTdtTileLayer, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.Handles;

public class CustomOfflineTdtTileLayerModuleJNI {
  public static long CustomOfflineTdtTileLayer_getTextureCacheCapacity(long a0, CustomOfflineTdtTileLayer a1) { return Handles.ptr(a0, "TextureCacheCapacity"); }
  public static void CustomOfflineTdtTileLayer_setTextureCacheCapacity(long a0, CustomOfflineTdtTileLayer a1, long a2) { Handles.set(a0, "TextureCacheCapacity", new Object[] {a2}); }
  public static String CustomOfflineTdtTileLayer_swigGetClassName(long a0, CustomOfflineTdtTileLayer a1) { return Handles.className(a0, "CustomOfflineTdtTileLayer"); }
  public static Object CustomOfflineTdtTileLayer_swigGetDirectorObject(long a0, CustomOfflineTdtTileLayer a1) { return Handles.director(a0); }
  public static void delete_CustomOfflineTdtTileLayer(long a0) { Handles.release(a0); }
  public static long new_CustomOfflineTdtTileLayer(long a0, TileDataSource a1) { return Handles.construct("CustomOfflineTdtTileLayer", a0, a1); }
}
