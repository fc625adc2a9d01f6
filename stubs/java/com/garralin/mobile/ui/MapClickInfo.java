/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;

/** A click on the map: its type and its position in the base projection. */
public class MapClickInfo {
  private final ClickType clickType;
  private final MapPos clickPos;

  public MapClickInfo(ClickType clickType, MapPos clickPos) {
    this.clickType = clickType;
    this.clickPos = clickPos;
  }

  public ClickType getClickType() {
    return clickType;
  }

  public MapPos getClickPos() {
    return new MapPos(clickPos.getX(), clickPos.getY(), clickPos.getZ());
  }
}
