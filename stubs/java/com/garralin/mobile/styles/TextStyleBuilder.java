/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Color;

import com.garralin.mobile.Handles;

/**
 * Builds text styles over an engine handle: each setter stores its value under a key on that
 * handle through Handles, and buildStyle wraps the handle that Handles.build returns in a new
 * TextStyle that owns it.
 */
public class TextStyleBuilder extends BillboardStyleBuilder {
  private long swigCPtr;

  public TextStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(TextStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static TextStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof TextStyleBuilder) {
      return (TextStyleBuilder) director;
    }
    String name = Handles.className(cPtr, "TextStyleBuilder");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.styles." + name);
      return (TextStyleBuilder) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new TextStyleBuilder(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "TextStyleBuilder");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  public TextStyleBuilder() {
    this(Handles.construct("TextStyleBuilder"), true);
  }

  public void setFontSize(float fontSize) {
    Handles.put(swigCPtr, "FontSize", fontSize);
  }

  public void setFontName(String fontName) {
    Handles.put(swigCPtr, "FontName", fontName);
  }

  public void setStrokeColor(Color strokeColor) {
    Handles.set(swigCPtr, "StrokeColor", new Object[] {Color.getCPtr(strokeColor), strokeColor});
  }

  public void setStrokeWidth(float strokeWidth) {
    Handles.put(swigCPtr, "StrokeWidth", strokeWidth);
  }

  public void setOrientationMode(BillboardOrientation orientationMode) {
    Handles.put(swigCPtr, "OrientationMode", orientationMode.swigValue());
  }

  public TextStyle buildStyle() {
    return new TextStyle(Handles.build(swigCPtr, "TextStyle"), true);
  }

}
