/*
 * Wraps a native caching tile data source built around another TileDataSource, exposing cache
 * clearing, capacity and the wrapped source. Zoom limits and change notification go through the
 * same exact-class check as the other data sources, so subclasses reach the explicit native
 * entries. The protected constructor creates the native cache and links it to this Java object.
 * delete frees the native object when it is owned and then runs the TileDataSource cleanup.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.utils.Log;

/**
 * class CacheTileDataSource:
 * 
 * A cache datasource wrapping another tile datasource.
 */
public class CacheTileDataSource extends TileDataSource {
  private transient long swigCPtr;

  public CacheTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CacheTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static CacheTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    CacheTileDataSource result = null;
    if (cPtr == 0) {
      return result;
    }
    Object varType = CacheTileDataSourceModuleJNI.CacheTileDataSource_swigGetDirectorObject(cPtr, null);
    if (varType != null) {
      result = (CacheTileDataSource)varType;
    }
    else {
      String swigClassName = CacheTileDataSourceModuleJNI.CacheTileDataSource_swigGetClassName(cPtr, null);
      try {
        Class<?> swigClass = Class.forName("com.garralin.mobile.datasources." + swigClassName);
        result = (CacheTileDataSource)swigClass.getDeclaredConstructor(Long.TYPE,Boolean.TYPE).newInstance(cPtr, cMemoryOwn);
      } catch (Exception ex) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
      }
    }
    return result;
  }

  /**
   * Being protected, this constructor can be called only from subclasses or this package. The
   * wrapped source is passed to native code by its pointer together with the Java object.
   */
  protected CacheTileDataSource(TileDataSource dataSource) {
    this(CacheTileDataSourceModuleJNI.new_CacheTileDataSource(TileDataSource.getCPtr(dataSource), dataSource), true);
    CacheTileDataSourceModuleJNI.CacheTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public void clear() {
    CacheTileDataSourceModuleJNI.CacheTileDataSource_clear(swigCPtr, this);
  }

  /**
   * Ownership is cleared before the native free and the pointer is then zeroed, so repeated calls
   * never free this class's native object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CacheTileDataSourceModuleJNI.delete_CacheTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public long getCapacity() {
    return CacheTileDataSourceModuleJNI.CacheTileDataSource_getCapacity(swigCPtr, this);
  }

  public TileDataSource getDataSource() {
    long cPtr = CacheTileDataSourceModuleJNI.CacheTileDataSource_getDataSource(swigCPtr, this);
    // A zero pointer gives null. Otherwise the wrapped source is wrapped again through
    // TileDataSource.swigCreatePolymorphicInstance, with ownership set to true.
    return (cPtr == 0) ? null : TileDataSource.swigCreatePolymorphicInstance(cPtr, true);
  }

  public int getMaxZoom() {
    // The path is chosen by getClass equality rather than instanceof, so any subclass, even one
    // without overrides, takes the explicit native entry.
    return (getClass() == CacheTileDataSource.class) ? CacheTileDataSourceModuleJNI.CacheTileDataSource_getMaxZoom(swigCPtr, this) : CacheTileDataSourceModuleJNI.CacheTileDataSource_getMaxZoomSwigExplicitCacheTileDataSource(swigCPtr, this);
  }

  public int getMinZoom() {
    return (getClass() == CacheTileDataSource.class) ? CacheTileDataSourceModuleJNI.CacheTileDataSource_getMinZoom(swigCPtr, this) : CacheTileDataSourceModuleJNI.CacheTileDataSource_getMinZoomSwigExplicitCacheTileDataSource(swigCPtr, this);
  }

  public void notifyTilesChanged(boolean removeCache) {
    // removeCache goes unchanged to the native method when this is the exact class, and to the
    // explicit method for subclasses.
    if (getClass() == CacheTileDataSource.class)
      CacheTileDataSourceModuleJNI.CacheTileDataSource_notifyTilesChanged(swigCPtr, this, removeCache);
    else
      CacheTileDataSourceModuleJNI.CacheTileDataSource_notifyTilesChangedSwigExplicitCacheTileDataSource(swigCPtr, this, removeCache);
  }

  /**
   * The capacity is a Java long passed straight to native code; no range check happens here.
   */
  public void setCapacity(long capacity) {
    CacheTileDataSourceModuleJNI.CacheTileDataSource_setCapacity(swigCPtr, this, capacity);
  }

  /**
   * Ownership is dropped first, so delete releases only the Java-side pointers.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    CacheTileDataSourceModuleJNI.CacheTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    CacheTileDataSourceModuleJNI.CacheTileDataSource_change_ownership(this, swigCPtr, true);
  }

  public String swigGetClassName() {
    return CacheTileDataSourceModuleJNI.CacheTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CacheTileDataSourceModuleJNI.CacheTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
