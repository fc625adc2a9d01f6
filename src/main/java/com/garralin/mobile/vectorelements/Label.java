/*
 * Wraps a native label, a Billboard subclass that adds a LabelStyle and can render itself to a
 * bitmap at a given scale. Construction from a pointer hands it to Billboard and also stores it
 * here. delete frees the Label's native object when owned, then chains to Billboard's delete.
 */
package com.garralin.mobile.vectorelements;

import java.lang.reflect.Constructor;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.styles.LabelStyle;
import com.garralin.mobile.utils.Log;

public class Label extends Billboard {
  private long swigCPtr;
  
  public Label(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Label obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Returns the bound Java object, or constructs the class named by the native side. On failure it
   * logs and returns null.
   */
  public static Label swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = LabelModuleJNI.Label_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (Label)director;
    }
    // No Java director: instantiate the wrapper class named by the native object
    String swigClassName = LabelModuleJNI.Label_swigGetClassName(cPtr, null);
    Label result = null;
    try {
      Class<?> swigClass = Class.forName("com.garralin.mobile.vectorelements." + swigClassName);
      Constructor<?> swigConstructor = swigClass.getDeclaredConstructor(new Class[] { long.class, boolean.class });
      result = (Label)swigConstructor.newInstance(new Object[] { cPtr, cMemoryOwn });
    }
    catch (Exception ex) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassName + " error: " + ex.getMessage());
    }
    return result;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Ownership is cleared before the native delete, so repeated calls free the object once.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LabelModuleJNI.delete_Label(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  /**
   * Renders at the given scale. A result of 0 becomes null; otherwise the Bitmap owns the native
   * image.
   */
  public Bitmap drawBitmap(float scale) {
    long cPtr = LabelModuleJNI.Label_drawBitmap(swigCPtr, this, scale);
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }
  
  public LabelStyle getStyle() {
    long cPtr = LabelModuleJNI.Label_getStyle(swigCPtr, this);
    // Wrapped as the concrete LabelStyle subclass, owning its reference. A pointer of 0 gives
    // null.
    return (cPtr == 0) ? null : LabelStyle.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public void setStyle(LabelStyle style) {
    LabelModuleJNI.Label_setStyle(swigCPtr, this, LabelStyle.getCPtr(style), style);
  }
  
  public String swigGetClassName() {
    return LabelModuleJNI.Label_swigGetClassName(swigCPtr, this);
  }
  
  public Object swigGetDirectorObject() {
    return LabelModuleJNI.Label_swigGetDirectorObject(swigCPtr, this);
  }
  
}
