/*
 * Wraps a native vector element built from a MultiGeometry and a GeometryCollectionStyle. The
 * public constructor creates an owned native object. The (long, boolean) constructor and
 * swigCreatePolymorphicInstance adopt existing pointers. Getters and setters exchange the geometry
 * and style through GeometryCollectionModuleJNI. delete releases the native object only while
 * owned, then chains to VectorElement.
 */
package com.garralin.mobile.vectorelements;

import java.lang.reflect.Constructor;

import com.garralin.mobile.geometry.MultiGeometry;
import com.garralin.mobile.styles.GeometryCollectionStyle;
import com.garralin.mobile.utils.Log;

public class GeometryCollection extends VectorElement {
  /**
   * Kept apart from VectorElement's pointer and set to 0 once delete runs.
   */
  private long swigCPtr;
  
  public GeometryCollection(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(GeometryCollection obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns the bound Java object, or reflects on the native class name within this package. A
   * failure is logged and yields null.
   */
  public static GeometryCollection swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = GeometryCollectionModuleJNI.GeometryCollection_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (GeometryCollection)director;
    }
    // No Java director: instantiate the wrapper class named by the native object
    String swigClassName = GeometryCollectionModuleJNI.GeometryCollection_swigGetClassName(cPtr, null);
    GeometryCollection result = null;
    try {
      Class<?> swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (GeometryCollection)swigConstructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception ex) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
    }
    return result;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized, so an explicit delete and finalize cannot free the native object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Cleared before the native delete, so a later call skips freeing.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeometryCollectionModuleJNI.delete_GeometryCollection(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * A null geometry or style is sent as pointer 0 via getCPtr. The resulting native object is
   * owned by this wrapper.
   */
  public GeometryCollection(MultiGeometry geometry, GeometryCollectionStyle style) {
    this(GeometryCollectionModuleJNI.new_GeometryCollection(MultiGeometry.getCPtr(geometry), geometry, GeometryCollectionStyle.getCPtr(style), style), true);
  }
  
  public MultiGeometry getGeometry() {
    long cPtr = GeometryCollectionModuleJNI.GeometryCollection_getGeometry(swigCPtr, this);
    // Resolved to the concrete MultiGeometry subclass. A pointer of 0 gives null.
    return (cPtr == 0) ? null : MultiGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public GeometryCollectionStyle getStyle() {
    long cPtr = GeometryCollectionModuleJNI.GeometryCollection_getStyle(swigCPtr, this);
    // Wrapped as the most specific style class, with ownership of the returned reference.
    return (cPtr == 0) ? null : GeometryCollectionStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setGeometry(MultiGeometry geometry) {
    GeometryCollectionModuleJNI.GeometryCollection_setGeometry(swigCPtr, this, MultiGeometry.getCPtr(geometry), geometry);
  }
  
  public void setStyle(GeometryCollectionStyle style) {
    GeometryCollectionModuleJNI.GeometryCollection_setStyle(swigCPtr, this, GeometryCollectionStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName() {
    return GeometryCollectionModuleJNI.GeometryCollection_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return GeometryCollectionModuleJNI.GeometryCollection_swigGetDirectorObject(swigCPtr, this);
  }
  
}
