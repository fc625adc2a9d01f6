/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of GeometrySimplifier, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.geometry;

import com.garralin.mobile.Handles;

public class GeometrySimplifierModuleJNI {
  public static long GeometrySimplifier_simplify(long a0, GeometrySimplifier a1, long a2, Geometry a3, float a4) { return 0L; }
  public static String GeometrySimplifier_swigGetClassName(long a0, GeometrySimplifier a1) { return Handles.className(a0, "GeometrySimplifier"); }
  public static Object GeometrySimplifier_swigGetDirectorObject(long a0, GeometrySimplifier a1) { return Handles.director(a0); }
  public static void delete_GeometrySimplifier(long a0) { Handles.release(a0); }
}
