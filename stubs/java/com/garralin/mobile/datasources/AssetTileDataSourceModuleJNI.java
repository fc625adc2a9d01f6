/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of AssetTileDataSource, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.Handles;

public class AssetTileDataSourceModuleJNI {
  public static String AssetTileDataSource_buildAssetPath(long a0, AssetTileDataSource a1, String a2, long a3, MapTile a4) { return null; }
  public static String AssetTileDataSource_buildAssetPathSwigExplicitAssetTileDataSource(long a0, AssetTileDataSource a1, String a2, long a3, MapTile a4) { return null; }
  public static void AssetTileDataSource_change_ownership(AssetTileDataSource a0, long a1, boolean a2) {}
  public static void AssetTileDataSource_director_connect(AssetTileDataSource a0, long a1, boolean a2, boolean a3) { Handles.bind(a1, a0); }
  public static long AssetTileDataSource_loadTile(long a0, AssetTileDataSource a1, long a2, MapTile a3) { return 0L; }
  public static long AssetTileDataSource_loadTileSwigExplicitAssetTileDataSource(long a0, AssetTileDataSource a1, long a2, MapTile a3) { return 0L; }
  public static String AssetTileDataSource_swigGetClassName(long a0, AssetTileDataSource a1) { return Handles.className(a0, "AssetTileDataSource"); }
  public static Object AssetTileDataSource_swigGetDirectorObject(long a0, AssetTileDataSource a1) { return Handles.director(a0); }
  public static void delete_AssetTileDataSource(long a0) { Handles.release(a0); }
  public static long new_AssetTileDataSource(int a0, int a1, String a2) { return Handles.construct("AssetTileDataSource", a0, a1, a2); }
}
