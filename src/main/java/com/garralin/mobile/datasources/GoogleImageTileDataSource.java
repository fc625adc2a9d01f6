package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

/**
 * Data source that downloads images from Google.
 */
public class GoogleImageTileDataSource extends TileDataSource {
  /**
   * This class keeps its own copy of the pointer. delete() zeroes this copy and then lets the
   * superclass release its own state.
   */
  private long swigCPtr;

  public GoogleImageTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(GoogleImageTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns the Java object already attached to the native object when there is one. Otherwise it
   * builds a wrapper by reflection from the native class name in this package. It returns null for
   * a 0 pointer or when instantiation fails; the failure is logged.
   */
  public static GoogleImageTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    else {
      GoogleImageTileDataSource result = null;
      Object director = GoogleImageTileDataSourceModuleJNI.GoogleImageTileDataSource_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        result = (GoogleImageTileDataSource)director;
      }
      else {
        String classname = GoogleImageTileDataSourceModuleJNI.GoogleImageTileDataSource_swigGetClassName(cPtr, null);
        try {
          Class<?> clazz = Class.forName("com.garralin.mobile.datasources." + classname);
          Class<?>[] ctorParamTypes = new Class[]{ Long.TYPE, Boolean.TYPE };
          Object[] ctorArgs = new Object[]{ cPtr, cMemoryOwn };
          result = (GoogleImageTileDataSource)clazz.getDeclaredConstructor(ctorParamTypes).newInstance(ctorArgs);
        }
        catch (Exception ex) {
          Log.error("garralin Mobile SDK: Could not instantiate class: " + classname + " error: " + ex.getMessage());
        }
      }
      return result;
    }
  }
  
  /**
   * Safe to call repeatedly. The ownership flag is cleared before the native delete, so a later
   * call or finalize() cannot free the object twice. The pointer is zeroed even when this wrapper
   * does not own it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GoogleImageTileDataSourceModuleJNI.delete_GoogleImageTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  /**
   * Creates Google image tile data source in given zoom levels.
   * @param minZoom The minimum zoom level provided by this data source.
   * @param maxZoom The maximum zoom level provided by this data source.
   *
   */
  public GoogleImageTileDataSource(int minZoom, int maxZoom) {
    this(GoogleImageTileDataSourceModuleJNI.new_GoogleImageTileDataSource__SWIG_0(minZoom, maxZoom), true);
    // Runs after this(...) so that swigCPtr and swigCMemOwn are already set. The final true asks
    // for a weak global reference to this object.
    GoogleImageTileDataSourceModuleJNI.GoogleImageTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Creates Google image data source in given zoom levels and projection.
   * @param minZoom The minimum zoom level provided by this data source.
   * @param maxZoom The maximum zoom level provided by this data source.
   *
   * @param projection The projection of this data source.
   */
  public GoogleImageTileDataSource(int minZoom, int maxZoom, Projection projection) {
    this(GoogleImageTileDataSourceModuleJNI.new_GoogleImageTileDataSource__SWIG_1(minZoom, maxZoom, Projection.getCPtr(projection), projection), true);
    GoogleImageTileDataSourceModuleJNI.GoogleImageTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Load tile data for given tile.
   *
   * @param tile The tile to load data for.
   *
   * @return Tile Tile data for requested tile.
   */
  public TileData loadTile(MapTile tile) {
    // The exact class calls the native dispatch. Subclasses call the explicit base version, so an
    // override that calls super.loadTile does not loop back into Java.
    long cPtr = (getClass() == GoogleImageTileDataSource.class ? GoogleImageTileDataSourceModuleJNI.GoogleImageTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(tile), tile) : GoogleImageTileDataSourceModuleJNI.GoogleImageTileDataSource_loadTileSwigExplicitGoogleImageTileDataSource(swigCPtr, this, MapTile.getCPtr(tile), tile));
    // A 0 pointer means no data and gives null. Otherwise the returned wrapper owns the tile data.
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete() only zero the pointer and never free the native
    // object.
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    // After this, the native side is responsible for freeing the object, and delete() will not
    // free it.
    swigCMemOwn = false;
    GoogleImageTileDataSourceModuleJNI.GoogleImageTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    GoogleImageTileDataSourceModuleJNI.GoogleImageTileDataSource_change_ownership(this, swigCPtr, true);
  }
  
  public String swigGetClassName() {
    return GoogleImageTileDataSourceModuleJNI.GoogleImageTileDataSource_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return GoogleImageTileDataSourceModuleJNI.GoogleImageTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }
  
}
