/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of EPSG4326, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.Handles;

public class EPSG4326ModuleJNI {
  public static double EPSG4326_fromInternalScale(long a0, EPSG4326 a1, double a2) { return a2; }
  public static long EPSG4326_fromWgs84(long a0, EPSG4326 a1, long a2, MapPos a3) { return Handles.temp(new MapPos(a3.getX(), a3.getY(), a3.getZ())); }
  public static String EPSG4326_getName(long a0, EPSG4326 a1) { return "EPSG:4326"; }
  public static String EPSG4326_swigGetClassName(long a0, EPSG4326 a1) { return Handles.className(a0, "EPSG4326"); }
  public static Object EPSG4326_swigGetDirectorObject(long a0, EPSG4326 a1) { return Handles.director(a0); }
  public static long EPSG4326_toWgs84(long a0, EPSG4326 a1, long a2, MapPos a3) { return Handles.temp(new MapPos(a3.getX(), a3.getY(), a3.getZ())); }
  public static void delete_EPSG4326(long a0) { Handles.release(a0); }
  public static long new_EPSG4326() { return Handles.construct("EPSG4326"); }
}
