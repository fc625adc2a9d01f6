/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

import com.garralin.mobile.Handles;

public class StyleBuilder {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public StyleBuilder(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(StyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static StyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof StyleBuilder) {
      return (StyleBuilder) director;
    }
    String name = Handles.className(cPtr, "StyleBuilder");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.styles." + name);
      return (StyleBuilder) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new StyleBuilder(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "StyleBuilder");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  public StyleBuilder() {
    this(Handles.construct("StyleBuilder"), true);
  }

  public Color getColor() {
    Object c = Handles.value(swigCPtr, "Color");
    return c instanceof Color ? (Color) c : new Color(0xffffffff);
  }

  public void setColor(Color color) {
    Handles.set(swigCPtr, "Color", new Object[] {Color.getCPtr(color), color});
  }

}
