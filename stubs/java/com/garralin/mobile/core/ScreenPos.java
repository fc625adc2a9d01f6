/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class ScreenPos {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public ScreenPos(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof ScreenPos) {
      copyFrom((ScreenPos) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(ScreenPos obj) {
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

  private float x;
  private float y;

  public ScreenPos() {
  }

  public ScreenPos(float x, float y) {
    this.x = x;
    this.y = y;
  }

  private void copyFrom(ScreenPos o) {
    x = o.x;
    y = o.y;
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }

  public void setX(float x) {
    this.x = x;
  }

  public void setY(float y) {
    this.y = y;
  }

  public void setCoords(float x, float y) {
    this.x = x;
    this.y = y;
  }

  public boolean equals(Object obj) {
    return obj instanceof ScreenPos && ((ScreenPos) obj).x == x && ((ScreenPos) obj).y == y;
  }

  public int hashCode() {
    return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
  }

  public String toString() {
    return "ScreenPos [x=" + x + ", y=" + y + "]";
  }
}
