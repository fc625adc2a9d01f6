/*
 * Wraps a native tile data source opened from a single path string, with an optional zoom range
 * and Projection. It follows the same pattern as CustomOfflineTdtTileDataSource: the pointer is
 * held in swigCPtr, every call is forwarded through CustomOfflineVectorTileDataSourceModuleJNI,
 * and the inherited flag decides who frees the native object. Constructors create the native
 * object, take ownership of it and connect this object so that native virtual calls reach Java
 * overrides.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

public class CustomOfflineVectorTileDataSource extends TileDataSource {
  /**
   * A private copy of the native pointer, separate from the base class's copy. delete sets it to
   * zero.
   */
  private long swigCPtr;

  public CustomOfflineVectorTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(CustomOfflineVectorTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns the Java object already connected to the native pointer when one exists, so a subclass
   * instance is kept. A zero pointer gives null.
   */
  public static CustomOfflineVectorTileDataSource swigCreatePolymorphicInstance(long swigCPtr, boolean swigCMemOwn) {
    if (swigCPtr == 0) {
      return null;
    }
    Object directorObject = CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_swigGetDirectorObject(swigCPtr, null);
    if (directorObject != null) {
      return (CustomOfflineVectorTileDataSource) directorObject;
    }
    // No Java-side object yet: build the matching class from its native class name
    String className = CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_swigGetClassName(swigCPtr, null);
    try {
      // A class name not found in this package, or one without a (long, boolean) constructor, is
      // logged and gives null.
      Class<?> objClass = Class.forName("com.garralin.mobile.datasources." + className);
      return (CustomOfflineVectorTileDataSource) objClass.getDeclaredConstructor(long.class, boolean.class).newInstance(swigCPtr, swigCMemOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized, so the finalizer and an explicit delete cannot both free the native object.
   * Clearing the flag first means later calls only zero the pointer and call super.delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomOfflineVectorTileDataSourceModuleJNI.delete_CustomOfflineVectorTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * Each constructor marks the new native object as owned, then connects it. director_connect must
   * follow, because it reads swigCPtr.
   */
  public CustomOfflineVectorTileDataSource(int minZoom, int maxZoom, String path, Projection projection) {
    this(CustomOfflineVectorTileDataSourceModuleJNI.new_CustomOfflineVectorTileDataSource__SWIG_2(minZoom, maxZoom, path, Projection.getCPtr(projection), projection), true);
    CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public CustomOfflineVectorTileDataSource(String path) {
    this(CustomOfflineVectorTileDataSourceModuleJNI.new_CustomOfflineVectorTileDataSource__SWIG_0(path), true);
    CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public CustomOfflineVectorTileDataSource(int minZoom, int maxZoom, String path) {
    this(CustomOfflineVectorTileDataSourceModuleJNI.new_CustomOfflineVectorTileDataSource__SWIG_1(minZoom, maxZoom, path), true);
    CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  /**
   * Both getters return a new wrapper that owns the returned native pointer.
   */
  public MapBounds getDataExtent() {
    return new MapBounds(CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_getDataExtent(swigCPtr, this), true);
  }
  
  public StringMap getMetaData() {
    return new StringMap(CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_getMetaData(swigCPtr, this), true);
  }
  
  public TileData loadTile(MapTile tile) {
    // A Java subclass takes the explicit variant, so a super.loadTile call inside its override
    // does not loop back through the director callback into itself.
    long cPtr = (getClass() == CustomOfflineVectorTileDataSource.class) ? CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(tile), tile) : CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_loadTileSwigExplicitCustomOfflineVectorTileDataSource(swigCPtr, this, MapTile.getCPtr(tile), tile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }
  
  /**
   * Ownership is dropped first, so delete only zeroes the pointer.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  /**
   * Once released, delete leaves the native object alive, and the native side records the change.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_change_ownership(this, swigCPtr, true);
  }

  public Object swigGetDirectorObject() {
    return CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  public String swigGetClassName() {
    return CustomOfflineVectorTileDataSourceModuleJNI.CustomOfflineVectorTileDataSource_swigGetClassName(swigCPtr, this);
  }

}
