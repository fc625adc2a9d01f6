/*
 * Wraps a native popup built from an anchor (a map position, geometry or billboard), a PopupStyle
 * and a CustomPopupHandler. Each public constructor creates a native object that this wrapper
 * owns. processClick and drawBitmap forward click events and rendering requests to the native
 * side. Lifetime follows the same pattern as the other wrappers: delete frees the native object
 * only while owned, then chains to Popup.
 */
package com.garralin.mobile.vectorelements;

import java.lang.reflect.Constructor;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.styles.PopupStyle;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.utils.Log;

public class CustomPopup extends Popup {
  /**
   * The pointer this wrapper forwards with. It becomes 0 after delete.
   */
  private long swigCPtr;
  
  public CustomPopup(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(CustomPopup obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns the bound Java object if the native popup has one. Otherwise it builds the class the
   * native side names in this package. Failures are logged and yield null.
   */
  public static CustomPopup swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = CustomPopupModuleJNI.CustomPopup_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (CustomPopup)director;
    }
    // No Java director: instantiate the wrapper class named by the native object
    String swigClassName = CustomPopupModuleJNI.CustomPopup_swigGetClassName(cPtr, null);
    CustomPopup result = null;
    try {
      Class<?> swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (CustomPopup)swigConstructor.newInstance(new Object[] { cPtr, cMemoryOwn });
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
   * Synchronized, with the ownership flag cleared before the native delete, so repeated or
   * concurrent calls free the object at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomPopupModuleJNI.delete_CustomPopup(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * clickType must not be null, because its swigValue() is read before the native call. A null
   * mapPos or screenPos is sent as pointer 0. The boolean returned is whatever the native side
   * reports.
   */
  public boolean processClick(ClickType clickType, MapPos mapPos, ScreenPos screenPos) {
    return CustomPopupModuleJNI.CustomPopup_processClick(swigCPtr, this, clickType.swigValue(), MapPos.getCPtr(mapPos), mapPos, ScreenPos.getCPtr(screenPos), screenPos);
  }
  
  /**
   * The native result is 0 when no bitmap is produced, and that maps to null. Otherwise the Bitmap
   * owns the native image.
   */
  public Bitmap drawBitmap(ScreenPos screenPos, float clickX, float clickY, float scale) {
    long cPtr = CustomPopupModuleJNI.CustomPopup_drawBitmap(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos, clickX, clickY, scale);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  /**
   * The handler goes across as both its pointer and its Java object, so a Java subclass of
   * CustomPopupHandler travels with the native call. The new native popup is owned by this
   * wrapper.
   */
  public CustomPopup(MapPos pos, PopupStyle style, CustomPopupHandler popupHandler) {
    this(CustomPopupModuleJNI.new_CustomPopup__SWIG_2(MapPos.getCPtr(pos), pos, PopupStyle.getCPtr(style), style, CustomPopupHandler.getCPtr(popupHandler), popupHandler), true);
  }
  
  public CustomPopup(Geometry geometry, PopupStyle style, CustomPopupHandler popupHandler) {
    this(CustomPopupModuleJNI.new_CustomPopup__SWIG_1(Geometry.getCPtr(geometry), geometry, PopupStyle.getCPtr(style), style, CustomPopupHandler.getCPtr(popupHandler), popupHandler), true);
  }
  
  public CustomPopup(Billboard billboard, PopupStyle style, CustomPopupHandler popupHandler) {
    this(CustomPopupModuleJNI.new_CustomPopup__SWIG_0(Billboard.getCPtr(billboard), billboard, PopupStyle.getCPtr(style), style, CustomPopupHandler.getCPtr(popupHandler), popupHandler), true);
  }
  
  public CustomPopupHandler getPopupHandler() {
    long cPtr = CustomPopupModuleJNI.CustomPopup_getPopupHandler(swigCPtr, this);
    // Polymorphic wrapping returns the Java handler itself when the native handler is bound to
    // one, so a subclass's overrides stay reachable.
    return (cPtr == 0) ? null : CustomPopupHandler.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public String swigGetClassName() {
    return CustomPopupModuleJNI.CustomPopup_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return CustomPopupModuleJNI.CustomPopup_swigGetDirectorObject(swigCPtr, this);
  }
  
}
