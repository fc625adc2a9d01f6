/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.components;

public enum ProjectionMode {
  PROJECTION_MODE_ORTHOGONAL,
  PROJECTION_MODE_PERSPECTIVE;

  public final int swigValue() {
    return ordinal();
  }

  public static ProjectionMode swigToEnum(int swigValue) {
    ProjectionMode[] values = values();
    if (swigValue >= 0 && swigValue < values.length) {
      return values[swigValue];
    }
    throw new IllegalArgumentException("No enum " + ProjectionMode.class + " with value " + swigValue);
  }
}
