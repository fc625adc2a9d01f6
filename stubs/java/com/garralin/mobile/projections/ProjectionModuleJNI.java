/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Projection, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.Handles;

/**
 * Every call here treats the projection as spherical Web Mercator named EPSG:3857, whatever handle
 * a0 names, with fixed bounds of plus or minus pi times the earth radius on both axes, in plain
 * Java rather than native engine code.
 */
public class ProjectionModuleJNI {
  public static double Projection_fromInternalScale(long a0, Projection a1, double a2) { return a2; }
  public static long Projection_fromLatLong(long a0, Projection a1, double a2, double a3) { return Handles.temp(Handles.mercator(new MapPos(a3, a2), true)); }
  public static long Projection_fromWgs84(long a0, Projection a1, long a2, MapPos a3) { return Handles.temp(Handles.mercator(a3, true)); }
  public static long Projection_getBounds(long a0, Projection a1) { double w = Math.PI * Handles.EARTH_RADIUS; return Handles.temp(new MapBounds(new MapPos(-w, -w), new MapPos(w, w))); }
  public static double Projection_getLocalScale(long a0, Projection a1, long a2, MapPos a3) { return 1d / Math.cos(Math.toRadians(Handles.mercator(a3, false).getY())); }
  public static String Projection_getName(long a0, Projection a1) { return "EPSG:3857"; }
  public static boolean Projection_isSupportWgs84(long a0, Projection a1) { return true; }
  public static void Projection_setSupportWgs84(long a0, Projection a1, boolean a2) { Handles.set(a0, "SupportWgs84", new Object[] {a2}); }
  public static String Projection_swigGetClassName(long a0, Projection a1) { return Handles.className(a0, "Projection"); }
  public static Object Projection_swigGetDirectorObject(long a0, Projection a1) { return Handles.director(a0); }
  public static long Projection_toLatLong(long a0, Projection a1, double a2, double a3) { MapPos p = Handles.mercator(new MapPos(a2, a3), false); return Handles.temp(new MapPos(p.getY(), p.getX())); }
  public static long Projection_toWgs84(long a0, Projection a1, long a2, MapPos a3) { return Handles.temp(Handles.mercator(a3, false)); }
  public static void delete_Projection(long a0) { Handles.release(a0); }
}
