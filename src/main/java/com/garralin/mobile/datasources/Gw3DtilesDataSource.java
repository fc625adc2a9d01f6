/*
 * Wraps a native 3D tiles data source, built from a URL and a projection, behind the raw pointer
 * in swigCPtr. Every instance method forwards to Gw3DtilesDataSourceModuleJNI, passing that
 * pointer and the wrapper itself. swigCMemOwn decides whether delete frees the native object,
 * whether delete is called directly, from finalize or from swigDirectorDisconnect.
 * swigReleaseOwnership and swigTakeOwnership set that flag and tell the native side of the change.
 */
package com.garralin.mobile.datasources;

import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.utils.Log;

public class Gw3DtilesDataSource {
  private long swigCPtr;
  /**
   * Cleared before the native delete runs, so a repeated delete cannot free the object twice.
   */
  protected boolean swigCMemOwn;
  
  public Gw3DtilesDataSource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Gw3DtilesDataSource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns null for pointer 0. If a Java director object already exists, it is returned as is.
   * Otherwise the native class name picks a class in this package, e.g. Gw3DtilesDataSource, which
   * is built through its (long, boolean) constructor. On failure the error is logged and null is
   * returned.
   */
  public static Gw3DtilesDataSource swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    else {
      Gw3DtilesDataSource result = null;
      Object director = Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_swigGetDirectorObject(cPtr, null);
      if (director != null) {
        result = (Gw3DtilesDataSource)director;
      }
      else {
        String classname = Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_swigGetClassName(cPtr, null);
        try {
          Class<?> clazz = Class.forName("com.garralin.mobile.datasources." + classname);
          Class<?>[] ctorParamTypes = new Class[]{ Long.TYPE, Boolean.TYPE };
          Object[] ctorArgs = new Object[]{ cPtr, cMemoryOwn };
          result = (Gw3DtilesDataSource)clazz.getDeclaredConstructor(ctorParamTypes).newInstance(ctorArgs);
        }
        catch (Exception ex) {
          Log.error("garralin Mobile SDK: Could not instantiate class: " + classname + " error: " + ex.getMessage());
        }
      }
      return result;
    }
  }
  
  /**
   * The pointer is zeroed even when it is not owned, so later calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Gw3DtilesDataSourceModuleJNI.delete_Gw3DtilesDataSource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public Gw3DtilesDataSource(String url, Projection projection) {
    this(Gw3DtilesDataSourceModuleJNI.new_Gw3DtilesDataSource(url, Projection.getCPtr(projection), projection), true);
    // Runs after this(...) has stored the pointer, and links this Java object to its native
    // counterpart.
    Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_director_connect(this, swigCPtr, swigCMemOwn, true);
  }

  public Projection getProjection() {
    long cPtr = Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_getProjection(swigCPtr, this);
    // Wrapped as owned through the polymorphic factory, so a subclass wrapper may be returned.
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Set cache path (directory) for this data source.
   *
   * @param cachePath Path of cache directory.
   */
  public void setCachePath(String cachePath) {
	    Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_setCachePath(swigCPtr, this, cachePath);
	}
  
  protected void swigDirectorDisconnect() {
    // Drops ownership first, so delete only forgets the pointer and leaves the native object
    // alive.
    swigCMemOwn = false;
    delete();
  }
  
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_change_ownership(this, swigCPtr, true);
  }
  
  public String swigGetClassName() {
    return Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return Gw3DtilesDataSourceModuleJNI.Gw3DtilesDataSource_swigGetDirectorObject(swigCPtr, this);
  }
  
}
