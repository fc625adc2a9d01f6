/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Polygon, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.Handles;

public class PolygonModuleJNI {
  public static long Polygon_getGeometry(long a0, Polygon a1) { return Handles.ptr(a0, "Geometry"); }
  public static long Polygon_getHoles(long a0, Polygon a1) { return Handles.ptr(a0, "Holes"); }
  public static long Polygon_getPoses(long a0, Polygon a1) { return Handles.ptr(a0, "Poses"); }
  public static long Polygon_getStyle(long a0, Polygon a1) { return Handles.ptr(a0, "Style"); }
  public static void Polygon_setGeometry(long a0, Polygon a1, long a2, PolygonGeometry a3) { Handles.set(a0, "Geometry", new Object[] {a2, a3}); }
  public static void Polygon_setHoles(long a0, Polygon a1, long a2, MapPosVectorVector a3) { Handles.set(a0, "Holes", new Object[] {a2, a3}); }
  public static void Polygon_setPoses(long a0, Polygon a1, long a2, MapPosVector a3) { Handles.set(a0, "Poses", new Object[] {a2, a3}); }
  public static void Polygon_setStyle(long a0, Polygon a1, long a2, PolygonStyle a3) { Handles.set(a0, "Style", new Object[] {a2, a3}); }
  public static boolean Polygon_split(long a0, Polygon a1, long a2, Line a3, long a4, VectorElementVector a5, long a6, StringVector a7) { return false; }
  public static String Polygon_swigGetClassName(long a0, Polygon a1) { return Handles.className(a0, "Polygon"); }
  public static Object Polygon_swigGetDirectorObject(long a0, Polygon a1) { return Handles.director(a0); }
  public static void delete_Polygon(long a0) { Handles.release(a0); }
  public static long new_Polygon__SWIG_0(long a0, PolygonGeometry a1, long a2, PolygonStyle a3) { return Handles.construct("Polygon", a0, a1, a2, a3); }
  public static long new_Polygon__SWIG_1(long a0, MapPosVector a1, long a2, PolygonStyle a3) { return Handles.construct("Polygon", a0, a1, a2, a3); }
  public static long new_Polygon__SWIG_2(long a0, MapPosVector a1, long a2, MapPosVectorVector a3, long a4, PolygonStyle a5) { return Handles.construct("Polygon", a0, a1, a2, a3, a4, a5); }
}
