/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.VectorElement;

import com.garralin.mobile.Handles;

public class VectorDataSource {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public VectorDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(VectorDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static VectorDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof VectorDataSource) {
      return (VectorDataSource) director;
    }
    String name = Handles.className(cPtr, "VectorDataSource");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.datasources." + name);
      return (VectorDataSource) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new VectorDataSource(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "VectorDataSource");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  public Projection getProjection() {
    Object p = Handles.value(swigCPtr, "Projection");
    return p instanceof Projection ? (Projection) p : null;
  }

  /** Tells the layers showing this source that an element changed (the engine redraws it). */
  public void notifyElementChanged(VectorElement element) {
    Handles.put(swigCPtr, "Changed", element);
  }

}
