/*
 * Declares the native entry points that the Java HTTPTileDataSource wrapper calls to reach its
 * native counterpart, together with static methods through which native code calls back into Java
 * overrides. Each instance method takes the raw native pointer first and then the Java object it
 * belongs to. Results that are native objects come back as raw long pointers for the wrapper to
 * wrap. Java runs the static initializer, and with it swig_module_init, before any other static
 * member of this class can be used.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;

public class HTTPTileDataSourceModuleJNI {
  /**
   * Builds a tile URL from a string argument and a MapTile pointer; this entry goes through native
   * virtual dispatch.
   */
  public final static native String HTTPTileDataSource_buildTileURL(long jarg1, HTTPTileDataSource jarg1_, String jarg2, long jarg3, MapTile jarg3_);
  /**
   * The SwigExplicit form runs the native class's own implementation without virtual dispatch, so
   * a Java override that calls its superclass does not loop back into itself.
   */
  public final static native String HTTPTileDataSource_buildTileURLSwigExplicitHTTPTileDataSource(long jarg1, HTTPTileDataSource jarg1_, String jarg2, long jarg3, MapTile jarg3_);
  /**
   * Returns a raw pointer to native tile data rather than a Java object; the caller decides how to
   * wrap it.
   */
  public final static native long HTTPTileDataSource_loadTile(long jarg1, HTTPTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native long HTTPTileDataSource_loadTile_gwJson(long jarg1, HTTPTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native long HTTPTileDataSource_loadTileSwigExplicitHTTPTileDataSource(long jarg1, HTTPTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  public final static native long HTTPTileDataSource_loadTileBaidu(long jarg1, HTTPTileDataSource jarg1_, long jarg2, MapTile jarg2_);
  /**
   * The subdomain list is passed as a StringVector pointer plus its Java wrapper.
   */
  public final static native void HTTPTileDataSource_setSubdomains(long jarg1, HTTPTileDataSource jarg1_, long jarg2, StringVector jarg2_);
  public final static native String HTTPTileDataSource_getBaseURL(long jarg1, HTTPTileDataSource jarg1_);
  public final static native void HTTPTileDataSource_setBaseURL(long jarg1, HTTPTileDataSource jarg1_, String jarg2);
  /**
   * Returns a raw StringVector pointer, not a Java list.
   */
  public final static native long HTTPTileDataSource_getSubdomains(long jarg1, HTTPTileDataSource jarg1_);
  public final static native int HTTPTileDataSource_getRequestCount(long jarg1, HTTPTileDataSource jarg1_);
  public final static native void HTTPTileDataSource_resetRequestCount(long jarg1, HTTPTileDataSource jarg1_);
  public final static native void HTTPTileDataSource_setCacheSize(long jarg1, HTTPTileDataSource jarg1_, int jarg2);
  /**
   * Takes a boolean flag and a path string together in one call.
   */
  public final static native void HTTPTileDataSource_setCachePath(long jarg1, HTTPTileDataSource jarg1_, boolean jarg2, String jarg3);
  public final static native void HTTPTileDataSource_setTMSScheme(long jarg1, HTTPTileDataSource jarg1_, boolean jarg2);
  public final static native boolean HTTPTileDataSource_isTMSScheme(long jarg1, HTTPTileDataSource jarg1_);
  public final static native void HTTPTileDataSource_setHTTPHeaders(long jarg1, HTTPTileDataSource jarg1_, long jarg2, StringMap jarg2_);
  /**
   * Returns a raw StringMap pointer for the caller to wrap.
   */
  public final static native long HTTPTileDataSource_getHTTPHeaders(long jarg1, HTTPTileDataSource jarg1_);
  public final static native void HTTPTileDataSource_setBaiduTile(long jarg1, HTTPTileDataSource jarg1_, boolean jarg2);
  public final static native void HTTPTileDataSource_setMaxAgeHeaderCheck(long jarg1, HTTPTileDataSource jarg1_, boolean jarg2);
  public final static native boolean HTTPTileDataSource_isMaxAgeHeaderCheck(long jarg1, HTTPTileDataSource jarg1_);
  /**
   * These three cache size limits are read from native code on every call, not stored in Java.
   */
  public final static native int DEFAULT_CACHE_SIZE_get();
  public final static native int MIN_CACHE_SIZE_get();
  public final static native int MAX_CACHE_SIZE_get();

  /**
   * Callback from native code: it wraps the incoming tile pointer in a MapTile that is marked as
   * owning it (true) and forwards the call to the Java object's buildTileURL.
   */
  public static String SwigDirector_HTTPTileDataSource_buildTileURL(HTTPTileDataSource jself, String jarg1, long jarg2) {
    return jself.buildTileURL(jarg1, new MapTile(jarg2, true));
  }

  public static int SwigDirector_HTTPTileDataSource_getMaxZoom(HTTPTileDataSource jself) {
    return jself.getMaxZoom();
  }

  public static int SwigDirector_HTTPTileDataSource_getMinZoom(HTTPTileDataSource jself) {
    return jself.getMinZoom();
  }

  /**
   * Unwraps the TileData returned by the Java loadTile back into a raw pointer for native code.
   */
  public static long SwigDirector_HTTPTileDataSource_loadTile(HTTPTileDataSource jself, long jarg1) {
    return TileData.getCPtr(jself.loadTile(new MapTile(jarg1, true)));
  }

  public static void SwigDirector_HTTPTileDataSource_notifyTilesChanged(HTTPTileDataSource jself, boolean jarg1) {
    jself.notifyTilesChanged(jarg1);
  }

  /**
   * Returns the new native object's pointer; the second form also takes a Projection pointer.
   */
  public final static native long new_HTTPTileDataSource__SWIG_0(int jarg1, int jarg2, String jarg3);
  public final static native long new_HTTPTileDataSource__SWIG_1(int jarg1, int jarg2, String jarg3, long jarg4, Projection jarg4_);
  public final static native void delete_HTTPTileDataSource(long jarg1);
  /**
   * Links the Java object to its native director so that native virtual calls reach Java
   * overrides; mem_own and weak_global are passed through unchanged.
   */
  public final static native void HTTPTileDataSource_director_connect(HTTPTileDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * take_or_release true gives ownership to Java, false gives it up.
   */
  public final static native void HTTPTileDataSource_change_ownership(HTTPTileDataSource obj, long cptr, boolean take_or_release);
  public final static native Object HTTPTileDataSource_swigGetDirectorObject(long jarg1, HTTPTileDataSource jarg1_);
  public final static native String HTTPTileDataSource_swigGetClassName(long jarg1, HTTPTileDataSource jarg1_);
  /**
   * Converts a pointer to this type into a pointer to its base type.
   */
  public final static native long HTTPTileDataSource_SWIGSmartPtrUpcast(long jarg1);
  private final static native void swig_module_init();

  static {
    swig_module_init();
  }
}
