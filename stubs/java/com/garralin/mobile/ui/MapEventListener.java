/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.ui;

/** Receives the map view's events; subclasses override the ones they need. */
public class MapEventListener {
  public MapEventListener() {
  }

  public void onMapClicked(MapClickInfo mapClickInfo) {
  }

  public void onMapMoved() {
  }

  public void onMapStable() {
  }

  public void onMapIdle() {
  }
}
