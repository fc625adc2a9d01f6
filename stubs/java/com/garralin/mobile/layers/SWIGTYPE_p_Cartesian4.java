/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.layers;

/** An opaque engine pointer. */
public class SWIGTYPE_p_Cartesian4 {
  private long swigCPtr;

  public SWIGTYPE_p_Cartesian4(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_Cartesian4() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_Cartesian4 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
