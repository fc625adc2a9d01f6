/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class MapPos {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public MapPos(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof MapPos) {
      copyFrom((MapPos) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(MapPos obj) {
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

  public MapPos() {
  }

  public MapPos(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public MapPos(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }

  private void copyFrom(MapPos o) {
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

  public void setX(double x) {
    this.x = x;
  }

  public void setY(double y) {
    this.y = y;
  }

  public void setZ(double z) {
    this.z = z;
  }

  public void setCoords(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public double length() {
    return Math.sqrt(x * x + y * y + z * z);
  }

  public boolean equals(Object obj) {
    if (!(obj instanceof MapPos)) {
      return false;
    }
    MapPos o = (MapPos) obj;
    return o.x == x && o.y == y && o.z == z;
  }

  public int hashCode() {
    long b = Double.doubleToLongBits(x) * 31 + Double.doubleToLongBits(y) * 17 + Double.doubleToLongBits(z);
    return (int) (b ^ (b >>> 32));
  }

  /** Fixed six decimals, so a position that went through the projection and back prints as it was given. */
  public String toString() {
    return String.format(java.util.Locale.US, "MapPos [x=%f, y=%f, z=%f]", x, y, z);
  }
}
