/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.layers;

/** An opaque engine pointer. */
public class SWIGTYPE_p_cglib__mat4x4T_double_t {
  private long swigCPtr;

  public SWIGTYPE_p_cglib__mat4x4T_double_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_cglib__mat4x4T_double_t() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_cglib__mat4x4T_double_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
