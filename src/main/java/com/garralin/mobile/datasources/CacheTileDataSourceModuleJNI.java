/*
 * Declares the native entry points behind CacheTileDataSource and receives callbacks from native
 * code into Java. Each instance method takes the native pointer followed by the Java object it
 * belongs to, and CacheTileDataSource uses the SwigExplicit variants for subclasses. The static
 * SwigDirector methods are called from native code to run a Java object's methods, which may be
 * overridden, and they convert pointers to and from wrappers. The static initializer runs the
 * native module setup when the class loads.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.datasources.components.TileData;

public class CacheTileDataSourceModuleJNI {
  public final static native void delete_CacheTileDataSource(long jarg1);
  /**
   * Creates the native cache around the source given by its pointer and returns the new native
   * pointer.
   */
  public final static native long new_CacheTileDataSource(long jarg1, TileDataSource jarg1_);
  public final static native void CacheTileDataSource_director_connect(CacheTileDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void CacheTileDataSource_change_ownership(CacheTileDataSource obj, long cptr, boolean take_or_release);
  public final static native void CacheTileDataSource_clear(long jarg1, CacheTileDataSource jarg1_);
  public final static native long CacheTileDataSource_getCapacity(long jarg1, CacheTileDataSource jarg1_);
  public final static native long CacheTileDataSource_getDataSource(long jarg1, CacheTileDataSource jarg1_);
  public final static native int CacheTileDataSource_getMaxZoom(long jarg1, CacheTileDataSource jarg1_);
  public final static native int CacheTileDataSource_getMaxZoomSwigExplicitCacheTileDataSource(long jarg1, CacheTileDataSource jarg1_);
  public final static native int CacheTileDataSource_getMinZoom(long jarg1, CacheTileDataSource jarg1_);
  public final static native int CacheTileDataSource_getMinZoomSwigExplicitCacheTileDataSource(long jarg1, CacheTileDataSource jarg1_);
  public final static native void CacheTileDataSource_notifyTilesChanged(long jarg1, CacheTileDataSource jarg1_, boolean jarg2);
  public final static native void CacheTileDataSource_notifyTilesChangedSwigExplicitCacheTileDataSource(long jarg1, CacheTileDataSource jarg1_, boolean jarg2);
  public final static native void CacheTileDataSource_setCapacity(long jarg1, CacheTileDataSource jarg1_, long jarg2);
  public final static native String CacheTileDataSource_swigGetClassName(long jarg1, CacheTileDataSource jarg1_);
  public final static native Object CacheTileDataSource_swigGetDirectorObject(long jarg1, CacheTileDataSource jarg1_);
  public final static native long CacheTileDataSource_SWIGSmartPtrUpcast(long jarg1);

  /**
   * Each callback only invokes the matching Java method, so dispatch follows the runtime class of
   * self, including subclass overrides.
   */
  public static void SwigDirector_CacheTileDataSource_clear(CacheTileDataSource self) {
    self.clear();
  }
  public static long SwigDirector_CacheTileDataSource_getCapacity(CacheTileDataSource self) {
    return self.getCapacity();
  }
  public static int SwigDirector_CacheTileDataSource_getMinZoom(CacheTileDataSource self) {
    return self.getMinZoom();
  }
  public static int SwigDirector_CacheTileDataSource_getMaxZoom(CacheTileDataSource self) {
    return self.getMaxZoom();
  }
  public static long SwigDirector_CacheTileDataSource_loadTile(CacheTileDataSource self, long tile) {
    // The tile pointer is wrapped in a MapTile marked as owning it, and the Java result is turned
    // back into a raw pointer for native code.
    return TileData.getCPtr(self.loadTile(new MapTile(tile, true)));
  }
  public static void SwigDirector_CacheTileDataSource_notifyTilesChanged(CacheTileDataSource self, boolean removeCache) {
    self.notifyTilesChanged(removeCache);
  }
  public static void SwigDirector_CacheTileDataSource_setCapacity(CacheTileDataSource self, long newCapacity) {
    self.setCapacity(newCapacity);
  }
  private final static native void swig_module_init();
  static {
    // Runs once when the class is first initialized, before any native method here is used.
    swig_module_init();
  }
}
