/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class MapTile {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public MapTile(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof MapTile) {
      copyFrom((MapTile) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(MapTile obj) {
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

  private int x;
  private int y;
  private int zoom;
  private int frameNr;

  public MapTile() {
  }

  public MapTile(int x, int y, int zoom, int frameNr) {
    this.x = x;
    this.y = y;
    this.zoom = zoom;
    this.frameNr = frameNr;
  }

  private void copyFrom(MapTile o) {
    x = o.x;
    y = o.y;
    zoom = o.zoom;
    frameNr = o.frameNr;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getZoom() {
    return zoom;
  }

  public int getFrameNr() {
    return frameNr;
  }

  public long getTileId() {
    return ((long) zoom << 58) | ((long) x << 29) | y;
  }

  public String toString() {
    return "MapTile [x=" + x + ", y=" + y + ", zoom=" + zoom + "]";
  }
}
