/*
 * Wraps a native vector of Variant values behind a raw pointer and forwards every call through
 * VariantModuleJNI. Instances made with the public no-argument or capacity constructors own their
 * native vector and free it in delete, which finalize also calls.
 */
package com.garralin.mobile.core;

public class VariantVector {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  public VariantVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VariantVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public VariantVector() {
    this(VariantModuleJNI.new_VariantVector__SWIG_0(), true);
  }

  public VariantVector(long capacity) {
    this(VariantModuleJNI.new_VariantVector__SWIG_1(capacity), true);
  }

  public void add(Variant val) {
    VariantModuleJNI.VariantVector_add(swigCPtr, this, Variant.getCPtr(val), val);
  }

  public long capacity() {
    return VariantModuleJNI.VariantVector_capacity(swigCPtr, this);
  }

  public void clear() {
    VariantModuleJNI.VariantVector_clear(swigCPtr, this);
  }

  /**
   * Clearing the ownership flag before freeing and then zeroing the pointer make a second call,
   * such as one from finalize, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VariantModuleJNI.delete_VariantVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public Variant get(int index) {
    // The returned Variant is marked as owning the native object behind the returned pointer, so
    // it frees that object itself.
    return new Variant(VariantModuleJNI.VariantVector_get(swigCPtr, this, index), true);
  }

  public boolean isEmpty() {
    return VariantModuleJNI.VariantVector_isEmpty(swigCPtr, this);
  }

  public void reserve(long n) {
    VariantModuleJNI.VariantVector_reserve(swigCPtr, this, n);
  }

  public void set(int index, Variant val) {
    VariantModuleJNI.VariantVector_set(swigCPtr, this, index, Variant.getCPtr(val), val);
  }

  public long size() {
    return VariantModuleJNI.VariantVector_size(swigCPtr, this);
  }

}
