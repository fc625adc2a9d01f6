/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;

import com.garralin.mobile.Handles;

public class RasterTileLayer extends TileLayer {
  private long swigCPtr;

  public RasterTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(RasterTileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static RasterTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof RasterTileLayer) {
      return (RasterTileLayer) director;
    }
    String name = Handles.className(cPtr, "RasterTileLayer");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.layers." + name);
      return (RasterTileLayer) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new RasterTileLayer(cPtr, cMemoryOwn);
    }
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Handles.release(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public String swigGetClassName() {
    return Handles.className(swigCPtr, "RasterTileLayer");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  /** A layer of raster tiles from dataSource (the engine fetches and draws them). */
  public RasterTileLayer(TileDataSource dataSource) {
    this(Handles.construct("RasterTileLayer", TileDataSource.getCPtr(dataSource), dataSource), true);
    Handles.put(swigCPtr, "DataSource", dataSource);
  }

}
