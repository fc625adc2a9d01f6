/*
 * Wraps a native polygon style builder. setLineStyle sets the outline style, and buildStyle
 * returns a PolygonStyle built from the current values. Accessors pass the stored native address
 * to PolygonStyleBuilderModuleJNI. The polymorphic factory reuses a director or builds the class
 * named by the native side through reflection. delete frees the owned builder once, and later
 * calls pass address zero.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.utils.Log;

public class PolygonStyleBuilder extends com.garralin.mobile.styles.StyleBuilder {
  /**
   * Native address of the builder; it is zero after delete.
   */
  private long swigCPtr;

  public PolygonStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(PolygonStyleBuilder obj) {
    // A null builder maps to address zero.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static PolygonStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn)
  {
    if (cPtr == 0) {
      return null;
    }
    else
    {
      // An existing Java director is returned instead of a new wrapper.
      Object director = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetDirectorObject(cPtr, null);
    
      if (director !=  null) {
        return (PolygonStyleBuilder)director;
      }
      else {
        String name = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetClassName(cPtr, null);
        try {
          // For example, a native name of "PolygonStyleBuilder" resolves to
          // com.garralin.mobile.styles.PolygonStyleBuilder.
          Class<?> clazz = Class.forName("com.garralin.mobile.styles." + name);
          Class<?>[] paramTypes = { long.class, boolean.class };
          Object[] params = { cPtr, cMemoryOwn };
          return (PolygonStyleBuilder)clazz.getDeclaredConstructor(paramTypes).newInstance(params);
        }
        catch(Exception e) {
          // Any reflection or cast failure is logged, and null is returned.
          Log.error("garralin Mobile SDK: Could not instantiate class: " + name + " error: " + e.getMessage());
        }
      }
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    // Provides a fallback release during garbage collection.
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Dropping ownership before the native delete prevents a double free on a second call.
        swigCMemOwn = false;
        PolygonStyleBuilderModuleJNI.delete_PolygonStyleBuilder(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public  PolygonStyleBuilder() {
    // Creates a native builder that this wrapper owns.
    this(PolygonStyleBuilderModuleJNI.new_PolygonStyleBuilder(), true);
  }

  public PolygonStyle buildStyle() {
      long cPtr = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_buildStyle(swigCPtr, this);
      // The built style is owned by the returned wrapper; a zero result gives null.
      return (cPtr == 0) ? null : PolygonStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public LineStyle getLineStyle() {
      long cPtr = PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_getLineStyle(swigCPtr, this);
      // A LineStyle subclass wrapper may be returned, and a zero pointer gives null.
      return (cPtr == 0) ? null : LineStyle.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setLineStyle(LineStyle lineStyle) {
    // A null line style is passed as address zero.
    PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_setLineStyle(swigCPtr, this, LineStyle.getCPtr(lineStyle), lineStyle);
  }

  public String swigGetClassName() {
    return PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return PolygonStyleBuilderModuleJNI.PolygonStyleBuilder_swigGetDirectorObject(swigCPtr, this);
  }

}
