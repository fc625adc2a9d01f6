/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class MapBounds {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public MapBounds(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof MapBounds) {
      copyFrom((MapBounds) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(MapBounds obj) {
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

  private MapPos min = new MapPos();
  private MapPos max = new MapPos();

  public MapBounds() {
  }

  /** The corners may come in any order; the bounds are normalised. */
  public MapBounds(MapPos min, MapPos max) {
    setBounds(min, max);
  }

  private void copyFrom(MapBounds o) {
    min = new MapPos(o.min.getX(), o.min.getY(), o.min.getZ());
    max = new MapPos(o.max.getX(), o.max.getY(), o.max.getZ());
  }

  public void setBounds(MapPos a, MapPos b) {
    min = new MapPos(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
    max = new MapPos(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
  }

  public MapPos getMin() {
    return new MapPos(min.getX(), min.getY(), min.getZ());
  }

  public MapPos getMax() {
    return new MapPos(max.getX(), max.getY(), max.getZ());
  }

  public MapPos getCenter() {
    return new MapPos((min.getX() + max.getX()) / 2, (min.getY() + max.getY()) / 2, (min.getZ() + max.getZ()) / 2);
  }

  public MapVec getDelta() {
    return new MapVec(max.getX() - min.getX(), max.getY() - min.getY(), max.getZ() - min.getZ());
  }

  public boolean contains(MapPos pos) {
    return pos.getX() >= min.getX() && pos.getX() <= max.getX() && pos.getY() >= min.getY() && pos.getY() <= max.getY();
  }

  public boolean intersects(MapBounds b) {
    return b.min.getX() <= max.getX() && b.max.getX() >= min.getX() && b.min.getY() <= max.getY() && b.max.getY() >= min.getY();
  }

  public void expandToContain(MapPos pos) {
    setBounds(new MapPos(Math.min(min.getX(), pos.getX()), Math.min(min.getY(), pos.getY())), new MapPos(Math.max(max.getX(), pos.getX()), Math.max(max.getY(), pos.getY())));
  }

  public String toString() {
    return "MapBounds [minX=" + min.getX() + ", minY=" + min.getY() + ", maxX=" + max.getX() + ", maxY=" + max.getY() + "]";
  }
}
