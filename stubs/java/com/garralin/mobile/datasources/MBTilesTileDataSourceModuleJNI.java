/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of MBTilesTileDataSource, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.Handles;

public class MBTilesTileDataSourceModuleJNI {
  /**
   * Does nothing in this stub; a SWIG-generated director entry point switches the director's hold
   * on the Java object between a strong and a weak reference.
   */
  public static void MBTilesTileDataSource_change_ownership(MBTilesTileDataSource a0, long a1, boolean a2) {}
  public static void MBTilesTileDataSource_director_connect(MBTilesTileDataSource a0, long a1, boolean a2, boolean a3) { Handles.bind(a1, a0); }
  public static long MBTilesTileDataSource_getDataExtent(long a0, MBTilesTileDataSource a1) { return Handles.ptr(a0, "DataExtent"); }
  public static long MBTilesTileDataSource_getMetaData(long a0, MBTilesTileDataSource a1) { return Handles.ptr(a0, "MetaData"); }
  public static long MBTilesTileDataSource_loadTile(long a0, MBTilesTileDataSource a1, long a2, MapTile a3) { return 0L; }
  public static long MBTilesTileDataSource_loadTileSwigExplicitMBTilesTileDataSource(long a0, MBTilesTileDataSource a1, long a2, MapTile a3) { return 0L; }
  public static String MBTilesTileDataSource_swigGetClassName(long a0, MBTilesTileDataSource a1) { return Handles.className(a0, "MBTilesTileDataSource"); }
  public static Object MBTilesTileDataSource_swigGetDirectorObject(long a0, MBTilesTileDataSource a1) { return Handles.director(a0); }
  public static void delete_MBTilesTileDataSource(long a0) { Handles.release(a0); }
  public static long new_MBTilesTileDataSource__SWIG_0(String a0) { return Handles.construct("MBTilesTileDataSource", a0); }
  public static long new_MBTilesTileDataSource__SWIG_1(int a0, int a1, String a2) { return Handles.construct("MBTilesTileDataSource", a0, a1, a2); }
  public static long new_MBTilesTileDataSource__SWIG_2(int a0, int a1, String a2, int a3) { return Handles.construct("MBTilesTileDataSource", a0, a1, a2, a3); }
}
