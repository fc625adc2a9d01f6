/*
 * Lists the spatial index choices a local vector data source can be built with, each carrying the
 * integer that is sent to native code. Both constants use the no-argument constructor, so they are
 * numbered in order from a shared counter: NULL is 0 and KDTREE is 1.
 */
package com.garralin.mobile.datasources;

public enum LocalSpatialIndexType {

  // No spatial index
  LOCAL_SPATIAL_INDEX_TYPE_NULL,

  // KD-tree index
  LOCAL_SPATIAL_INDEX_TYPE_KDTREE;

  public final int swigValue() {
    return swigValue;
  }

  public static LocalSpatialIndexType swigToEnum(int swigValue) {
    LocalSpatialIndexType[] swigValues = LocalSpatialIndexType.class.getEnumConstants();
    // Fast path: when the value equals the ordinal, for example 1 maps to KDTREE, a direct lookup
    // is used; otherwise all constants are scanned, and an unknown value throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LocalSpatialIndexType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LocalSpatialIndexType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private LocalSpatialIndexType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private LocalSpatialIndexType(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private LocalSpatialIndexType(LocalSpatialIndexType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Held in a nested class so the counter is already set up when the enum constants are
   * constructed.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
