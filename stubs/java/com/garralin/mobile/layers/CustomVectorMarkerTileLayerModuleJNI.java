/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of CustomVectorMarkerTileLayer, written in Java. The objects behind the handles live in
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
 * bodies are plain Java. Symbol add, delete, show and select, clear, clearHighLight,
 * highLightFeature, showSubLayers and the property-name and sub-layer-name lookups ignore their
 * arguments and give 0, 0L or nothing. The selection colours, opacities and stroke width, click
 * and selection flags, relative-coordinate flag, 3D sub-layer style, vector opacity and omitted
 * sub-layers are only recorded through Handles.set, and no method in this class reads them back.
 * The visibility, label-in-tile, render-order, cache, decoder and listener values are the only
 * ones any getter here returns.
 */
public class CustomVectorMarkerTileLayerModuleJNI {
  public static int CustomVectorMarkerTileLayer_addCustomSymbol(long a0, CustomVectorMarkerTileLayer a1, int a2, long a3, MapPosVectorVector a4, String a5, long a6, String a7) { return 0; }
  public static void CustomVectorMarkerTileLayer_clear(long a0, CustomVectorMarkerTileLayer a1) {}
  public static void CustomVectorMarkerTileLayer_clearHighLight(long a0, CustomVectorMarkerTileLayer a1) {}
  public static void CustomVectorMarkerTileLayer_deleteCustomSymbol(long a0, CustomVectorMarkerTileLayer a1, int a2) {}
  public static boolean CustomVectorMarkerTileLayer_getBkVisibile(long a0, CustomVectorMarkerTileLayer a1) { return Handles.getBoolean(a0, "BkVisibile"); }
  public static int CustomVectorMarkerTileLayer_getBuildingRenderOrder(long a0, CustomVectorMarkerTileLayer a1) { return Handles.getInt(a0, "BuildingRenderOrder"); }
  public static long CustomVectorMarkerTileLayer_getDataSourceLayerPropertyNames(long a0, CustomVectorMarkerTileLayer a1, String a2) { return 0L; }
  public static long CustomVectorMarkerTileLayer_getDataSourceLayersName(long a0, CustomVectorMarkerTileLayer a1) { return Handles.ptr(a0, "DataSourceLayersName"); }
  public static long CustomVectorMarkerTileLayer_getDataSourceSubLayersName(long a0, CustomVectorMarkerTileLayer a1, String a2) { return 0L; }
  public static int CustomVectorMarkerTileLayer_getLabelRenderOrder(long a0, CustomVectorMarkerTileLayer a1) { return Handles.getInt(a0, "LabelRenderOrder"); }
  public static boolean CustomVectorMarkerTileLayer_getLabelVisibile(long a0, CustomVectorMarkerTileLayer a1) { return Handles.getBoolean(a0, "LabelVisibile"); }
  public static long CustomVectorMarkerTileLayer_getTileCacheCapacity(long a0, CustomVectorMarkerTileLayer a1) { return Handles.ptr(a0, "TileCacheCapacity"); }
  public static long CustomVectorMarkerTileLayer_getTileDecoder(long a0, CustomVectorMarkerTileLayer a1) { return Handles.ptr(a0, "TileDecoder"); }
  public static long CustomVectorMarkerTileLayer_getVectorTileEventListener(long a0, CustomVectorMarkerTileLayer a1) { return Handles.ptr(a0, "VectorTileEventListener"); }
  public static void CustomVectorMarkerTileLayer_highLightFeature(long a0, CustomVectorMarkerTileLayer a1, int a2, String a3) {}
  public static boolean CustomVectorMarkerTileLayer_isOnlyLabelInTile(long a0, CustomVectorMarkerTileLayer a1) { return Handles.getBoolean(a0, "OnlyLabelInTile"); }
  public static void CustomVectorMarkerTileLayer_notToShowCustomSymbols(long a0, CustomVectorMarkerTileLayer a1, long a2, IntVector a3) {}
  public static void CustomVectorMarkerTileLayer_onlyShowCustomSymbol(long a0, CustomVectorMarkerTileLayer a1, boolean a2) {}
  public static long CustomVectorMarkerTileLayer_selectCustomSymbol(long a0, CustomVectorMarkerTileLayer a1, long a2, ScreenPos a3) { return 0L; }
  public static void CustomVectorMarkerTileLayer_setAllClickCallBack(long a0, CustomVectorMarkerTileLayer a1, boolean a2) { Handles.set(a0, "AllClickCallBack", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setBkVisibile(long a0, CustomVectorMarkerTileLayer a1, boolean a2) { Handles.set(a0, "BkVisibile", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setBuildingRenderOrder(long a0, CustomVectorMarkerTileLayer a1, int a2) { Handles.set(a0, "BuildingRenderOrder", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setIsRelativeCoord(long a0, CustomVectorMarkerTileLayer a1, boolean a2) { Handles.set(a0, "IsRelativeCoord", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setLabelRenderOrder(long a0, CustomVectorMarkerTileLayer a1, int a2) { Handles.set(a0, "LabelRenderOrder", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setLabelVisibile(long a0, CustomVectorMarkerTileLayer a1, boolean a2) { Handles.set(a0, "LabelVisibile", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setOmittedSubLayersForSelect(long a0, CustomVectorMarkerTileLayer a1, long a2, StringVector a3) { Handles.set(a0, "OmittedSubLayersForSelect", new Object[] {a2, a3}); }
  public static void CustomVectorMarkerTileLayer_setOnlyLabelInTile(long a0, CustomVectorMarkerTileLayer a1, boolean a2) { Handles.set(a0, "OnlyLabelInTile", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setSelectSymbolAvailable(long a0, CustomVectorMarkerTileLayer a1, boolean a2) { Handles.set(a0, "SelectSymbolAvailable", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setSelectVectorAvailable(long a0, CustomVectorMarkerTileLayer a1, boolean a2) { Handles.set(a0, "SelectVectorAvailable", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setSelectedFillColor(long a0, CustomVectorMarkerTileLayer a1, float a2, float a3, float a4) { Handles.set(a0, "SelectedFillColor", new Object[] {a2, a3, a4}); }
  public static void CustomVectorMarkerTileLayer_setSelectedFillOpacity(long a0, CustomVectorMarkerTileLayer a1, float a2) { Handles.set(a0, "SelectedFillOpacity", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setSelectedStrokeColor(long a0, CustomVectorMarkerTileLayer a1, float a2, float a3, float a4) { Handles.set(a0, "SelectedStrokeColor", new Object[] {a2, a3, a4}); }
  public static void CustomVectorMarkerTileLayer_setSelectedStrokeOpacity(long a0, CustomVectorMarkerTileLayer a1, float a2) { Handles.set(a0, "SelectedStrokeOpacity", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setSelectedStrokeWidth(long a0, CustomVectorMarkerTileLayer a1, float a2) { Handles.set(a0, "SelectedStrokeWidth", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setSubLayers3DStyle(long a0, CustomVectorMarkerTileLayer a1, long a2, StringVector a3, long a4, BoolVector a5) { Handles.set(a0, "SubLayers3DStyle", new Object[] {a2, a3, a4, a5}); }
  public static void CustomVectorMarkerTileLayer_setTileCacheCapacity(long a0, CustomVectorMarkerTileLayer a1, long a2) { Handles.set(a0, "TileCacheCapacity", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setTileLayerVectorOpacity(long a0, CustomVectorMarkerTileLayer a1, float a2) { Handles.set(a0, "TileLayerVectorOpacity", new Object[] {a2}); }
  public static void CustomVectorMarkerTileLayer_setVectorTileEventListener(long a0, CustomVectorMarkerTileLayer a1, long a2, VectorTileEventListener a3) { Handles.set(a0, "VectorTileEventListener", new Object[] {a2, a3}); }
  public static void CustomVectorMarkerTileLayer_showCustomSymbols(long a0, CustomVectorMarkerTileLayer a1, long a2, IntVector a3) {}
  public static void CustomVectorMarkerTileLayer_showSubLayers(long a0, CustomVectorMarkerTileLayer a1, long a2, StringVector a3, long a4, BoolVector a5) {}
  public static String CustomVectorMarkerTileLayer_swigGetClassName(long a0, CustomVectorMarkerTileLayer a1) { return Handles.className(a0, "CustomVectorMarkerTileLayer"); }
  public static Object CustomVectorMarkerTileLayer_swigGetDirectorObject(long a0, CustomVectorMarkerTileLayer a1) { return Handles.director(a0); }
  public static void delete_CustomVectorMarkerTileLayer(long a0) { Handles.release(a0); }
  public static long new_CustomVectorMarkerTileLayer(long a0, TileDataSource a1, long a2, VectorTileDecoder a3) { return Handles.construct("CustomVectorMarkerTileLayer", a0, a1, a2, a3); }
}
