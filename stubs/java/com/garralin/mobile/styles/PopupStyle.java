/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

import com.garralin.mobile.Handles;

public class PopupStyle extends Style {
  private long swigCPtr;

  public PopupStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(PopupStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static PopupStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof PopupStyle) {
      return (PopupStyle) director;
    }
    String name = Handles.className(cPtr, "PopupStyle");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.styles." + name);
      return (PopupStyle) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new PopupStyle(cPtr, cMemoryOwn);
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
    super.delete();
  }

  public String swigGetClassName() {
    return Handles.className(swigCPtr, "PopupStyle");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  public Color getColor() {
    Object c = Handles.value(swigCPtr, "Color");
    return c instanceof Color ? (Color) c : new Color(0xffffffff);
  }

}
