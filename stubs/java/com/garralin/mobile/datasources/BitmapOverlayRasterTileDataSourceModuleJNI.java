/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of BitmapOverlayRasterTileDataSource, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.Handles;

public class BitmapOverlayRasterTileDataSourceModuleJNI {
  /**
   * Does nothing in this stub; a SWIG-generated director entry point switches the director's hold
   * on the Java object between a strong and a weak reference.
   */
  public static void BitmapOverlayRasterTileDataSource_change_ownership(BitmapOverlayRasterTileDataSource a0, long a1, boolean a2) {}
  public static void BitmapOverlayRasterTileDataSource_director_connect(BitmapOverlayRasterTileDataSource a0, long a1, boolean a2, boolean a3) { Handles.bind(a1, a0); }
  public static long BitmapOverlayRasterTileDataSource_getDataExtent(long a0, BitmapOverlayRasterTileDataSource a1) { return Handles.ptr(a0, "DataExtent"); }
  public static long BitmapOverlayRasterTileDataSource_loadTile(long a0, BitmapOverlayRasterTileDataSource a1, long a2, MapTile a3) { return 0L; }
  public static long BitmapOverlayRasterTileDataSource_loadTileSwigExplicitBitmapOverlayRasterTileDataSource(long a0, BitmapOverlayRasterTileDataSource a1, long a2, MapTile a3) { return 0L; }
  public static String BitmapOverlayRasterTileDataSource_swigGetClassName(long a0, BitmapOverlayRasterTileDataSource a1) { return Handles.className(a0, "BitmapOverlayRasterTileDataSource"); }
  public static Object BitmapOverlayRasterTileDataSource_swigGetDirectorObject(long a0, BitmapOverlayRasterTileDataSource a1) { return Handles.director(a0); }
  public static void delete_BitmapOverlayRasterTileDataSource(long a0) { Handles.release(a0); }
  public static long new_BitmapOverlayRasterTileDataSource(int a0, int a1, long a2, Bitmap a3, long a4, Projection a5, long a6, MapPosVector a7, long a8, ScreenPosVector a9) { return Handles.construct("BitmapOverlayRasterTileDataSource", a0, a1, a2, a3, a4, a5, a6, a7, a8, a9); }
}
