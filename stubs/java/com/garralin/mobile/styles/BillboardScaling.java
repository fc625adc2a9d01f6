/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.styles;

public enum BillboardScaling {
  BILLBOARD_SCALING_WORLD_SCALE,
  BILLBOARD_SCALING_SCREEN_SIZE,
  BILLBOARD_SCALING_CONST_SCREEN_SIZE;

  public final int swigValue() {
    return ordinal();
  }

  public static BillboardScaling swigToEnum(int swigValue) {
    BillboardScaling[] values = values();
    if (swigValue >= 0 && swigValue < values.length) {
      return values[swigValue];
    }
    throw new IllegalArgumentException("No enum " + BillboardScaling.class + " with value " + swigValue);
  }
}
