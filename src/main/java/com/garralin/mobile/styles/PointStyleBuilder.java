/*
 * Wraps a native point style builder: the setters change the bitmap, the size and the click size,
 * and buildStyle produces a PointStyle from the current values. Every accessor passes the stored
 * native address to PointStyleBuilderModuleJNI. Native pointers become Java wrappers through
 * swigCreatePolymorphicInstance, which prefers a director and otherwise reflects on the native
 * class name. delete, reached directly or through finalize, releases the native builder once and
 * zeroes the address used by the later calls.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

public class PointStyleBuilder extends com.garralin.mobile.styles.StyleBuilder {
  /**
   * Native address of the builder; it is reset to zero by delete.
   */
  private long swigCPtr;

  public PointStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PointStyleBuilder obj) {
    // A null builder maps to address zero.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static PointStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    else
    {
      // A Java director bound to this native object is returned as it is.
      Object director = PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetDirectorObject(cPtr, null);
    
      if (director !=  null) {
        return (PointStyleBuilder)director;
      }
      else {
        String name = PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetClassName(cPtr, null);
        try {
          // For example, a native name of "PointStyleBuilder" resolves to
          // com.garralin.mobile.styles.PointStyleBuilder, which is built with its (long, boolean)
          // constructor.
          Class<?> clazz = Class.forName("com.garralin.mobile.styles." + name);
          Class<?>[] paramTypes = { long.class, boolean.class };
          Object[] params = { cPtr, cMemoryOwn };
          return (PointStyleBuilder)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
        }
        catch(Exception e) {
          // Any failure is logged and the method falls through to return null.
          Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
        }
      }
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // Acts as a fallback release during garbage collection.
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Clearing ownership before the native delete keeps a later delete or finalize from freeing
      // the builder twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PointStyleBuilderModuleJNI.delete_PointStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    // The superclass then releases its own copy of the address.
    super.delete();
  }

  public  PointStyleBuilder() {
    // Creates a new native builder and owns it.
    this(PointStyleBuilderModuleJNI.new_PointStyleBuilder(), true);
  }

  public PointStyle buildStyle() {
      long cPtr = PointStyleBuilderModuleJNI.PointStyleBuilder_buildStyle(swigCPtr, this);
      // The built style is owned by the returned wrapper; a zero result gives null.
      return (cPtr == 0) ? null : PointStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public com.garralin.mobile.graphics.Bitmap getBitmap() {
      long cPtr = PointStyleBuilderModuleJNI.PointStyleBuilder_getBitmap(swigCPtr, this);
      // Returns a new owning Bitmap wrapper, or null for a zero pointer.
      return (cPtr == 0) ? null : new com.garralin.mobile.graphics.Bitmap(cPtr, true);
  }

  public float getClickSize() {
    return PointStyleBuilderModuleJNI.PointStyleBuilder_getClickSize(swigCPtr, this);
  }

  public float getSize() {
    return PointStyleBuilderModuleJNI.PointStyleBuilder_getSize(swigCPtr, this);
  }

  public void setBitmap(com.garralin.mobile.graphics.Bitmap bitmap) {
    // A null bitmap reaches native code as address zero.
    PointStyleBuilderModuleJNI.PointStyleBuilder_setBitmap(swigCPtr, this, com.garralin.mobile.graphics.Bitmap.getCPtr(bitmap), bitmap);
  }

  public void setClickSize(float clickSize) {
    PointStyleBuilderModuleJNI.PointStyleBuilder_setClickSize(swigCPtr, this, clickSize);
  }

  public void setSize(float size) {
    PointStyleBuilderModuleJNI.PointStyleBuilder_setSize(swigCPtr, this, size);
  }

  public String swigGetClassName() {
    return PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PointStyleBuilderModuleJNI.PointStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
