/*
 * Wraps a native 3D model element, placed either at a MapPos or on a Geometry and built from raw
 * model bytes passed as BinaryData. Each method forwards swigCPtr and this object to
 * NMLModelModuleJNI. Bounds and rotation axis come back as new owning Java objects, and rotation
 * angle and scale come back as plain floats. Instances built from a position or geometry own their
 * native model, and delete frees it through this class at most once before VectorElement's delete
 * runs.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.BinaryData;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.utils.Log;

public class NMLModel extends VectorElement {
  private long swigCPtr;

  public NMLModel(long cPtr, boolean cMemoryOwn)
  {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(NMLModel obj)
  {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static NMLModel swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    // When a Java object is already bound to this address, it is returned unchanged so callers
    // keep one identity per native model.
    NMLModel ret = (NMLModel)NMLModelModuleJNI.NMLModel_swigGetDirectorObject(cPtr, null);
    if (ret != null) {
      return ret;
    }
    String swigClassName = NMLModelModuleJNI.NMLModel_swigGetClassName(cPtr, null);
    try {
      // With a reported name of NMLModel this loads com.garralin.mobile.vectorelements.NMLModel; a
      // missing class or missing (long, boolean) constructor ends in a logged error and null.
      Class swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      java.lang.reflect.Constructor swigConstructor = swigClass.getDeclaredConstructor(new Class[] {Long.TYPE, Boolean.TYPE});
      return (NMLModel)swigConstructor.newInstance(new Object[] {Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn)});
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
    } 
    return null;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is dropped before the native free, so under the synchronized lock a second
        // delete or the finalizer cannot free the model again.
        swigCMemOwn = false;
        NMLModelModuleJNI.delete_NMLModel(swigCPtr);
      } 
      swigCPtr = 0;
    } 
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public NMLModel(MapPos pos, BinaryData NMLModelData) {
    this(NMLModelModuleJNI.new_NMLModel__SWIG_1(MapPos.getCPtr(pos), pos, BinaryData.getCPtr(NMLModelData), NMLModelData), true);
  }

  public NMLModel(Geometry geometry, BinaryData NMLModelData) {
    this(NMLModelModuleJNI.new_NMLModel__SWIG_0(Geometry.getCPtr(geometry), geometry, BinaryData.getCPtr(NMLModelData), NMLModelData), true);
  }

  public MapBounds getBounds() {
    // Each call builds a new MapBounds that owns the returned address, so two calls give two
    // distinct Java objects.
    return new MapBounds(NMLModelModuleJNI.NMLModel_getBounds(swigCPtr, this), true);
  }

  public float getRotationAngle() {
    return NMLModelModuleJNI.NMLModel_getRotationAngle(swigCPtr, this);
  }

  public MapVec getRotationAxis() {
    return new MapVec(NMLModelModuleJNI.NMLModel_getRotationAxis(swigCPtr, this), true);
  }

  public float getScale() {
    return NMLModelModuleJNI.NMLModel_getScale(swigCPtr, this);
  }

  public void setGeometry(Geometry geometry) {
    NMLModelModuleJNI.NMLModel_setGeometry(swigCPtr, this, Geometry.getCPtr(geometry), geometry);
  }

  public void setPos(MapPos pos) {
    NMLModelModuleJNI.NMLModel_setPos(swigCPtr, this, MapPos.getCPtr(pos), pos);
  }

  /**
   * The axis and the angle are set together in one native call, while getRotationAxis and
   * getRotationAngle read them back separately.
   */
  public void setRotation(MapVec axis, float angle) {
    NMLModelModuleJNI.NMLModel_setRotation(swigCPtr, this, MapVec.getCPtr(axis), axis, angle);
  }

  public void setScale(float scale) {
    NMLModelModuleJNI.NMLModel_setScale(swigCPtr, this, scale);
  }

  public Object swigGetDirectorObject() {
    return NMLModelModuleJNI.NMLModel_swigGetDirectorObject(swigCPtr, this);
  }

  public String swigGetClassName() {
    return NMLModelModuleJNI.NMLModel_swigGetClassName(swigCPtr, this);
  }
}
