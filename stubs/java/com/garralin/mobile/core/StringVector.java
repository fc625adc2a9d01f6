/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class StringVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public StringVector(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof StringVector) {
      copyFrom((StringVector) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(StringVector obj) {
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

  private java.util.List<String> items = new java.util.ArrayList<String>();

  public StringVector() {
  }

  public StringVector(long n) {
    for (long i = 0; i < n; i++) {
      items.add(null);
    }
  }

  private void copyFrom(StringVector o) {
    items = new java.util.ArrayList<String>(o.items);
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

  public void add(String x) {
    items.add(x);
  }

  public String get(int i) {
    return items.get(i);
  }

  public void set(int i, String x) {
    items.set(i, x);
  }

  public String toString() {
    return items.toString();
  }
}
