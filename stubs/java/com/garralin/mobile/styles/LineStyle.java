/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

import com.garralin.mobile.Handles;

public class LineStyle extends Style {
  private long swigCPtr;

  public LineStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(LineStyle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static LineStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof LineStyle) {
      return (LineStyle) director;
    }
    String name = Handles.className(cPtr, "LineStyle");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.styles." + name);
      return (LineStyle) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new LineStyle(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "LineStyle");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  public Color getColor() {
    Object c = Handles.value(swigCPtr, "Color");
    return c instanceof Color ? (Color) c : new Color(0xffffffff);
  }

  public float getWidth() {
    return Handles.getFloat(swigCPtr, "Width");
  }

}
