/*
 * Wraps a native linestring geometry as a Geometry subclass; each method forwards this wrapper's
 * own copy of the native pointer to a LineGeometryModuleJNI call. The copy in swigCPtr mirrors the
 * base class's pointer. delete releases the native object through the line-specific call and then
 * lets Geometry.delete zero its own copy. swigCreatePolymorphicInstance turns a raw pointer back
 * into the most specific Java wrapper.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.utils.Log;

/**
 * 简单线几何。
 * 
 * A simple linestring geometry (set of x and y values).
 */
public class LineGeometry extends Geometry {
  
  private long swigCPtr;
  
  /**
   * Both arguments go straight to Geometry, so safeRef is the native pointer and isPointer is the
   * ownership flag.
   */
  public LineGeometry(long safeRef, boolean isPointer) {
    super(safeRef, isPointer);
    swigCPtr = safeRef;
  }
  
  public LineGeometry(MapPosVector positions) {
    this(LineGeometryModuleJNI.new_LineGeometry(MapPosVector.getCPtr(positions), positions), true);
  }
  
  public static long getCPtr(LineGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  static public LineGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) 
  {
    if (cPtr == 0) {
      return null;
    }
    else {
      Object director = LineGeometryModuleJNI.LineGeometry_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return (LineGeometry)director;
      }
      
      String name = LineGeometryModuleJNI.LineGeometry_swigGetClassName(cPtr, null);
      try {
        // The native class name is resolved in this package, so a pointer reporting LineGeometry
        // becomes com.garralin.mobile.geometry.LineGeometry; any lookup or construction failure is
        // logged and yields null.
        Class<?> cls = Class.forName("com.garralin.mobile.geometry." + name);
        java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
        return (LineGeometry)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
      }
      catch (Exception ex) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + ex.getMessage());
      }
      return null;
    }
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LineGeometryModuleJNI.delete_LineGeometry(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public MapPosVector getPoses() {
    return new MapPosVector(LineGeometryModuleJNI.LineGeometry_getPoses(swigCPtr, this), true);
  }
  
  public MapPos getCenterPos() {
    return new MapPos(LineGeometryModuleJNI.LineGeometry_getCenterPos(swigCPtr, this), true);
  }
  
  public String swigGetClassName() {
    return LineGeometryModuleJNI.LineGeometry_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return LineGeometryModuleJNI.LineGeometry_swigGetDirectorObject(swigCPtr, this);
  }
}
