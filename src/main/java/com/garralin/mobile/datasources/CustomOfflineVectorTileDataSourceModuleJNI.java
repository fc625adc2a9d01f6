/*
 * Declares the native entry points for CustomOfflineVectorTileDataSource and the static callbacks
 * that native code uses on a connected Java object. The SwigDirector_ methods forward getMinZoom,
 * getMaxZoom, loadTile and notifyTilesChanged to Java virtual calls, so subclass overrides run.
 * Unlike the list-based variant, the constructors here take the path as a Java String.
 * swig_module_init runs once in the static initializer, before any native method of this class is
 * called.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;

public class CustomOfflineVectorTileDataSourceModuleJNI {
  public static int SwigDirector_CustomOfflineVectorTileDataSource_getMinZoom(CustomOfflineVectorTileDataSource jself) {
    return jself.getMinZoom();
  }
  public static int SwigDirector_CustomOfflineVectorTileDataSource_getMaxZoom(CustomOfflineVectorTileDataSource jself) {
    return jself.getMaxZoom();
  }
  /**
   * Wraps the native tile pointer as an owning MapTile and hands back the raw pointer of the
   * returned TileData.
   */
  public static long SwigDirector_CustomOfflineVectorTileDataSource_loadTile(CustomOfflineVectorTileDataSource jself, long tile) {
    return TileData.getCPtr(jself.loadTile(new MapTile(tile, true)));
  }
  public static void SwigDirector_CustomOfflineVectorTileDataSource_notifyTilesChanged(CustomOfflineVectorTileDataSource jself, boolean expired) {
    jself.notifyTilesChanged(expired);
  }
  public final static native long CustomOfflineVectorTileDataSource_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_CustomOfflineVectorTileDataSource(long jarg1);
  /**
   * Each pointer argument is followed by its wrapper object, so the wrapper stays reachable during
   * the call.
   */
  public final static native long new_CustomOfflineVectorTileDataSource__SWIG_0(String jarg1);
  public final static native long new_CustomOfflineVectorTileDataSource__SWIG_1(int jarg1, int jarg2, String jarg3);
  public final static native long new_CustomOfflineVectorTileDataSource__SWIG_2(int jarg1, int jarg2, String jarg3, long jarg4, Projection jarg4_);
  public final static native long CustomOfflineVectorTileDataSource_getDataExtent(long jarg1, CustomOfflineVectorTileDataSource jarg1_);
  public final static native long CustomOfflineVectorTileDataSource_getMetaData(long jarg1, CustomOfflineVectorTileDataSource jarg1_);
  public final static native long CustomOfflineVectorTileDataSource_loadTile(long jarg1, CustomOfflineVectorTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native long CustomOfflineVectorTileDataSource_loadTileSwigExplicitCustomOfflineVectorTileDataSource(long jarg1, CustomOfflineVectorTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native void CustomOfflineVectorTileDataSource_change_ownership(CustomOfflineVectorTileDataSource obj, long cptr, boolean take_or_release);
  /**
   * The wrapper's constructors always pass true for weak_global.
   */
  public final static native void CustomOfflineVectorTileDataSource_director_connect(CustomOfflineVectorTileDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native Object CustomOfflineVectorTileDataSource_swigGetDirectorObject(long jarg1, CustomOfflineVectorTileDataSource jarg1_);
  public final static native String CustomOfflineVectorTileDataSource_swigGetClassName(long jarg1, CustomOfflineVectorTileDataSource jarg1_);

  static {
    swig_module_init();
  }
  private static final native void swig_module_init();
}
