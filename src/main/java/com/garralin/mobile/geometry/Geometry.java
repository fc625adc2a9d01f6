package com.garralin.mobile.geometry;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

/**
 * Base class for geometries.
 */
public class Geometry {
  /**
   * Native object address; 0 once deleted or when nothing is wrapped.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native object. Subclasses share this flag, so only one level of
   * the hierarchy frees it.
   */
  protected boolean swigCMemOwn;
  
  public Geometry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Geometry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns null for address 0, and an existing director object as is. Otherwise it loads the
   * class the native side names from this package and builds it through its (long, boolean)
   * constructor. Any failure is logged and yields null.
   */
  static public Geometry swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) 
  {
    if (cPtr == 0) {
      return null;
    }
    else {
      Object director = GeometryModuleJNI.Geometry_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        return (Geometry)director;
      }
      
      String name = GeometryModuleJNI.Geometry_swigGetClassName(cPtr, null);
      try {
        Class<?> cls = Class.forName("com.garralin.mobile.geometry." + name);
        java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
        return (Geometry)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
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
   * Deletes object, releasing the memory of the C++ instance
   * if it is owner of the memory.
   */
  public synchronized void delete() {
    // Repeated calls, including the one from finalize, free the native object at most once because
    // the flag is cleared before the free.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeometryModuleJNI.delete_Geometry(swigCPtr);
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
    if (obj instanceof Geometry) {
      Geometry o = (Geometry)obj;
      // Two wrappers of one native object are equal, and all deleted wrappers (address 0) are
      // equal to each other.
      return o.swigCPtr == this.swigCPtr;
    }
    return false;
  }
  
 /**
  * Returns a hash code for this object.
  */
  @Override
  public int hashCode() {
    // Keeps only the low 32 bits of the address; equal addresses still give equal hashes.
    return (int)swigCPtr;
  }
  
 /**
  * Returns geometry bounding box.
  * @return The bounding box.
  */
  public MapBounds getBounds() {
    // The returned bounds own their native object.
    return new MapBounds(GeometryModuleJNI.Geometry_getBounds(swigCPtr, this), true);
  }
  
   /**
    * Determines center pos.
    * @return center pos.
    */
   public MapPos getCenterPos() {
     return new MapPos(GeometryModuleJNI.Geometry_getCenterPos(swigCPtr, this), true);
   }
   
 /**
  * Returns the name of the class of the native object. 
  * @return The fully qualified name of the class.
  */
  public String swigGetClassName() {
    return GeometryModuleJNI.Geometry_swigGetClassName(swigCPtr, this);
  }
  
 /**
  * Returns the director object, if one exists, for the native object. 
  * @return The C++ director object, or null if one does not exist.
  */
  public Object swigGetDirectorObject() {
    return GeometryModuleJNI.Geometry_swigGetDirectorObject(swigCPtr, this);
  }
}
