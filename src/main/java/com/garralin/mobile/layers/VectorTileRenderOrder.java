/*
 * Mirrors the native render-order constants, each read once through TileLayerModuleJNI when the
 * enum initializes, and converts between those integers and the Java constants.
 */
package com.garralin.mobile.layers;

public enum VectorTileRenderOrder {
  // No rendering.
  VECTOR_TILE_RENDER_ORDER_HIDDEN(TileLayerModuleJNI.VECTOR_TILE_RENDER_ORDER_HIDDEN_get()),
  // Rendering according to the order of this layer.
  VECTOR_TILE_RENDER_ORDER_LAYER(TileLayerModuleJNI.VECTOR_TILE_RENDER_ORDER_LAYER_get()),
  // Rendering in the last layer.
  VECTOR_TILE_RENDER_ORDER_LAST(TileLayerModuleJNI.VECTOR_TILE_RENDER_ORDER_LAST_get());

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an array index first and then scans. For example, constants valued 0, 1, 2
   * resolve 1 directly, while constants valued 5, 6, 7 need the scan. Unknown values throw
   * IllegalArgumentException.
   */
  public static VectorTileRenderOrder swigToEnum(int swigValue) {
    VectorTileRenderOrder[] swigValues = VectorTileRenderOrder.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (VectorTileRenderOrder swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + VectorTileRenderOrder.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private VectorTileRenderOrder() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private VectorTileRenderOrder(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private VectorTileRenderOrder(VectorTileRenderOrder swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * A nested holder is needed because enum constructors may not read the enum's own static fields;
   * next is the value an implicitly numbered constant would take.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
