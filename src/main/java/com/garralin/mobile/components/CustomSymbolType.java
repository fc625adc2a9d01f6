/*
 * Maps symbol kinds to native integer values. CS_Point takes its value from native code, and each
 * later constant takes the previous value plus one through SwigNext. swigToEnum turns a native
 * value back into a constant.
 */
package com.garralin.mobile.components;

public enum CustomSymbolType {
  CS_Point(CustomSymbolModuleJNI.CS_Point_get()),
  CS_Polyline,
  CS_Polygon,
  CS_None;
  
  public final int swigValue() {
    return swigValue;
  }
  
  public static CustomSymbolType swigToEnum(int swigValue) {
    CustomSymbolType[] swigValues = CustomSymbolType.class.getEnumConstants();
    // Fast path when values match ordinals; otherwise a linear search, then an exception.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (CustomSymbolType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + CustomSymbolType.class + " with value " + swigValue);
  }
  
  @SuppressWarnings("unused")
  private CustomSymbolType() {
    this.swigValue = SwigNext.next++;
  }
  
  @SuppressWarnings("unused")
  private CustomSymbolType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }
  
  @SuppressWarnings("unused")
  private CustomSymbolType(CustomSymbolType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }
  
  private final int swigValue;
  
  /**
   * Keeps the counter outside the enum because enum constructors may not read the enum's own
   * non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
