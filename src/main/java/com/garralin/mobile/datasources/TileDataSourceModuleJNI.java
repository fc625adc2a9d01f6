/*
 * Holds the native entry points for TileDataSource and the static callbacks that native code uses
 * to reach an overriding Java object. Class initialization calls the native swig_module_init once.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;

public class TileDataSourceModuleJNI {
  public final static native void TileDataSource_director_connect(TileDataSource obj, long cPtr, boolean mem_owner, boolean weak_global);
  public final static native void TileDataSource_change_ownership(TileDataSource obj, long cPtr, boolean take_or_release);
  /**
   * Three constructor entries back the three protected Java constructors; the Projection one also
   * receives the wrapper, which keeps it reachable during the call.
   */
  public final static native long new_TileDataSource__SWIG_0();
  public final static native long new_TileDataSource__SWIG_1(int jarg1, int jarg2);
  public final static native long new_TileDataSource__SWIG_2(int jarg1, int jarg2, long jarg3, Projection jarg3_);
  public final static native void delete_TileDataSource(long jarg1);
  public final static native int TileDataSource_getMaxZoom(long jarg1, TileDataSource jarg1_);
  /**
   * The explicit variants serve subclasses, running the native implementation without calling back
   * into Java.
   */
  public final static native int TileDataSource_getMaxZoomSwigExplicitTileDataSource(long jarg1, TileDataSource jarg1_);
  public final static native int TileDataSource_getMinZoom(long jarg1, TileDataSource jarg1_);
  public final static native int TileDataSource_getMinZoomSwigExplicitTileDataSource(long jarg1, TileDataSource jarg1_);
  public final static native long TileDataSource_getProjection(long jarg1, TileDataSource jarg1_);
  public final static native int TileDataSource_getTileSize(long jarg1, TileDataSource jarg1_);
  public final static native boolean TileDataSource_isIntervalLevel(long jarg1, TileDataSource jarg1_);
  public final static native long TileDataSource_loadTile(long jarg1, TileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native void TileDataSource_notifyTilesChanged(long jarg1, TileDataSource jarg1_, boolean jarg2);
  public final static native void TileDataSource_notifyTilesChangedSwigExplicitTileDataSource(long jarg1, TileDataSource jarg1_, boolean jarg2);
  public final static native void TileDataSource_setIntervalLevel(long jarg1, TileDataSource jarg1_, boolean jarg2);
  public final static native void TileDataSource_setTileSize(long jarg1, TileDataSource jarg1_, int jarg2);
  public final static native String TileDataSource_swigGetClassName(long jarg1, TileDataSource jarg1_);
  public final static native Object TileDataSource_swigGetDirectorObject(long jarg1, TileDataSource jarg1_);
  /**
   * Each callback dispatches through the Java method, so any override on self decides the value
   * native code receives.
   */
  public static int SwigDirector_TileDataSource_getMaxZoom(TileDataSource self) {
    return self.getMaxZoom();
  }
  public static int SwigDirector_TileDataSource_getMinZoom(TileDataSource self) {
    return self.getMinZoom();
  }
  /**
   * The raw tile pointer is wrapped with ownership true before loadTile sees it, and the result
   * goes back as TileData.getCPtr of the returned object.
   */
  public static long SwigDirector_TileDataSource_loadTile(TileDataSource self, long jarg1) {
    return TileData.getCPtr(self.loadTile(new MapTile(jarg1, true)));
  }
  public static void SwigDirector_TileDataSource_notifyTilesChanged(TileDataSource self, boolean removeObsoleteTiles) {
    self.notifyTilesChanged(removeObsoleteTiles);
  }
  private final static native void swig_module_init();
  static {
    // This call is native, so its library must already be loaded when the class initializes, or an
    // UnsatisfiedLinkError follows.
    swig_module_init();
  }
}
