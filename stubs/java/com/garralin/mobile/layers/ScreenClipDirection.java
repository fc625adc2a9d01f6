/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.layers;

public enum ScreenClipDirection {
  SCREEN_CLIP_NONE,
  SCREEN_CLIP_LEFT_TO_RIGHT,
  SCREEN_CLIP_RIGHT_TO_LEFT,
  SCREEN_CLIP_BOTTOM_TO_TOP,
  SCREEN_CLIP_TOP_TO_BOTTOM;

  public final int swigValue() {
    return ordinal();
  }

  public static ScreenClipDirection swigToEnum(int swigValue) {
    ScreenClipDirection[] values = values();
    if (swigValue >= 0 && swigValue < values.length) {
      return values[swigValue];
    }
    throw new IllegalArgumentException("No enum " + ScreenClipDirection.class + " with value " + swigValue);
  }
}
