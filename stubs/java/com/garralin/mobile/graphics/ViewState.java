/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.graphics;

import com.garralin.mobile.Handles;

public class ViewState {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ViewState(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(ViewState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static ViewState swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof ViewState) {
      return (ViewState) director;
    }
    String name = Handles.className(cPtr, "ViewState");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.graphics." + name);
      return (ViewState) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new ViewState(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "ViewState");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

}
