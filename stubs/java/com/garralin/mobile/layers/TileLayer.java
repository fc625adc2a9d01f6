/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;

import com.garralin.mobile.Handles;

public class TileLayer extends Layer {
  private long swigCPtr;

  public TileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(TileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static TileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof TileLayer) {
      return (TileLayer) director;
    }
    String name = Handles.className(cPtr, "TileLayer");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.layers." + name);
      return (TileLayer) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new TileLayer(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "TileLayer");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  public TileDataSource getDataSource() {
    Object ds = Handles.value(swigCPtr, "DataSource");
    return ds instanceof TileDataSource ? (TileDataSource) ds : null;
  }

  public void setPreloading(boolean preloading) {
    Handles.put(swigCPtr, "Preloading", preloading);
  }

  public boolean isPreloading() {
    return Handles.getBoolean(swigCPtr, "Preloading");
  }

  public void setZoomLevelBias(float bias) {
    Handles.put(swigCPtr, "ZoomLevelBias", bias);
  }

  public void clearTileCaches(boolean all) {
  }

}
