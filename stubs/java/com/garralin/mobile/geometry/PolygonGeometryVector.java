/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.Handles;

public class PolygonGeometryVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public PolygonGeometryVector(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof PolygonGeometryVector) {
      copyFrom((PolygonGeometryVector) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(PolygonGeometryVector obj) {
    if (obj == null) {
      return 0;
    }
    synchronized (obj) {
      if (obj.swigCPtr == 0) {
        obj.swigCPtr = Handles.ref(obj);
      }
      return obj.swigCPtr;
    }
  }

  public synchronized void delete() {
    swigCPtr = 0;
    swigCMemOwn = false;
  }

  private java.util.List<PolygonGeometry> items = new java.util.ArrayList<PolygonGeometry>();

  public PolygonGeometryVector() {
  }

  private void copyFrom(PolygonGeometryVector o) {
    items = new java.util.ArrayList<PolygonGeometry>(o.items);
  }

  public long size() {
    return items.size();
  }

  public long capacity() {
    return items.size();
  }

  public void reserve(long n) {
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  public void clear() {
    items.clear();
  }

  public void add(PolygonGeometry x) {
    items.add(x);
  }

  public PolygonGeometry get(int i) {
    return items.get(i);
  }

  public void set(int i, PolygonGeometry x) {
    items.set(i, x);
  }
}
