/*
 * A base wrapper for native tile sources that holds a raw pointer plus a protected ownership flag
 * that subclasses also change. The protected constructors create a native object and connect this
 * instance for callbacks, so subclasses can override the zoom limits, loadTile and
 * notifyTilesChanged, while the (long, boolean) constructor only wraps an existing pointer.
 * Getters and setters forward through TileDataSourceModuleJNI, and delete frees the native object
 * at most once.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

public class TileDataSource {
  private long swigCPtr;

  /**
   * Protected so that subclass delete and ownership methods can clear it before this class's
   * delete runs; true means delete frees the native object.
   */
  protected boolean swigCMemOwn;

  protected TileDataSource(int minZoom, int maxZoom, Projection projection) {
    this(TileDataSourceModuleJNI.new_TileDataSource__SWIG_2(minZoom, maxZoom, Projection.getCPtr(projection), projection), true);
    // Connecting has to follow the this(...) call, because that call is what sets swigCPtr and
    // swigCMemOwn.
    TileDataSourceModuleJNI.TileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  protected TileDataSource(int minZoom, int maxZoom) {
    this(TileDataSourceModuleJNI.new_TileDataSource__SWIG_1(minZoom, maxZoom), true);
    TileDataSourceModuleJNI.TileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  protected TileDataSource() {
    this(TileDataSourceModuleJNI.new_TileDataSource__SWIG_0(), true);
    TileDataSourceModuleJNI.TileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public TileDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns the connected Java object if there is one; otherwise it loads the class named by
   * native code from this package and calls that class's (long, boolean) constructor, logging and
   * returning null on each failure.
   */
  public static TileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
  	if (cPtr == 0) {
  		return null;
  	}
	  Object director = TileDataSourceModuleJNI.TileDataSource_swigGetDirectorObject(cPtr, null);
		if (director != null) {
			return (TileDataSource)director;
		}
  	String swigClassName = TileDataSourceModuleJNI.TileDataSource_swigGetClassName(cPtr, null);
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
    	return (TileDataSource)ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception e) {
    	Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    	return null;
    }
  }

  /**
   * swigCPtr is zeroed even when this wrapper is not the owner, so repeated calls, including one
   * from finalize after an explicit delete, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TileDataSourceModuleJNI.delete_TileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public int getMaxZoom() {
    // A subclass uses the explicit native entry, so super.getMaxZoom() from an override reaches
    // the native value instead of looping back through the callback.
    return (getClass() == TileDataSource.class) ? TileDataSourceModuleJNI.TileDataSource_getMaxZoom(swigCPtr, this) : TileDataSourceModuleJNI.TileDataSource_getMaxZoomSwigExplicitTileDataSource(swigCPtr, this);
  }

  public int getMinZoom() {
    return (getClass() == TileDataSource.class) ? TileDataSourceModuleJNI.TileDataSource_getMinZoom(swigCPtr, this) : TileDataSourceModuleJNI.TileDataSource_getMinZoomSwigExplicitTileDataSource(swigCPtr, this);
  }

  public Projection getProjection() {
    long cPtr = TileDataSourceModuleJNI.TileDataSource_getProjection(swigCPtr, this);
    // A zero pointer yields null; otherwise the Projection comes back as the most specific wrapper
    // found, created as owner of its pointer.
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  public int getTileSize() {
    return TileDataSourceModuleJNI.TileDataSource_getTileSize(swigCPtr, this);
  }

  public boolean isIntervalLevel() {
    return TileDataSourceModuleJNI.TileDataSource_isIntervalLevel(swigCPtr, this);
  }

  public TileData loadTile(MapTile tile) {
    long cPtr = TileDataSourceModuleJNI.TileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(tile), tile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public void notifyTilesChanged(boolean removeObsoleteTiles) {
	// Makes the same exact-class choice as getMaxZoom, for the same reason.
	if (getClass() == TileDataSource.class)
      TileDataSourceModuleJNI.TileDataSource_notifyTilesChanged(swigCPtr, this, removeObsoleteTiles);
    else
      TileDataSourceModuleJNI.TileDataSource_notifyTilesChangedSwigExplicitTileDataSource(swigCPtr, this, removeObsoleteTiles);
  }

  public void setIntervalLevel(boolean isIntervalLevel) {
    TileDataSourceModuleJNI.TileDataSource_setIntervalLevel(swigCPtr, this, isIntervalLevel);
  }

  public void setTileSize(int tileSize) {
    TileDataSourceModuleJNI.TileDataSource_setTileSize(swigCPtr, this, tileSize);
  }

  /**
   * Ownership is dropped first, so delete only forgets the pointer.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this call, delete and finalize leave the native object alive.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    TileDataSourceModuleJNI.TileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    TileDataSourceModuleJNI.TileDataSource_change_ownership(this, swigCPtr, true);
  }

  public String swigGetClassName() {
    return TileDataSourceModuleJNI.TileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return TileDataSourceModuleJNI.TileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
