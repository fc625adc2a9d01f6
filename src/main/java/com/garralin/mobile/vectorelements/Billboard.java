/*
 * Wraps a native billboard, a vector element with a base billboard, a geometry, a position and a
 * rotation, all exchanged through BillboardModuleJNI. Wrappers come either from an existing native
 * pointer or from swigCreatePolymorphicInstance. That method returns the bound Java object, or
 * builds the subclass whose name the native side reports. delete frees the native object only
 * while owned, then chains to VectorElement.
 */
package com.garralin.mobile.vectorelements;

import java.lang.reflect.Constructor;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.utils.Log;

public class Billboard extends VectorElement {
  /**
   * Held apart from VectorElement's copy of the pointer and set to 0 by delete.
   */
  private long swigCPtr;
  
  public Billboard(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Billboard obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * getBaseBillboard relies on this: if the native class name is "Label", the caller gets a Label
   * instead of a plain Billboard. Reflection failures are logged and return null.
   */
  public static Billboard swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = BillboardModuleJNI.Billboard_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Billboard)director;
    }
    // No Java director: instantiate the wrapper class named by the native object
    String swigClassName = BillboardModuleJNI.Billboard_swigGetClassName(cPtr, null);
    Billboard result = null;
    try {
      Class<?> swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (Billboard)swigConstructor.newInstance(new Object[] { cPtr, cMemoryOwn });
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
   * Synchronized, so delete and finalize cannot free the same native object concurrently.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the native delete, so a second call only zeroes the pointer.
        swigCMemOwn = false;
        BillboardModuleJNI.delete_Billboard(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public Billboard getBaseBillboard() {
    long cPtr = BillboardModuleJNI.Billboard_getBaseBillboard(swigCPtr, this);
    // Null when the native side reports no base billboard (pointer 0). A returned wrapper owns its
    // reference.
    return (cPtr == 0) ? null : Billboard.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public MapBounds getBounds() {
    // Unlike the other getters, this one has no zero check: the native result is always wrapped in
    // a new owning MapBounds.
    return new MapBounds(BillboardModuleJNI.Billboard_getBounds(swigCPtr, this), true);
  }
  
  public Geometry getGeometry() {
    long cPtr = BillboardModuleJNI.Billboard_getGeometry(swigCPtr, this);
    // Resolved to the concrete Geometry subclass. A pointer of 0 gives null.
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public Geometry getRootGeometry() {
    long cPtr = BillboardModuleJNI.Billboard_getRootGeometry(swigCPtr, this);
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public float getRotation() {
    return BillboardModuleJNI.Billboard_getRotation(swigCPtr, this);
  }
  
  public void setBaseBillboard(Billboard billboard) {
    // A null billboard is sent as pointer 0 through getCPtr.
    BillboardModuleJNI.Billboard_setBaseBillboard(swigCPtr, this, Billboard.getCPtr(billboard), billboard);
  }
  
  public void setGeometry(Geometry geometry) {
    BillboardModuleJNI.Billboard_setGeometry(swigCPtr, this, Geometry.getCPtr(geometry), geometry);
  }
  
  public void setPos(MapPos pos) {
    BillboardModuleJNI.Billboard_setPos(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }
  
  public void setRotation(float rotation) {
    BillboardModuleJNI.Billboard_setRotation(swigCPtr, this, rotation);
  }
  
  public String swigGetClassName() {
    return BillboardModuleJNI.Billboard_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return BillboardModuleJNI.Billboard_swigGetDirectorObject(swigCPtr, this);
  }
  
}
