/*
 * Java wrapper around a native tile data source that reads tiles from an MBTiles file.
 * Constructors open the file, optionally with a zoom range and a forced tile scheme, then connect
 * the director so native virtual calls reach Java overrides. Tiles are served through loadTile,
 * and getMetaData and getDataExtent return owned copies. Ownership and deletion follow one rule:
 * the native object is freed at most once, and only while this wrapper owns it.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.utils.Log;

public class MBTilesTileDataSource extends TileDataSource {
  /**
   * This class's own copy of the native pointer, set to 0 by delete.
   */
  private long swigCPtr;

  public MBTilesTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(MBTilesTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Reuses the Java object already tied to the native object when there is one; otherwise builds
   * the class named by native code through reflection. Failures are logged and return null.
   */
  public static MBTilesTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      Object recovered = MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_swigGetDirectorObject(cPtr, null);
      if (recovered != null)
        return (MBTilesTileDataSource)recovered;

      String swigClass = MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_swigGetClassName(cPtr, null);

      try {
        java.lang.reflect.Constructor<?> swigConstructor = Class.forName("com.garralin.mobile.datasources." + swigClass).getDeclaredConstructor(new Class<?>[] {Long.TYPE, Boolean.TYPE});
        return (MBTilesTileDataSource) swigConstructor.newInstance(new Object[] {cPtr, cMemoryOwn});
      } catch (Exception e) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClass + " error: " + e.getMessage());
        return null;
      }
    }
  }
  
  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MBTilesTileDataSourceModuleJNI.delete_MBTilesTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    this.delete();
  }

  /**
   * Clears ownership first, so the delete that follows only drops the pointers.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_change_ownership(this, swigCPtr, true);
  }

  @Override
  public String swigGetClassName() {
    return MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_swigGetClassName(swigCPtr, this);
  }

  @Override
  public Object swigGetDirectorObject() {
    return MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  /**
   * Creates the native source from the file path alone, then connects the director with the
   * ownership flag just set.
   */
  public MBTilesTileDataSource(String filePath) {
    this(MBTilesTileDataSourceModuleJNI.new_MBTilesTileDataSource__SWIG_0(filePath), true);
    MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public MBTilesTileDataSource(int minZoom, int maxZoom, String filePath) {
    this(MBTilesTileDataSourceModuleJNI.new_MBTilesTileDataSource__SWIG_1(minZoom, maxZoom, filePath), true);
    MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public MBTilesTileDataSource(int minZoom, int maxZoom, String filePath, MBTilesScheme forceScheme) {
    // forceScheme goes to native code as its integer, for example XYZ as 1; a null scheme throws
    // before anything is created.
    this(MBTilesTileDataSourceModuleJNI.new_MBTilesTileDataSource__SWIG_2(minZoom, maxZoom, filePath, forceScheme.swigValue()), true);
    MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public TileData loadTile(MapTile tile) {
    // An instance of exactly this class uses virtual dispatch; subclasses use the explicit entry
    // so super.loadTile does not recurse. A result of 0 is returned as null.
    long cPtr = (getClass() == MBTilesTileDataSource.class) ? MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(tile), tile) : MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_loadTileSwigExplicitMBTilesTileDataSource(swigCPtr, this, MapTile.getCPtr(tile), tile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public StringMap getMetaData() {
    // Returns a new StringMap that owns its native memory.
    return new StringMap(MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_getMetaData(swigCPtr, this), true);
  }

  public MapBounds getDataExtent() {
    // The extent is a new MapBounds that owns its native memory.
    return new MapBounds(MBTilesTileDataSourceModuleJNI.MBTilesTileDataSource_getDataExtent(swigCPtr, this), true);
  }

}
