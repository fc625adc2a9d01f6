/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of GoogleImageTileDataSource, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.Handles;

public class GoogleImageTileDataSourceModuleJNI {
  public static void GoogleImageTileDataSource_change_ownership(GoogleImageTileDataSource a0, long a1, boolean a2) {}
  public static void GoogleImageTileDataSource_director_connect(GoogleImageTileDataSource a0, long a1, boolean a2, boolean a3) { Handles.bind(a1, a0); }
  public static long GoogleImageTileDataSource_loadTile(long a0, GoogleImageTileDataSource a1, long a2, MapTile a3) { return 0L; }
  public static long GoogleImageTileDataSource_loadTileSwigExplicitGoogleImageTileDataSource(long a0, GoogleImageTileDataSource a1, long a2, MapTile a3) { return 0L; }
  public static String GoogleImageTileDataSource_swigGetClassName(long a0, GoogleImageTileDataSource a1) { return Handles.className(a0, "GoogleImageTileDataSource"); }
  public static Object GoogleImageTileDataSource_swigGetDirectorObject(long a0, GoogleImageTileDataSource a1) { return Handles.director(a0); }
  public static void delete_GoogleImageTileDataSource(long a0) { Handles.release(a0); }
  public static long new_GoogleImageTileDataSource__SWIG_0(int a0, int a1) { return Handles.construct("GoogleImageTileDataSource", a0, a1); }
  public static long new_GoogleImageTileDataSource__SWIG_1(int a0, int a1, long a2, Projection a3) { return Handles.construct("GoogleImageTileDataSource", a0, a1, a2, a3); }
}
