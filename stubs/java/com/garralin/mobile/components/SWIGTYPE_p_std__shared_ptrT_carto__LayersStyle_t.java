/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.components;

/** An opaque engine pointer. */
public class SWIGTYPE_p_std__shared_ptrT_carto__LayersStyle_t {
  private long swigCPtr;

  public SWIGTYPE_p_std__shared_ptrT_carto__LayersStyle_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__shared_ptrT_carto__LayersStyle_t() {
    swigCPtr = 0;
  }

  public static long getCPtr(SWIGTYPE_p_std__shared_ptrT_carto__LayersStyle_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
