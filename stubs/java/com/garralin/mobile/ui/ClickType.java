/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.ui;

public enum ClickType {
  CLICK_TYPE_SINGLE,
  CLICK_TYPE_LONG,
  CLICK_TYPE_DOUBLE,
  CLICK_TYPE_DUAL;

  public final int swigValue() {
    return ordinal();
  }

  public static ClickType swigToEnum(int swigValue) {
    ClickType[] values = values();
    if (swigValue >= 0 && swigValue < values.length) {
      return values[swigValue];
    }
    throw new IllegalArgumentException("No enum " + ClickType.class + " with value " + swigValue);
  }
}
