/*
 * Wraps a native marker, which is a kind of Billboard, and keeps its address in swigCPtr. Style
 * reads and writes go through MarkerModuleJNI. A marker can be built from a position, a geometry
 * or another billboard, each paired with a MarkerStyle, and a marker built that way owns the
 * native object it creates. delete frees the native marker through this class at most once, then
 * lets the Billboard level run its own delete.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.utils.Log;

public class Marker extends Billboard {
  private long swigCPtr;

  public Marker(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Marker obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Marker swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    // Returns the existing Java object bound to this address when there is one, so no second
    // wrapper is made.
    Marker ret = (Marker)MarkerModuleJNI.Marker_swigGetDirectorObject(cPtr, null);
    if (ret != null) {
      return ret;
    }
    String swigClassName = MarkerModuleJNI.Marker_swigGetClassName(cPtr, null);
    try {
      // A reported native name of Marker loads com.garralin.mobile.vectorelements.Marker, which
      // must offer a (long, boolean) constructor or the catch below returns null.
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      java.lang.reflect.Constructor swigConstructor = swigClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
      return (Marker)swigConstructor.newInstance(new Object[] {Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn)});
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    } 
    return null;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing ownership first means a second delete, for example one from finalize after an
        // explicit call, skips the native free.
        swigCMemOwn = false;
        MarkerModuleJNI.delete_Marker(swigCPtr);
      } 
      swigCPtr = 0;
    } 
    // Runs even when this level owned nothing, so the Billboard level still clears its own state.
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public Marker(MapPos pos, MarkerStyle style) {
    this(MarkerModuleJNI.new_Marker__SWIG_2(MapPos.getCPtr(pos), pos, MarkerStyle.getCPtr(style), style), true);
  }

  public Marker(Geometry geometry, MarkerStyle style) {
    this(MarkerModuleJNI.new_Marker__SWIG_1(Geometry.getCPtr(geometry), geometry, MarkerStyle.getCPtr(style), style), true);
  }

  public Marker(Billboard billboard, MarkerStyle style) {
    this(MarkerModuleJNI.new_Marker__SWIG_0(Billboard.getCPtr(billboard), billboard, MarkerStyle.getCPtr(style), style), true);
  }

  public MarkerStyle getStyle() {
    long cPtr = MarkerModuleJNI.Marker_getStyle(swigCPtr, this);
    // A zero address maps to null; otherwise the style factory builds the most specific style
    // wrapper, which owns what it receives.
    return (cPtr == 0) ? null : MarkerStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setStyle(MarkerStyle style) {
    MarkerModuleJNI.Marker_setStyle(swigCPtr, this, MarkerStyle.getCPtr(style), style);
  }

  public Object swigGetDirectorObject() {
    return MarkerModuleJNI.Marker_swigGetDirectorObject(swigCPtr, this);
  }

  public String swigGetClassName() {
    return MarkerModuleJNI.Marker_swigGetClassName(swigCPtr, this);
  }
}
