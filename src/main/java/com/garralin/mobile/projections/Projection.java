/*
 * Base wrapper for native projections: it holds a native pointer and an ownership flag, forwards
 * coordinate, scale and bounds queries to ProjectionModuleJNI, and bases identity on the pointer.
 * Subclasses keep their own pointer copy and share swigCMemOwn. Whichever delete runs first while
 * owning frees the native object, and later deletes only zero their pointers.
 * swigCreatePolymorphicInstance builds the most specific Java class that the native side names for
 * a bare pointer.
 */
package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

public class Projection {
  private long swigCPtr;
  /**
   * Protected so that subclass delete methods can clear it before Projection.delete runs.
   */
  protected boolean swigCMemOwn;
    
  public Projection(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Returns 0 for null, so a null projection reaches native code as a zero pointer.
   */
  public static long getCPtr(Projection obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Projection swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object baseObj = ProjectionModuleJNI.Projection_swigGetDirectorObject(cPtr, null);
    if (baseObj != null) {
      // A non-null director object already stands for this pointer and is reused.
      return (Projection) baseObj;
    }
    String className = ProjectionModuleJNI.Projection_swigGetClassName(cPtr, null);
    try {
      Class<?> c = Class.forName("com.garralin.mobile.projections." + className);
      // The looked-up class must declare a (long, boolean) constructor in this package, or the
      // catch below logs the failure and null is returned.
      java.lang.reflect.Constructor<?> ct = c.getDeclaredConstructor(Long.TYPE, Boolean.TYPE);
      Object obj = ct.newInstance(cPtr, cMemoryOwn);
      return (Projection) obj;
    } catch (Exception ex) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + ex.getMessage());
    }
    return null;
  }
  
  /**
   * Synchronized and made repeatable by zeroing swigCPtr, so an explicit call and the finalizer
   * cannot both free the same native object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native call, so no path frees this pointer twice.
        swigCMemOwn = false;
        ProjectionModuleJNI.delete_Projection(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Two wrappers are equal when they hold the same native pointer, so separate Java objects for
   * one native projection compare equal.
   */
  public boolean equals(Object obj) {
      boolean equal = false;
      if (obj instanceof Projection) {
          Projection other = (Projection) obj;
          equal = (other.swigCPtr == swigCPtr);
      }
      return equal;
  }
  
  protected void finalize() {
    delete();
  }

  public double fromInternalScale(double scale) {
    return ProjectionModuleJNI.Projection_fromInternalScale(swigCPtr, this, scale);
  }


  public MapPos fromLatLong(double latitude, double longitude) {
    // Each call returns a new MapPos that owns the native result.
    return new MapPos(ProjectionModuleJNI.Projection_fromLatLong(swigCPtr, this, latitude, longitude), true);
  }


  public MapPos fromWgs84(MapPos pos) {
    return new MapPos(ProjectionModuleJNI.Projection_fromWgs84(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }


  public MapBounds getBounds() {
    // The returned bounds wrapper owns the native object created by the call.
    return new MapBounds(ProjectionModuleJNI.Projection_getBounds(swigCPtr, this), true);
  }


  public double getLocalScale(MapPos mapPos) {
    return ProjectionModuleJNI.Projection_getLocalScale(swigCPtr, this, MapPos.getCPtr(mapPos), mapPos);
  }


  public String getName() {
    return ProjectionModuleJNI.Projection_getName(swigCPtr, this);
  }

  public int hashCode() {
	  // Keeps only the low 32 bits of the pointer, which matches equals: equal pointers give equal
	  // hashes. For example, pointer 0x100000010 hashes to 16.
	  return (int)swigCPtr;
  }

  public boolean isSupportWgs84() {
    return ProjectionModuleJNI.Projection_isSupportWgs84(swigCPtr, this);
  }

  public void setSupportWgs84(boolean wgs84) {
    ProjectionModuleJNI.Projection_setSupportWgs84(swigCPtr, this, wgs84);
  }

  public String swigGetClassName() {
    return ProjectionModuleJNI.Projection_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return ProjectionModuleJNI.Projection_swigGetDirectorObject(swigCPtr, this);
  }


  public MapPos toLatLong(double latitude, double longitude) {
    return new MapPos(ProjectionModuleJNI.Projection_toLatLong(swigCPtr, this, latitude, longitude), true);
  }


  public MapPos toWgs84(MapPos pos) {
    return new MapPos(ProjectionModuleJNI.Projection_toWgs84(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }

}
