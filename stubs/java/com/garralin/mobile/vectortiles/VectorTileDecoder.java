/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.vectortiles;

import com.garralin.mobile.Handles;

public class VectorTileDecoder {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public VectorTileDecoder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(VectorTileDecoder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static VectorTileDecoder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof VectorTileDecoder) {
      return (VectorTileDecoder) director;
    }
    String name = Handles.className(cPtr, "VectorTileDecoder");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.vectortiles." + name);
      return (VectorTileDecoder) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new VectorTileDecoder(cPtr, cMemoryOwn);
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
  }

  public String swigGetClassName() {
    return Handles.className(swigCPtr, "VectorTileDecoder");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

}
