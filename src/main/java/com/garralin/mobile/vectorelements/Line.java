/*
 * Wraps a native line element so Java code can use it: each instance keeps the native address in
 * swigCPtr, and every getter and setter hands that address plus this object to a LineModuleJNI
 * call. The constructors that take poses or a geometry plus a LineStyle create the native line and
 * own it. The (long, boolean) constructor adopts an address that already exists.
 * swigCreatePolymorphicInstance turns a raw address into the most specific Java wrapper it can
 * find, and delete or finalize frees the native line through this class at most once.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.geometry.LineGeometry;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.utils.Log;

public class Line extends VectorElement {
  /**
   * Native address of the wrapped line; it becomes zero after delete, and any later getter or
   * setter passes that zero on to the native side.
   */
  private long swigCPtr;

  public Line(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Line obj)
  {
    // Lets a possibly absent Line be handed to native calls: getCPtr(null) gives 0 rather than
    // throwing.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Line swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    // If a director object is already tied to this address, that same Java instance is returned
    // instead of a second wrapper.
    Line ret = (Line)LineModuleJNI.Line_swigGetDirectorObject(cPtr, null);
    if (ret != null) {
      return ret;
    }
    String swigClassName = LineModuleJNI.Line_swigGetClassName(cPtr, null);
    try {
      // The class is looked up by the reported native name inside this package, so a name of Line
      // loads com.garralin.mobile.vectorelements.Line, which must declare a (long, boolean)
      // constructor.
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      java.lang.reflect.Constructor swigConstructor = swigClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
      return (Line)swigConstructor.newInstance(new Object[] {Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn)});
    } catch (Exception e) {
      // Any failure in the lookup, the cast or construction is only logged, and the caller gets
      // null rather than an exception.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    } 
    return null;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, and the method is synchronized, so a
        // repeated or concurrent call cannot free the same line twice.
        swigCMemOwn = false;
        LineModuleJNI.delete_Line(swigCPtr);
      } 
      swigCPtr = 0;
    } 
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public Line(MapPosVector poses, LineStyle style) {
    this(LineModuleJNI.new_Line__SWIG_1(MapPosVector.getCPtr(poses), poses, LineStyle.getCPtr(style), style), true);
  }

  public Line(LineGeometry geometry, LineStyle style) {
    this(LineModuleJNI.new_Line__SWIG_0(LineGeometry.getCPtr(geometry), geometry, LineStyle.getCPtr(style), style), true);
  }

  public LineGeometry getGeometry() {
    long cPtr = LineModuleJNI.Line_getGeometry(swigCPtr, this);
    return (cPtr == 0) ? null : LineGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public MapPosVector getPoses() {
    return new MapPosVector(LineModuleJNI.Line_getPoses(swigCPtr, this), true);
  }

  public LineStyle getStyle() {
    long cPtr = LineModuleJNI.Line_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setGeometry(LineGeometry geometry) {
    LineModuleJNI.Line_setGeometry(swigCPtr, this, LineGeometry.getCPtr(geometry), geometry);
  }

  public void setPoses(MapPosVector poses) {
    LineModuleJNI.Line_setPoses(swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }

  public void setStyle(LineStyle style) {
    LineModuleJNI.Line_setStyle(swigCPtr, this, LineStyle.getCPtr(style), style);
  }

  public Object swigGetDirectorObject() {
    return LineModuleJNI.Line_swigGetDirectorObject(swigCPtr, this);
  }

  public String swigGetClassName() {
    return LineModuleJNI.Line_swigGetClassName(swigCPtr, this);
  }
}
