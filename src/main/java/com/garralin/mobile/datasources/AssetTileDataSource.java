/*
 * Exposes a native tile data source that reads tiles from application assets for a given zoom
 * range and asset path. Each Java object holds its own copy of the native pointer and ownership
 * flag alongside those in TileDataSource, and its methods forward to AssetTileDataSourceModuleJNI.
 * The public constructor creates the native object and then connects it back to this Java object,
 * so native code can reach Java overrides of loadTile and buildAssetPath.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.utils.Log;

/**
 * class AssetTileDataSource:
 * 
 * Tile datasource that loads the tiles from the assets of the application.
 */
public class AssetTileDataSource extends TileDataSource {
  private transient long swigCPtr;

  public AssetTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(AssetTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns null for pointer 0. Otherwise it returns the Java object already attached to the
   * native one, or reflectively builds the class in this package named by the native side, logging
   * and returning null if that fails.
   */
  public static AssetTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    AssetTileDataSource result = null;
    if (cPtr == 0) {
      return result;
    }
    Object varType = AssetTileDataSourceModuleJNI.AssetTileDataSource_swigGetDirectorObject(cPtr, null);
    if (varType != null) {
      result = (AssetTileDataSource)varType;
    }
    else {
      String swigClassName = AssetTileDataSourceModuleJNI.AssetTileDataSource_swigGetClassName(cPtr, null);
      try {
        Class<?> swigClass = Class.forName("com.garralin.mobile.datasources." + swigClassName);
        result = (AssetTileDataSource)swigClass.getDeclaredConstructor(Long.TYPE,Boolean.TYPE).newInstance(cPtr, cMemoryOwn);
      } catch (Exception ex) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
      }
    }
    return result;
  }

  public AssetTileDataSource(int minZoom, int maxZoom, String assetPath) {
    this(AssetTileDataSourceModuleJNI.new_AssetTileDataSource(minZoom, maxZoom, assetPath), true);
    AssetTileDataSourceModuleJNI.AssetTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * <p>
   * Build internal assets path for the given tile.
   * 
   * </p>
   * 
   * @param pathTemplate
   *            The path template.
   * @param tile
   *            The tile.
   * 
   * @return The asset path.
   */
  protected String buildAssetPath(String pathTemplate, MapTile tile) {
    // Only the exact class takes the virtual native entry, and subclasses take the explicit one.
    // An override that calls super therefore reaches the native implementation instead of looping
    // back into Java.
    return (getClass() == AssetTileDataSource.class) ? AssetTileDataSourceModuleJNI.AssetTileDataSource_buildAssetPath(swigCPtr, this, pathTemplate, MapTile.getCPtr(tile), tile) : AssetTileDataSourceModuleJNI.AssetTileDataSource_buildAssetPathSwigExplicitAssetTileDataSource(swigCPtr, this, pathTemplate, MapTile.getCPtr(tile), tile);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        AssetTileDataSourceModuleJNI.delete_AssetTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    // The native object of this class is freed first, and then the TileDataSource cleanup runs for
    // its own copy of the pointer.
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  /**
   * <p>
   * Loads tile from the assets folder
   * 
   * </p>
   * 
   * @param tile
   *            The tile to be loaded
   */
  public TileData loadTile(MapTile tile) {
    long cPtr = (getClass() == AssetTileDataSource.class) ? AssetTileDataSourceModuleJNI.AssetTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(tile), tile) : AssetTileDataSourceModuleJNI.AssetTileDataSource_loadTileSwigExplicitAssetTileDataSource(swigCPtr, this, MapTile.getCPtr(tile), tile);
    // A zero pointer means there is no tile data and maps to null; otherwise the new TileData owns
    // the native result.
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  /**
   * Ownership is cleared before delete, so delete zeroes the pointers without freeing the native
   * object.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    AssetTileDataSourceModuleJNI.AssetTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    AssetTileDataSourceModuleJNI.AssetTileDataSource_change_ownership(this, swigCPtr, true);
  }

  public String swigGetClassName() {
    return AssetTileDataSourceModuleJNI.AssetTileDataSource_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return AssetTileDataSourceModuleJNI.AssetTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

}
