/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.Handles;

public class PopupDrawInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public PopupDrawInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(PopupDrawInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static PopupDrawInfo swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof PopupDrawInfo) {
      return (PopupDrawInfo) director;
    }
    String name = Handles.className(cPtr, "PopupDrawInfo");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.ui." + name);
      return (PopupDrawInfo) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new PopupDrawInfo(cPtr, cMemoryOwn);
    }
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Handles.release(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String swigGetClassName() {
    return Handles.className(swigCPtr, "PopupDrawInfo");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

}
