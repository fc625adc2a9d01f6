/*
 * Wraps a native balloon popup carrying a title and a description, anchored to a map position, a
 * geometry or a billboard. The public constructors build a new native object that the wrapper
 * owns. The (long, boolean) constructor and swigCreatePolymorphicInstance adopt an existing
 * pointer instead. Getters and setters forward to BalloonPopupModuleJNI with the stored pointer
 * and this. delete or finalize releases the native side at most once, then chains to Popup.
 */
package com.garralin.mobile.vectorelements;

import java.lang.reflect.Constructor;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.styles.BalloonPopupStyle;
import com.garralin.mobile.utils.Log;

public class BalloonPopup extends Popup {
  /**
   * Kept apart from the pointer handed to Popup. Once delete sets it to 0, every later forwarding
   * call passes 0.
   */
  private long swigCPtr;
  
  public BalloonPopup(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(BalloonPopup obj) {
    // A null wrapper yields pointer 0, so callers can pass null arguments through without a check
    // here.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns the Java object already bound to the native pointer when there is one. Otherwise it
   * takes the class name the native side reports: a name of "BalloonPopup" becomes
   * com.garralin.mobile.vectorelements.BalloonPopup, built with (cPtr, cMemoryOwn). A failure
   * inside the reflection block is logged and gives null instead of an exception.
   */
  public static BalloonPopup swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = BalloonPopupModuleJNI.BalloonPopup_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (BalloonPopup)director;
    }
    // No Java director: instantiate the wrapper class named by the native object
    String swigClassName = BalloonPopupModuleJNI.BalloonPopup_swigGetClassName(cPtr, null);
    BalloonPopup result = null;
    try {
      Class<?> swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (BalloonPopup)swigConstructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception ex) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
    }
    return result;
  }
  
  /**
   * Runs delete when the object is collected, so an owned native object is released even if delete
   * was never called.
   */
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so that an explicit delete and finalize on different threads cannot both pass the
   * pointer and ownership checks.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so a repeated call cannot free the same
        // object twice.
        swigCMemOwn = false;
        BalloonPopupModuleJNI.delete_BalloonPopup(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when this wrapper no longer holds a pointer, so the superclass always gets its own
    // cleanup.
    super.delete();
  }
  
  /**
   * Asks the native side to render the balloon at screenPos for the given click point and scale. A
   * result of 0 becomes null; otherwise the new Bitmap owns the returned native bitmap.
   */
  public Bitmap drawBitmap(ScreenPos screenPos, float clickX, float clickY, float scale) {
    long cPtr = BalloonPopupModuleJNI.BalloonPopup_drawBitmap(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos, clickX, clickY, scale);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  /**
   * Each public constructor builds a native popup owned by this wrapper (cMemoryOwn true). The
   * three differ only in the anchor: a map position, a geometry or a billboard.
   */
  public BalloonPopup(MapPos pos, BalloonPopupStyle style, String title, String desc) {
    this(BalloonPopupModuleJNI.new_BalloonPopup__SWIG_2(MapPos.getCPtr(pos), pos, BalloonPopupStyle.getCPtr(style), style, title, desc), true);
  }
  
  public BalloonPopup(Geometry geometry, BalloonPopupStyle style, String title, String desc) {
    this(BalloonPopupModuleJNI.new_BalloonPopup__SWIG_1(Geometry.getCPtr(geometry), geometry, BalloonPopupStyle.getCPtr(style), style, title, desc), true);
  }
  
  public BalloonPopup(Billboard billboard, BalloonPopupStyle style, String title, String desc) {
    this(BalloonPopupModuleJNI.new_BalloonPopup__SWIG_0(Billboard.getCPtr(billboard), billboard, BalloonPopupStyle.getCPtr(style), style, title, desc), true);
  }
  
  public String getDescription() {
    return BalloonPopupModuleJNI.BalloonPopup_getDescription(swigCPtr, this);
  }
  
  public BalloonPopupStyle getStyle() {
    long cPtr = BalloonPopupModuleJNI.BalloonPopup_getStyle(swigCPtr, this);
    // The style is wrapped as its most specific known class, and that wrapper owns the returned
    // reference.
    return (cPtr == 0) ? null : BalloonPopupStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public String getTitle() {
    return BalloonPopupModuleJNI.BalloonPopup_getTitle(swigCPtr, this);
  }
  
  public void setDescription(String desc) {
    BalloonPopupModuleJNI.BalloonPopup_setDescription(swigCPtr, this, desc);
  }
  
  public void setStyle(BalloonPopupStyle style) {
    BalloonPopupModuleJNI.BalloonPopup_setStyle(swigCPtr, this, BalloonPopupStyle.getCPtr(style), style);
  }
  
  public void setTitle(String title) {
    BalloonPopupModuleJNI.BalloonPopup_setTitle(swigCPtr, this, title);
  }
  
  public String swigGetClassName() {
    return BalloonPopupModuleJNI.BalloonPopup_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return BalloonPopupModuleJNI.BalloonPopup_swigGetDirectorObject(swigCPtr, this);
  }
  
}
