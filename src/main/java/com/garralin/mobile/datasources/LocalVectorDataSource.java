/*
 * Java wrapper around a native in-memory vector data source. Elements are added, removed or
 * replaced from Java, the renderer fetches them through loadElements, and getDataExtent reports
 * their bounds. The native pointer is kept in swigCPtr next to the superclass's copy; delete frees
 * the native object at most once, and only while this wrapper owns it, then clears the pointer and
 * passes on to the superclass. Each public constructor first creates the native object, then
 * connects the director so native virtual calls can reach methods that a Java subclass overrides.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.datasources.components.VectorData;
import com.garralin.mobile.geometry.GeometrySimplifier;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.components.CullState;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

public class LocalVectorDataSource extends VectorDataSource {
  /**
   * This class's own copy of the native pointer; delete sets it to 0.
   */
  private long swigCPtr;

  public LocalVectorDataSource(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  /**
   * Returns 0 for null, which native code reads as no object.
   */
  public static long getCPtr(LocalVectorDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns the Java object already tied to the native one when there is one; otherwise builds the
   * class named by native code in this package through its (long, boolean) constructor. A pointer
   * of 0 gives null, and a reflection failure is logged and also gives null.
   */
  public static LocalVectorDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    } else {
      Object recovered = LocalVectorDataSourceModuleJNI.LocalVectorDataSource_swigGetDirectorObject(cPtr, null);
      if (recovered != null)
        return (LocalVectorDataSource)recovered;

      String swigClass = LocalVectorDataSourceModuleJNI.LocalVectorDataSource_swigGetClassName(cPtr, null);

      try {
        java.lang.reflect.Constructor<?> swigConstructor = Class.forName("com.garralin.mobile.datasources." + swigClass).getDeclaredConstructor(new Class<?>[] {Long.TYPE, Boolean.TYPE});
        return (LocalVectorDataSource) swigConstructor.newInstance(new Object[] {cPtr, cMemoryOwn});
      } catch (Exception e) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClass + " error: " + e.getMessage());
        return null;
      }
    }
  }
  
  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LocalVectorDataSourceModuleJNI.delete_LocalVectorDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    this.delete();
  }

  protected void swigDirectorDisconnect() {
    // Ownership is dropped first, so the delete that follows only clears the pointers and does not
    // free native memory.
    swigCMemOwn = false;
    delete();
  }

  /**
   * After this call, delete no longer frees the native object; the native side owns it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_change_ownership(this, swigCPtr, true);
  }

  @Override
  public String swigGetClassName() {
    return LocalVectorDataSourceModuleJNI.LocalVectorDataSource_swigGetClassName(swigCPtr, this);
  }

  @Override
  public Object swigGetDirectorObject() {
    return LocalVectorDataSourceModuleJNI.LocalVectorDataSource_swigGetDirectorObject(swigCPtr, this);
  }

  public LocalVectorDataSource(Projection projection, LocalSpatialIndexType spatialIndexType) {
    // Sends the enum's integer to native code, for example KDTREE as 1; a null index type throws
    // before anything is created.
    this(LocalVectorDataSourceModuleJNI.new_LocalVectorDataSource__SWIG_1(Projection.getCPtr(projection), projection, spatialIndexType.swigValue()), true);
    // The director is connected only after the native object exists, using the ownership flag the
    // constructor just set.
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public LocalVectorDataSource(Projection projection) {
    this(LocalVectorDataSourceModuleJNI.new_LocalVectorDataSource__SWIG_0(Projection.getCPtr(projection), projection), true);
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public VectorData loadElements(CullState cullState) {
    // An instance of exactly this class uses virtual dispatch; a subclass uses the explicit entry,
    // so super.loadElements inside an override runs the native code and does not recurse. A result
    // of 0 is returned as null.
    long cPtr = (getClass() == LocalVectorDataSource.class) ? LocalVectorDataSourceModuleJNI.LocalVectorDataSource_loadElements(swigCPtr, this, CullState.getCPtr(cullState), cullState) : LocalVectorDataSourceModuleJNI.LocalVectorDataSource_loadElementsSwigExplicitLocalVectorDataSource(swigCPtr, this, CullState.getCPtr(cullState), cullState);
    return (cPtr == 0) ? null : new VectorData(cPtr, true);
  }

  public void add(VectorElement elem) {
    // The element is passed as its native pointer together with the Java object.
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_add(swigCPtr, this, VectorElement.getCPtr(elem), elem);
  }

  public void addAll(VectorElementVector elems) {
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_addAll(swigCPtr, this, VectorElementVector.getCPtr(elems), elems);
  }

  public boolean remove(VectorElement elem) {
    // Returns the native result, presumably whether the element was present and removed.
    return LocalVectorDataSourceModuleJNI.LocalVectorDataSource_remove(swigCPtr, this, VectorElement.getCPtr(elem), elem);
  }

  public boolean removeAll(VectorElementVector elems) {
    return LocalVectorDataSourceModuleJNI.LocalVectorDataSource_removeAll(swigCPtr, this, VectorElementVector.getCPtr(elems), elems);
  }

  public void clear() {
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_clear(swigCPtr, this);
  }

  public VectorElementVector getAll() {
    // Each call wraps a new native vector that this wrapper owns.
    return new VectorElementVector(LocalVectorDataSourceModuleJNI.LocalVectorDataSource_getAll(swigCPtr, this), true);
  }

  public void setAll(VectorElementVector elems) {
    // Passes the whole element vector to native code in one call.
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_setAll(swigCPtr, this, VectorElementVector.getCPtr(elems), elems);
  }

  public MapBounds getDataExtent() {
    // The bounds come back as a new MapBounds that owns its native memory.
    return new MapBounds(LocalVectorDataSourceModuleJNI.LocalVectorDataSource_getDataExtent(swigCPtr, this), true);
  }

  public GeometrySimplifier getGeometrySimplifier() {
    long cPtr = LocalVectorDataSourceModuleJNI.LocalVectorDataSource_getGeometrySimplifier(swigCPtr, this);
    // A pointer of 0 means no simplifier is set and gives null; otherwise the simplifier is
    // wrapped as its most specific Java class.
    return (cPtr == 0) ? null : GeometrySimplifier.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setGeometrySimplifier(GeometrySimplifier simplifier) {
    LocalVectorDataSourceModuleJNI.LocalVectorDataSource_setGeometrySimplifier(swigCPtr, this, GeometrySimplifier.getCPtr(simplifier), simplifier);
  }

}
