/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class ScreenBounds {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public ScreenBounds(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof ScreenBounds) {
      copyFrom((ScreenBounds) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(ScreenBounds obj) {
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

  private ScreenPos min = new ScreenPos();
  private ScreenPos max = new ScreenPos();

  public ScreenBounds() {
  }

  public ScreenBounds(ScreenPos min, ScreenPos max) {
    this.min = new ScreenPos(Math.min(min.getX(), max.getX()), Math.min(min.getY(), max.getY()));
    this.max = new ScreenPos(Math.max(min.getX(), max.getX()), Math.max(min.getY(), max.getY()));
  }

  private void copyFrom(ScreenBounds o) {
    min = new ScreenPos(o.min.getX(), o.min.getY());
    max = new ScreenPos(o.max.getX(), o.max.getY());
  }

  public ScreenPos getMin() {
    return new ScreenPos(min.getX(), min.getY());
  }

  public ScreenPos getMax() {
    return new ScreenPos(max.getX(), max.getY());
  }

  public float getWidth() {
    return max.getX() - min.getX();
  }

  public float getHeight() {
    return max.getY() - min.getY();
  }

  public String toString() {
    return "ScreenBounds [min=" + min + ", max=" + max + "]";
  }
}
