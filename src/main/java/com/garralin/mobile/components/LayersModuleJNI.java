/*
 * Declares the native entry points behind Layers. Each one takes the collection's raw pointer
 * followed by its proxy, and object arguments likewise come as pointer plus proxy. Long results
 * are native pointers that Layers wraps, with 0 read as null where Layers checks for it. Calling
 * any of them before the implementing native library is loaded throws UnsatisfiedLinkError.
 */
package com.garralin.mobile.components;

import com.garralin.mobile.layers.Layer;
import com.garralin.mobile.layers.LayerVector;

public class LayersModuleJNI {
  public final static native long Layers__mbglContext_get(long jarg1, Layers jarg1_);
  public final static native void Layers__mbglContext_set(long jarg1, Layers jarg1_, long jarg2);
  public final static native void Layers_add(long jarg1, Layers jarg1_, long jarg2, Layer jarg2_);
  public final static native void Layers_addAll(long jarg1, Layers jarg1_, long jarg2, LayerVector jarg2_);
  public final static native void Layers_clear(long jarg1, Layers jarg1_);
  public final static native int Layers_count(long jarg1, Layers jarg1_);
  public final static native long Layers_get(long jarg1, Layers jarg1_, int jarg2);
  public final static native long Layers_getAll(long jarg1, Layers jarg1_);
  public final static native long Layers_getLayersStyle(long jarg1, Layers jarg1_);
  public final static native void Layers_insert(long jarg1, Layers jarg1_, int jarg2, long jarg3, Layer jarg3_);
  public final static native boolean Layers_remove(long jarg1, Layers jarg1_, long jarg2, Layer jarg2_);
  public final static native boolean Layers_removeAll(long jarg1, Layers jarg1_, long jarg2, LayerVector jarg2_);
  public final static native void Layers_set(long jarg1, Layers jarg1_, int jarg2, long jarg3, Layer jarg3_);
  public final static native void Layers_setAll(long jarg1, Layers jarg1_, long jarg2, LayerVector jarg2_);
  public final static native void Layers_setLayersStyle(long jarg1, Layers jarg1_, String jarg2, String jarg3, String jarg4, boolean jarg5);
  /**
   * Two-path overload of setResourceRootPath; __SWIG_1 below takes only the resource path.
   */
  public final static native void Layers_setResourceRootPath__SWIG_0(long jarg1, Layers jarg1_, String jarg2, String jarg3);
  public final static native void Layers_setResourceRootPath__SWIG_1(long jarg1, Layers jarg1_, String jarg2);
  public final static native void Layers_swapLayerOrder(long jarg1, Layers jarg1_, long jarg2, Layer jarg2_, long jarg3, Layer jarg3_);
  /**
   * Takes only the pointer; Layers.delete calls it only when the proxy owns the object.
   */
  public final static native void delete_Layers(long jarg1);
}
