/*
 * Wraps a native terrain tile source in a Java object that keeps the raw native pointer in
 * swigCPtr, next to the copy held by TileDataSource. The public constructors create the native
 * object, take ownership of it and connect this instance for callbacks, so native calls to
 * buildTileURL or loadTile can reach a Java subclass override. The accessors and setters forward
 * each call through TerrainTileDataSourceModuleJNI with that pointer. delete, finalize and the
 * ownership methods decide whether the native object gets freed, and swigCreatePolymorphicInstance
 * turns a raw pointer back into a Java object.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

public class TerrainTileDataSource extends TileDataSource {
  /**
   * Kept apart from the base class pointer; delete zeroes this copy before handing on to
   * TileDataSource.delete, which zeroes the other.
   */
  private long swigCPtr;

  public TerrainTileDataSource(int minZoom, int maxZoom, String baseURL, Projection projection) {
    // Each public constructor builds the native object, wraps it with ownership true, then
    // connects this instance so native code can call back into it; connecting has to come after
    // this(...), because that call is what sets swigCPtr and swigCMemOwn.
    this(TerrainTileDataSourceModuleJNI.new_TerrainTileDataSource__SWIG_3(minZoom, maxZoom, baseURL, Projection.getCPtr(projection), projection), true);
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public TerrainTileDataSource(int minZoom, int maxZoom, String baseURL, Projection projection, TerrainTileDataSourceType dataSourceType) {
    this(TerrainTileDataSourceModuleJNI.new_TerrainTileDataSource__SWIG_2(minZoom, maxZoom, baseURL, Projection.getCPtr(projection), projection, dataSourceType.swigValue()), true);
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public TerrainTileDataSource(int minZoom, int maxZoom, String baseURL) {
    this(TerrainTileDataSourceModuleJNI.new_TerrainTileDataSource__SWIG_1(minZoom, maxZoom, baseURL), true);
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public TerrainTileDataSource(int minZoom, int maxZoom, String baseURL, TerrainTileDataSourceType dataSourceType) {
    this(TerrainTileDataSourceModuleJNI.new_TerrainTileDataSource__SWIG_0(minZoom, maxZoom, baseURL, dataSourceType.swigValue()), true);
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Wraps an existing pointer without creating or connecting anything; cMemoryOwn decides whether
   * delete will later free the native object.
   */
  public TerrainTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so callers can hand null straight to the native methods without
   * a check.
   */
  public static long getCPtr(TerrainTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * A zero pointer gives null; otherwise the Java object already connected to the native one is
   * preferred, so an instance built from Java comes back as itself with its overrides intact.
   */
  public static TerrainTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
  	if (cPtr == 0) {
  		return null;
  	}
	  Object director = TerrainTileDataSourceModuleJNI.TerrainTileDataSource_swigGetDirectorObject(cPtr, null);
		if (director != null) {
			return (TerrainTileDataSource)director;
		}
  	// The name is resolved only inside com.garralin.mobile.datasources. A class outside that package
  	// ends in a logged null.
  	String swigClassName = TerrainTileDataSourceModuleJNI.TerrainTileDataSource_swigGetClassName(cPtr, null);
    Class swigClass;
    try {
    	swigClass = Class.forName("com.garralin.mobile.datasources." + swigClassName);
    } catch (ClassNotFoundException e) {
    	Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    	return null;
    }
    java.lang.reflect.Constructor ctor;
    try {
    	ctor = swigClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
    } catch (Exception e) {
    	Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    	return null;
    }
    try {
    	// The cast sits inside the try, so a resolved class that is not a TerrainTileDataSource
    	// also ends in a logged null, like every other failure here.
    	return (TerrainTileDataSource)ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception e) {
    	Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    	return null;
    }
  }

  /**
   * An exact TerrainTileDataSource makes the virtual native call; a subclass goes through the
   * explicit entry, so a super call from its override runs the native implementation rather than
   * being routed back into the override.
   */
  protected String buildTileURL(String dataSourceURL, MapTile tile) {
    return (getClass() == TerrainTileDataSource.class) ? TerrainTileDataSourceModuleJNI.TerrainTileDataSource_buildTileURL(swigCPtr, this, dataSourceURL, MapTile.getCPtr(tile), tile) : TerrainTileDataSourceModuleJNI.TerrainTileDataSource_buildTileURLSwigExplicitTerrainTileDataSource(swigCPtr, this, dataSourceURL, MapTile.getCPtr(tile), tile);
  }

  /**
   * Frees the native object only if this wrapper owns it, clearing the flag first; since
   * swigCMemOwn is shared with the base class, super.delete then sees false and only zeroes its
   * own pointer, so the object is freed once. A second call finds swigCPtr at 0 and frees nothing
   * here.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TerrainTileDataSourceModuleJNI.delete_TerrainTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Lets garbage collection release an owned native object through the same once-only delete path.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public String getBaseURL() {
    return TerrainTileDataSourceModuleJNI.TerrainTileDataSource_getBaseURL(swigCPtr, this);
  }

  public TerrainTileDataSourceType getDataSourceType() {
    // swigToEnum throws IllegalArgumentException if native code returns an int with no matching
    // constant.
    return TerrainTileDataSourceType.swigToEnum(TerrainTileDataSourceModuleJNI.TerrainTileDataSource_getDataSourceType(swigCPtr, this));
  }

  /**
   * The map wrapper is created as owner of the pointer it receives, so deleting that map frees its
   * own native object and leaves this source alone.
   */
  public StringMap getHTTPHeaders() {
    return new StringMap(TerrainTileDataSourceModuleJNI.TerrainTileDataSource_getHTTPHeaders(swigCPtr, this), true);
  }

  public int getRequestCount() {
    return TerrainTileDataSourceModuleJNI.TerrainTileDataSource_getRequestCount(swigCPtr, this);
  }

  public StringVector getSubdomains() {
    return new StringVector(TerrainTileDataSourceModuleJNI.TerrainTileDataSource_getSubdomains(swigCPtr, this), true);
  }

  public boolean isMaxAgeHeaderCheck() {
    return TerrainTileDataSourceModuleJNI.TerrainTileDataSource_isMaxAgeHeaderCheck(swigCPtr, this);
  }

  public boolean isTMSScheme() {
    return TerrainTileDataSourceModuleJNI.TerrainTileDataSource_isTMSScheme(swigCPtr, this);
  }

  /**
   * Uses the same exact-class dispatch as buildTileURL; a zero pointer from native code becomes
   * null, and anything else becomes a TileData that owns it.
   */
  public TileData loadTile(MapTile tile) {
    long cPtr = (getClass() == TerrainTileDataSource.class) ? TerrainTileDataSourceModuleJNI.TerrainTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(tile), tile) : TerrainTileDataSourceModuleJNI.TerrainTileDataSource_loadTileSwigExplicitTerrainTileDataSource(swigCPtr, this, MapTile.getCPtr(tile), tile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public void resetRequestCount() {
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_resetRequestCount(swigCPtr, this);
  }

  public void setBaseURL(String baseURL) {
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_setBaseURL(swigCPtr, this, baseURL);
  }

  public void setCachePath(boolean persistent, String tempPath) {
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_setCachePath(swigCPtr, this, persistent, tempPath);
  }

  public void setCacheSize(int cacheCapacity) {
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_setCacheSize(swigCPtr, this, cacheCapacity);
  }

  public void setHTTPHeaders(StringMap httpHeaders) {
    // The pointer and its wrapper are both passed, so the map stays reachable while the native
    // call runs.
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_setHTTPHeaders(swigCPtr, this, StringMap.getCPtr(httpHeaders), httpHeaders);
  }

  public void setMaxAgeHeaderCheck(boolean check) {
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_setMaxAgeHeaderCheck(swigCPtr, this, check);
  }

  public void setSubdomains(StringVector subdomains) {
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_setSubdomains(swigCPtr, this, StringVector.getCPtr(subdomains), subdomains);
  }

  public void setTMSScheme(boolean isTMSMapping) {
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_setTMSScheme(swigCPtr, this, isTMSMapping);
  }

  /**
   * Ownership is cleared before delete, so the wrapper drops its pointers without freeing the
   * native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public String swigGetClassName() {
    return TerrainTileDataSourceModuleJNI.TerrainTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TerrainTileDataSourceModuleJNI.TerrainTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * After a release, delete and finalize leave the native object alive; swigTakeOwnership sets the
   * flag back so delete frees it again.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    TerrainTileDataSourceModuleJNI.TerrainTileDataSource_change_ownership(this, swigCPtr, true);
  }

  public int terrainMaxZoom() {
    return TerrainTileDataSourceModuleJNI.TerrainTileDataSource_terrainMaxZoom(swigCPtr, this);
  }
    
}
