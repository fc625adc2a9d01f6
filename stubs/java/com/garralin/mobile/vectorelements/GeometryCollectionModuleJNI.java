/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of GeometryCollection, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.geometry.MultiGeometry;
import com.garralin.mobile.styles.GeometryCollectionStyle;
import java.lang.reflect.Constructor;
import com.garralin.mobile.Handles;

public class GeometryCollectionModuleJNI {
  public static long GeometryCollection_getGeometry(long a0, GeometryCollection a1) { return Handles.ptr(a0, "Geometry"); }
  public static long GeometryCollection_getStyle(long a0, GeometryCollection a1) { return Handles.ptr(a0, "Style"); }
  public static void GeometryCollection_setGeometry(long a0, GeometryCollection a1, long a2, MultiGeometry a3) { Handles.set(a0, "Geometry", new Object[] {a2, a3}); }
  public static void GeometryCollection_setStyle(long a0, GeometryCollection a1, long a2, GeometryCollectionStyle a3) { Handles.set(a0, "Style", new Object[] {a2, a3}); }
  public static String GeometryCollection_swigGetClassName(long a0, GeometryCollection a1) { return Handles.className(a0, "GeometryCollection"); }
  public static Object GeometryCollection_swigGetDirectorObject(long a0, GeometryCollection a1) { return Handles.director(a0); }
  public static void delete_GeometryCollection(long a0) { Handles.release(a0); }
  public static long new_GeometryCollection(long a0, MultiGeometry a1, long a2, GeometryCollectionStyle a3) { return Handles.construct("GeometryCollection", a0, a1, a2, a3); }
}
