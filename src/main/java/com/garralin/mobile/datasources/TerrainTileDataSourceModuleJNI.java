/*
 * Declares the native entry points used by TerrainTileDataSource and the static callbacks that
 * native code invokes on it. Each instance method takes the raw pointer together with the Java
 * wrapper, which keeps the wrapper reachable during the call, while constructors and delete take
 * plain values or the pointer alone. The callbacks wrap native arguments in Java objects, call the
 * Java method (possibly a subclass override) and hand the result back as a value or a pointer.
 * swig_module_init runs once, when the class is initialized.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;

public class TerrainTileDataSourceModuleJNI {
  /**
   * Each call reads the value from native code; no Java field holds a copy.
   */
  public final static native int DEFAULT_CACHE_SIZE_get();
  public final static native int MAX_CACHE_SIZE_get();
  public final static native int MIN_CACHE_SIZE_get();
  /**
   * Registers obj for callbacks from the native object at cPtr; mem_owner carries the wrapper's
   * ownership flag as it stands just after construction.
   */
  public final static native void TerrainTileDataSource_director_connect(TerrainTileDataSource obj, long cPtr, boolean mem_owner, boolean weak_global);
  /**
   * TerrainTileDataSource calls this with false on release and true on take, after it has already
   * set its Java flag to match.
   */
  public final static native void TerrainTileDataSource_change_ownership(TerrainTileDataSource obj, long cPtr, boolean take_or_release);
  /**
   * The four constructor entries back the four public Java constructors; the ones with a
   * Projection also receive its wrapper, and the data source type arrives as its swigValue int.
   */
  public final static native long new_TerrainTileDataSource__SWIG_0(int jarg1, int jarg2, String jarg3, int jarg4);
  public final static native long new_TerrainTileDataSource__SWIG_1(int jarg1, int jarg2, String jarg3);
  public final static native long new_TerrainTileDataSource__SWIG_2(int jarg1, int jarg2, String jarg3, long jarg4, Projection jarg4_, int jarg5);
  public final static native long new_TerrainTileDataSource__SWIG_3(int jarg1, int jarg2, String jarg3, long jarg4, Projection jarg4_);
  public final static native void delete_TerrainTileDataSource(long jarg1);
  public final static native long TerrainTileDataSource_SWIGSmartPtrUpcast(long jarg1);
  public final static native String TerrainTileDataSource_buildTileURL(long jarg1, TerrainTileDataSource jarg1_, String jarg2, long jarg3, MapTile jarg3_);
  /**
   * The explicit variants are what a Java subclass reaches, so they run the native implementation
   * without dispatching back into Java.
   */
  public final static native String TerrainTileDataSource_buildTileURLSwigExplicitTerrainTileDataSource(long jarg1, TerrainTileDataSource jarg1_, String jarg2, long jarg3, MapTile jarg3_);
  public final static native String TerrainTileDataSource_getBaseURL(long jarg1, TerrainTileDataSource jarg1_);
  public final static native int TerrainTileDataSource_getDataSourceType(long jarg1, TerrainTileDataSource jarg1_);
  public final static native long TerrainTileDataSource_getHTTPHeaders(long jarg1, TerrainTileDataSource jarg1_);
  public final static native int TerrainTileDataSource_getRequestCount(long jarg1, TerrainTileDataSource jarg1_);
  public final static native long TerrainTileDataSource_getSubdomains(long jarg1, TerrainTileDataSource jarg1_);
  public final static native boolean TerrainTileDataSource_isMaxAgeHeaderCheck(long jarg1, TerrainTileDataSource jarg1_);
  public final static native boolean TerrainTileDataSource_isTMSScheme(long jarg1, TerrainTileDataSource jarg1_);
  public final static native long TerrainTileDataSource_loadTile(long jarg1, TerrainTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native long TerrainTileDataSource_loadTileSwigExplicitTerrainTileDataSource(long jarg1, TerrainTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native void TerrainTileDataSource_resetRequestCount(long jarg1, TerrainTileDataSource jarg1_);
  public final static native void TerrainTileDataSource_setBaseURL(long jarg1, TerrainTileDataSource jarg1_, String jarg2);
  public final static native void TerrainTileDataSource_setCachePath(long jarg1, TerrainTileDataSource jarg1_, boolean jarg2, String jarg3);
  public final static native void TerrainTileDataSource_setCacheSize(long jarg1, TerrainTileDataSource jarg1_, int jarg2);
  public final static native void TerrainTileDataSource_setHTTPHeaders(long jarg1, TerrainTileDataSource jarg1_, long jarg2, StringMap jarg2_);
  public final static native void TerrainTileDataSource_setMaxAgeHeaderCheck(long jarg1, TerrainTileDataSource jarg1_, boolean jarg2);
  public final static native void TerrainTileDataSource_setSubdomains(long jarg1, TerrainTileDataSource jarg1_, long jarg2, StringVector jarg2_);
  public final static native void TerrainTileDataSource_setTMSScheme(long jarg1, TerrainTileDataSource jarg1_, boolean jarg2);
  public final static native int TerrainTileDataSource_terrainMaxZoom(long jarg1, TerrainTileDataSource jarg1_);
  public final static native String TerrainTileDataSource_swigGetClassName(long jarg1, TerrainTileDataSource jarg1_);
  public final static native Object TerrainTileDataSource_swigGetDirectorObject(long jarg1, TerrainTileDataSource jarg1_);
  /**
   * Native code passes a raw tile pointer, which gets wrapped with ownership true before the Java
   * buildTileURL, possibly an override, sees it.
   */
  public static String SwigDirector_TerrainTileDataSource_buildTileURL(TerrainTileDataSource self, String dataSourceURL, long jarg1) {
    return self.buildTileURL(dataSourceURL, new MapTile(jarg1, true));
  }
  /**
   * Both zoom callbacks go through the Java methods, so a subclass overriding getMinZoom or
   * getMaxZoom supplies the values native code receives.
   */
  public static int SwigDirector_TerrainTileDataSource_getMaxZoom(TerrainTileDataSource self) {
    return self.getMaxZoom();
  }
  public static int SwigDirector_TerrainTileDataSource_getMinZoom(TerrainTileDataSource self) {
    return self.getMinZoom();
  }
  /**
   * Returns the pointer held by the TileData that loadTile produced; because
   * TerrainTileDataSource.loadTile uses the explicit entry for subclasses, an override calling
   * super gets the native result without re-entering this callback.
   */
  public static long SwigDirector_TerrainTileDataSource_loadTile(TerrainTileDataSource self, long jarg1) {
    return TileData.getCPtr(self.loadTile(new MapTile(jarg1, true)));
  }
  /**
   * notifyTilesChanged is the TileDataSource method, which makes its own exact-class choice of
   * native entry.
   */
  public static void SwigDirector_TerrainTileDataSource_notifyTilesChanged(TerrainTileDataSource self, boolean removeObsoleteTiles) {
    self.notifyTilesChanged(removeObsoleteTiles);
  }
  private final static native void swig_module_init();
  static {
    // swig_module_init is native, so the library implementing it must be loaded before this class
    // first initializes, or initialization fails with UnsatisfiedLinkError.
    swig_module_init();
  }
}
