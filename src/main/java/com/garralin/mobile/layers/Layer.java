/*
 * Base Java proxy for native map layers. It holds the native address and an ownership flag,
 * forwards each operation to LayerModuleJNI, and identifies layers by address. Subclasses keep
 * their own address copies but share swigCMemOwn, so the first delete in the chain frees the
 * native object and the rest only zero their pointers. swigCreatePolymorphicInstance chooses the
 * most specific proxy class for an address returned from native code.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.renderers.components.CullState;
import com.garralin.mobile.utils.Log;

public class Layer {
  /**
   * True while this proxy is responsible for freeing the native object. It is protected so that
   * subclass delete methods can clear it before they free the object.
   */
  protected boolean swigCMemOwn;
  private long swigCPtr;

  public Layer(long cPtr, boolean cMemoryOwn) {
     swigCMemOwn = cMemoryOwn;
     swigCPtr = cPtr;
  }

  public static long getCPtr(Layer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Resolution order: null for address 0, then an existing director-bound Java object, then
   * reflective construction of the natively named class in this package. Errors are logged and
   * give null.
   */
  public static Layer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    
    {
       // first try to retrieve Java proxy object from director
       Object director = LayerModuleJNI.Layer_swigGetDirectorObject(cPtr, null);
       if (director != null) {
          return (Layer)director;
       }
    }

    String className = LayerModuleJNI.Layer_swigGetClassName(cPtr, null);

    try {
        @SuppressWarnings({ "unchecked" })
        Class<Layer> clazz = (Class<Layer>)Class.forName("com.garralin.mobile.layers." + className);
        java.lang.reflect.Constructor<Layer> constructor = clazz.getDeclaredConstructor(long.class, boolean.class);
        return constructor.newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  /**
   * Frees at most once. The flag drops to false before the native call and the address to 0 after
   * it, so repeated calls, including the one from the finalizer, do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LayerModuleJNI.delete_Layer(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Unlike delete, this leaves swigCPtr and the ownership flag unchanged.
   */
  public void deleteInGLThread() {
    LayerModuleJNI.Layer_deleteInGLThread(swigCPtr, this);
  }

  /**
   * Proxies are equal when they wrap the same native address, so separate proxies created for one
   * native layer compare equal. Once deleted, proxies hold address 0 and compare equal to each
   * other.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Layer) {
      return ((Layer) obj).swigCPtr == this.swigCPtr;
    }
    return false;
  }

  protected void finalize() {
    delete();
  }

  public int getUUID() {
    return LayerModuleJNI.Layer_getUUID(swigCPtr, this);
  }

  public int getUpdatePriority() {
    return LayerModuleJNI.Layer_getUpdatePriority(swigCPtr, this);
  }

  /**
   * Returns a new MapRange proxy that owns its native range.
   */
  public MapRange getVisibleZoomRange() {
    return new MapRange(LayerModuleJNI.Layer_getVisibleZoomRange(swigCPtr, this), true);
  }

  /**
   * Truncates the 64-bit address to its low 32 bits, which stays consistent with equals because
   * equal addresses give equal hashes; for example, 0x100000010 hashes to 16.
   */
  public int hashCode() {
    return (int)swigCPtr;
  }

  public boolean inVisibleZoomRange(float zoom) {
    return LayerModuleJNI.Layer_inVisibleZoomRange(swigCPtr, this, zoom);
  }

  public boolean isUpdateInProgress() {
    return LayerModuleJNI.Layer_isUpdateInProgress(swigCPtr, this);
  }

  public boolean isVisible() {
    return LayerModuleJNI.Layer_isVisible(swigCPtr, this);
  }

  public void refresh() {
    LayerModuleJNI.Layer_refresh(swigCPtr, this);
  }

  /**
   * Sends the enum as its integer swigValue. A null direction throws NullPointerException before
   * the native call is made.
   */
  public void screenClip(ScreenClipDirection direction, float position) {
    LayerModuleJNI.Layer_screenClip(swigCPtr, this, direction.swigValue(), position);
  }

  public void setCullDelay(int delay) {
    LayerModuleJNI.Layer_setCullDelay(swigCPtr, this, delay);
  }

  public void setUpdatePriority(int priority) {
    LayerModuleJNI.Layer_setUpdatePriority(swigCPtr, this, priority);
  }

  public void setVisible(boolean visible) {
    LayerModuleJNI.Layer_setVisible(swigCPtr, this, visible);
  }

  public void setVisibleZoomRange(MapRange range) {
    LayerModuleJNI.Layer_setVisibleZoomRange(swigCPtr, this, MapRange.getCPtr(range), range);
  }

  public String swigGetClassName() {
    return LayerModuleJNI.Layer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return LayerModuleJNI.Layer_swigGetDirectorObject(swigCPtr, this);
  }

  public void update(CullState renderingState) {
    LayerModuleJNI.Layer_update(swigCPtr, this, CullState.getCPtr(renderingState), renderingState);
  }

}
