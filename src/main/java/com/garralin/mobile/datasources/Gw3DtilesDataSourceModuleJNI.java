/*
 * Declares the native methods that Gw3DtilesDataSource calls. Instance methods take the raw
 * pointer followed by the Java wrapper, and new_Gw3DtilesDataSource returns the address of the
 * created object.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;

public class Gw3DtilesDataSourceModuleJNI {
  public final static native void delete_Gw3DtilesDataSource(long jarg1);
  public final static native long new_Gw3DtilesDataSource(String jarg1, long jarg2, Projection jarg2_);
  public final static native long Gw3DtilesDataSource_getProjection(long jarg1, Gw3DtilesDataSource jarg1_);
  public final static native void Gw3DtilesDataSource_setCachePath(long jarg1, Gw3DtilesDataSource jarg1_, String jarg2);
  public final static native String Gw3DtilesDataSource_swigGetClassName(long jarg1, Gw3DtilesDataSource jarg1_);
  public final static native Object Gw3DtilesDataSource_swigGetDirectorObject(long jarg1, Gw3DtilesDataSource jarg1_);
  public final static native void Gw3DtilesDataSource_director_connect(Gw3DtilesDataSource obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * take_or_release is true when the Java wrapper takes ownership and false when it gives it up,
   * matching swigTakeOwnership and swigReleaseOwnership.
   */
  public final static native void Gw3DtilesDataSource_change_ownership(Gw3DtilesDataSource obj, long cptr, boolean take_or_release);
}
