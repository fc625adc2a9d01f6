/*
 * Lists the tile index schemes that can be forced on an MBTiles source, each with the integer sent
 * to native code. Both constants take the no-argument constructor, so TMS is 0 and XYZ is 1.
 */
package com.garralin.mobile.datasources;

public enum MBTilesScheme {

  // TMS scheme tile indices
  MBTILES_SCHEME_TMS,

  // XYZ scheme tile indices
  MBTILES_SCHEME_XYZ;

  public final int swigValue() {
    return swigValue;
  }

  public static MBTilesScheme swigToEnum(int swigValue) {
    MBTilesScheme[] swigValues = MBTilesScheme.class.getEnumConstants();
    // Direct lookup when the value matches the ordinal, for example 0 gives TMS; otherwise all
    // constants are scanned, and an unknown value throws IllegalArgumentException.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (MBTilesScheme swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + MBTilesScheme.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private MBTilesScheme() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private MBTilesScheme(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private MBTilesScheme(MBTilesScheme swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
