/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of CustomMarkerTileLayer, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.layers;

import com.garralin.mobile.components.CustomSymbol;
import com.garralin.mobile.components.CustomSymbolType;
import com.garralin.mobile.core.BoolVector;
import com.garralin.mobile.core.IntVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.vectortiles.VectorTileDecoder;
import com.garralin.mobile.Handles;

/**
 * Where the SWIG-generated class declares native methods that run in the engine library, these
 * bodies are plain Java. Render orders, cache capacity and the event listener are kept per handle
 * in Handles. The _fZoom accessors and the calls that add, delete, show, hide or select custom
 * symbols, show sub-layers or look up property names ignore their arguments and give 0, 0L or
 * nothing, so no symbol or selection ever comes back.
 */
public class CustomMarkerTileLayerModuleJNI {
  public static float CustomMarkerTileLayer__fZoom_get(long a0, CustomMarkerTileLayer a1) { return 0f; }
  public static void CustomMarkerTileLayer__fZoom_set(long a0, CustomMarkerTileLayer a1, float a2) {}
  public static int CustomMarkerTileLayer_addCustomSymbol(long a0, CustomMarkerTileLayer a1, int a2, long a3, MapPosVectorVector a4, String a5, long a6, String a7) { return 0; }
  public static void CustomMarkerTileLayer_deleteCustomSymbol(long a0, CustomMarkerTileLayer a1, int a2) {}
  public static int CustomMarkerTileLayer_getBuildingRenderOrder(long a0, CustomMarkerTileLayer a1) { return Handles.getInt(a0, "BuildingRenderOrder"); }
  public static long CustomMarkerTileLayer_getDataSourceLayerPropertyNames(long a0, CustomMarkerTileLayer a1, String a2) { return 0L; }
  public static int CustomMarkerTileLayer_getLabelRenderOrder(long a0, CustomMarkerTileLayer a1) { return Handles.getInt(a0, "LabelRenderOrder"); }
  public static long CustomMarkerTileLayer_getTileCacheCapacity(long a0, CustomMarkerTileLayer a1) { return Handles.ptr(a0, "TileCacheCapacity"); }
  public static long CustomMarkerTileLayer_getTileDecoder(long a0, CustomMarkerTileLayer a1) { return Handles.ptr(a0, "TileDecoder"); }
  public static long CustomMarkerTileLayer_getVectorTileEventListener(long a0, CustomMarkerTileLayer a1) { return Handles.ptr(a0, "VectorTileEventListener"); }
  public static void CustomMarkerTileLayer_notToShowCustomSymbols(long a0, CustomMarkerTileLayer a1, long a2, IntVector a3) {}
  public static void CustomMarkerTileLayer_onlyShowCustomSymbol(long a0, CustomMarkerTileLayer a1, boolean a2) {}
  public static long CustomMarkerTileLayer_selectCustomSymbol(long a0, CustomMarkerTileLayer a1, long a2, ScreenPos a3) { return 0L; }
  public static void CustomMarkerTileLayer_setBuildingRenderOrder(long a0, CustomMarkerTileLayer a1, int a2) { Handles.set(a0, "BuildingRenderOrder", new Object[] {a2}); }
  public static void CustomMarkerTileLayer_setLabelRenderOrder(long a0, CustomMarkerTileLayer a1, int a2) { Handles.set(a0, "LabelRenderOrder", new Object[] {a2}); }
  public static void CustomMarkerTileLayer_setTileCacheCapacity(long a0, CustomMarkerTileLayer a1, long a2) { Handles.set(a0, "TileCacheCapacity", new Object[] {a2}); }
  public static void CustomMarkerTileLayer_setVectorTileEventListener(long a0, CustomMarkerTileLayer a1, long a2, VectorTileEventListener a3) { Handles.set(a0, "VectorTileEventListener", new Object[] {a2, a3}); }
  public static void CustomMarkerTileLayer_showCustomSymbols(long a0, CustomMarkerTileLayer a1, long a2, IntVector a3) {}
  public static void CustomMarkerTileLayer_showSubLayers(long a0, CustomMarkerTileLayer a1, long a2, StringVector a3, long a4, BoolVector a5) {}
  public static String CustomMarkerTileLayer_swigGetClassName(long a0, CustomMarkerTileLayer a1) { return Handles.className(a0, "CustomMarkerTileLayer"); }
  public static Object CustomMarkerTileLayer_swigGetDirectorObject(long a0, CustomMarkerTileLayer a1) { return Handles.director(a0); }
  public static void delete_CustomMarkerTileLayer(long a0) { Handles.release(a0); }
  public static long new_CustomMarkerTileLayer(long a0, TileDataSource a1, long a2, VectorTileDecoder a3) { return Handles.construct("CustomMarkerTileLayer", a0, a1, a2, a3); }
}
