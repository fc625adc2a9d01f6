/*
 * Declares the native functions behind LocalVectorDataSource: construction with or without a
 * spatial index type, element management, extent and simplifier access, ownership control and
 * director linking. Also holds the callback that native code uses to run a Java override of
 * loadElements. The static initializer runs swig_module_init before any other static member of
 * this class can be used.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.datasources.components.VectorData;
import com.garralin.mobile.geometry.GeometrySimplifier;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.renderers.components.CullState;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.vectorelements.VectorElementVector;

public class LocalVectorDataSourceModuleJNI {
  public final static native long new_LocalVectorDataSource__SWIG_0(long jarg1, Projection jarg1_);
  /**
   * The int is the swigValue of a LocalSpatialIndexType.
   */
  public final static native long new_LocalVectorDataSource__SWIG_1(long jarg1, Projection jarg1_, int jarg2);
  public final static native void LocalVectorDataSource_add(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElement jarg2_);
  public final static native void LocalVectorDataSource_addAll(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElementVector jarg2_);
  public final static native boolean LocalVectorDataSource_remove(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElement jarg2_);
  public final static native boolean LocalVectorDataSource_removeAll(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElementVector jarg2_);
  public final static native void LocalVectorDataSource_clear(long jarg1, LocalVectorDataSource jarg1_);
  public final static native long LocalVectorDataSource_loadElements(long jarg1, LocalVectorDataSource jarg1_, long jarg2, CullState jarg2_);
  /**
   * Runs the native implementation directly without virtual dispatch; the wrapper picks this entry
   * for subclasses.
   */
  public final static native long LocalVectorDataSource_loadElementsSwigExplicitLocalVectorDataSource(long jarg1, LocalVectorDataSource jarg1_, long jarg2, CullState jarg2_);
  public final static native long LocalVectorDataSource_getAll(long jarg1, LocalVectorDataSource jarg1_);
  public final static native void LocalVectorDataSource_setAll(long jarg1, LocalVectorDataSource jarg1_, long jarg2, VectorElementVector jarg2_);
  public final static native long LocalVectorDataSource_getDataExtent(long jarg1, LocalVectorDataSource jarg1_);
  public final static native long LocalVectorDataSource_getGeometrySimplifier(long jarg1, LocalVectorDataSource jarg1_);
  public final static native void LocalVectorDataSource_setGeometrySimplifier(long jarg1, LocalVectorDataSource jarg1_, long jarg2, GeometrySimplifier jarg2_);

  /**
   * Native code calls this to run the Java loadElements. The incoming CullState pointer is wrapped
   * as owned (true), and the VectorData that comes back is turned into a raw pointer again.
   */
  public static long SwigDirector_LocalVectorDataSource_loadElements(LocalVectorDataSource jself, long jarg1) {
    return VectorData.getCPtr(jself.loadElements(new CullState(jarg1, true)));
  }

  public final static native void delete_LocalVectorDataSource(long jarg1);
  /**
   * weak_global is passed through unchanged; the wrapper passes true.
   */
  public final static native void LocalVectorDataSource_director_connect(LocalVectorDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  public final static native void LocalVectorDataSource_change_ownership(LocalVectorDataSource obj, long cptr, boolean take_or_release);
  public final static native Object LocalVectorDataSource_swigGetDirectorObject(long jarg1, LocalVectorDataSource jarg1_);
  public final static native String LocalVectorDataSource_swigGetClassName(long jarg1, LocalVectorDataSource jarg1_);
  /**
   * Converts a pointer to this type into a pointer to its base type.
   */
  public final static native long LocalVectorDataSource_SWIGSmartPtrUpcast(long jarg1);
  private final static native void swig_module_init();

  static {
    swig_module_init();
  }
}
