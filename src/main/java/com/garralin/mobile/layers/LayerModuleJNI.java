/*
 * Declares the native entry points behind Layer, the LayerVector list wrapper and the screen-clip
 * constants. Instance methods take the native address followed by the Java proxy, and object
 * results come back as native addresses.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.renderers.components.CullState;

public class LayerModuleJNI {
  /**
   * Each screen-clip value is fetched from native code at run time rather than fixed in Java.
   */
  public final static native int SCREEN_CLIP_NONE_get();
  public final static native int SCREEN_CLIP_LEFT_TO_RIGHT_get();
  public final static native int SCREEN_CLIP_RIGHT_TO_LEFT_get();
  public final static native int SCREEN_CLIP_BOTTOM_TO_TOP_get();
  public final static native int SCREEN_CLIP_TOP_TO_BOTTOM_get();
  /**
   * Both constructors return the address of a new native list. The second takes a single long
   * argument.
   */
  public final static native long new_LayerVector__SWIG_0();
  public final static native long new_LayerVector__SWIG_1(long jarg1);
  public final static native void delete_LayerVector(long jarg1);
  /**
   * Elements are passed as address plus proxy. Size and capacity come back as long, while the
   * index arguments to get and set are int.
   */
  public final static native void LayerVector_add(long jarg1, LayerVector jarg1_, long jarg2, Layer jarg2_);
  public final static native void LayerVector_clear(long jarg1, LayerVector jarg1_);
  public final static native long LayerVector_capacity(long jarg1, LayerVector jarg1_);
  public final static native void LayerVector_reserve(long jarg1, LayerVector jarg1_, long jarg2);
  public final static native boolean LayerVector_isEmpty(long jarg1, LayerVector jarg1_);
  public final static native void LayerVector_set(long jarg1, LayerVector jarg1_, int jarg2, long jarg3, Layer jarg3_);
  public final static native long LayerVector_get(long jarg1, LayerVector jarg1_, int jarg2);
  public final static native long LayerVector_size(long jarg1, LayerVector jarg1_);
  /**
   * Takes only an address, because Layer.delete calls it after clearing its ownership flag.
   */
  public final static native void delete_Layer(long jarg1);
  public final static native void Layer_deleteInGLThread(long jarg1, Layer jarg1_);
  public final static native void Layer_setVisible(long jarg1, Layer jarg1_, boolean jarg2);
  public final static native boolean Layer_isVisible(long jarg1, Layer jarg1_);
  public final static native void Layer_setVisibleZoomRange(long jarg1, Layer jarg1_, long jarg2, MapRange jarg2_);
  public final static native long Layer_getVisibleZoomRange(long jarg1, Layer jarg1_);
  public final static native boolean Layer_inVisibleZoomRange(long jarg1, Layer jarg1_, float jarg2);
  public final static native void Layer_setUpdatePriority(long jarg1, Layer jarg1_, int jarg2);
  public final static native int Layer_getUpdatePriority(long jarg1, Layer jarg1_);
  /**
   * Receives the clip direction as its integer value and the clip position as a float.
   */
  public final static native void Layer_screenClip(long jarg1, Layer jarg1_, int jarg2, float jarg3);
  public final static native boolean Layer_isUpdateInProgress(long jarg1, Layer jarg1_);
  public final static native void Layer_update(long jarg1, Layer jarg1_, long jarg2, CullState jarg2_);
  public final static native void Layer_refresh(long jarg1, Layer jarg1_);
  public final static native void Layer_setCullDelay(long jarg1, Layer jarg1_, int jarg2);
  public final static native int Layer_getUUID(long jarg1, Layer jarg1_);
  /**
   * Layer.swigCreatePolymorphicInstance also calls these with a null proxy and only an address.
   */
  public final static native String Layer_swigGetClassName(long jarg1, Layer jarg1_);
  public final static native Object Layer_swigGetDirectorObject(long jarg1, Layer jarg1_);
}
