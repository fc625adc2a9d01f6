/*
 * Lists the terrain source types and maps each one to the int passed to and read from native code.
 */
package com.garralin.mobile.datasources;

public enum TerrainTileDataSourceType {
  TIAN_DI_TU,
  GOOGLE,
  DEFAULT;

  public final int swigValue() {
    return swigValue;
  }

  public static TerrainTileDataSourceType swigToEnum(int swigValue) {
    TerrainTileDataSourceType[] swigValues = TerrainTileDataSourceType.class.getEnumConstants();
    // Tries the constant at index swigValue first, then falls back to a scan; swigToEnum(1)
    // returns GOOGLE directly, while 7 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TerrainTileDataSourceType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TerrainTileDataSourceType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private TerrainTileDataSourceType() {
    // The counter starts at 0, so TIAN_DI_TU is 0, GOOGLE 1 and DEFAULT 2; it lives in SwigNext
    // because an enum constructor may not read the enum's own static fields.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private TerrainTileDataSourceType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private TerrainTileDataSourceType(TerrainTileDataSourceType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
