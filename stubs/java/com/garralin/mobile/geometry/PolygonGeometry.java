/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;

import com.garralin.mobile.Handles;

public class PolygonGeometry extends Geometry {
  private long swigCPtr;

  public PolygonGeometry(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(PolygonGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static PolygonGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof PolygonGeometry) {
      return (PolygonGeometry) director;
    }
    String name = Handles.className(cPtr, "PolygonGeometry");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.geometry." + name);
      return (PolygonGeometry) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new PolygonGeometry(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "PolygonGeometry");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  public PolygonGeometry(MapPosVector poses) {
    this(Handles.construct("PolygonGeometry", MapPosVector.getCPtr(poses), poses), true);
  }

  public PolygonGeometry(MapPosVector poses, MapPosVectorVector holes) {
    this(Handles.construct("PolygonGeometry", MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes), true);
  }

  public MapPosVector getPoses() {
    MapPosVector v = Handles.poses(swigCPtr);
    return v == null ? new MapPosVector() : v;
  }

  public MapPosVectorVector getHoles() {
    Object h = Handles.value(swigCPtr, "Holes");
    return h instanceof MapPosVectorVector ? (MapPosVectorVector) h : new MapPosVectorVector();
  }

  public MapPosVectorVector getRings() {
    MapPosVectorVector rings = new MapPosVectorVector();
    rings.add(getPoses());
    MapPosVectorVector holes = getHoles();
    for (int i = 0; i < holes.size(); i++) {
      rings.add(holes.get(i));
    }
    return rings;
  }

}
