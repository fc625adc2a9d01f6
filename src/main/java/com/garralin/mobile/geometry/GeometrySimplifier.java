package com.garralin.mobile.geometry;

import com.garralin.mobile.utils.Log;

/**
 * 提供几何体简化功能的相关方法。
 */
public class GeometrySimplifier {
  /**
   * Native object address; 0 after delete.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public GeometrySimplifier(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(GeometrySimplifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Same lookup as in Geometry: null for address 0, then the director object, then the class named
   * by the native side, built through its (long, boolean) constructor. If that fails, it logs the
   * error and returns null.
   */
  static public GeometrySimplifier swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) 
  {
    if (cPtr == 0) {
      return null;
    }
    else {
      Object director = GeometrySimplifierModuleJNI.GeometrySimplifier_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return (GeometrySimplifier)director;
      }
      
      String name = GeometrySimplifierModuleJNI.GeometrySimplifier_swigGetClassName(cPtr, null);
      try {
        Class<?> cls = Class.forName("com.garralin.mobile.geometry." + name);
        java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
        return (GeometrySimplifier)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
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
    // Frees only when owned. The flag is cleared first, so a later call or the finalizer cannot
    // free it twice.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeometrySimplifierModuleJNI.delete_GeometrySimplifier(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Returns if the objects are equal.
   * Uses strict pointer equality.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GeometrySimplifier) {
      GeometrySimplifier o = (GeometrySimplifier)obj;
      // Equal only when both wrap the same native address.
      return o.swigCPtr == this.swigCPtr;
    }
    return false;
  }
   
  /**
   * 返回这个对象的散列码。
   */
  @Override
  public int hashCode() {
    // Low 32 bits of the address, consistent with equals.
    return (int)swigCPtr;
  }

  /**
   * Simplifies the given geometry. Returns the simplified geometry. May return null in case of failure.
   */
  public Geometry simplify(Geometry geometry, float tolerance) {
    // A null geometry is passed as address 0. A result of 0 means failure and becomes null. Any
    // other result gets a wrapper of its concrete subclass that owns the native object.
    long cPtr= GeometrySimplifierModuleJNI.GeometrySimplifier_simplify(swigCPtr, this, Geometry.getCPtr(geometry), geometry, tolerance);
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }

 /**
  * Returns the name of the class of the native object. 
  * @return The fully qualified name of the class.
  */
  public String swigGetClassName() {
    return GeometrySimplifierModuleJNI.GeometrySimplifier_swigGetClassName(swigCPtr, this);
  }
  
 /**
  * Returns the director object, if one exists, for the native object. 
  * @return The C++ director object, or null if one does not exist.
  */
  public Object swigGetDirectorObject() {
    return GeometrySimplifierModuleJNI.GeometrySimplifier_swigGetDirectorObject(swigCPtr, this);
  }
}
