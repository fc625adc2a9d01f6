/*
 * Narrows MultiGeometry to polygon members: construction from a PolygonGeometryVector creates and
 * owns a new native object, and getGeometry returns PolygonGeometry wrappers. Each method uses
 * this class's own copy of the native pointer with MultiPolygonGeometryModuleJNI calls. delete
 * frees through the polygon-specific call before the base classes zero their copies.
 */
package com.garralin.mobile.geometry;

import com.garralin.mobile.utils.Log;

/**
 * Multi polygon geometry.
 */
public class MultiPolygonGeometry extends MultiGeometry {
  private long swigCPtr;
  
  public MultiPolygonGeometry(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(MultiPolygonGeometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  static public MultiPolygonGeometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) 
  {
    // A 0 pointer means there is no native object, so null is returned without any native call.
    if (cPtr == 0) {
      return null;
    }
    else {
      Object director = MultiPolygonGeometryModuleJNI.MultiPolygonGeometry_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return (MultiPolygonGeometry)director;
      }
      
      String name = MultiPolygonGeometryModuleJNI.MultiPolygonGeometry_swigGetClassName(cPtr, null);
      try {
        Class<?> cls = Class.forName("com.garralin.mobile.geometry." + name);
        java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
        return (MultiPolygonGeometry)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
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
   * The method is synchronized and checks swigCPtr first, so concurrent or repeated calls free the
   * native object at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MultiPolygonGeometryModuleJNI.delete_MultiPolygonGeometry(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public MultiPolygonGeometry(PolygonGeometryVector geometries) {
    this(MultiPolygonGeometryModuleJNI.new_MultiPolygonGeometry(PolygonGeometryVector.getCPtr(geometries), geometries), true);
  }
  
  public PolygonGeometry getGeometry(int idx) {
    long cPtr= MultiPolygonGeometryModuleJNI.MultiPolygonGeometry_getGeometry(swigCPtr, this, idx);
    // A 0 result from the native call gives null; otherwise the member comes back as its most
    // specific PolygonGeometry wrapper and owns its native object.
    return (cPtr == 0) ? null : PolygonGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public String swigGetClassName() {
    return MultiPolygonGeometryModuleJNI.MultiPolygonGeometry_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return MultiPolygonGeometryModuleJNI.MultiPolygonGeometry_swigGetDirectorObject(swigCPtr, this);
  }
}
