/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.ui.VectorElementClickInfo;

/** Receives clicks on the elements of a VectorLayer; subclasses override onVectorElementClicked. */
public class VectorElementEventListener {
  public VectorElementEventListener() {
  }

  /** Returns true when the click is handled, so no element under it gets it. */
  public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
    return false;
  }
}
