/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of BalloonPopupStyleBuilder, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.Handles;

/**
 * Each entry point forwards to Handles under a fixed property key, with the handle in a0 picking
 * the object. The wrapper argument a1 is passed but never read. Object-valued setters store the
 * pointer and the Java object together as one array, while plain values are stored as a
 * one-element array. Getters read back by the same key, and buildStyle asks Handles for a
 * BalloonPopupStyle handle made from this builder's handle. Construction, release, class name and
 * director lookups also go through Handles. So a getter only returns what was stored if its key
 * matches the setter's key exactly.
 */
public class BalloonPopupStyleBuilderModuleJNI {
  public static long BalloonPopupStyleBuilder_buildStyle(long a0, BalloonPopupStyleBuilder a1) { return Handles.build(a0, "BalloonPopupStyle"); }
  public static int BalloonPopupStyleBuilder_getCornerRadius(long a0, BalloonPopupStyleBuilder a1) { return Handles.getInt(a0, "CornerRadius"); }
  public static long BalloonPopupStyleBuilder_getDescriptionColor(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "DescriptionColor"); }
  public static String BalloonPopupStyleBuilder_getDescriptionField(long a0, BalloonPopupStyleBuilder a1) { return Handles.getString(a0, "DescriptionField"); }
  public static String BalloonPopupStyleBuilder_getDescriptionFontName(long a0, BalloonPopupStyleBuilder a1) { return Handles.getString(a0, "DescriptionFontName"); }
  public static int BalloonPopupStyleBuilder_getDescriptionFontSize(long a0, BalloonPopupStyleBuilder a1) { return Handles.getInt(a0, "DescriptionFontSize"); }
  public static long BalloonPopupStyleBuilder_getDescriptionMargins(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "DescriptionMargins"); }
  public static long BalloonPopupStyleBuilder_getLeftColor(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "LeftColor"); }
  public static long BalloonPopupStyleBuilder_getLeftImage(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "LeftImage"); }
  public static long BalloonPopupStyleBuilder_getLeftMargins(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "LeftMargins"); }
  public static long BalloonPopupStyleBuilder_getRightColor(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "RightColor"); }
  public static long BalloonPopupStyleBuilder_getRightImage(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "RightImage"); }
  public static long BalloonPopupStyleBuilder_getRightMargins(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "RightMargins"); }
  public static long BalloonPopupStyleBuilder_getStrokeColor(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "StrokeColor"); }
  public static int BalloonPopupStyleBuilder_getStrokeWidth(long a0, BalloonPopupStyleBuilder a1) { return Handles.getInt(a0, "StrokeWidth"); }
  public static long BalloonPopupStyleBuilder_getTitleColor(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "TitleColor"); }
  public static String BalloonPopupStyleBuilder_getTitleField(long a0, BalloonPopupStyleBuilder a1) { return Handles.getString(a0, "TitleField"); }
  public static String BalloonPopupStyleBuilder_getTitleFontName(long a0, BalloonPopupStyleBuilder a1) { return Handles.getString(a0, "TitleFontName"); }
  public static int BalloonPopupStyleBuilder_getTitleFontSize(long a0, BalloonPopupStyleBuilder a1) { return Handles.getInt(a0, "TitleFontSize"); }
  public static long BalloonPopupStyleBuilder_getTitleMargins(long a0, BalloonPopupStyleBuilder a1) { return Handles.ptr(a0, "TitleMargins"); }
  public static int BalloonPopupStyleBuilder_getTriangleHeight(long a0, BalloonPopupStyleBuilder a1) { return Handles.getInt(a0, "TriangleHeight"); }
  public static int BalloonPopupStyleBuilder_getTriangleWidth(long a0, BalloonPopupStyleBuilder a1) { return Handles.getInt(a0, "TriangleWidth"); }
  public static boolean BalloonPopupStyleBuilder_isDescriptionWrap(long a0, BalloonPopupStyleBuilder a1) { return Handles.getBoolean(a0, "DescriptionWrap"); }
  public static boolean BalloonPopupStyleBuilder_isTitleWrap(long a0, BalloonPopupStyleBuilder a1) { return Handles.getBoolean(a0, "TitleWrap"); }
  public static void BalloonPopupStyleBuilder_setCornerRadius(long a0, BalloonPopupStyleBuilder a1, int a2) { Handles.set(a0, "CornerRadius", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setDescriptionColor(long a0, BalloonPopupStyleBuilder a1, long a2, Color a3) { Handles.set(a0, "DescriptionColor", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setDescriptionField(long a0, BalloonPopupStyleBuilder a1, String a2) { Handles.set(a0, "DescriptionField", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setDescriptionFontName(long a0, BalloonPopupStyleBuilder a1, String a2) { Handles.set(a0, "DescriptionFontName", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setDescriptionFontSize(long a0, BalloonPopupStyleBuilder a1, int a2) { Handles.set(a0, "DescriptionFontSize", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setDescriptionMargins(long a0, BalloonPopupStyleBuilder a1, long a2, BalloonPopupMargins a3) { Handles.set(a0, "DescriptionMargins", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setDescriptionWrap(long a0, BalloonPopupStyleBuilder a1, boolean a2) { Handles.set(a0, "DescriptionWrap", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setLeftColor(long a0, BalloonPopupStyleBuilder a1, long a2, Color a3) { Handles.set(a0, "LeftColor", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setLeftImage(long a0, BalloonPopupStyleBuilder a1, long a2, Bitmap a3) { Handles.set(a0, "LeftImage", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setLeftMargins(long a0, BalloonPopupStyleBuilder a1, long a2, BalloonPopupMargins a3) { Handles.set(a0, "LeftMargins", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setRightColor(long a0, BalloonPopupStyleBuilder a1, long a2, Color a3) { Handles.set(a0, "RightColor", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setRightImage(long a0, BalloonPopupStyleBuilder a1, long a2, Bitmap a3) { Handles.set(a0, "RightImage", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setRightMargins(long a0, BalloonPopupStyleBuilder a1, long a2, BalloonPopupMargins a3) { Handles.set(a0, "RightMargins", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setStrokeColor(long a0, BalloonPopupStyleBuilder a1, long a2, Color a3) { Handles.set(a0, "StrokeColor", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setStrokeWidth(long a0, BalloonPopupStyleBuilder a1, int a2) { Handles.set(a0, "StrokeWidth", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setTitleColor(long a0, BalloonPopupStyleBuilder a1, long a2, Color a3) { Handles.set(a0, "TitleColor", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setTitleField(long a0, BalloonPopupStyleBuilder a1, String a2) { Handles.set(a0, "TitleField", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setTitleFontName(long a0, BalloonPopupStyleBuilder a1, String a2) { Handles.set(a0, "TitleFontName", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setTitleFontSize(long a0, BalloonPopupStyleBuilder a1, int a2) { Handles.set(a0, "TitleFontSize", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setTitleMargins(long a0, BalloonPopupStyleBuilder a1, long a2, BalloonPopupMargins a3) { Handles.set(a0, "TitleMargins", new Object[] {a2, a3}); }
  public static void BalloonPopupStyleBuilder_setTitleWrap(long a0, BalloonPopupStyleBuilder a1, boolean a2) { Handles.set(a0, "TitleWrap", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setTriangleHeight(long a0, BalloonPopupStyleBuilder a1, int a2) { Handles.set(a0, "TriangleHeight", new Object[] {a2}); }
  public static void BalloonPopupStyleBuilder_setTriangleWidth(long a0, BalloonPopupStyleBuilder a1, int a2) { Handles.set(a0, "TriangleWidth", new Object[] {a2}); }
  public static String BalloonPopupStyleBuilder_swigGetClassName(long a0, BalloonPopupStyleBuilder a1) { return Handles.className(a0, "BalloonPopupStyleBuilder"); }
  public static Object BalloonPopupStyleBuilder_swigGetDirectorObject(long a0, BalloonPopupStyleBuilder a1) { return Handles.director(a0); }
  public static void delete_BalloonPopupStyleBuilder(long a0) { Handles.release(a0); }
  public static long new_BalloonPopupStyleBuilder() { return Handles.construct("BalloonPopupStyleBuilder"); }
}
