/*
 * Java proxy for a native 3D tiles layer built over a Gw3DtilesDataSource, offering
 * geographic-to-world conversions and an update-in-progress query. It follows the same lifetime
 * pattern as the other layer proxies. It keeps a private copy of the native address, and a
 * synchronized delete frees the object once when owned and then defers to Layer.delete. A
 * finalizer calls delete.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.Gw3DtilesDataSource;
import com.garralin.mobile.utils.Log;

public class Gw3DtilesLayer extends Layer {
  private long swigCPtr;

  public Gw3DtilesLayer(long cPtr, boolean cMemoryOwn) {
     super(cPtr, cMemoryOwn);
     swigCPtr = cPtr;
  }

  public static long getCPtr(Gw3DtilesLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Returns null for address 0, or the director-bound proxy if the native side has one. Otherwise
   * it returns a new instance of the class named by the native side, loaded from this package.
   * Failures are logged and give null.
   */
  public static Gw3DtilesLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    
    {
       // first try to retrieve Java proxy object from director
       Object director = Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_swigGetDirectorObject(cPtr, null);
       if (director != null) {
          return (Gw3DtilesLayer)director;
       }
    }

    String className = Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_swigGetClassName(cPtr, null);

    try {
        @SuppressWarnings({ "unchecked" })
        Class<Gw3DtilesLayer> clazz = (Class<Gw3DtilesLayer>)Class.forName("com.garralin.mobile.layers." + className);
        java.lang.reflect.Constructor<Gw3DtilesLayer> constructor = clazz.getDeclaredConstructor(long.class, boolean.class);
        return constructor.newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Gw3DtilesLayerModuleJNI.delete_Gw3DtilesLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  /**
   * Creates the native layer over the data source, with this proxy as owner.
   */
  public Gw3DtilesLayer(Gw3DtilesDataSource dataSource) {
    this(Gw3DtilesLayerModuleJNI.new_Gw3DtilesLayer(Gw3DtilesDataSource.getCPtr(dataSource), dataSource), true);
  }

  /**
   * Wraps the native 4x4 double matrix computed for the given longitude, latitude and altitude in
   * an opaque handle created with ownership true.
   */
  public SWIGTYPE_p_cglib__mat4x4T_double_t getGeoMatrix(double longitude, double latitude, double altitude) {
    return new SWIGTYPE_p_cglib__mat4x4T_double_t(Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_getGeoMatrix(swigCPtr, this, longitude, latitude, altitude), true);
  }

  /**
   * Returns the world position for the geographic point as an owning opaque handle to a native
   * Cartesian4.
   */
  public SWIGTYPE_p_Cartesian4 getWorldPosFromCartographic(double longitude, double latitude, double altitude) {
    return new SWIGTYPE_p_Cartesian4(Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_getWorldPosFromCartographic(swigCPtr, this, longitude, latitude, altitude), true);
  }

  /**
   * Overrides Layer.isUpdateInProgress with this class's own native entry point, so the query goes
   * through the 3D tiles binding rather than the generic layer binding.
   */
  public boolean isUpdateInProgress() {
    return Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_isUpdateInProgress(swigCPtr, this);
  }

  public String swigGetClassName() {
    return Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return Gw3DtilesLayerModuleJNI.Gw3DtilesLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
