/*
 * Wraps a native marker style builder so Java code can set marker properties and then build a
 * MarkerStyle from them. Each getter and setter passes the stored native address to
 * MarkerStyleBuilderModuleJNI, and buildStyle turns the native result into a style wrapper.
 * Wrappers for native pointers are chosen by swigCreatePolymorphicInstance: it returns an existing
 * Java director if there is one, and otherwise builds the class named by the native side. Native
 * memory is freed by delete, called directly or from finalize. Every call made after delete passes
 * address zero.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

public class MarkerStyleBuilder extends BillboardStyleBuilder {
  /**
   * Native address of the wrapped builder, kept next to the superclass's own copy. The constructor
   * sets it and delete resets it to zero.
   */
  private long swigCPtr;

  public MarkerStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MarkerStyleBuilder obj) {
    // A null wrapper maps to address zero, which lets native calls receive "no object".
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static MarkerStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    else
    {
      // A director is a Java object already bound to this native instance, so it is returned as it
      // is and keeps its identity and overrides.
      Object director = MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_swigGetDirectorObject(cPtr, null);
    
      if (director !=  null) {
        return (MarkerStyleBuilder)director;
      }
      else {
        String name = MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_swigGetClassName(cPtr, null);
        try {
          // For example, a native name of "MarkerStyleBuilder" resolves to
          // com.garralin.mobile.styles.MarkerStyleBuilder. That class must declare a (long,
          // boolean) constructor.
          Class<?> clazz = Class.forName("com.garralin.mobile.styles." + name);
          Class<?>[] paramTypes = { long.class, boolean.class };
          Object[] params = { cPtr, cMemoryOwn };
          return (MarkerStyleBuilder)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
        }
        catch(Exception e) {
          // An unknown class, a missing constructor or a failing cast is caught here and logged,
          // and the method then returns null.
          Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
        }
      }
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // Lets garbage collection free the native object when delete was never called.
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Ownership is cleared before the native delete, so a second call, such as finalize after an
      // explicit delete, never frees twice. A wrapper that does not own its object only forgets
      // the address.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MarkerStyleBuilderModuleJNI.delete_MarkerStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs after this class's cleanup so the base class releases its own copy as well.
    super.delete();
  }

  public  MarkerStyleBuilder() {
    // Allocates a fresh native builder, and this wrapper takes ownership of it.
    this(MarkerStyleBuilderModuleJNI.new_MarkerStyleBuilder(), true);
  }

  public MarkerStyle buildStyle() {
      long cPtr = MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_buildStyle(swigCPtr, this);
      // A zero result gives null; any other result is owned by the returned wrapper, which may be
      // a subclass.
      return (cPtr == 0) ? null : MarkerStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public float getAnchorPointX() {
    return MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_getAnchorPointX(swigCPtr, this);
  }

  public float getAnchorPointY() {
    return MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_getAnchorPointY(swigCPtr, this);
  }

  public com.garralin.mobile.graphics.Bitmap getBitmap() {
      long cPtr = MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_getBitmap(swigCPtr, this);
      // Wrapped as a plain Bitmap that owns the pointer, without any polymorphic lookup.
      return (cPtr == 0) ? null : new com.garralin.mobile.graphics.Bitmap(cPtr, true);
  }

  public BillboardOrientation getOrientationMode() {
    // The native integer is mapped back to its enum constant by swigToEnum.
    return BillboardOrientation.swigToEnum(MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_getOrientationMode(swigCPtr, this));
  }

  public BillboardScaling getScalingMode() {
    return BillboardScaling.swigToEnum(MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_getScalingMode(swigCPtr, this));
  }

  public float getSize() {
    return MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_getSize(swigCPtr, this);
  }

  public void setAnchorPoint(float ax, float ay) {
    // Sets both coordinates in one native call instead of two separate setter calls.
    MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_setAnchorPoint(swigCPtr, this, ax, ay);
  }

  public void setAnchorPointX(float ax) {
    MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_setAnchorPointX(swigCPtr, this, ax);
  }

  public void setAnchorPointY(float ay) {
    MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_setAnchorPointY(swigCPtr, this, ay);
  }

  public void setBitmap(com.garralin.mobile.graphics.Bitmap bitmap) {
    // A null bitmap is passed as address zero through getCPtr.
    MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_setBitmap(swigCPtr, this, com.garralin.mobile.graphics.Bitmap.getCPtr(bitmap), bitmap);
  }

  public void setOrientationMode(BillboardOrientation mode) {
    // A null mode throws NullPointerException before the native call is made.
    MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_setOrientationMode(swigCPtr, this, mode.swigValue());
  }

  public void setScalingMode(BillboardScaling mode) {
    MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_setScalingMode(swigCPtr, this, mode.swigValue());
  }

  public void setSize(float size) {
    MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_setSize(swigCPtr, this, size);
  }

  public String swigGetClassName() {
    return MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return MarkerStyleBuilderModuleJNI.MarkerStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
