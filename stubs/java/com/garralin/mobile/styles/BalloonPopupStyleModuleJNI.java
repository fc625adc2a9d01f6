/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of BalloonPopupStyle, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.styles;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.Handles;

/**
 * Margins and style getters read from Handles by property key, with a1 unused. The two
 * constructors hand their arguments unchanged to Handles.construct: four ints for margins, and 44
 * arguments for a style. The style arguments are pointer and object pairs for colours, bitmaps and
 * margins, mixed with plain values. Nothing here checks or converts those arguments before they
 * are stored.
 */
public class BalloonPopupStyleModuleJNI {
  public static int BalloonPopupMargins_getBottom(long a0, BalloonPopupMargins a1) { return Handles.getInt(a0, "Bottom"); }
  public static int BalloonPopupMargins_getLeft(long a0, BalloonPopupMargins a1) { return Handles.getInt(a0, "Left"); }
  public static int BalloonPopupMargins_getRight(long a0, BalloonPopupMargins a1) { return Handles.getInt(a0, "Right"); }
  public static int BalloonPopupMargins_getTop(long a0, BalloonPopupMargins a1) { return Handles.getInt(a0, "Top"); }
  public static long BalloonPopupStyle_getBackgroundColor(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "BackgroundColor"); }
  public static int BalloonPopupStyle_getCornerRadius(long a0, BalloonPopupStyle a1) { return Handles.getInt(a0, "CornerRadius"); }
  public static long BalloonPopupStyle_getDescriptionColor(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "DescriptionColor"); }
  public static String BalloonPopupStyle_getDescriptionField(long a0, BalloonPopupStyle a1) { return Handles.getString(a0, "DescriptionField"); }
  public static String BalloonPopupStyle_getDescriptionFontName(long a0, BalloonPopupStyle a1) { return Handles.getString(a0, "DescriptionFontName"); }
  public static int BalloonPopupStyle_getDescriptionFontSize(long a0, BalloonPopupStyle a1) { return Handles.getInt(a0, "DescriptionFontSize"); }
  public static long BalloonPopupStyle_getDescriptionMargins(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "DescriptionMargins"); }
  public static long BalloonPopupStyle_getLeftColor(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "LeftColor"); }
  public static long BalloonPopupStyle_getLeftImage(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "LeftImage"); }
  public static long BalloonPopupStyle_getLeftMargins(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "LeftMargins"); }
  public static long BalloonPopupStyle_getRightColor(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "RightColor"); }
  public static long BalloonPopupStyle_getRightImage(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "RightImage"); }
  public static long BalloonPopupStyle_getRightMargins(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "RightMargins"); }
  public static long BalloonPopupStyle_getStrokeColor(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "StrokeColor"); }
  public static int BalloonPopupStyle_getStrokeWidth(long a0, BalloonPopupStyle a1) { return Handles.getInt(a0, "StrokeWidth"); }
  public static long BalloonPopupStyle_getTitleColor(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "TitleColor"); }
  public static String BalloonPopupStyle_getTitleField(long a0, BalloonPopupStyle a1) { return Handles.getString(a0, "TitleField"); }
  public static String BalloonPopupStyle_getTitleFontName(long a0, BalloonPopupStyle a1) { return Handles.getString(a0, "TitleFontName"); }
  public static int BalloonPopupStyle_getTitleFontSize(long a0, BalloonPopupStyle a1) { return Handles.getInt(a0, "TitleFontSize"); }
  public static long BalloonPopupStyle_getTitleMargins(long a0, BalloonPopupStyle a1) { return Handles.ptr(a0, "TitleMargins"); }
  public static int BalloonPopupStyle_getTriangleHeight(long a0, BalloonPopupStyle a1) { return Handles.getInt(a0, "TriangleHeight"); }
  public static int BalloonPopupStyle_getTriangleWidth(long a0, BalloonPopupStyle a1) { return Handles.getInt(a0, "TriangleWidth"); }
  public static boolean BalloonPopupStyle_isDescriptionWrap(long a0, BalloonPopupStyle a1) { return Handles.getBoolean(a0, "DescriptionWrap"); }
  public static boolean BalloonPopupStyle_isTitleWrap(long a0, BalloonPopupStyle a1) { return Handles.getBoolean(a0, "TitleWrap"); }
  public static String BalloonPopupStyle_swigGetClassName(long a0, BalloonPopupStyle a1) { return Handles.className(a0, "BalloonPopupStyle"); }
  public static Object BalloonPopupStyle_swigGetDirectorObject(long a0, BalloonPopupStyle a1) { return Handles.director(a0); }
  public static void delete_BalloonPopupMargins(long a0) { Handles.release(a0); }
  public static void delete_BalloonPopupStyle(long a0) { Handles.release(a0); }
  public static long new_BalloonPopupMargins(int a0, int a1, int a2, int a3) { return Handles.construct("BalloonPopupMargins", a0, a1, a2, a3); }
  public static long new_BalloonPopupStyle(long a0, Color a1, float a2, float a3, boolean a4, boolean a5, float a6, float a7, int a8, boolean a9, int a10, long a11, Color a12, long a13, Bitmap a14, long a15, BalloonPopupMargins a16, long a17, Color a18, long a19, Bitmap a20, long a21, BalloonPopupMargins a22, long a23, Color a24, String a25, String a26, int a27, long a28, BalloonPopupMargins a29, boolean a30, long a31, Color a32, String a33, String a34, int a35, long a36, BalloonPopupMargins a37, boolean a38, long a39, Color a40, int a41, int a42, int a43) { return Handles.construct("BalloonPopupStyle", a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14, a15, a16, a17, a18, a19, a20, a21, a22, a23, a24, a25, a26, a27, a28, a29, a30, a31, a32, a33, a34, a35, a36, a37, a38, a39, a40, a41, a42, a43); }
}
