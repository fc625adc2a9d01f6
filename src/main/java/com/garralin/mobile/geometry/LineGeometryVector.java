/*
 * Wraps a native vector of line geometries, forwarding each operation with the stored pointer to a
 * LineGeometryModuleJNI call. The wrapper frees the native vector only while swigCMemOwn is set.
 * The no-argument and size constructors always create and own a new vector.
 */
package com.garralin.mobile.geometry;

@SuppressWarnings("all")
public class LineGeometryVector {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public LineGeometryVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(LineGeometryVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }
  
  /**
   * Ownership is dropped before the native delete and the pointer is zeroed after it, so a second
   * call, for example from finalize after an explicit delete, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LineGeometryModuleJNI.delete_LineGeometryVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public LineGeometryVector(long n) {
    this(LineGeometryModuleJNI.new_LineGeometryVector__SWIG_1(n), true);
  }
  
  public long size() {
    return LineGeometryModuleJNI.LineGeometryVector_size(swigCPtr, this);
  }
  
  public long capacity() {
    return LineGeometryModuleJNI.LineGeometryVector_capacity(swigCPtr, this);
  }
  
  public void reserve(long n) {
    LineGeometryModuleJNI.LineGeometryVector_reserve(swigCPtr, this, n);
  }
  
  public boolean isEmpty() {
    return LineGeometryModuleJNI.LineGeometryVector_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    LineGeometryModuleJNI.LineGeometryVector_clear(swigCPtr, this);
  }
  
  public void add(LineGeometry x) {
    // getCPtr maps a null line to a 0 pointer, and that 0 is what the native add receives in that
    // case.
    LineGeometryModuleJNI.LineGeometryVector_add(swigCPtr, this, LineGeometry.getCPtr(x), x);
  }
  
  public LineGeometry get(int i) {
    long cPtr= LineGeometryModuleJNI.LineGeometryVector_get(swigCPtr, this, i);
    return (cPtr == 0) ? null : LineGeometry.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void set(int i, LineGeometry val) {
    LineGeometryModuleJNI.LineGeometryVector_set(swigCPtr, this, i, LineGeometry.getCPtr(val), val);
  }
  
  public LineGeometryVector() {
    this(LineGeometryModuleJNI.new_LineGeometryVector__SWIG_0(), true);
  }
}
