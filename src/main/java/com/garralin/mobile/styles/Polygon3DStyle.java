/*
 * Wraps a native style for extruded polygons that carries a main color and a separate side color.
 * The constructor passes both colors to Polygon3DStyleModuleJNI, and getSideColor reads the side
 * color back as a new Color wrapper. Wrappers for native pointers are chosen by a director check
 * followed by reflection on the native class name. delete frees the native object once, and
 * finalize calls it as a fallback.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

public class Polygon3DStyle extends com.garralin.mobile.styles.Style {
  /**
   * Native address of the style; it is zero after delete.
   */
  private long swigCPtr;

  public Polygon3DStyle(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Polygon3DStyle obj) {
    // A null style becomes address zero.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Polygon3DStyle swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    else
    {
      // An existing Java director is returned instead of a new wrapper.
      Object director = Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetDirectorObject(cPtr, null);
    
      if (director !=  null) {
        return (Polygon3DStyle)director;
      }
      else {
        String name = Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetClassName(cPtr, null);
        try {
          // Resolves the same-package class named by the native side and calls its (long, boolean)
          // constructor.
          Class<?> clazz = Class.forName("com.garralin.mobile.styles." + name);
          Class<?>[] paramTypes = { long.class, boolean.class };
          Object[] params = { cPtr, cMemoryOwn };
          return (Polygon3DStyle)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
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
      // Ownership is dropped before freeing, so a repeated delete does nothing but zero the
      // address.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Polygon3DStyleModuleJNI.delete_Polygon3DStyle(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public  Polygon3DStyle(com.garralin.mobile.graphics.Color color, com.garralin.mobile.graphics.Color sideColor) {
    // A null color argument becomes address zero. The new native style is owned by this wrapper.
    this(Polygon3DStyleModuleJNI.new_Polygon3DStyle(com.garralin.mobile.graphics.Color.getCPtr(color), color, com.garralin.mobile.graphics.Color.getCPtr(sideColor), sideColor), true);
  }

  public com.garralin.mobile.graphics.Color getSideColor() {
    // The returned native color is wrapped directly, with no zero check, and the new Color owns
    // it.
    return new com.garralin.mobile.graphics.Color(Polygon3DStyleModuleJNI.Polygon3DStyle_getSideColor(swigCPtr, this), true);
  }

  public String swigGetClassName() {
    return Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return Polygon3DStyleModuleJNI.Polygon3DStyle_swigGetDirectorObject(swigCPtr, this);
  }

}
