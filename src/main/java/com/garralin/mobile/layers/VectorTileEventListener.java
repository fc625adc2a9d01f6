/*
 * Wraps a native vector-tile click listener, keeping its native address and a flag that says
 * whether Java must free it. The no-argument constructor creates a native object and connects it,
 * so subclass overrides of onVectorTileClicked receive native clicks.
 * swigCreatePolymorphicInstance maps a returned address back to a Java object, and delete and the
 * ownership methods decide who frees the native object.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.ui.VectorTileClickInfo;
import com.garralin.mobile.utils.Log;

public class VectorTileEventListener {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;
  
  public VectorTileEventListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(VectorTileEventListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public static VectorTileEventListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;

    // A native object created from Java is linked to its Java instance, so that instance is
    // returned with its subclass and state and no second wrapper is made.
    VectorTileEventListener unpackedCObject = (VectorTileEventListener) VectorTileEventListenerModuleJNI.VectorTileEventListener_swigGetDirectorObject(cPtr, null);
    if (unpackedCObject != null) {
      return unpackedCObject;
    } else {
      // Otherwise the native class name picks a same-package class with a (long, boolean)
      // constructor; on any failure the error is logged and null is returned.
      String swigClassname = VectorTileEventListenerModuleJNI.VectorTileEventListener_swigGetClassName(cPtr, null);
      String fullClassName = "com.garralin.mobile.layers." + swigClassname;
      try {
        @SuppressWarnings("unchecked")
        Class<VectorTileEventListener> cls = (Class<VectorTileEventListener>) Class.forName(fullClassName);
        java.lang.reflect.Constructor<VectorTileEventListener> ctor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
        return ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
      } catch (Exception e) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassname + " error: " + e.getMessage());
        return null;
      }
    }
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Ownership is cleared before freeing and the address zeroed afterwards, so later calls,
      // including the one from finalize, do nothing.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorTileEventListenerModuleJNI.delete_VectorTileEventListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void finalize() {
    delete();
  }
  
  public boolean onVectorTileClicked(VectorTileClickInfo clickInfo) {
    // Exact instances use the ordinary native call; subclasses use the explicit base entry, so
    // calling super from an override does not re-enter the override.
    return getClass() == VectorTileEventListener.class ? 
      VectorTileEventListenerModuleJNI.VectorTileEventListener_onVectorTileClicked(swigCPtr, this, VectorTileClickInfo.getCPtr(clickInfo), clickInfo) :
      VectorTileEventListenerModuleJNI.VectorTileEventListener_onVectorTileClickedSwigExplicitVectorTileEventListener(swigCPtr, this, VectorTileClickInfo.getCPtr(clickInfo), clickInfo);
  }
  
  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete drop the address without freeing the native object.
    swigCMemOwn = false;
    delete();
  }

  public String swigGetClassName() {
    return VectorTileEventListenerModuleJNI.VectorTileEventListener_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return VectorTileEventListenerModuleJNI.VectorTileEventListener_swigGetDirectorObject(swigCPtr, this);
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    VectorTileEventListenerModuleJNI.VectorTileEventListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    VectorTileEventListenerModuleJNI.VectorTileEventListener_change_ownership(this, swigCPtr, true);
  }
  
  public VectorTileEventListener() {
    this(VectorTileEventListenerModuleJNI.new_VectorTileEventListener(), true);
    // This must run after this(...) has set swigCPtr; it links the new native object back to this
    // instance.
    VectorTileEventListenerModuleJNI.VectorTileEventListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
}
