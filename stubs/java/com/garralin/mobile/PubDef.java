/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile;

/** Shared definitions of the engine SDK. */
public class PubDef {
  /** One camera keyframe of a flight (FlyControl): position, camera and timing. */
  public static class FLY_PARA {
    public double lon;
    public double lat;
    public double altitude;
    public double ang;
    public double tilt;
    public double time;
  }
}
