package com.garralin.mobile.components;

/**
 * Handle over a native LicenseManager. It has no public constructor other than the one taking a
 * pointer.
 */
public class LicenseManager {
  protected boolean swigCMemOwn;
  private long swigCPtr;
  
  /**
   * <p>
   * Internal usage only.
   * </p>
   */
  public LicenseManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * <p>
   * Internal usage only.
   * </p>
   */
  public static long getCPtr(LicenseManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  /**
   * <p>
   * Releases all resources used by the LicenseManager.
   * </p>
   */
  public synchronized void delete() {
    // Frees only when owned and at most once. The pointer is cleared either way, so later calls
    // see 0.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseManagerModuleJNI.delete_LicenseManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * <p>
   * Internal usage only.
   * </p>
   */
  protected void finalize() {
    delete();
  }
  
  /**
   * <p>
   * Gets the encryption key used for local packages.
   * </p>
   * @param key The key.
   * @return True if the encryption key was retrieved.
   */
  public boolean getPackageEncryptionKey(SWIGTYPE_p_std__string key) {
    // The result is written into the native string behind key, which the caller supplies.
    return LicenseManagerModuleJNI.LicenseManager_getPackageEncryptionKey(swigCPtr, this, SWIGTYPE_p_std__string.getCPtr(key));
  }
  
  /**
   * <p>
   * Get license manager parameter
   * </p>
   * @param key The key.
   * @param value The output value.
   * @return True if parameter exists.
   */
  public boolean getParameter(String key, SWIGTYPE_p_std__string value) {
    return LicenseManagerModuleJNI.LicenseManager_getParameter__SWIG_1(swigCPtr, this, key, SWIGTYPE_p_std__string.getCPtr(value));
  }
  
  /**
   * <p>
   * Get license manager parameter
   * </p>
   * @param key The key.
   * @param value The output value.
   * @param require If the parameter value is required.
   * @return True if parameter exists.
   */
  public boolean getParameter(String key, SWIGTYPE_p_std__string value, boolean require) {
    // The two getParameter overloads map to different native functions. The shorter one passes no
    // require flag.
    return LicenseManagerModuleJNI.LicenseManager_getParameter__SWIG_0(swigCPtr, this, key, SWIGTYPE_p_std__string.getCPtr(value), require);
  }
}
