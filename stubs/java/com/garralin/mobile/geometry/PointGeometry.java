/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;

import com.garralin.mobile.Handles;

public class PointGeometry extends Geometry {
  private long swigCPtr;

  public PointGeometry(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(PointGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static PointGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof PointGeometry) {
      return (PointGeometry) director;
    }
    String name = Handles.className(cPtr, "PointGeometry");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.geometry." + name);
      return (PointGeometry) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new PointGeometry(cPtr, cMemoryOwn);
    }
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Handles.release(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public String swigGetClassName() {
    return Handles.className(swigCPtr, "PointGeometry");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  public PointGeometry(MapPos pos) {
    this(Handles.construct("PointGeometry", MapPos.getCPtr(pos), pos), true);
  }

  public MapPos getPos() {
    return Handles.pos(swigCPtr);
  }

}
