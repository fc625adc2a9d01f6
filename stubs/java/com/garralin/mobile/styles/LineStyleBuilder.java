/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.Handles;

public class LineStyleBuilder extends StyleBuilder {
  private long swigCPtr;

  public LineStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(LineStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static LineStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof LineStyleBuilder) {
      return (LineStyleBuilder) director;
    }
    String name = Handles.className(cPtr, "LineStyleBuilder");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.styles." + name);
      return (LineStyleBuilder) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new LineStyleBuilder(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "LineStyleBuilder");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  public LineStyleBuilder() {
    this(Handles.construct("LineStyleBuilder"), true);
  }

  public void setWidth(float width) {
    Handles.put(swigCPtr, "Width", width);
  }

  public float getWidth() {
    return Handles.getFloat(swigCPtr, "Width");
  }

  public void setClickWidth(float clickWidth) {
    Handles.put(swigCPtr, "ClickWidth", clickWidth);
  }

  public LineStyle buildStyle() {
    return new LineStyle(Handles.build(swigCPtr, "LineStyle"), true);
  }

}
