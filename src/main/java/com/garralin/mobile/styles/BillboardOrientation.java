/*
 * Maps billboard orientations to integer values used by the native layer. Constants get
 * consecutive values in declaration order (0, 1, 2), and swigToEnum maps an integer back to its
 * constant.
 */
package com.garralin.mobile.styles;

/**
 * The orientation of billboard.
 */
public enum BillboardOrientation {
  BILLBOARD_ORIENTATION_FACE_CAMERA,
  BILLBOARD_ORIENTATION_FACE_CAMERA_GROUND,
  BILLBOARD_ORIENTATION_GROUND;

  public final int swigValue() {
    return swigValue;
  }

  public static BillboardOrientation swigToEnum(int swigValue) {
    BillboardOrientation[] swigValues = BillboardOrientation.class.getEnumConstants();
    // Fast path: when a constant's value equals its position it is read by index; otherwise all
    // constants are scanned, and an unknown value such as 3 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (BillboardOrientation swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + BillboardOrientation.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private BillboardOrientation() {
    // FACE_CAMERA takes 0, FACE_CAMERA_GROUND 1, GROUND 2.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private BillboardOrientation(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private BillboardOrientation(BillboardOrientation swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter sits in a nested class because enum constructors may not read the enum's own
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
