/*
 * A handler whose onPopupClicked and onDrawPopup can be overridden in Java and called back from
 * the native side. The no-argument constructor creates a native handler and connects it to this
 * Java object. The (long, boolean) constructor instead adopts an existing pointer. Ownership sits
 * in swigCMemOwn and moves with swigTakeOwnership and swigReleaseOwnership. delete frees the
 * native object only while it is owned.
 */
package com.garralin.mobile.vectorelements;

import java.lang.reflect.Constructor;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.ui.PopupClickInfo;
import com.garralin.mobile.ui.PopupDrawInfo;
import com.garralin.mobile.utils.Log;

public class CustomPopupHandler {
  private long swigCPtr;
  
  /**
   * True means delete frees the native object. It is protected so that subclasses share the flag.
   */
  protected boolean swigCMemOwn;
  
  public CustomPopupHandler(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(CustomPopupHandler obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * When the native handler is bound to a Java object, that object is returned, so a subclass
   * instance comes back with its overrides intact.
   */
  public static CustomPopupHandler swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = CustomPopupHandlerModuleJNI.CustomPopupHandler_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (CustomPopupHandler)director;
    }
    // No Java director: instantiate the wrapper class named by the native object
    String swigClassName = CustomPopupHandlerModuleJNI.CustomPopupHandler_swigGetClassName(cPtr, null);
    CustomPopupHandler result = null;
    try {
      Class<?> swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (CustomPopupHandler)swigConstructor.newInstance(new Object[] { cPtr, cMemoryOwn });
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
   * There is no superclass to chain to here. Clearing the flag before the native delete keeps a
   * repeat call from freeing the object twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomPopupHandlerModuleJNI.delete_CustomPopupHandler(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public CustomPopupHandler() {
    this(CustomPopupHandlerModuleJNI.new_CustomPopupHandler(), true);
    // Must run after this(...) has stored the pointer, because it passes swigCPtr and swigCMemOwn
    // together with this to bind native callbacks to this object.
    CustomPopupHandlerModuleJNI.CustomPopupHandler_director_connect(this, swigCPtr, swigCMemOwn, true);
  }
  
  public boolean onPopupClicked(PopupClickInfo clickInfo) {
    // Exact class check. A plain CustomPopupHandler calls the normal native method. A subclass,
    // for example one calling super.onPopupClicked, uses the Explicit variant, which runs the base
    // native behaviour instead of dispatching back into the Java override.
    return (getClass() == CustomPopupHandler.class) ? CustomPopupHandlerModuleJNI.CustomPopupHandler_onPopupClicked(swigCPtr, this, PopupClickInfo.getCPtr(clickInfo), clickInfo) : CustomPopupHandlerModuleJNI.CustomPopupHandler_onPopupClickedSwigExplicitCustomPopupHandler(swigCPtr, this, PopupClickInfo.getCPtr(clickInfo), clickInfo);
  }
  
  public Bitmap onDrawPopup(PopupDrawInfo drawInfo) {
    long cPtr = (getClass() == CustomPopupHandler.class) ? CustomPopupHandlerModuleJNI.CustomPopupHandler_onDrawPopup(swigCPtr, this, PopupDrawInfo.getCPtr(drawInfo), drawInfo) : CustomPopupHandlerModuleJNI.CustomPopupHandler_onDrawPopupSwigExplicitCustomPopupHandler(swigCPtr, this, PopupDrawInfo.getCPtr(drawInfo), drawInfo);
    // Dispatch works as in onPopupClicked. A result of 0 becomes null; otherwise the Bitmap owns
    // the native image.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  public void swigTakeOwnership() {
    // The Java flag and the native side are updated together, so both agree on who frees the
    // object.
    swigCMemOwn = true;
    CustomPopupHandlerModuleJNI.CustomPopupHandler_change_ownership(this, swigCPtr, true);
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    CustomPopupHandlerModuleJNI.CustomPopupHandler_change_ownership(this, swigCPtr, false);
  }
  
  protected void swigDirectorDisconnect() {
    // Ownership is dropped first, so the delete that follows only zeroes the pointer and never
    // frees the native handler.
    swigCMemOwn = false;
    delete();
  }
  
  public String swigGetClassName() {
    return CustomPopupHandlerModuleJNI.CustomPopupHandler_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return CustomPopupHandlerModuleJNI.CustomPopupHandler_swigGetDirectorObject(swigCPtr, this);
  }
  
}
