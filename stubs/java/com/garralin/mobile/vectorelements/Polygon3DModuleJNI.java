/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Polygon3D, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.styles.Polygon3DStyle;
import com.garralin.mobile.Handles;

public class Polygon3DModuleJNI {
  public static long Polygon3D_getGeometry(long a0, Polygon3D a1) { return Handles.ptr(a0, "Geometry"); }
  public static float Polygon3D_getHeight(long a0, Polygon3D a1) { return Handles.getFloat(a0, "Height"); }
  public static long Polygon3D_getHoles(long a0, Polygon3D a1) { return Handles.ptr(a0, "Holes"); }
  public static long Polygon3D_getPoses(long a0, Polygon3D a1) { return Handles.ptr(a0, "Poses"); }
  public static long Polygon3D_getStyle(long a0, Polygon3D a1) { return Handles.ptr(a0, "Style"); }
  public static void Polygon3D_setGeometry(long a0, Polygon3D a1, long a2, PolygonGeometry a3) { Handles.set(a0, "Geometry", new Object[] {a2, a3}); }
  public static void Polygon3D_setHeight(long a0, Polygon3D a1, float a2) { Handles.set(a0, "Height", new Object[] {a2}); }
  public static void Polygon3D_setHoles(long a0, Polygon3D a1, long a2, MapPosVectorVector a3) { Handles.set(a0, "Holes", new Object[] {a2, a3}); }
  public static void Polygon3D_setPoses(long a0, Polygon3D a1, long a2, MapPosVector a3) { Handles.set(a0, "Poses", new Object[] {a2, a3}); }
  public static void Polygon3D_setStyle(long a0, Polygon3D a1, long a2, Polygon3DStyle a3) { Handles.set(a0, "Style", new Object[] {a2, a3}); }
  public static String Polygon3D_swigGetClassName(long a0, Polygon3D a1) { return Handles.className(a0, "Polygon3D"); }
  public static Object Polygon3D_swigGetDirectorObject(long a0, Polygon3D a1) { return Handles.director(a0); }
  public static void delete_Polygon3D(long a0) { Handles.release(a0); }
  public static long new_Polygon3D__SWIG_0(long a0, PolygonGeometry a1, long a2, Polygon3DStyle a3, float a4) { return Handles.construct("Polygon3D", a0, a1, a2, a3, a4); }
  public static long new_Polygon3D__SWIG_1(long a0, MapPosVector a1, long a2, Polygon3DStyle a3, float a4) { return Handles.construct("Polygon3D", a0, a1, a2, a3, a4); }
  public static long new_Polygon3D__SWIG_2(long a0, MapPosVector a1, long a2, MapPosVectorVector a3, long a4, Polygon3DStyle a5, float a6) { return Handles.construct("Polygon3D", a0, a1, a2, a3, a4, a5, a6); }
}
