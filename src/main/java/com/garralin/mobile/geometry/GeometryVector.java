/*
 * Wraps a native vector of geometries; every method forwards the stored native pointer to a
 * GeometryModuleJNI call, so elements live only on the native side. Both constructors that take no
 * pointer create the native vector and take ownership of it.
 */
package com.garralin.mobile.geometry;

@SuppressWarnings("all")
public class GeometryVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public GeometryVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(GeometryVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  /**
   * Clearing swigCMemOwn before the native delete and zeroing swigCPtr afterwards means repeated
   * calls, including the one from finalize, free the vector at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        GeometryModuleJNI.delete_GeometryVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public GeometryVector(long n) {
    this(GeometryModuleJNI.new_GeometryVector__SWIG_1(n), true);
  }
  
  public long size() {
    return GeometryModuleJNI.GeometryVector_size(swigCPtr, this);
  }
  
  public long capacity() {
    return GeometryModuleJNI.GeometryVector_capacity(swigCPtr, this);
  }
  
  public void reserve(long n) {
    GeometryModuleJNI.GeometryVector_reserve(swigCPtr, this, n);
  }
  
  public boolean isEmpty() {
    return GeometryModuleJNI.GeometryVector_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    GeometryModuleJNI.GeometryVector_clear(swigCPtr, this);
  }
  
  public void add(Geometry x) {
    GeometryModuleJNI.GeometryVector_add(swigCPtr, this, Geometry.getCPtr(x), x);
  }
  
  public Geometry get(int i) {
    long cPtr= GeometryModuleJNI.GeometryVector_get(swigCPtr, this, i);
    // The element wrapper is created as owner of the returned native object, and a native null
    // gives null rather than a wrapper.
    return (cPtr == 0) ? null : Geometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void set(int i, Geometry val) {
    GeometryModuleJNI.GeometryVector_set(swigCPtr, this, i, Geometry.getCPtr(val), val);
  }
  
  public GeometryVector() {
    this(GeometryModuleJNI.new_GeometryVector__SWIG_0(), true);
  }
  
}
