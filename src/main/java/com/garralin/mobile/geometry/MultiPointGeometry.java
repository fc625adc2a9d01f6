/*
 * Narrows MultiGeometry to point members: it is built from a PointGeometryVector, and getGeometry
 * returns PointGeometry wrappers through PointGeometry.swigCreatePolymorphicInstance. It keeps its
 * own copy of the native pointer for MultiPointGeometryModuleJNI calls. The inherited count and
 * center methods act on the same native object.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.utils.Log;

/**
 * Multi point geometry.
 */
public class MultiPointGeometry extends MultiGeometry {
  private long swigCPtr;
  
  /**
   * The pointer and ownership flag are passed up the chain, so MultiGeometry and Geometry hold the
   * same pointer that this class stores.
   */
  public MultiPointGeometry(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(MultiPointGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  static public MultiPointGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) 
  {
    if (cPtr == 0) {
      return null;
    }
    else {
      Object director = MultiPointGeometryModuleJNI.MultiPointGeometry_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return (MultiPointGeometry)director;
      }
      
      String name = MultiPointGeometryModuleJNI.MultiPointGeometry_swigGetClassName(cPtr, null);
      try {
        // Reflection needs a (long, boolean) constructor on the named class in this package;
        // without one, the exception is logged and null is returned.
        Class<?> cls = Class.forName("com.garralin.mobile.geometry." + name);
        java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
        return (MultiPointGeometry)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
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
        MultiPointGeometryModuleJNI.delete_MultiPointGeometry(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public MultiPointGeometry(PointGeometryVector geometries) {
    this(MultiPointGeometryModuleJNI.new_MultiPointGeometry(PointGeometryVector.getCPtr(geometries), geometries), true);
  }
  
  public PointGeometry getGeometry(int idx) {
    long cPtr= MultiPointGeometryModuleJNI.MultiPointGeometry_getGeometry(swigCPtr, this, idx);
    // The wrapper owns the returned member, so deleting or finalizing it frees that native object;
    // Java does no range check on idx.
    return (cPtr == 0) ? null : PointGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public String swigGetClassName() {
    return MultiPointGeometryModuleJNI.MultiPointGeometry_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return MultiPointGeometryModuleJNI.MultiPointGeometry_swigGetDirectorObject(swigCPtr, this);
  }
}
