/*
 * Narrows MultiGeometry to line members: construction takes a LineGeometryVector, and getGeometry
 * hides the base version to return LineGeometry wrappers. Each call uses this class's own copy of
 * the native pointer with the MultiLineGeometryModuleJNI functions. getGeometryCount and
 * getCenterPos are inherited from MultiGeometry.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.utils.Log;

/**
 * Multi line geometry.
 */
public class MultiLineGeometry extends MultiGeometry {
  private long swigCPtr;
  
  public MultiLineGeometry(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(MultiLineGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  static public MultiLineGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) 
  {
    if (cPtr == 0) {
      return null;
    }
    else {
      // A native object that already has a Java director object is returned as that object itself,
      // so no second wrapper is built for it.
      Object director = MultiLineGeometryModuleJNI.MultiLineGeometry_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return (MultiLineGeometry)director;
      }
      
      String name = MultiLineGeometryModuleJNI.MultiLineGeometry_swigGetClassName(cPtr, null);
      try {
        Class<?> cls = Class.forName("com.garralin.mobile.geometry." + name);
        java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
        return (MultiLineGeometry)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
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
  
  /**
   * delete runs bottom-up: this class frees the native object if it owns it, then MultiGeometry
   * and Geometry each zero their own pointer copy and find ownership already cleared.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MultiLineGeometryModuleJNI.delete_MultiLineGeometry(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public MultiLineGeometry(LineGeometryVector geometries) {
    this(MultiLineGeometryModuleJNI.new_MultiLineGeometry(LineGeometryVector.getCPtr(geometries), geometries), true);
  }
  
  public LineGeometry getGeometry(int idx) {
    long cPtr= MultiLineGeometryModuleJNI.MultiLineGeometry_getGeometry(swigCPtr, this, idx);
    // If the native class named for the member is not a LineGeometry, the failed cast inside the
    // try is caught and logged, and null is returned.
    return (cPtr == 0) ? null : LineGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public String swigGetClassName() {
    return MultiLineGeometryModuleJNI.MultiLineGeometry_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return MultiLineGeometryModuleJNI.MultiLineGeometry_swigGetDirectorObject(swigCPtr, this);
  }
}
