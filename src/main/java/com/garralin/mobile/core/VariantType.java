/*
 * Lists the kinds of value a variant can hold, each paired with an integer code used by native
 * calls. Codes come from the shared SwigNext counter, and every constant here uses the no-argument
 * constructor, so the codes run 0 to 6 and equal the ordinals.
 */
package com.garralin.mobile.core;

@SuppressWarnings("all")
public enum VariantType {

  /**
   *<p>
   * Null variant
   * 
   *</p>
   */
  VARIANT_TYPE_NULL,

  /**
   *<p>
   * String variant
   * 
   *</p>
   */
  VARIANT_TYPE_STRING,

  /**
   *<p>
   * Bool variant
   * 
   *</p>
   */
  VARIANT_TYPE_BOOL,

  /**
   *<p>
   * Integer variant
   * 
   *</p>
   */
  VARIANT_TYPE_INTEGER,

  /**
   *<p>
   * Double variant
   * 
   *</p>
   */
  VARIANT_TYPE_DOUBLE,

  /**
   *<p>
   * Array of variants
   * 
   *</p>
   */
  VARIANT_TYPE_ARRAY,

  /**
   *<p>
   * Object variant
   * 
   *</p>
   */
  VARIANT_TYPE_OBJECT;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The fast path indexes the constants array by the code, which hits when codes equal ordinals.
   * Otherwise it scans all constants, and a code that none has, such as 7, throws
   * IllegalArgumentException.
   */
  public static VariantType swigToEnum(int swigValue) {
    VariantType[] swigValues = VariantType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (VariantType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + VariantType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private VariantType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private VariantType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private VariantType(VariantType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {

    private static int next = 0;
  }
}
