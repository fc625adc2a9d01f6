/*
 * Declares the native entry points behind GDALRasterTileDataSource: construction from two ints and
 * one or two strings, deletion, class-name and director lookup, tile loading, data extent and
 * ownership changes. The public static SwigDirector methods run the other way, letting native code
 * call getMaxZoom, getMinZoom, loadTile and notifyTilesChanged on the Java object. The static
 * initializer calls swig_module_init once when the class loads, before any of these natives can be
 * used.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.datasources.components.TileData;

public class GDALRasterTileDataSourceModuleJNI {
  public final static native void delete_GDALRasterTileDataSource(long jarg1);
  public final static native long new_GDALRasterTileDataSource__SWIG_0(int jarg1, int jarg2, String jarg3);
  public final static native long new_GDALRasterTileDataSource__SWIG_1(int jarg1, int jarg2, String jarg3, String jarg4);
  public final static native String GDALRasterTileDataSource_swigGetClassName(long jarg1, GDALRasterTileDataSource jarg1_);
  public final static native Object GDALRasterTileDataSource_swigGetDirectorObject(long jarg1, GDALRasterTileDataSource jarg1_);
  /**
   * Calls the native base implementation directly instead of the virtual one, so an overriding
   * Java loadTile that calls up into it does not loop back into itself.
   */
  public final static native long GDALRasterTileDataSource_loadTileSwigExplicitGDALRasterTileDataSource(long jarg1, GDALRasterTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native void GDALRasterTileDataSource_director_connect(GDALRasterTileDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void GDALRasterTileDataSource_change_ownership(GDALRasterTileDataSource obj, long cptr, boolean take_or_release);
  public final static native long GDALRasterTileDataSource_getDataExtent(long jarg1, GDALRasterTileDataSource jarg1_);
  public final static native long GDALRasterTileDataSource_loadTile(long jarg1, GDALRasterTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native long GDALRasterTileDataSource_SWIGSmartPtrUpcast(long jarg1);

  public static int SwigDirector_GDALRasterTileDataSource_getMaxZoom(GDALRasterTileDataSource self) {
    return self.getMaxZoom();
  }

  public static int SwigDirector_GDALRasterTileDataSource_getMinZoom(GDALRasterTileDataSource self) {
    return self.getMinZoom();
  }

  /**
   * The native caller gets only the raw pointer of the TileData that the Java loadTile returns.
   */
  public static long SwigDirector_GDALRasterTileDataSource_loadTile(GDALRasterTileDataSource self, long MapTile) {
    return TileData.getCPtr(self.loadTile(new MapTile(MapTile, true)));
  }

  public static void SwigDirector_GDALRasterTileDataSource_notifyTilesChanged(GDALRasterTileDataSource self, boolean arg0) {
    self.notifyTilesChanged(arg0);
  }

  private final static native void swig_module_init();
  static {
    swig_module_init();
  }
}
