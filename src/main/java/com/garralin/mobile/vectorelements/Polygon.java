/*
 * Wraps a native flat polygon element made of an outer ring of positions, optional holes given as
 * a list of rings, and a PolygonStyle, or built directly from a PolygonGeometry. Every accessor
 * forwards swigCPtr and this object to PolygonModuleJNI. Poses and holes come back as new owning
 * vector wrappers on each call, and geometry and style come back through the polymorphic
 * factories. split hands a Line and two caller-supplied vectors to the native side and returns its
 * boolean result. delete frees the native polygon through this class at most once before
 * VectorElement's delete.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.utils.Log;

public class Polygon extends VectorElement {
  private long swigCPtr;

  public Polygon(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Polygon obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Polygon swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    // An existing Java object for this address is returned first, so one native polygon keeps one
    // Java identity.
    Polygon ret = (Polygon)PolygonModuleJNI.Polygon_swigGetDirectorObject(cPtr, null);
    if (ret != null) {
      return ret;
    }
    String swigClassName = PolygonModuleJNI.Polygon_swigGetClassName(cPtr, null);
    try {
      // With a native name of Polygon this loads com.garralin.mobile.vectorelements.Polygon; any
      // reflection failure is logged and turns into null instead of an exception.
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      java.lang.reflect.Constructor swigConstructor = swigClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
      return (Polygon)swigConstructor.newInstance(new Object[] {Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn)});
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    } 
    return null;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native free, so a second delete or the finalizer leaves
        // the polygon alone.
        swigCMemOwn = false;
        PolygonModuleJNI.delete_Polygon(swigCPtr);
      } 
      swigCPtr = 0;
    } 
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  /**
   * Holes are a MapPosVectorVector, one MapPosVector ring per hole, passed alongside the outer
   * ring in a single native constructor call.
   */
  public Polygon(MapPosVector poses, MapPosVectorVector holes, PolygonStyle style) {
    this(PolygonModuleJNI.new_Polygon__SWIG_2(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes, PolygonStyle.getCPtr(style), style), true);
  }

  public Polygon(MapPosVector poses, PolygonStyle style) {
    this(PolygonModuleJNI.new_Polygon__SWIG_1(MapPosVector.getCPtr(poses), poses, PolygonStyle.getCPtr(style), style), true);
  }

  public Polygon(PolygonGeometry geometry, PolygonStyle style) {
    this(PolygonModuleJNI.new_Polygon__SWIG_0(PolygonGeometry.getCPtr(geometry), geometry, PolygonStyle.getCPtr(style), style), true);
  }

  public PolygonGeometry getGeometry() {
    long cPtr = PolygonModuleJNI.Polygon_getGeometry(swigCPtr, this);
    // A zero address yields null; otherwise the geometry factory chooses the wrapper class and
    // gives it ownership.
    return (cPtr == 0) ? null : PolygonGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public MapPosVectorVector getHoles() {
    // Creates a new owning MapPosVectorVector on each call, so changes made through one returned
    // wrapper don't replace the one held by another caller.
    return new MapPosVectorVector(PolygonModuleJNI.Polygon_getHoles(swigCPtr, this), true);
  }

  public MapPosVector getPoses() {
    return new MapPosVector(PolygonModuleJNI.Polygon_getPoses(swigCPtr, this), true);
  }

  public PolygonStyle getStyle() {
    long cPtr = PolygonModuleJNI.Polygon_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : PolygonStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setGeometry(PolygonGeometry geometry) {
    PolygonModuleJNI.Polygon_setGeometry(swigCPtr, this, PolygonGeometry.getCPtr(geometry), geometry);
  }

  public void setHoles(MapPosVectorVector holes) {
    PolygonModuleJNI.Polygon_setHoles(swigCPtr, this, MapPosVectorVector.getCPtr(holes), holes);
  }

  public void setPoses(MapPosVector poses) {
    PolygonModuleJNI.Polygon_setPoses(swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }

  public void setStyle(PolygonStyle style) {
    PolygonModuleJNI.Polygon_setStyle(swigCPtr, this, PolygonStyle.getCPtr(style), style);
  }

  /**
   * The caller supplies newElements and errorMessage as existing vectors that the native split
   * receives along with the cutting line; only the boolean comes back as the return value.
   */
  public boolean split(Line line, VectorElementVector newElements, StringVector errorMessage) {
    return PolygonModuleJNI.Polygon_split(swigCPtr, this, Line.getCPtr(line), line, VectorElementVector.getCPtr(newElements), newElements, StringVector.getCPtr(errorMessage), errorMessage);
  }

  public Object swigGetDirectorObject() {
    return PolygonModuleJNI.Polygon_swigGetDirectorObject(swigCPtr, this);
  }

  public String swigGetClassName() {
    return PolygonModuleJNI.Polygon_swigGetClassName(swigCPtr, this);
  }
}
