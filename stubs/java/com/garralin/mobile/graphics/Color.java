/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.graphics;

import com.garralin.mobile.Handles;

public class Color {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public Color(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof Color) {
      copyFrom((Color) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(Color obj) {
    if (obj == null) {
      return 0;
    }
    synchronized (obj) {
      if (obj.swigCPtr == 0) {
        obj.swigCPtr = Handles.ref(obj);
      }
      return obj.swigCPtr;
    }
  }

  public synchronized void delete() {
    swigCPtr = 0;
    swigCMemOwn = false;
  }

  private int argb;

  public Color() {
  }

  public Color(int argb) {
    this.argb = argb;
  }

  public Color(short r, short g, short b, short a) {
    argb = ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
  }

  private void copyFrom(Color o) {
    argb = o.argb;
  }

  public int getARGB() {
    return argb;
  }

  public short getA() {
    return (short) ((argb >>> 24) & 0xff);
  }

  public short getR() {
    return (short) ((argb >>> 16) & 0xff);
  }

  public short getG() {
    return (short) ((argb >>> 8) & 0xff);
  }

  public short getB() {
    return (short) (argb & 0xff);
  }

  public boolean equals(Object obj) {
    return obj instanceof Color && ((Color) obj).argb == argb;
  }

  public int hashCode() {
    return argb;
  }

  public String toString() {
    return String.format("Color [r=%d, g=%d, b=%d, a=%d]", getR(), getG(), getB(), getA());
  }
}
