/*
 * Holds the native entry points used by CustomOfflineTdtTileDataSource and the static callbacks
 * that native code invokes on a connected Java object. Each native method takes a raw pointer,
 * usually followed by the Java object it came from. The SwigDirector_ methods turn native calls of
 * getMinZoom, getMaxZoom, loadTile and notifyTilesChanged into Java virtual calls, so a Java
 * subclass's overrides run. The static initializer calls swig_module_init once, when the class
 * loads and before any of its native methods can be used.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;

public class CustomOfflineTdtTileDataSourceModuleJNI {
  public static int SwigDirector_CustomOfflineTdtTileDataSource_getMinZoom(CustomOfflineTdtTileDataSource jself) {
    return jself.getMinZoom();
  }
  public static int SwigDirector_CustomOfflineTdtTileDataSource_getMaxZoom(CustomOfflineTdtTileDataSource jself) {
    return jself.getMaxZoom();
  }
  /**
   * The incoming tile pointer is wrapped as an owning MapTile before the Java call, and the
   * resulting TileData goes back to native code as its raw pointer.
   */
  public static long SwigDirector_CustomOfflineTdtTileDataSource_loadTile(CustomOfflineTdtTileDataSource jself, long tile) {
    return TileData.getCPtr(jself.loadTile(new MapTile(tile, true)));
  }
  public static void SwigDirector_CustomOfflineTdtTileDataSource_notifyTilesChanged(CustomOfflineTdtTileDataSource jself, boolean expired) {
    jself.notifyTilesChanged(expired);
  }
  public final static native long CustomOfflineTdtTileDataSource_SWIGSmartPtrUpcast(long jarg1);
  public final static native void delete_CustomOfflineTdtTileDataSource(long jarg1);
  /**
   * The three constructors mirror the Java constructors' arguments. Each pointer sits next to its
   * wrapper object so that the wrapper stays reachable during the call.
   */
  public final static native long new_CustomOfflineTdtTileDataSource__SWIG_0(long jarg1, StringVector jarg1_);
  public final static native long new_CustomOfflineTdtTileDataSource__SWIG_1(int jarg1, int jarg2, long jarg3, StringVector jarg3_);
  public final static native long new_CustomOfflineTdtTileDataSource__SWIG_2(int jarg1, int jarg2, long jarg3, StringVector jarg3_, long jarg4, Projection jarg4_);
  public final static native void CustomOfflineTdtTileDataSource_dataForImage(long jarg1, CustomOfflineTdtTileDataSource jarg1_);
  public final static native void CustomOfflineTdtTileDataSource_dataForLabel(long jarg1, CustomOfflineTdtTileDataSource jarg1_);
  public final static native long CustomOfflineTdtTileDataSource_getDataExtent(long jarg1, CustomOfflineTdtTileDataSource jarg1_);
  public final static native long CustomOfflineTdtTileDataSource_getMetaData(long jarg1, CustomOfflineTdtTileDataSource jarg1_);
  public final static native long CustomOfflineTdtTileDataSource_getDataCenterPos(long jarg1, CustomOfflineTdtTileDataSource jarg1_);
  public final static native long CustomOfflineTdtTileDataSource_loadTile(long jarg1, CustomOfflineTdtTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native long CustomOfflineTdtTileDataSource_loadTileSwigExplicitCustomOfflineTdtTileDataSource(long jarg1, CustomOfflineTdtTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native void CustomOfflineTdtTileDataSource_change_ownership(CustomOfflineTdtTileDataSource obj, long cptr, boolean take_or_release);
  /**
   * Every constructor of CustomOfflineTdtTileDataSource passes true for weak_global.
   */
  public final static native void CustomOfflineTdtTileDataSource_director_connect(CustomOfflineTdtTileDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native Object CustomOfflineTdtTileDataSource_swigGetDirectorObject(long jarg1, CustomOfflineTdtTileDataSource jarg1_);
  public final static native String CustomOfflineTdtTileDataSource_swigGetClassName(long jarg1, CustomOfflineTdtTileDataSource jarg1_);

  static {
    swig_module_init();
  }
  private static final native void swig_module_init();
}
