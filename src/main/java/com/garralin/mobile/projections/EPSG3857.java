/*
 * Wraps a native projection object behind the Projection API and forwards each call to
 * EPSG3857ModuleJNI with the held pointer. The pointer is stored both here and in Projection, and
 * the shared swigCMemOwn flag decides who frees it. delete here frees through this class's own
 * native delete and clears the flag, so Projection.delete afterwards only zeroes its copy.
 * swigCreatePolymorphicInstance turns a bare pointer into the Java class named by the native side.
 */
package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

public class EPSG3857 extends Projection {
  /**
   * Read from native code when the class is initialised, so the native library must be loaded
   * before this class is first used.
   */
  public final static int EARTH_RADIUS = EPSG3857ModuleJNI.EPSG3857_EARTH_RADIUS_get();
  private long swigCPtr;

  public EPSG3857() {
    // Creates a new native object and takes ownership of it, so delete or finalize will free it.
    this(EPSG3857ModuleJNI.new_EPSG3857(), true);
  }

  public EPSG3857(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(EPSG3857 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static EPSG3857 swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;
    // A non-null result is an existing Java object for this pointer, and it is returned instead of
    // building a new wrapper.
    Object baseObj = EPSG3857ModuleJNI.EPSG3857_swigGetDirectorObject(cPtr, null);
    if (baseObj != null)
      return (EPSG3857)baseObj;
    String className = EPSG3857ModuleJNI.EPSG3857_swigGetClassName(cPtr, null);
    try {
      // For example, a reported name of EPSG3857 loads com.garralin.mobile.projections.EPSG3857,
      // which must declare a (long, boolean) constructor.
      Class<?> swigClass = Class.forName("com.garralin.mobile.projections." + className);
      java.lang.reflect.Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(new Class<?>[]{Long.TYPE, Boolean.TYPE});
      Object swigInstance = swigConstructor.newInstance(new Object[]{cPtr, cMemoryOwn});
      return (EPSG3857)swigInstance;
    } catch (Exception exc) {
      // Any failure to find, construct or cast the class is logged, and the method returns null
      // instead of throwing.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + exc.getMessage());
      return null;
    }
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared before the native delete, so super.delete sees no ownership and does
        // not free the same pointer again. A repeated call finds swigCPtr zero and skips this
        // block.
        swigCMemOwn = false;
        EPSG3857ModuleJNI.delete_EPSG3857(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public double fromInternalScale(double scale) {
    return EPSG3857ModuleJNI.EPSG3857_fromInternalScale(swigCPtr, this, scale);
  }

  public MapPos fromWgs84(MapPos pos) {
    // The returned MapPos takes ownership of the pointer that the native call returns.
    return new MapPos(EPSG3857ModuleJNI.EPSG3857_fromWgs84(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }

  public String getName() {
    return EPSG3857ModuleJNI.EPSG3857_getName(swigCPtr, this);
  }

  public void setSupportWgs84(boolean wgs84) {
    EPSG3857ModuleJNI.EPSG3857_setSupportWgs84(swigCPtr, this, wgs84);
  }

  public String swigGetClassName() {
    return EPSG3857ModuleJNI.EPSG3857_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return EPSG3857ModuleJNI.EPSG3857_swigGetDirectorObject(swigCPtr, this);
  }

  public MapPos toWgs84(MapPos pos) {
    return new MapPos(EPSG3857ModuleJNI.EPSG3857_toWgs84(swigCPtr, this, MapPos.getCPtr(pos), pos), true);
  }

}
