/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.components;

public enum PivotMode {
  PIVOT_MODE_TOUCHPOINT,
  PIVOT_MODE_CENTERPOINT;

  public final int swigValue() {
    return ordinal();
  }

  public static PivotMode swigToEnum(int swigValue) {
    PivotMode[] values = values();
    if (swigValue >= 0 && swigValue < values.length) {
      return values[swigValue];
    }
    throw new IllegalArgumentException("No enum " + PivotMode.class + " with value " + swigValue);
  }
}
