/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Options, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.components;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.Handles;

public class OptionsModuleJNI {
  public static long Options_getAmbientLightColor(long a0, Options a1) { return Handles.ptr(a0, "AmbientLightColor"); }
  public static long Options_getBackgroundBitmap(long a0, Options a1) { return Handles.ptr(a0, "BackgroundBitmap"); }
  public static long Options_getBaseProjection(long a0, Options a1) { return Handles.ptr(a0, "BaseProjection"); }
  public static float Options_getCompassAlignmentX(long a0, Options a1) { return Handles.getFloat(a0, "CompassAlignmentX"); }
  public static float Options_getCompassAlignmentY(long a0, Options a1) { return Handles.getFloat(a0, "CompassAlignmentY"); }
  public static long Options_getCompassPadding(long a0, Options a1) { return Handles.ptr(a0, "CompassPadding"); }
  public static float Options_getCompassScale(long a0, Options a1) { return Handles.getFloat(a0, "CompassScale"); }
  public static float Options_getDPI(long a0, Options a1) { return Handles.getFloat(a0, "DPI"); }
  public static float Options_getDrawDistance(long a0, Options a1) { return Handles.getFloat(a0, "DrawDistance"); }
  public static int Options_getEnvelopeThreadPoolSize(long a0, Options a1) { return Handles.getInt(a0, "EnvelopeThreadPoolSize"); }
  public static int Options_getFieldOfViewY(long a0, Options a1) { return Handles.getInt(a0, "FieldOfViewY"); }
  public static long Options_getFocusPointOffset(long a0, Options a1) { return Handles.ptr(a0, "FocusPointOffset"); }
  public static float Options_getLocationAlignmentX(long a0, Options a1) { return Handles.getFloat(a0, "LocationAlignmentX"); }
  public static float Options_getLocationAlignmentY(long a0, Options a1) { return Handles.getFloat(a0, "LocationAlignmentY"); }
  public static long Options_getLocationPadding(long a0, Options a1) { return Handles.ptr(a0, "LocationPadding"); }
  public static float Options_getLocationScale(long a0, Options a1) { return Handles.getFloat(a0, "LocationScale"); }
  public static int Options_getLocationState(long a0, Options a1) { return Handles.getInt(a0, "LocationState"); }
  public static long Options_getMainLightColor(long a0, Options a1) { return Handles.ptr(a0, "MainLightColor"); }
  public static long Options_getMainLightDirection(long a0, Options a1) { return Handles.ptr(a0, "MainLightDirection"); }
  public static long Options_getPanBounds(long a0, Options a1) { return Handles.ptr(a0, "PanBounds"); }
  public static int Options_getPanningMode(long a0, Options a1) { return Handles.getInt(a0, "PanningMode"); }
  public static int Options_getPivotMode(long a0, Options a1) { return Handles.getInt(a0, "PivotMode"); }
  public static int Options_getProjectionMode(long a0, Options a1) { return Handles.getInt(a0, "ProjectionMode"); }
  public static float Options_getScaleBarAlignmentX(long a0, Options a1) { return Handles.getFloat(a0, "ScaleBarAlignmentX"); }
  public static float Options_getScaleBarAlignmentY(long a0, Options a1) { return Handles.getFloat(a0, "ScaleBarAlignmentY"); }
  public static long Options_getScaleBarPadding(long a0, Options a1) { return Handles.ptr(a0, "ScaleBarPadding"); }
  public static float Options_getScaleBarScale(long a0, Options a1) { return Handles.getFloat(a0, "ScaleBarScale"); }
  public static long Options_getSkyBitmap(long a0, Options a1) { return Handles.ptr(a0, "SkyBitmap"); }
  public static int Options_getTileDrawSize(long a0, Options a1) { return Handles.getInt(a0, "TileDrawSize"); }
  public static int Options_getTileThreadPoolSize(long a0, Options a1) { return Handles.getInt(a0, "TileThreadPoolSize"); }
  public static long Options_getTiltRange(long a0, Options a1) { return Handles.ptr(a0, "TiltRange"); }
  public static float Options_getWatermarkAlignmentX(long a0, Options a1) { return Handles.getFloat(a0, "WatermarkAlignmentX"); }
  public static float Options_getWatermarkAlignmentY(long a0, Options a1) { return Handles.getFloat(a0, "WatermarkAlignmentY"); }
  public static long Options_getWatermarkBitmap(long a0, Options a1) { return Handles.ptr(a0, "WatermarkBitmap"); }
  public static long Options_getWatermarkPadding(long a0, Options a1) { return Handles.ptr(a0, "WatermarkPadding"); }
  public static float Options_getWatermarkScale(long a0, Options a1) { return Handles.getFloat(a0, "WatermarkScale"); }
  public static long Options_getZoomRange(long a0, Options a1) { return Handles.ptr(a0, "ZoomRange"); }
  public static float Options_getZoomViewAlignmentX(long a0, Options a1) { return Handles.getFloat(a0, "ZoomViewAlignmentX"); }
  public static float Options_getZoomViewAlignmentY(long a0, Options a1) { return Handles.getFloat(a0, "ZoomViewAlignmentY"); }
  public static long Options_getZoomViewPadding(long a0, Options a1) { return Handles.ptr(a0, "ZoomViewPadding"); }
  public static float Options_getZoomViewScale(long a0, Options a1) { return Handles.getFloat(a0, "ZoomViewScale"); }
  public static boolean Options_isClickTypeDetection(long a0, Options a1) { return Handles.getBoolean(a0, "ClickTypeDetection"); }
  public static boolean Options_isCompassEnble(long a0, Options a1) { return Handles.getBoolean(a0, "CompassEnble"); }
  public static boolean Options_isKineticPan(long a0, Options a1) { return Handles.getBoolean(a0, "KineticPan"); }
  public static boolean Options_isKineticRotation(long a0, Options a1) { return Handles.getBoolean(a0, "KineticRotation"); }
  public static boolean Options_isKineticZoom(long a0, Options a1) { return Handles.getBoolean(a0, "KineticZoom"); }
  public static boolean Options_isLocationEnble(long a0, Options a1) { return Handles.getBoolean(a0, "LocationEnble"); }
  public static boolean Options_isLocationStateChangeable(long a0, Options a1) { return Handles.getBoolean(a0, "LocationStateChangeable"); }
  public static boolean Options_isRotatable(long a0, Options a1) { return Handles.getBoolean(a0, "Rotatable"); }
  public static boolean Options_isScaleBarEnble(long a0, Options a1) { return Handles.getBoolean(a0, "ScaleBarEnble"); }
  public static boolean Options_isSeamlessPanning(long a0, Options a1) { return Handles.getBoolean(a0, "SeamlessPanning"); }
  public static boolean Options_isTiltGestureReversed(long a0, Options a1) { return Handles.getBoolean(a0, "TiltGestureReversed"); }
  public static boolean Options_isTiltable(long a0, Options a1) { return Handles.getBoolean(a0, "Tiltable"); }
  public static boolean Options_isUserInput(long a0, Options a1) { return Handles.getBoolean(a0, "UserInput"); }
  public static boolean Options_isZoomViewEnble(long a0, Options a1) { return Handles.getBoolean(a0, "ZoomViewEnble"); }
  public static void Options_setAmbientLightColor(long a0, Options a1, long a2, Color a3) { Handles.set(a0, "AmbientLightColor", new Object[] {a2, a3}); }
  public static void Options_setBackgroundBitmap(long a0, Options a1, long a2, Bitmap a3) { Handles.set(a0, "BackgroundBitmap", new Object[] {a2, a3}); }
  public static void Options_setBaseProjection(long a0, Options a1, long a2, Projection a3) { Handles.set(a0, "BaseProjection", new Object[] {a2, a3}); }
  public static void Options_setClickTypeDetection(long a0, Options a1, boolean a2) { Handles.set(a0, "ClickTypeDetection", new Object[] {a2}); }
  public static void Options_setCompassAlignment(long a0, Options a1, float a2, float a3) { Handles.set(a0, "CompassAlignment", new Object[] {a2, a3}); }
  public static void Options_setCompassAlignmentX(long a0, Options a1, float a2) { Handles.set(a0, "CompassAlignmentX", new Object[] {a2}); }
  public static void Options_setCompassAlignmentY(long a0, Options a1, float a2) { Handles.set(a0, "CompassAlignmentY", new Object[] {a2}); }
  public static void Options_setCompassEnble(long a0, Options a1, boolean a2) { Handles.set(a0, "CompassEnble", new Object[] {a2}); }
  public static void Options_setCompassPadding(long a0, Options a1, long a2, ScreenPos a3) { Handles.set(a0, "CompassPadding", new Object[] {a2, a3}); }
  public static void Options_setCompassResetVisible(long a0, Options a1, boolean a2) { Handles.set(a0, "CompassResetVisible", new Object[] {a2}); }
  public static void Options_setCompassScale(long a0, Options a1, float a2) { Handles.set(a0, "CompassScale", new Object[] {a2}); }
  public static void Options_setDPI(long a0, Options a1, float a2) { Handles.set(a0, "DPI", new Object[] {a2}); }
  public static void Options_setDrawDistance(long a0, Options a1, float a2) { Handles.set(a0, "DrawDistance", new Object[] {a2}); }
  public static void Options_setEnvelopeThreadPoolSize(long a0, Options a1, int a2) { Handles.set(a0, "EnvelopeThreadPoolSize", new Object[] {a2}); }
  public static void Options_setFieldOfViewY(long a0, Options a1, int a2) { Handles.set(a0, "FieldOfViewY", new Object[] {a2}); }
  public static void Options_setFocusPointOffset(long a0, Options a1, long a2, ScreenPos a3) { Handles.set(a0, "FocusPointOffset", new Object[] {a2, a3}); }
  public static void Options_setKineticPan(long a0, Options a1, boolean a2) { Handles.set(a0, "KineticPan", new Object[] {a2}); }
  public static void Options_setKineticRotation(long a0, Options a1, boolean a2) { Handles.set(a0, "KineticRotation", new Object[] {a2}); }
  public static void Options_setKineticZoom(long a0, Options a1, boolean a2) { Handles.set(a0, "KineticZoom", new Object[] {a2}); }
  public static void Options_setLocationAlignment(long a0, Options a1, float a2, float a3) { Handles.set(a0, "LocationAlignment", new Object[] {a2, a3}); }
  public static void Options_setLocationAlignmentX(long a0, Options a1, float a2) { Handles.set(a0, "LocationAlignmentX", new Object[] {a2}); }
  public static void Options_setLocationAlignmentY(long a0, Options a1, float a2) { Handles.set(a0, "LocationAlignmentY", new Object[] {a2}); }
  public static void Options_setLocationEnble(long a0, Options a1, boolean a2) { Handles.set(a0, "LocationEnble", new Object[] {a2}); }
  public static void Options_setLocationMarkerPos(long a0, Options a1, long a2, MapPos a3) { Handles.set(a0, "LocationMarkerPos", new Object[] {a2, a3}); }
  public static void Options_setLocationMarkerRotatable(long a0, Options a1, boolean a2) { Handles.set(a0, "LocationMarkerRotatable", new Object[] {a2}); }
  public static void Options_setLocationMarkerRotation(long a0, Options a1, float a2) { Handles.set(a0, "LocationMarkerRotation", new Object[] {a2}); }
  public static void Options_setLocationPadding(long a0, Options a1, long a2, ScreenPos a3) { Handles.set(a0, "LocationPadding", new Object[] {a2, a3}); }
  public static void Options_setLocationRotation(long a0, Options a1, float a2) { Handles.set(a0, "LocationRotation", new Object[] {a2}); }
  public static void Options_setLocationScale(long a0, Options a1, float a2) { Handles.set(a0, "LocationScale", new Object[] {a2}); }
  public static void Options_setLocationState(long a0, Options a1, int a2) { Handles.set(a0, "LocationState", new Object[] {a2}); }
  public static void Options_setLocationStateChangeable(long a0, Options a1, boolean a2) { Handles.set(a0, "LocationStateChangeable", new Object[] {a2}); }
  public static void Options_setMainLightColor(long a0, Options a1, long a2, Color a3) { Handles.set(a0, "MainLightColor", new Object[] {a2, a3}); }
  public static void Options_setMainLightDirection(long a0, Options a1, long a2, MapVec a3) { Handles.set(a0, "MainLightDirection", new Object[] {a2, a3}); }
  public static void Options_setPanBounds(long a0, Options a1, long a2, MapBounds a3) { Handles.set(a0, "PanBounds", new Object[] {a2, a3}); }
  public static void Options_setPanningMode(long a0, Options a1, int a2) { Handles.set(a0, "PanningMode", new Object[] {a2}); }
  public static void Options_setPivotMode(long a0, Options a1, int a2) { Handles.set(a0, "PivotMode", new Object[] {a2}); }
  public static void Options_setProjectionMode(long a0, Options a1, int a2) { Handles.set(a0, "ProjectionMode", new Object[] {a2}); }
  public static void Options_setRotatable(long a0, Options a1, boolean a2) { Handles.set(a0, "Rotatable", new Object[] {a2}); }
  public static void Options_setScaleBarAlignment(long a0, Options a1, float a2, float a3) { Handles.set(a0, "ScaleBarAlignment", new Object[] {a2, a3}); }
  public static void Options_setScaleBarAlignmentX(long a0, Options a1, float a2) { Handles.set(a0, "ScaleBarAlignmentX", new Object[] {a2}); }
  public static void Options_setScaleBarAlignmentY(long a0, Options a1, float a2) { Handles.set(a0, "ScaleBarAlignmentY", new Object[] {a2}); }
  public static void Options_setScaleBarEnble(long a0, Options a1, boolean a2) { Handles.set(a0, "ScaleBarEnble", new Object[] {a2}); }
  public static void Options_setScaleBarPadding(long a0, Options a1, long a2, ScreenPos a3) { Handles.set(a0, "ScaleBarPadding", new Object[] {a2, a3}); }
  public static void Options_setScaleBarScale(long a0, Options a1, float a2) { Handles.set(a0, "ScaleBarScale", new Object[] {a2}); }
  public static void Options_setSeamlessPanning(long a0, Options a1, boolean a2) { Handles.set(a0, "SeamlessPanning", new Object[] {a2}); }
  public static void Options_setSkyBitmap(long a0, Options a1, long a2, Bitmap a3) { Handles.set(a0, "SkyBitmap", new Object[] {a2, a3}); }
  public static void Options_setTileDrawSize(long a0, Options a1, int a2) { Handles.set(a0, "TileDrawSize", new Object[] {a2}); }
  public static void Options_setTileThreadPoolSize(long a0, Options a1, int a2) { Handles.set(a0, "TileThreadPoolSize", new Object[] {a2}); }
  public static void Options_setTiltGestureReversed(long a0, Options a1, boolean a2) { Handles.set(a0, "TiltGestureReversed", new Object[] {a2}); }
  public static void Options_setTiltRange(long a0, Options a1, long a2, MapRange a3) { Handles.set(a0, "TiltRange", new Object[] {a2, a3}); }
  public static void Options_setTiltable(long a0, Options a1, boolean a2) { Handles.set(a0, "Tiltable", new Object[] {a2}); }
  public static void Options_setUserInput(long a0, Options a1, boolean a2) { Handles.set(a0, "UserInput", new Object[] {a2}); }
  public static void Options_setWatermarkAlignmentX(long a0, Options a1, float a2) { Handles.set(a0, "WatermarkAlignmentX", new Object[] {a2}); }
  public static void Options_setWatermarkAlignmentY(long a0, Options a1, float a2) { Handles.set(a0, "WatermarkAlignmentY", new Object[] {a2}); }
  public static void Options_setWatermarkBitmap(long a0, Options a1, long a2, Bitmap a3) { Handles.set(a0, "WatermarkBitmap", new Object[] {a2, a3}); }
  public static void Options_setWatermarkPadding(long a0, Options a1, long a2, ScreenPos a3) { Handles.set(a0, "WatermarkPadding", new Object[] {a2, a3}); }
  public static void Options_setWatermarkScale(long a0, Options a1, float a2) { Handles.set(a0, "WatermarkScale", new Object[] {a2}); }
  public static void Options_setZoomRange(long a0, Options a1, long a2, MapRange a3) { Handles.set(a0, "ZoomRange", new Object[] {a2, a3}); }
  public static void Options_setZoomViewAlignment(long a0, Options a1, float a2, float a3) { Handles.set(a0, "ZoomViewAlignment", new Object[] {a2, a3}); }
  public static void Options_setZoomViewAlignmentX(long a0, Options a1, float a2) { Handles.set(a0, "ZoomViewAlignmentX", new Object[] {a2}); }
  public static void Options_setZoomViewAlignmentY(long a0, Options a1, float a2) { Handles.set(a0, "ZoomViewAlignmentY", new Object[] {a2}); }
  public static void Options_setZoomViewEnble(long a0, Options a1, boolean a2) { Handles.set(a0, "ZoomViewEnble", new Object[] {a2}); }
  public static void Options_setZoomViewPadding(long a0, Options a1, long a2, ScreenPos a3) { Handles.set(a0, "ZoomViewPadding", new Object[] {a2, a3}); }
  public static void Options_setZoomViewScale(long a0, Options a1, float a2) { Handles.set(a0, "ZoomViewScale", new Object[] {a2}); }
  public static void delete_Options(long a0) { Handles.release(a0); }
}
