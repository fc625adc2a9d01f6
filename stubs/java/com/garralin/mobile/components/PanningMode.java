/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.components;

public enum PanningMode {
  PANNING_MODE_FREE,
  PANNING_MODE_STICKY,
  PANNING_MODE_STICKY_FINAL;

  public final int swigValue() {
    return ordinal();
  }

  public static PanningMode swigToEnum(int swigValue) {
    PanningMode[] values = values();
    if (swigValue >= 0 && swigValue < values.length) {
      return values[swigValue];
    }
    throw new IllegalArgumentException("No enum " + PanningMode.class + " with value " + swigValue);
  }
}
