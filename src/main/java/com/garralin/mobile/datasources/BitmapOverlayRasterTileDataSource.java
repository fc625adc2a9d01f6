/*
 * Wraps a native tile data source built from a bitmap, its projection, and the map and screen
 * positions of its corners, limited to a zoom range. The constructor passes each argument's native
 * pointer together with the Java object, then connects the new native object back to this Java
 * object so Java subclasses can override loadTile. getDataExtent and loadTile return new wrappers
 * that own their native results. delete frees this class's native object before running the
 * TileDataSource cleanup.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

/**
 * class BitmapOverlayRasterTileDataSource:
 * 
 * A raster tile data source overlaid by a bitmap.
 */
public class BitmapOverlayRasterTileDataSource extends TileDataSource {
  /**
   * This pointer is kept separately from the TileDataSource pointer so that this class's methods
   * and delete address its own native object.
   */
  private transient long swigCPtr;

  public BitmapOverlayRasterTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(BitmapOverlayRasterTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static BitmapOverlayRasterTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    BitmapOverlayRasterTileDataSource result = null;
    if (cPtr == 0) {
      return result;
    }
    // An attached Java object takes priority over reflection, so a Java subclass instance keeps
    // its type and state when native code hands it back.
    Object varType = BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_swigGetDirectorObject(cPtr, null);
    if (varType != null) {
      result = (BitmapOverlayRasterTileDataSource)varType;
    }
    else {
      String swigClassName = BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_swigGetClassName(cPtr, null);
      try {
        // Class names from the native side are resolved only in the datasources package, and the
        // class needs a (long, boolean) constructor. Any failure is logged and leaves the result
        // null.
        Class<?> swigClass = Class.forName("com.garralin.mobile.datasources." + swigClassName);
        result = (BitmapOverlayRasterTileDataSource)swigClass.getDeclaredConstructor(Long.TYPE,Boolean.TYPE).newInstance(cPtr, cMemoryOwn);
      } catch (Exception ex) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
      }
    }
    return result;
  }

  /**
   * <p>
   * Constructs a new BitmapOverlayRasterTileDataSource object.
   * 
   * </p>
   * 
   * @param minZoom
   *            The minimum zoom level.
   * @param maxZoom
   *            The maximum zoom level.
   * @param bitmap
   *            The bitmap used as an overlay.
   * @param overlayProjection
   *            The projection of the overlay bitmap.
   * @param tlBr
   *            The map positions for the top-left and bottom-right corners of the bitmap.
   * @param tlBrScreen
   *            The screen positions for the top-left and bottom-right corners of the bitmap.
   */
  public BitmapOverlayRasterTileDataSource(int minZoom, int maxZoom, Bitmap bitmap, Projection overlayProjection, MapPosVector tlBr, ScreenPosVector tlBrScreen) {
    this(BitmapOverlayRasterTileDataSourceModuleJNI.new_BitmapOverlayRasterTileDataSource(minZoom, maxZoom, Bitmap.getCPtr(bitmap), bitmap, Projection.getCPtr(overlayProjection), overlayProjection, MapPosVector.getCPtr(tlBr), tlBr, ScreenPosVector.getCPtr(tlBrScreen), tlBrScreen), true);
    BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        BitmapOverlayRasterTileDataSourceModuleJNI.delete_BitmapOverlayRasterTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  /**
   * <p>
   * Returns the data extent.
   * 
   * </p>
   * 
   * @return The bounding box of the data.
   */
  public MapBounds getDataExtent() {
    // The returned MapBounds owns the native bounds it wraps.
    return new MapBounds(BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_getDataExtent(swigCPtr, this), true);
  }

  public TileData loadTile(MapTile tile) {
    // Instances of the exact class call the virtual native method, and subclass instances call the
    // explicit one. A super.loadTile from an override therefore runs the native body without
    // re-entering Java.
    long cPtr = (getClass() == BitmapOverlayRasterTileDataSource.class) ? BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(tile), tile) : BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_loadTileSwigExplicitBitmapOverlayRasterTileDataSource(swigCPtr, this, MapTile.getCPtr(tile), tile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  /**
   * Called when the native side disconnects. Ownership is dropped first so that delete only zeroes
   * the pointers.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Hands the native object over so that Java no longer frees it, and tells the native link of the
   * change. swigTakeOwnership below is the reverse.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_change_ownership(this, swigCPtr, true);
  }

  public String swigGetClassName() {
    return BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return BitmapOverlayRasterTileDataSourceModuleJNI.BitmapOverlayRasterTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
