package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectortiles.VectorTileDecoder;

/**
 * Tile layer for vector tiles. 
 */
public class VectorTileLayer extends TileLayer {
  /**
   * This is its own copy of the pointer, kept apart from the one TileLayer holds. Both are zeroed
   * on delete.
   */
  private transient long swigCPtr;
  
  public VectorTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(VectorTileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Uses the same lookup as the listener. The existing Java object is reused first; otherwise a
   * reflective wrapper is built by native class name. Returns null on a zero pointer or a failed
   * lookup.
   */
  public static VectorTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0)
      return null;

    VectorTileLayer unpackedCObject = (VectorTileLayer) VectorTileLayerModuleJNI.VectorTileLayer_swigGetDirectorObject(cPtr, null);
    if (unpackedCObject != null) {
      return unpackedCObject;
    } else {
      String swigClassname = VectorTileLayerModuleJNI.VectorTileLayer_swigGetClassName(cPtr, null);
      String fullClassName = "com.garralin.mobile.layers." + swigClassname;
      try {
        @SuppressWarnings("unchecked")
        Class<VectorTileLayer> cls = (Class<VectorTileLayer>) Class.forName(fullClassName);
        java.lang.reflect.Constructor<VectorTileLayer> ctor = cls.getDeclaredConstructor(new Class<?>[] { long.class, boolean.class });
        return ctor.newInstance(new Object[] { cPtr, cMemoryOwn });
      } catch (Exception e) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + swigClassname + " error: " + e.getMessage());
        return null;
      }
    }
  }
  
  /**
   * swigCMemOwn is the inherited TileLayer flag. Clearing it before super.delete() means the
   * native layer is freed exactly once, here, and the superclass only zeroes its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        VectorTileLayerModuleJNI.delete_VectorTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Get buildings render order.
   * @return the layer render order of buildings. 
   */
  public VectorTileRenderOrder getBuildingRenderOrder() {
    return VectorTileRenderOrder.swigToEnum(VectorTileLayerModuleJNI.VectorTileLayer_getBuildingRenderOrder(swigCPtr, this));
  }
  
  /**
   * Get labels render order. Labels render order defines the z-order of all the map labels. 
   * @return the layer render order of labels. 
   */
  public VectorTileRenderOrder getLabelRenderOrder() {
    return VectorTileRenderOrder.swigToEnum(VectorTileLayerModuleJNI.VectorTileLayer_getLabelRenderOrder(swigCPtr, this));
  }
  
  /**
   * Returns the tile cache capacity for the layer.
   * Cache capacity can be set using {@link #setTileCacheCapacity(long)}
   * method.
   *  
   * @return the tile cache capacity
   */
  public long getTileCacheCapacity() {
    return VectorTileLayerModuleJNI.VectorTileLayer_getTileCacheCapacity(swigCPtr, this);
  }
  
  /**
   * The tile decoder.
   * @return The tile decoder object for this layer.
   */
  public VectorTileDecoder getTileDecoder() {
    long cPtr = VectorTileLayerModuleJNI.VectorTileLayer_getTileDecoder(swigCPtr, this);
    // A zero pointer gives null. Otherwise the wrapper is created as owning its native reference
    // and releases it when deleted or finalized.
    return (cPtr == 0) ? null : com.garralin.mobile.vectortiles.VectorTileDecoder.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  /**
   * The vectortile event listener. 
   * @return The vectortile event listener for this layer.
   */
  public VectorTileEventListener getVectorTileEventListener() {
    long cPtr = VectorTileLayerModuleJNI.VectorTileLayer_getVectorTileEventListener(swigCPtr, this);
    // If the listener was set from a Java subclass, the director lookup returns that same Java
    // object rather than a new wrapper.
    return (cPtr == 0) ? null : com.garralin.mobile.layers.VectorTileEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }
  
  /**
   * Set buildings render order, see {@link VectorTileRenderOrder} for more details.
   * @param renderOrder the new layer render order of buildings.
   */
  public void setBuildingRenderOrder(VectorTileRenderOrder renderOrder) {
    // renderOrder must not be null; swigValue() on null throws NullPointerException.
    VectorTileLayerModuleJNI.VectorTileLayer_setBuildingRenderOrder(swigCPtr, this, renderOrder.swigValue());
  }
  
  /**
   * Set labels render order. See {@link #getLabelRenderOrder()} for more details.
   * @param renderOrder the new layer render order of labels.
   */
  public void setLabelRenderOrder(VectorTileRenderOrder renderOrder) {
    // renderOrder must not be null, as with buildings.
    VectorTileLayerModuleJNI.VectorTileLayer_setLabelRenderOrder(swigCPtr, this, renderOrder.swigValue());
  }
  
  /**
   * Sets the tile cache capacity for the layer.
   *  
   * @param limit New capacity for cache.
   */
  public void setTileCacheCapacity(long limit) {
    VectorTileLayerModuleJNI.VectorTileLayer_setTileCacheCapacity(swigCPtr, this, limit);
  }
  
  /**
   * Set the vectortile event listener. Vector tile clicks
   * are reported using this listener.
   * @param eventListener Listener for new vector tile click events.
   */
  public void setVectorTileEventListener(VectorTileEventListener eventListener) {
    // A null listener is passed as pointer 0 with a null Java reference.
    VectorTileLayerModuleJNI.VectorTileLayer_setVectorTileEventListener(swigCPtr, this, VectorTileEventListener.getCPtr(eventListener), eventListener);
  }

  public VectorTileLayer(TileDataSource dataSource, VectorTileDecoder decoder) {
    // The new layer owns its native object, so delete() or finalize() frees it.
    this(VectorTileLayerModuleJNI.new_VectorTileLayer(TileDataSource.getCPtr(dataSource), dataSource, VectorTileDecoder.getCPtr(decoder), decoder), true);
  }

  @Override
  public String swigGetClassName() {
    return VectorTileLayerModuleJNI.VectorTileLayer_swigGetClassName(swigCPtr, this);
  }

  @Override
  public Object swigGetDirectorObject() {
    return VectorTileLayerModuleJNI.VectorTileLayer_swigGetDirectorObject(swigCPtr, this);
  }
  
}
