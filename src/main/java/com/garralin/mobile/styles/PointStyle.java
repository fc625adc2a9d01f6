/*
 * Wraps a native point style that holds a color, a bitmap, a size and a click size. The public
 * constructor hands all four values to the native side, and the getters read them back through
 * PointStyleModuleJNI. The class has no setters of its own. Creating a wrapper for a native
 * pointer and releasing native memory work the same way as in the builder classes.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

public class PointStyle extends com.garralin.mobile.styles.Style {
  /**
   * Native address of this style; it is zero after delete.
   */
  private long swigCPtr;

  public PointStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PointStyle obj) {
    // A null style becomes address zero.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static PointStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    else
    {
      // An existing Java director for this native object is reused instead of creating a second
      // wrapper.
      Object director = PointStyleModuleJNI.PointStyle_swigGetDirectorObject(cPtr, null);
    
      if (director !=  null) {
        return (PointStyle)director;
      }
      else {
        String name = PointStyleModuleJNI.PointStyle_swigGetClassName(cPtr, null);
        try {
          // Loads the same-package class named by the native side and calls its (long, boolean)
          // constructor.
          Class<?> clazz = Class.forName("com.garralin.mobile.styles." + name);
          Class<?>[] paramTypes = { long.class, boolean.class };
          Object[] params = { cPtr, cMemoryOwn };
          return (PointStyle)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
        }
        catch(Exception e) {
          // A reflection or cast failure is logged, and null is returned.
          Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
        }
      }
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // Frees native memory at collection if delete was never called.
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Native memory is freed only while this wrapper owns it. The flag is cleared first, so
      // repeated calls are harmless.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PointStyleModuleJNI.delete_PointStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public  PointStyle(com.garralin.mobile.graphics.Color color, com.garralin.mobile.graphics.Bitmap bitmap, float size, float clickSize) {
    // Each object argument is passed as both a native address and a Java object, and a null color
    // or bitmap becomes address zero. This wrapper owns the new native style.
    this(PointStyleModuleJNI.new_PointStyle(com.garralin.mobile.graphics.Color.getCPtr(color), color, com.garralin.mobile.graphics.Bitmap.getCPtr(bitmap), bitmap, size, clickSize), true);
  }

  public com.garralin.mobile.graphics.Bitmap getBitmap() {
      long cPtr = PointStyleModuleJNI.PointStyle_getBitmap(swigCPtr, this);
      // A zero pointer gives null; otherwise a new Bitmap owns the returned pointer.
      return (cPtr == 0) ? null : new com.garralin.mobile.graphics.Bitmap(cPtr, true);
  }

  public float getClickSize() {
    return PointStyleModuleJNI.PointStyle_getClickSize(swigCPtr, this);
  }

  public float getSize() {
    return PointStyleModuleJNI.PointStyle_getSize(swigCPtr, this);
  }

  public String swigGetClassName() {
    return PointStyleModuleJNI.PointStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PointStyleModuleJNI.PointStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
