/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of TileLayer, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.layers;

import com.garralin.mobile.Handles;

public class TileLayerModuleJNI {
  public static int VECTOR_TILE_RENDER_ORDER_HIDDEN_get() { return 0; }
  public static int VECTOR_TILE_RENDER_ORDER_LAST_get() { return 1; }
  public static int VECTOR_TILE_RENDER_ORDER_LAYER_get() { return 2; }
}
