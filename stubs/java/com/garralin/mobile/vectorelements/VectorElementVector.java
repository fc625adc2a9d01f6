/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.Handles;

public class VectorElementVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public VectorElementVector(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof VectorElementVector) {
      copyFrom((VectorElementVector) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(VectorElementVector obj) {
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

  private java.util.List<VectorElement> items = new java.util.ArrayList<VectorElement>();

  public VectorElementVector() {
  }

  private void copyFrom(VectorElementVector o) {
    items = new java.util.ArrayList<VectorElement>(o.items);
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

  public void add(VectorElement x) {
    items.add(x);
  }

  public VectorElement get(int i) {
    return items.get(i);
  }

  public void set(int i, VectorElement x) {
    items.set(i, x);
  }
}
