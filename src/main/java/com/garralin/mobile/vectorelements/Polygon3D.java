/*
 * Wraps a native extruded polygon element: an outer ring of positions, optional hole rings, a
 * Polygon3DStyle and a float height, or a PolygonGeometry in place of the rings. Each accessor
 * forwards swigCPtr and this object to Polygon3DModuleJNI. Height is passed and returned as a
 * plain float, poses and holes come back as new owning vector wrappers, and geometry and style
 * pass through their polymorphic factories. Instances built here own their native object, and
 * delete frees it through this class at most once before VectorElement's delete runs.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.geometry.PolygonGeometry;
import com.garralin.mobile.styles.Polygon3DStyle;
import com.garralin.mobile.utils.Log;

public class Polygon3D extends VectorElement {
  private long swigCPtr;

  public Polygon3D(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Polygon3D obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Polygon3D swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    // Returns the Java object already bound to this address when there is one, instead of wrapping
    // it again.
    Polygon3D ret = (Polygon3D)Polygon3DModuleJNI.Polygon3D_swigGetDirectorObject(cPtr, null);
    if (ret != null) {
      return ret;
    }
    String swigClassName = Polygon3DModuleJNI.Polygon3D_swigGetClassName(cPtr, null);
    try {
      // A reported name of Polygon3D loads com.garralin.mobile.vectorelements.Polygon3D, which
      // must have a (long, boolean) constructor; any failure is logged and gives null.
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      java.lang.reflect.Constructor swigConstructor = swigClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
      return (Polygon3D)swigConstructor.newInstance(new Object[] {Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn)});
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    } 
    return null;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is turned off before the native free, so a repeated or finalizer-driven delete
        // cannot free the polygon twice.
        swigCMemOwn = false;
        Polygon3DModuleJNI.delete_Polygon3D(swigCPtr);
      } 
      swigCPtr = 0;
    } 
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  /**
   * Height comes last in every constructor and is passed to native code unchanged, whichever form
   * the outline takes.
   */
  public Polygon3D(MapPosVector poses, MapPosVectorVector holes, Polygon3DStyle style, float height) {
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_2(MapPosVector.getCPtr(poses), poses, MapPosVectorVector.getCPtr(holes), holes, Polygon3DStyle.getCPtr(style), style, height), true);
  }

  public Polygon3D(MapPosVector poses, Polygon3DStyle style, float height) {
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_1(MapPosVector.getCPtr(poses), poses, Polygon3DStyle.getCPtr(style), style, height), true);
  }

  public Polygon3D(PolygonGeometry geometry, Polygon3DStyle style, float height) {
    this(Polygon3DModuleJNI.new_Polygon3D__SWIG_0(PolygonGeometry.getCPtr(geometry), geometry, Polygon3DStyle.getCPtr(style), style, height), true);
  }

  public PolygonGeometry getGeometry() {
    long cPtr = Polygon3DModuleJNI.Polygon3D_getGeometry(swigCPtr, this);
    // A zero address gives null; otherwise the geometry factory picks the wrapper class and hands
    // it ownership.
    return (cPtr == 0) ? null : PolygonGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }

  public float getHeight() {
    // Returns the native height as a float with no conversion on the Java side.
    return Polygon3DModuleJNI.Polygon3D_getHeight(swigCPtr, this);
  }

  public MapPosVectorVector getHoles() {
    // Each call wraps the returned address in a new owning MapPosVectorVector, one MapPosVector
    // ring per hole.
    return new MapPosVectorVector(Polygon3DModuleJNI.Polygon3D_getHoles(swigCPtr, this), true);
  }

  public MapPosVector getPoses() {
    return new MapPosVector(Polygon3DModuleJNI.Polygon3D_getPoses(swigCPtr, this), true);
  }

  public Polygon3DStyle getStyle() {
    long cPtr = Polygon3DModuleJNI.Polygon3D_getStyle(swigCPtr, this);
    return (cPtr == 0) ? null : Polygon3DStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setGeometry(PolygonGeometry geometry) {
    Polygon3DModuleJNI.Polygon3D_setGeometry(swigCPtr, this, PolygonGeometry.getCPtr(geometry), geometry);
  }

  public void setHeight(float height) {
    // The new height is forwarded as given; any range rule would live on the native side.
    Polygon3DModuleJNI.Polygon3D_setHeight(swigCPtr, this, height);
  }

  public void setHoles(MapPosVectorVector holes) {
    Polygon3DModuleJNI.Polygon3D_setHoles(swigCPtr, this, MapPosVectorVector.getCPtr(holes), holes);
  }

  public void setPoses(MapPosVector poses) {
    Polygon3DModuleJNI.Polygon3D_setPoses(swigCPtr, this, MapPosVector.getCPtr(poses), poses);
  }

  public void setStyle(Polygon3DStyle style) {
    Polygon3DModuleJNI.Polygon3D_setStyle(swigCPtr, this, Polygon3DStyle.getCPtr(style), style);
  }

  public Object swigGetDirectorObject() {
    return Polygon3DModuleJNI.Polygon3D_swigGetDirectorObject(swigCPtr, this);
  }

  public String swigGetClassName() {
    return Polygon3DModuleJNI.Polygon3D_swigGetClassName(swigCPtr, this);
  }
}
