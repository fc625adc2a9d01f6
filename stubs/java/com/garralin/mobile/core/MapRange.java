/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class MapRange {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public MapRange(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof MapRange) {
      copyFrom((MapRange) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(MapRange obj) {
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

  private float min;
  private float max;

  public MapRange() {
  }

  public MapRange(float min, float max) {
    this.min = min;
    this.max = max;
  }

  private void copyFrom(MapRange o) {
    min = o.min;
    max = o.max;
  }

  public float getMin() {
    return min;
  }

  public float getMax() {
    return max;
  }

  public float length() {
    return max - min;
  }

  public boolean inside(float value) {
    return value >= min && value <= max;
  }

  public String toString() {
    return "MapRange [min=" + min + ", max=" + max + "]";
  }
}
