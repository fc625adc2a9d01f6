/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.renderers.components;

import com.garralin.mobile.Handles;

public class CullState {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public CullState(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(CullState obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static CullState swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof CullState) {
      return (CullState) director;
    }
    String name = Handles.className(cPtr, "CullState");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.renderers.components." + name);
      return (CullState) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new CullState(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "CullState");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

}
