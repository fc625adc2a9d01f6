/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.Handles;

public class LayerVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public LayerVector(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof LayerVector) {
      copyFrom((LayerVector) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(LayerVector obj) {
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

  private java.util.List<Layer> items = new java.util.ArrayList<Layer>();

  public LayerVector() {
  }

  private void copyFrom(LayerVector o) {
    items = new java.util.ArrayList<Layer>(o.items);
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

  public void add(Layer x) {
    items.add(x);
  }

  public Layer get(int i) {
    return items.get(i);
  }

  public void set(int i, Layer x) {
    items.set(i, x);
  }
}
