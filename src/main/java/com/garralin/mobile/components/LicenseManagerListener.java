/*
 * Java proxy for a native license listener that native code can call back into. The public
 * no-argument constructor creates a native object and connects it to this Java instance, so
 * subclass overrides of onLicenseUpdated receive native calls. swigCreatePolymorphicInstance maps
 * a native pointer back to its Java object or to a new proxy, and the ownership flag decides
 * whether delete frees the native side.
 */
package com.garralin.mobile.components;

import com.garralin.mobile.utils.Log;

public class LicenseManagerListener {
  protected boolean swigCMemOwn;
  private long swigCPtr;
  
  public LicenseManagerListener() {
    this(LicenseManagerListenerModuleJNI.new_LicenseManagerListener(), true);
    LicenseManagerListenerModuleJNI.LicenseManagerListener_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public LicenseManagerListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(LicenseManagerListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public static LicenseManagerListener swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    // A pointer created through the Java constructor resolves to that same Java object.
    LicenseManagerListener director = (LicenseManagerListener)LicenseManagerListenerModuleJNI.LicenseManagerListener_swigGetDirectorObject(cPtr, null);
    if (director != null)
      return director;
    String clsName = LicenseManagerListenerModuleJNI.LicenseManagerListener_swigGetClassName(cPtr, null);
    try {
      // Otherwise builds a proxy of the class named by native code, looked up in this package; any
      // failure is logged and gives null.
      Class<?> clazz = Class.forName("com.garralin.mobile.components." + clsName);
      java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[] { Long.TYPE, Boolean.TYPE });
      return (LicenseManagerListener)constructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + clsName + " error: "+ e.getMessage());
    }
    return null;
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseManagerListenerModuleJNI.delete_LicenseManagerListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  protected void finalize() {
    delete();
  }
  
  public void onLicenseUpdated(String license) {
    LicenseManagerListenerModuleJNI.LicenseManagerListener_onLicenseUpdated(swigCPtr, this, license);
  }
  
  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete only zero the pointer, without freeing native memory.
    swigCMemOwn = false;
    delete();
  }
  
  public String swigGetClassName() {
    return LicenseManagerListenerModuleJNI.LicenseManagerListener_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return LicenseManagerListenerModuleJNI.LicenseManagerListener_swigGetDirectorObject(swigCPtr, this);
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    // Also reports the change to native code, so the flag on both sides stays in step.
    LicenseManagerListenerModuleJNI.LicenseManagerListener_change_ownership(this, swigCPtr, false);
  }
  
  public void swigTakeOwnership() {
    swigCMemOwn = true;
    LicenseManagerListenerModuleJNI.LicenseManagerListener_change_ownership(this, swigCPtr, true);
  }
}
