/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.ui;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.VectorElement;

/** A click on a vector element: the element, where it was clicked, and whether more lay under it. */
public class VectorElementClickInfo {
  private final ClickType clickType;
  private final MapPos clickPos;
  private final VectorElement vectorElement;
  private final VectorLayer layer;
  private final boolean moreSelected;

  public VectorElementClickInfo(ClickType clickType, MapPos clickPos, VectorElement vectorElement, VectorLayer layer, boolean moreSelected) {
    this.clickType = clickType;
    this.clickPos = clickPos;
    this.vectorElement = vectorElement;
    this.layer = layer;
    this.moreSelected = moreSelected;
  }

  public ClickType getClickType() {
    return clickType;
  }

  public MapPos getClickPos() {
    return clickPos;
  }

  public VectorElement getVectorElement() {
    return vectorElement;
  }

  public VectorLayer getLayer() {
    return layer;
  }

  public boolean haveMoreSelected() {
    return moreSelected;
  }
}
