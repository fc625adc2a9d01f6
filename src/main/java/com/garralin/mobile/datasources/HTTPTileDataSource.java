package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapTile;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.components.TileData;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

/**
 * TileDataSource implementation that downloads tiles from a web server using HTTP/HTTPS requests.
 */
public class HTTPTileDataSource extends TileDataSource {
  /**
   * This class keeps its own copy of the pointer. delete() zeroes it and then calls super.delete()
   * for the base class state.
   */
  private long swigCPtr;

  public HTTPTileDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(HTTPTileDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Reuses the attached Java object if the native object has one. Otherwise it reflectively
   * constructs the class named by the native side in this package, passing (long, boolean). It
   * returns null for 0 or on a logged failure.
   */
  public static HTTPTileDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    else {
      HTTPTileDataSource result = null;
      Object director = HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        result = (HTTPTileDataSource)director;
      }
      else {
        String classname = HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetClassName(cPtr, null);
        try {
          Class<?> clazz = Class.forName("com.garralin.mobile.datasources." + classname);
          Class<?>[] ctorParamTypes = new Class[]{ Long.TYPE, Boolean.TYPE };
          Object[] ctorArgs = new Object[]{ cPtr, cMemoryOwn };
          result = (HTTPTileDataSource)clazz.getDeclaredConstructor(ctorParamTypes).newInstance(ctorArgs);
        }
        catch (Exception ex) {
          Log.error("garralin Mobile SDK: Could not instantiate class: " + classname + " error: " + ex.getMessage());
        }
      }
      return result;
    }
  }
  
  /**
   * The exact class uses native dispatch. Subclasses use the explicit base version, so an override
   * calling super does not recurse into itself.
   */
  protected String buildTileURL(String baseURL, MapTile tile) {
    return (getClass() == HTTPTileDataSource.class ? HTTPTileDataSourceModuleJNI.HTTPTileDataSource_buildTileURL(swigCPtr, this, baseURL, MapTile.getCPtr(tile), tile) : HTTPTileDataSourceModuleJNI.HTTPTileDataSource_buildTileURLSwigExplicitHTTPTileDataSource(swigCPtr, this, baseURL, MapTile.getCPtr(tile), tile));
  }

  /**
   * Clears ownership before the native delete, so repeated calls or finalize() free the native
   * object at most once. Pointer zeroing happens even for non-owning wrappers.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        HTTPTileDataSourceModuleJNI.delete_HTTPTileDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  /**
   * Instantiates a new HTTP tile data source.
   * @param minZoom The minimum zoom level provided by this data source.
   * @param maxZoom The maximum zoom level provided by this data source.
   * @param urlTemplate        The tile server URL template.
   *
   */
  public HTTPTileDataSource(int minZoom, int maxZoom, String urlTemplate) {
    this(HTTPTileDataSourceModuleJNI.new_HTTPTileDataSource__SWIG_0(minZoom, maxZoom, urlTemplate), true);
    // Must follow this(...) so swigCPtr is set. Subclass overrides of loadTile and buildTileURL
    // become visible to native code through this connection.
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Initializes HTTP tile data source with a given projection.
   *
   * @param minZoom    The minimum zoom level provided by this data source.
   * @param maxZoom    The maximum zoom level provided by this data source.
   * @param urlTemplate        The tile server URL template.
   * @param projection The projection of this data source.
   */
  public HTTPTileDataSource(int minZoom, int maxZoom, String urlTemplate, Projection projection) {
    this(HTTPTileDataSourceModuleJNI.new_HTTPTileDataSource__SWIG_1(minZoom, maxZoom, urlTemplate, Projection.getCPtr(projection), projection), true);
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  /**
   * Get server sources base URL
   * @return The server sources base URL
   */
  public String getBaseURL() {
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_getBaseURL(swigCPtr, this);
  }

  /**
   * Get HTTP headers.
   * @return Returns map of HTTP headers that will be sent to server.
   */
  public StringMap getHTTPHeaders() {
    // The returned map wrapper owns its native map and frees it on delete.
    return new StringMap(HTTPTileDataSourceModuleJNI.HTTPTileDataSource_getHTTPHeaders(swigCPtr, this), true);
  }

  /**
   * Get the number of HTTP requests made by this HTTPTileDataSource.
   * @return Returns number of HTTP requests made.
   */
  public int getRequestCount() {
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_getRequestCount(swigCPtr, this);
  }

  public StringVector getSubdomains() {
    // The returned vector wrapper owns its native vector.
    return new StringVector(HTTPTileDataSourceModuleJNI.HTTPTileDataSource_getSubdomains(swigCPtr, this), true);
  }

  /**
   * Is HTTP max-age header checking enabled.
   * @return Returns true if HTTP responses are checked for max-age values, false otherwise.
   */
  public boolean isMaxAgeHeaderCheck() {
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_isMaxAgeHeaderCheck(swigCPtr, this);
  }

  /**
   * Is using TMS tiling scheme enabled.
   * @return If using TMS scheme enabled or not.
   */
  public boolean isTMSScheme() {
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_isTMSScheme(swigCPtr, this);
  }

  /**
   * Load tile data for given tile.
   *
   * @param tile The tile to load data for.
   *
   * @return Tile Tile data for requested tile.
   */
  public TileData loadTile(MapTile tile) {
    // Native dispatch for the exact class and the explicit base version for subclasses, so
    // super.loadTile from an override reaches the native implementation. A 0 result is returned as
    // null.
    long cPtr = (getClass() == HTTPTileDataSource.class ? HTTPTileDataSourceModuleJNI.HTTPTileDataSource_loadTile(swigCPtr, this, MapTile.getCPtr(tile), tile) : HTTPTileDataSourceModuleJNI.HTTPTileDataSource_loadTileSwigExplicitHTTPTileDataSource(swigCPtr, this, MapTile.getCPtr(tile), tile));
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public TileData loadTileBaidu(MapTile tile) {
    // Always goes straight to the native implementation, with no subclass dispatch.
    long cPtr = HTTPTileDataSourceModuleJNI.HTTPTileDataSource_loadTileBaidu(swigCPtr, this, MapTile.getCPtr(tile), tile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  public TileData loadTile_gwJson(MapTile tile) {
    // Like loadTileBaidu, this goes straight to native code and returns null for a 0 pointer.
    long cPtr = HTTPTileDataSourceModuleJNI.HTTPTileDataSource_loadTile_gwJson(swigCPtr, this, MapTile.getCPtr(tile), tile);
    return (cPtr == 0) ? null : new TileData(cPtr, true);
  }

  /**
   * Reset the request count.
   */
  public void resetRequestCount() {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_resetRequestCount(swigCPtr, this);
  }

  public void setBaiduTile(boolean baiduScheme) {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setBaiduTile(swigCPtr, this, baiduScheme);
  }

  /**
   * Set server sources base URL
   * @param baseUrl New base url template for tile server
   */
  public void setBaseURL(String baseUrl) {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setBaseURL(swigCPtr, this, baseUrl);
  }

  /**
   * Enable or disable file caching for data source.
   *
   * @param doCache True if enable caching, else otherwise.
   * @param cachePath Path of cache directory.
   */
  public void setCachePath(boolean doCache, String cachePath) {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setCachePath(swigCPtr, this, doCache, cachePath);
  }

  /**
   *  Set size of RAM cache in bytes.
   * @param cacheSize Cache size in bytes.
   */
  public void setCacheSize(int cacheSize) {
    // The size is an int, so the largest value is 2147483647 bytes, just under 2 GiB.
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setCacheSize(swigCPtr, this, cacheSize);
  }

  /**
   * Sets HTTP headers, all HTTP requests will set this data.
   * @param headers Map with HTTP headers. All HTTP requests will set this http headers
   */
  public void setHTTPHeaders(StringMap headers) {
    // A null map is passed as pointer 0.
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setHTTPHeaders(swigCPtr, this, StringMap.getCPtr(headers), headers);
  }

  /**
   * Enable or disable HTTP cache-control Max-age header handling.
   * @param maxAgeHeaderCheck true for enabled Max-age handling, else otherwise
   */
  public void setMaxAgeHeaderCheck(boolean maxAgeHeaderCheck) {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setMaxAgeHeaderCheck(swigCPtr, this, maxAgeHeaderCheck);
  }

  /**
   * Set valid subdomains vector, used for {s} placemark.
   * @param subdomains new subdomains vector
   */
  public void setSubdomains(StringVector subdomains) {
    // A null vector is passed as pointer 0.
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setSubdomains(swigCPtr, this, StringVector.getCPtr(subdomains), subdomains);
  }

  /**
   * Set TMS tiling scheme.
   * In TMS scheme, the y-axis is reversed.
   *
   * @param tmsScheme True for enabling TMS scheme, else otherwise
   *
   */
  public void setTMSScheme(boolean tmsScheme) {
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_setTMSScheme(swigCPtr, this, tmsScheme);
  }

  protected void swigDirectorDisconnect() {
    // Dropping ownership first means delete() here only clears the pointer and leaves the native
    // object alive.
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    // Hands freeing to the native side. delete() and finalize() will then only clear the pointer.
    swigCMemOwn = false;
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    HTTPTileDataSourceModuleJNI.HTTPTileDataSource_change_ownership(this, swigCPtr, true);
  }
  
  public String swigGetClassName() {
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return HTTPTileDataSourceModuleJNI.HTTPTileDataSource_swigGetDirectorObject(swigCPtr, this);
  }
  
}
