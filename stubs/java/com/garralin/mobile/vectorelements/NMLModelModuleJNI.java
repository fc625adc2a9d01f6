/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of NMLModel, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.BinaryData;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.Handles;

public class NMLModelModuleJNI {
  public static long NMLModel_getBounds(long a0, NMLModel a1) { return Handles.ptr(a0, "Bounds"); }
  public static float NMLModel_getRotationAngle(long a0, NMLModel a1) { return Handles.getFloat(a0, "RotationAngle"); }
  public static long NMLModel_getRotationAxis(long a0, NMLModel a1) { return Handles.ptr(a0, "RotationAxis"); }
  public static float NMLModel_getScale(long a0, NMLModel a1) { return Handles.getFloat(a0, "Scale"); }
  public static void NMLModel_setGeometry(long a0, NMLModel a1, long a2, Geometry a3) { Handles.set(a0, "Geometry", new Object[] {a2, a3}); }
  public static void NMLModel_setPos(long a0, NMLModel a1, long a2, MapPos a3) { Handles.set(a0, "Pos", new Object[] {a2, a3}); }
  public static void NMLModel_setRotation(long a0, NMLModel a1, long a2, MapVec a3, float a4) { Handles.set(a0, "Rotation", new Object[] {a2, a3, a4}); }
  public static void NMLModel_setScale(long a0, NMLModel a1, float a2) { Handles.set(a0, "Scale", new Object[] {a2}); }
  public static String NMLModel_swigGetClassName(long a0, NMLModel a1) { return Handles.className(a0, "NMLModel"); }
  public static Object NMLModel_swigGetDirectorObject(long a0, NMLModel a1) { return Handles.director(a0); }
  public static void delete_NMLModel(long a0) { Handles.release(a0); }
  public static long new_NMLModel__SWIG_0(long a0, Geometry a1, long a2, BinaryData a3) { return Handles.construct("NMLModel", a0, a1, a2, a3); }
  public static long new_NMLModel__SWIG_1(long a0, MapPos a1, long a2, BinaryData a3) { return Handles.construct("NMLModel", a0, a1, a2, a3); }
}
