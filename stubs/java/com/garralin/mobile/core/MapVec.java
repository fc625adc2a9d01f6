/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class MapVec {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public MapVec(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof MapVec) {
      copyFrom((MapVec) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(MapVec obj) {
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

  private double x;
  private double y;
  private double z;

  public MapVec() {
  }

  public MapVec(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public MapVec(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  private void copyFrom(MapVec o) {
    x = o.x;
    y = o.y;
    z = o.z;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  public double length() {
    return Math.sqrt(x * x + y * y + z * z);
  }

  public String toString() {
    return "MapVec [x=" + x + ", y=" + y + ", z=" + z + "]";
  }
}
