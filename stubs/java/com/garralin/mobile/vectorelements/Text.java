/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.styles.TextStyle;

import com.garralin.mobile.Handles;

public class Text extends VectorElement {
  private long swigCPtr;

  public Text(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(Text obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static Text swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof Text) {
      return (Text) director;
    }
    String name = Handles.className(cPtr, "Text");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.vectorelements." + name);
      return (Text) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new Text(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "Text");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  /** A text label at pos (base projection). */
  public Text(MapPos pos, TextStyle style, String text) {
    this(Handles.construct("Text", MapPos.getCPtr(pos), pos, TextStyle.getCPtr(style), style), true);
    Handles.put(swigCPtr, "Text", text);
  }

  public String getText() {
    return Handles.getString(swigCPtr, "Text");
  }

  public void setText(String text) {
    Handles.put(swigCPtr, "Text", text);
  }

  public MapPos getPos() {
    return Handles.pos(swigCPtr);
  }

  public void setPos(MapPos pos) {
    Handles.set(swigCPtr, "Pos", new Object[] {MapPos.getCPtr(pos), pos});
  }

  public TextStyle getStyle() {
    Object s = Handles.value(swigCPtr, "Style");
    return s instanceof TextStyle ? (TextStyle) s : null;
  }

  public void setStyle(TextStyle style) {
    Handles.set(swigCPtr, "Style", new Object[] {TextStyle.getCPtr(style), style});
  }

  public float getRotation() {
    return Handles.getFloat(swigCPtr, "Rotation");
  }

  public void setRotation(float rotation) {
    Handles.put(swigCPtr, "Rotation", rotation);
  }

}
