/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Billboard, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import java.lang.reflect.Constructor;
import com.garralin.mobile.Handles;

public class BillboardModuleJNI {
  public static long Billboard_getBaseBillboard(long a0, Billboard a1) { return Handles.ptr(a0, "BaseBillboard"); }
  public static long Billboard_getBounds(long a0, Billboard a1) { return Handles.ptr(a0, "Bounds"); }
  public static long Billboard_getGeometry(long a0, Billboard a1) { return Handles.ptr(a0, "Geometry"); }
  public static long Billboard_getRootGeometry(long a0, Billboard a1) { return Handles.ptr(a0, "RootGeometry"); }
  public static float Billboard_getRotation(long a0, Billboard a1) { return Handles.getFloat(a0, "Rotation"); }
  public static void Billboard_setBaseBillboard(long a0, Billboard a1, long a2, Billboard a3) { Handles.set(a0, "BaseBillboard", new Object[] {a2, a3}); }
  public static void Billboard_setGeometry(long a0, Billboard a1, long a2, Geometry a3) { Handles.set(a0, "Geometry", new Object[] {a2, a3}); }
  public static void Billboard_setPos(long a0, Billboard a1, long a2, MapPos a3) { Handles.set(a0, "Pos", new Object[] {a2, a3}); }
  public static void Billboard_setRotation(long a0, Billboard a1, float a2) { Handles.set(a0, "Rotation", new Object[] {a2}); }
  public static String Billboard_swigGetClassName(long a0, Billboard a1) { return Handles.className(a0, "Billboard"); }
  public static Object Billboard_swigGetDirectorObject(long a0, Billboard a1) { return Handles.director(a0); }
  public static void delete_Billboard(long a0) { Handles.release(a0); }
}
