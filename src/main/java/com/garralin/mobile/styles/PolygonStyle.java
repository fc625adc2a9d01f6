/*
 * Wraps a native polygon style built from a fill color, a bitmap and a LineStyle for the outline.
 * The constructor hands all three to PolygonStyleModuleJNI, and the getters return new owning
 * wrappers for the bitmap and the line style. Wrappers are chosen by a director check followed by
 * reflection on the native class name. delete releases the native style once, and finalize calls
 * it as a fallback.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

public class PolygonStyle extends Style {
  /**
   * Native address of the style; it is zero after delete.
   */
  private long swigCPtr;

  public PolygonStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PolygonStyle obj) {
    // A null style becomes address zero.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static PolygonStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    else
    {
      // A Java director bound to this native object is returned unchanged.
      Object director = PolygonStyleModuleJNI.PolygonStyle_swigGetDirectorObject(cPtr, null);
    
      if (director !=  null) {
        return (PolygonStyle)director;
      }
      else {
        String name = PolygonStyleModuleJNI.PolygonStyle_swigGetClassName(cPtr, null);
        try {
          // Loads the same-package class named by the native side and calls its (long, boolean)
          // constructor.
          Class<?> clazz = Class.forName("com.garralin.mobile.styles." + name);
          Class<?>[] paramTypes = { long.class, boolean.class };
          Object[] params = { cPtr, cMemoryOwn };
          return (PolygonStyle)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
        }
        catch(Exception e) {
          // A failure is logged, and null is returned.
          Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
        }
      }
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Ownership is cleared before the native delete, so repeated calls never free twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        PolygonStyleModuleJNI.delete_PolygonStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public  PolygonStyle(com.garralin.mobile.graphics.Color color, com.garralin.mobile.graphics.Bitmap bitmap, LineStyle lineStyle) {
    // A null color, bitmap or line style is passed as address zero. This wrapper owns the
    // resulting native style.
    this(PolygonStyleModuleJNI.new_PolygonStyle(com.garralin.mobile.graphics.Color.getCPtr(color), color, com.garralin.mobile.graphics.Bitmap.getCPtr(bitmap), bitmap, LineStyle.getCPtr(lineStyle), lineStyle), true);
  }

  public com.garralin.mobile.graphics.Bitmap getBitmap() {
      long cPtr = PolygonStyleModuleJNI.PolygonStyle_getBitmap(swigCPtr, this);
      // A zero pointer gives null; otherwise a new Bitmap owns the pointer.
      return (cPtr == 0) ? null : new com.garralin.mobile.graphics.Bitmap(cPtr, true);
  }

  public LineStyle getLineStyle() {
      long cPtr = PolygonStyleModuleJNI.PolygonStyle_getLineStyle(swigCPtr, this);
      // The line style goes through the polymorphic factory, so a LineStyle subclass wrapper may
      // be returned.
      return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public String swigGetClassName() {
    return PolygonStyleModuleJNI.PolygonStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PolygonStyleModuleJNI.PolygonStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
