/*
 * Wraps a native tile data source built from a list of data paths and forwards every operation to
 * it through CustomOfflineTdtTileDataSourceModuleJNI, using the pointer held in swigCPtr. Each
 * public constructor creates the native object, takes ownership of it, and then connects this Java
 * object so that native virtual calls reach any Java overrides. delete frees the native object at
 * most once, and only while this wrapper owns it. The ownership methods pass that duty to the
 * native side or take it back.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

public class CustomOfflineTdtTileDataSource extends TileDataSource {
  /**
   * This class keeps its own copy of the native pointer, separate from the base class's copy.
   * delete sets it to zero, so any method called after delete passes 0 to native code.
   */
  private long swigCPtr;

  public CustomOfflineTdtTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(CustomOfflineTdtTileDataSource obj) {
    // A null wrapper maps to 0, the same value that a deleted wrapper holds.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * When the native object already has a connected Java object, that object is returned, so a Java
   * subclass instance comes back instead of a second wrapper. A zero pointer gives null.
   */
  public static CustomOfflineTdtTileDataSource swigCreatePolymorphicInstance(long swigCPtr, boolean swigCMemOwn) {
    if (swigCPtr == 0) {
      return null;
    }
    Object directorObject = CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_swigGetDirectorObject(swigCPtr, null);
    if (directorObject != null) {
      return (CustomOfflineTdtTileDataSource) directorObject;
    }
    // No Java-side object yet: build the matching class from its native class name
    String className = CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_swigGetClassName(swigCPtr, null);
    try {
      // The native class name is resolved in this package. For example, GDALRasterTileDataSource
      // loads com.garralin.mobile.datasources.GDALRasterTileDataSource, which must declare a
      // (long, boolean) constructor. A missing class, a missing constructor or a failed cast is
      // logged and yields null.
      Class<?> objClass = Class.forName("com.garralin.mobile.datasources." + className);
      return (CustomOfflineTdtTileDataSource) objClass.getDeclaredConstructor(long.class, boolean.class).newInstance(swigCPtr, swigCMemOwn);
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized, so a finalizer and an explicit call cannot both reach the native delete. The
   * flag is cleared before the native object is freed, so a repeat call only calls super.delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomOfflineTdtTileDataSourceModuleJNI.delete_CustomOfflineTdtTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * The native object must exist before director_connect runs, because that call needs swigCPtr.
   * The final true is the weak_global argument.
   */
  public CustomOfflineTdtTileDataSource(int minZoom, int maxZoom, StringVector dataPaths, Projection projection) {
    this(CustomOfflineTdtTileDataSourceModuleJNI.new_CustomOfflineTdtTileDataSource__SWIG_2(minZoom, maxZoom, StringVector.getCPtr(dataPaths), dataPaths, Projection.getCPtr(projection), projection), true);
    CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public CustomOfflineTdtTileDataSource(StringVector dataPaths) {
    this(CustomOfflineTdtTileDataSourceModuleJNI.new_CustomOfflineTdtTileDataSource__SWIG_0(StringVector.getCPtr(dataPaths), dataPaths), true);
    CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  /**
   * dataForImage and dataForLabel pass only this object's pointer and return nothing.
   */
  public void dataForImage() {
    CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_dataForImage(swigCPtr, this);
  }
  
  public void dataForLabel() {
    CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_dataForLabel(swigCPtr, this);
  }
  
  public CustomOfflineTdtTileDataSource(int minZoom, int maxZoom, StringVector dataPaths) {
    this(CustomOfflineTdtTileDataSourceModuleJNI.new_CustomOfflineTdtTileDataSource__SWIG_1(minZoom, maxZoom, StringVector.getCPtr(dataPaths), dataPaths), true);
    CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  /**
   * Each getter wraps the returned pointer in a new Java object marked as its owner, so every call
   * yields a separate wrapper.
   */
  public MapBounds getDataExtent() {
    return new MapBounds(CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_getDataExtent(swigCPtr, this), true);
  }
  
  public StringMap getMetaData() {
    return new StringMap(CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_getMetaData(swigCPtr, this), true);
  }
  
  public MapPos getDataCenterPos() {
    return new MapPos(CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_getDataCenterPos(swigCPtr, this), true);
  }
  
  public TileData loadTile(MapTile tile) {
    // An exact instance calls the virtual native loadTile. A Java subclass calls the explicit
    // variant instead, because the virtual call would route through the director callback back
    // into the subclass override and recurse when that override calls super.loadTile.
    long cPtr = (getClass() == CustomOfflineTdtTileDataSource.class) ? CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(tile), tile) : CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_loadTileSwigExplicitCustomOfflineTdtTileDataSource(swigCPtr, this, MapTile.getCPtr(tile), tile);
    // A zero pointer means no tile and becomes null. Otherwise the TileData owns the native
    // object.
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }
  
  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete zero the pointer without freeing the native object.
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    // After release, delete no longer frees the native object, and the native side is told of the
    // change as well.
    swigCMemOwn = false;
    CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_change_ownership(this, swigCPtr, true);
  }

  public Object swigGetDirectorObject() {
    return CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  public String swigGetClassName() {
    return CustomOfflineTdtTileDataSourceModuleJNI.CustomOfflineTdtTileDataSource_swigGetClassName(swigCPtr, this);
  }

}
