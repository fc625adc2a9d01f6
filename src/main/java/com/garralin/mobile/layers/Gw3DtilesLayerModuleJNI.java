/*
 * Declares the native entry points used by Gw3DtilesLayer. Instance calls take the native address
 * plus the proxy. The matrix and position queries return addresses of new native objects, which
 * the proxy wraps with ownership.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.Gw3DtilesDataSource;

public class Gw3DtilesLayerModuleJNI {
  public final static native long new_Gw3DtilesLayer(long jarg1, Gw3DtilesDataSource jarg2);
  public final static native void delete_Gw3DtilesLayer(long jarg1);
  public final static native long Gw3DtilesLayer_getGeoMatrix(long jarg1, Gw3DtilesLayer jarg1_, double jarg2, double jarg3, double jarg4);
  public final static native long Gw3DtilesLayer_getWorldPosFromCartographic(long jarg1, Gw3DtilesLayer jarg1_, double jarg2, double jarg3, double jarg4);
  public final static native boolean Gw3DtilesLayer_isUpdateInProgress(long jarg1, Gw3DtilesLayer jarg1_);
  /**
   * Maps a 3D tiles layer address to its base-type address.
   */
  public final static native long Gw3DtilesLayer_SWIGSmartPtrUpcast(long jarg1);
  public final static native String Gw3DtilesLayer_swigGetClassName(long jarg1, Gw3DtilesLayer jarg1_);
  public final static native Object Gw3DtilesLayer_swigGetDirectorObject(long jarg1, Gw3DtilesLayer jarg1_);
}
