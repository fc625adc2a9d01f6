/*
 * Wraps a native builder for extruded polygon styles. setSideColor stores the side color, and
 * buildStyle returns a Polygon3DStyle built from the current values. Each accessor forwards the
 * stored native address to Polygon3DStyleBuilderModuleJNI. Native pointers become Java wrappers
 * through a director lookup or through reflection on the native class name. delete releases the
 * owned native builder once, and finalize calls it if the user never did.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

public class Polygon3DStyleBuilder extends com.garralin.mobile.styles.StyleBuilder {
  /**
   * Native address of the builder; it is reset to zero by delete.
   */
  private long swigCPtr;

  public Polygon3DStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Polygon3DStyleBuilder obj) {
    // A null builder maps to address zero.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Polygon3DStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    else
    {
      // A Java director already bound to the native object is reused.
      Object director = Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_swigGetDirectorObject(cPtr, null);
    
      if (director !=  null) {
        return (Polygon3DStyleBuilder)director;
      }
      else {
        String name = Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_swigGetClassName(cPtr, null);
        try {
          // For example, a native name of "Polygon3DStyleBuilder" resolves to
          // com.garralin.mobile.styles.Polygon3DStyleBuilder.
          Class<?> clazz = Class.forName("com.garralin.mobile.styles." + name);
          Class<?>[] paramTypes = { long.class, boolean.class };
          Object[] params = { cPtr, cMemoryOwn };
          return (Polygon3DStyleBuilder)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
        }
        catch(Exception e) {
          // Any reflection or cast error is logged, and null is returned.
          Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
        }
      }
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // Frees native memory at collection if delete was not called.
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The flag is cleared first so that a second delete cannot free again.
        swigCMemOwn = false;
        Polygon3DStyleBuilderModuleJNI.delete_Polygon3DStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public  Polygon3DStyleBuilder() {
    // Allocates a native builder that this wrapper owns.
    this(Polygon3DStyleBuilderModuleJNI.new_Polygon3DStyleBuilder(), true);
  }

  public Polygon3DStyle buildStyle() {
      long cPtr = Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_buildStyle(swigCPtr, this);
      // A zero result gives null; any other result is wrapped and owned, possibly as a subclass.
      return (cPtr == 0) ? null : Polygon3DStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public com.garralin.mobile.graphics.Color getSideColor() {
    // Wraps the returned pointer directly in an owning Color, with no zero check.
    return new com.garralin.mobile.graphics.Color(Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_getSideColor(swigCPtr, this), true);
  }

  public void setSideColor(com.garralin.mobile.graphics.Color color) {
    // A null color is passed as address zero.
    Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_setSideColor(swigCPtr, this, com.garralin.mobile.graphics.Color.getCPtr(color), color);
  }

  public String swigGetClassName() {
    return Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return Polygon3DStyleBuilderModuleJNI.Polygon3DStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
