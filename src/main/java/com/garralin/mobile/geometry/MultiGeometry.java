/*
 * Wraps a native collection of geometries and lets Java read its members back as wrappers. A
 * MultiGeometry built from a GeometryVector creates and owns a new native object. Members are then
 * fetched by index, and each fetched member goes through Geometry.swigCreatePolymorphicInstance so
 * it comes back as its most specific Java class. The subclass keeps its own copy of the native
 * pointer for the MultiGeometryModuleJNI calls.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

/**
 * Multi geometry.
 * It is a collection of geometries.
 */
public class MultiGeometry extends Geometry {
  private long swigCPtr;
  
  public MultiGeometry(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(MultiGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  static public MultiGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) 
  {
    if (cPtr == 0) {
      return null;
    }
    else {
      Object director = MultiGeometryModuleJNI.MultiGeometry_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return (MultiGeometry)director;
      }
      
      String name = MultiGeometryModuleJNI.MultiGeometry_swigGetClassName(cPtr, null);
      try {
        Class<?> cls = Class.forName("com.garralin.mobile.geometry." + name);
        java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
        return (MultiGeometry)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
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
   * This class clears swigCMemOwn before freeing, so the following super.delete only zeroes
   * Geometry's pointer and does not free the native object again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MultiGeometryModuleJNI.delete_MultiGeometry(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public MultiGeometry(GeometryVector geometries) {
    this(MultiGeometryModuleJNI.new_MultiGeometry(GeometryVector.getCPtr(geometries), geometries), true);
  }
  
  public int getGeometryCount() {
    return MultiGeometryModuleJNI.MultiGeometry_getGeometryCount(swigCPtr, this);
  }
  
  /**
   * Java does no index check; idx goes to the native call unchanged, and a 0 result becomes null.
   */
  public Geometry getGeometry(int idx) {
    long cPtr= MultiGeometryModuleJNI.MultiGeometry_getGeometry(swigCPtr, this, idx);
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public MapPos getCenterPos() {
    return new MapPos(MultiGeometryModuleJNI.MultiGeometry_getCenterPos(swigCPtr, this), true);
  }
  
  public String swigGetClassName() {
    return MultiGeometryModuleJNI.MultiGeometry_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return MultiGeometryModuleJNI.MultiGeometry_swigGetDirectorObject(swigCPtr, this);
  }
}
