/*
 * Wraps a native raster tile data source read from a path, with a zoom range and an optional
 * projection given as a String rather than a Projection object. It has the same lifecycle as the
 * other tile sources: the constructor creates and owns the native object and connects it for
 * callbacks, and delete frees it at most once. It exposes getDataExtent and loadTile but no
 * metadata getter.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.utils.Log;

public class GDALRasterTileDataSource extends TileDataSource {
  /**
   * A private copy of the native pointer. delete sets it to zero, after which calls pass 0.
   */
  private long swigCPtr;

  public GDALRasterTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(GDALRasterTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * An existing connected Java object is returned as is. Otherwise the native class name picks a
   * class in this package, and any reflection failure is logged and yields null.
   */
  public static GDALRasterTileDataSource swigCreatePolymorphicInstance(long swigCPtr, boolean swigCMemOwn) {
    if (swigCPtr == 0) {
      return null;
    }
    Object directorObject = GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_swigGetDirectorObject(swigCPtr, null);
    if (directorObject != null) {
      return (GDALRasterTileDataSource) directorObject;
    }
    // No Java-side object yet: build the matching class from its native class name
    String className = GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_swigGetClassName(swigCPtr, null);
    try {
      Class<?> objClass = Class.forName("com.garralin.mobile.datasources." + className);
      return (GDALRasterTileDataSource) objClass.getDeclaredConstructor(long.class, boolean.class).newInstance(swigCPtr, swigCMemOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized, with the flag cleared before the native delete, so the object is freed only once
   * even if delete and finalize both run.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GDALRasterTileDataSourceModuleJNI.delete_GDALRasterTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * Each constructor passes true for ownership and only then connects, because director_connect
   * needs swigCPtr.
   */
  public GDALRasterTileDataSource(int minZoom, int maxZoom, String path, String projection) {
    this(GDALRasterTileDataSourceModuleJNI.new_GDALRasterTileDataSource__SWIG_1(minZoom, maxZoom, path, projection), true);
    GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public GDALRasterTileDataSource(int minZoom, int maxZoom, String path) {
    this(GDALRasterTileDataSourceModuleJNI.new_GDALRasterTileDataSource__SWIG_0(minZoom, maxZoom, path), true);
    GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public MapBounds getDataExtent() {
    return new MapBounds(GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_getDataExtent(swigCPtr, this), true);
  }
  
  public TileData loadTile(MapTile tile) {
    // Subclasses use the explicit variant, so that super.loadTile runs the native implementation
    // instead of returning through the director into the override. A zero result becomes null.
    long cPtr = (getClass() == GDALRasterTileDataSource.class) ? GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(tile), tile) : GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_loadTileSwigExplicitGDALRasterTileDataSource(swigCPtr, this, MapTile.getCPtr(tile), tile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }
  
  /**
   * Dropping ownership before delete zeroes the pointer without freeing the native object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_change_ownership(this, swigCPtr, true);
  }

  public Object swigGetDirectorObject() {
    return GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  public String swigGetClassName() {
    return GDALRasterTileDataSourceModuleJNI.GDALRasterTileDataSource_swigGetClassName(swigCPtr, this);
  }

}
