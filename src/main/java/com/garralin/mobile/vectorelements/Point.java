/*
 * Wraps a native point element built from a MapPos or a PointGeometry together with a PointStyle.
 * Position, geometry and style are read and written through PointModuleJNI using the stored
 * swigCPtr. getPos wraps its result in a new owning MapPos. Geometry and style pass through their
 * polymorphic factories so subclasses keep their Java type. delete frees the native point through
 * this class at most once and then lets VectorElement release its own part.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.geometry.PointGeometry;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.utils.Log;

public class Point extends VectorElement {
  private long swigCPtr;

  public Point(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Point obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Point swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    // A Java object already bound to this address is returned as is, so no duplicate wrapper
    // appears.
    Point ret = (Point)PointModuleJNI.Point_swigGetDirectorObject(cPtr, null);
    if (ret != null) {
      return ret;
    }
    String swigClassName = PointModuleJNI.Point_swigGetClassName(cPtr, null);
    try {
      // For example, a native name of Point loads com.garralin.mobile.vectorelements.Point, whose
      // (long, boolean) constructor then receives the address and ownership flag.
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      java.lang.reflect.Constructor swigConstructor = swigClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
      return (Point)swigConstructor.newInstance(new Object[] {Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn)});
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    } 
    return null;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Turning ownership off before the native delete keeps a repeated call from freeing the
        // point twice.
        swigCMemOwn = false;
        PointModuleJNI.delete_Point(swigCPtr);
      } 
      swigCPtr = 0;
    } 
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public Point(MapPos pos, PointStyle style) {
    this(PointModuleJNI.new_Point__SWIG_1(MapPos.getCPtr(pos), pos, PointStyle.getCPtr(style), style), true);
  }

  public Point(PointGeometry geometry, PointStyle style) {
    this(PointModuleJNI.new_Point__SWIG_0(PointGeometry.getCPtr(geometry), geometry, PointStyle.getCPtr(style), style), true);
  }

  public PointGeometry getGeometry() {
    long cPtr = PointModuleJNI.Point_getGeometry(swigCPtr, this);
    // A zero address yields null; otherwise the geometry factory picks the matching wrapper class
    // and gives it ownership of the returned reference.
    return (cPtr == 0) ? null : PointGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public MapPos getPos() {
    // Builds a new MapPos on every call, owning the address the native getter returns.
    return new MapPos(PointModuleJNI.Point_getPos(swigCPtr, this), true);
  }

  public PointStyle getStyle() {
    long cPtr = PointModuleJNI.Point_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : PointStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setGeometry(PointGeometry geometry) {
    PointModuleJNI.Point_setGeometry(swigCPtr, this, PointGeometry.getCPtr(geometry), geometry);
  }

  public void setPos(MapPos pos) {
    PointModuleJNI.Point_setPos(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  public void setStyle(PointStyle style) {
    PointModuleJNI.Point_setStyle(swigCPtr, this, PointStyle.getCPtr(style), style);
  }

  public Object swigGetDirectorObject() {
    return PointModuleJNI.Point_swigGetDirectorObject(swigCPtr, this);
  }

  public String swigGetClassName() {
    return PointModuleJNI.Point_swigGetClassName(swigCPtr, this);
  }
}
