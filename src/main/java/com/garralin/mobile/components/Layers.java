/*
 * Java proxy for a native ordered layer collection, held by a raw pointer and an ownership flag.
 * Methods forward that pointer, plus the pointers and proxies of their arguments, to
 * LayersModuleJNI. delete frees the native object only when owned and always zeroes the pointer,
 * and finalize calls it. Instances are built only around an existing native pointer.
 */
package com.garralin.mobile.components;

import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.LayerVector;

public class Layers {
  protected boolean swigCMemOwn;
  private long swigCPtr;
  
  public Layers(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Layers obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public void add(Layer layer) {
    LayersModuleJNI.Layers_add(swigCPtr, this, Layer.getCPtr(layer), layer);
  }
  
  public void addAll(LayerVector layers) {
    LayersModuleJNI.Layers_addAll(swigCPtr, this, LayerVector.getCPtr(layers), layers);
  }
  
  public void clear() {
    LayersModuleJNI.Layers_clear(swigCPtr, this);
  }
  
  public int count() {
    return LayersModuleJNI.Layers_count(swigCPtr, this);
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LayersModuleJNI.delete_Layers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Two proxies of one native collection compare equal; hashCode keeps the low 32 bits of the same
   * pointer, so equal proxies hash alike.
   */
  public boolean equals(Object obj) {
    boolean equal = false;
    if (obj instanceof Layers)
      equal = ((Layers)obj).swigCPtr == this.swigCPtr;
    return equal;
  }
  
  protected void finalize() {
    delete();
  }
  
  public Layer get(int index) {
    long cPtr = LayersModuleJNI.Layers_get(swigCPtr, this, index);
    // Each call builds a fresh, owning proxy of the Layer subclass matching the native object;
    // gives null when the native side returns 0.
    return (cPtr == 0) ? null : Layer.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  public LayerVector getAll() {
    // Wrapped with ownership true, so the returned vector's delete or finalize frees that native
    // vector.
    return new LayerVector(LayersModuleJNI.Layers_getAll(swigCPtr, this), true);
  }
  
  public SWIGTYPE_p_std__shared_ptrT_carto__LayersStyle_t getLayersStyle() {
    return new SWIGTYPE_p_std__shared_ptrT_carto__LayersStyle_t(LayersModuleJNI.Layers_getLayersStyle(swigCPtr, this), true);
  }
  
  public SWIGTYPE_p_std__shared_ptrT_mbgl__Context_t get_mbglContext() {
    // Null when the native getter returns 0; otherwise wrapped with ownership false, so releasing
    // the wrapper frees nothing.
    long cPtr = LayersModuleJNI.Layers__mbglContext_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__shared_ptrT_mbgl__Context_t(cPtr, false);
  }
  
  public int hashCode() {
    return (int)swigCPtr;
  }
  
  public void insert(int index, Layer layer) {
    LayersModuleJNI.Layers_insert(swigCPtr, this, index, Layer.getCPtr(layer), layer);
  }
  
  public boolean remove(Layer layer) {
    return LayersModuleJNI.Layers_remove(swigCPtr, this, Layer.getCPtr(layer), layer);
  }
  
  public boolean removeAll(LayerVector layers) {
    return LayersModuleJNI.Layers_removeAll(swigCPtr, this, LayerVector.getCPtr(layers), layers);
  }
  
  public void set(int index, Layer layer) {
    LayersModuleJNI.Layers_set(swigCPtr, this, index, Layer.getCPtr(layer), layer);
  }
  
  public void setAll(LayerVector layers) {
    LayersModuleJNI.Layers_setAll(swigCPtr, this, LayerVector.getCPtr(layers), layers);
  }
  
  public void setLayersStyle(String baseStyleName, String styleName, String fontDirectory, boolean forced) {
    LayersModuleJNI.Layers_setLayersStyle(swigCPtr, this, baseStyleName, styleName, fontDirectory, forced);
  }
  
  /**
   * The one-argument form calls a separate native overload (__SWIG_1) from the two-argument form
   * (__SWIG_0).
   */
  public void setResourceRootPath(String resourceRootPath) {
    LayersModuleJNI.Layers_setResourceRootPath__SWIG_1(swigCPtr, this, resourceRootPath);
  }
  
  public void setResourceRootPath(String resourceRootPath, String cacheRootPath) {
    LayersModuleJNI.Layers_setResourceRootPath__SWIG_0(swigCPtr, this, resourceRootPath, cacheRootPath);
  }
  
  public void set_mbglContext(SWIGTYPE_p_std__shared_ptrT_mbgl__Context_t __mbglContext) {
    LayersModuleJNI.Layers__mbglContext_set(swigCPtr, this, SWIGTYPE_p_std__shared_ptrT_mbgl__Context_t.getCPtr(__mbglContext));
  }
  
  public void swapLayerOrder(Layer layer1, Layer layer2) {
    LayersModuleJNI.Layers_swapLayerOrder(swigCPtr, this, Layer.getCPtr(layer1), layer1, Layer.getCPtr(layer2), layer2);
  }
}
