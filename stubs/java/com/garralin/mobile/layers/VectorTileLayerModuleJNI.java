/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of VectorTileLayer, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.vectortiles.VectorTileDecoder;
import com.garralin.mobile.Handles;

/**
 * These entry points run as plain Java; a SWIG module's JNI class declares them native and
 * implemented by the engine library, so no call here reaches engine code.
 */
public class VectorTileLayerModuleJNI {
  public static int VectorTileLayer_getBuildingRenderOrder(long a0, VectorTileLayer a1) { return Handles.getInt(a0, "BuildingRenderOrder"); }
  public static int VectorTileLayer_getLabelRenderOrder(long a0, VectorTileLayer a1) { return Handles.getInt(a0, "LabelRenderOrder"); }
  public static long VectorTileLayer_getTileCacheCapacity(long a0, VectorTileLayer a1) { return Handles.ptr(a0, "TileCacheCapacity"); }
  public static long VectorTileLayer_getTileDecoder(long a0, VectorTileLayer a1) { return Handles.ptr(a0, "TileDecoder"); }
  public static long VectorTileLayer_getVectorTileEventListener(long a0, VectorTileLayer a1) { return Handles.ptr(a0, "VectorTileEventListener"); }
  public static void VectorTileLayer_setBuildingRenderOrder(long a0, VectorTileLayer a1, int a2) { Handles.set(a0, "BuildingRenderOrder", new Object[] {a2}); }
  public static void VectorTileLayer_setLabelRenderOrder(long a0, VectorTileLayer a1, int a2) { Handles.set(a0, "LabelRenderOrder", new Object[] {a2}); }
  public static void VectorTileLayer_setTileCacheCapacity(long a0, VectorTileLayer a1, long a2) { Handles.set(a0, "TileCacheCapacity", new Object[] {a2}); }
  public static void VectorTileLayer_setVectorTileEventListener(long a0, VectorTileLayer a1, long a2, VectorTileEventListener a3) { Handles.set(a0, "VectorTileEventListener", new Object[] {a2, a3}); }
  public static String VectorTileLayer_swigGetClassName(long a0, VectorTileLayer a1) { return Handles.className(a0, "VectorTileLayer"); }
  public static Object VectorTileLayer_swigGetDirectorObject(long a0, VectorTileLayer a1) { return Handles.director(a0); }
  public static void delete_VectorTileLayer(long a0) { Handles.release(a0); }
  public static long new_VectorTileLayer(long a0, TileDataSource a1, long a2, VectorTileDecoder a3) { return Handles.construct("VectorTileLayer", a0, a1, a2, a3); }
}
