/*
 * Wraps a native vector tile layer, reached through a raw pointer, as a Java object whose methods
 * each forward to a static call in CustomVectorTileLayerModuleJNI, passing the pointer and this.
 * An instance either allocates a new native layer from a data source and decoder, which it then
 * owns, or wraps an existing pointer with a given ownership flag. swigCreatePolymorphicInstance
 * picks the Java class for a bare pointer. The get_/set_ methods read and write native fields one
 * by one. delete frees owned native memory at most once, zeroes the pointer and then runs the
 * parent's delete.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.core.BoolVector;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectortiles.VectorTileDecoder;

public class CustomVectorTileLayer extends TileLayer {
  /**
   * Native address used by every call in this class; 0 means no object or already deleted. It is
   * kept apart from the parent's copy and is cleared only by delete.
   */
  private long swigCPtr;
  
  /**
   * cMemoryOwn decides whether delete frees the native object; the parent receives the same
   * pointer and flag and keeps its own copy.
   */
  public CustomVectorTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public CustomVectorTileLayer(TileDataSource dataSource, VectorTileDecoder decoder) {
    // Each argument crosses as both its raw pointer and its Java object, and the resulting native
    // layer is owned by this wrapper (true).
    this(CustomVectorTileLayerModuleJNI.new_CustomVectorTileLayer(TileDataSource.getCPtr(dataSource), dataSource, VectorTileDecoder.getCPtr(decoder), decoder), true);
  }
  
  public static long getCPtr(CustomVectorTileLayer obj) {
    // A null wrapper maps to 0, and so does one that has been deleted, since delete zeroes
    // swigCPtr.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   *  static object construction
   */
  public static CustomVectorTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    // A zero pointer returns null at once, before any native lookup.
    if (cPtr == 0) {
      return null;
    }
    // If the native side already has a Java object for this pointer, that same instance is
    // returned instead of a new wrapper, so the caller keeps its identity and any overrides.
    Object obj = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_swigGetDirectorObject(cPtr, null);
    if (obj != null) {
      return (CustomVectorTileLayer)obj;
    }
    else {
      // Otherwise the native side is asked for the class name, and a wrapper of that class is
      // built by reflection.
      String className = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_swigGetClassName(cPtr, null);
      try {
        // The named class must live in com.garralin.mobile.layers, declare a (long, boolean)
        // constructor and be a CustomVectorTileLayer. A ClassCastException from a wrong type is
        // also caught below and turns into null.
        Class<?> clazz = Class.forName("com.garralin.mobile.layers." + className);
        Class<?>[] params = new Class<?>[] { long.class, boolean.class };
        // cPtr and cMemoryOwn are boxed to Long and Boolean here and unboxed again by newInstance
        // to match the (long, boolean) constructor.
        Object[] values = new Object[] { cPtr, cMemoryOwn };
        return (CustomVectorTileLayer)clazz.getDeclaredConstructor(params).newInstance(values);
      }
      catch (Exception e) {
        // Every failure ends here and yields null, so callers must handle null even for a nonzero
        // pointer.
        Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
        return null;
      }
    }
  }
  
  public void clearHighLight() {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_clearHighLight(swigCPtr, this);
  }

  @Override
  protected void finalize() {
    // Garbage collection calls delete, so an owned native layer that was never deleted by hand is
    // freed on collection; repeat calls are harmless because delete checks the pointer first.
    delete();
  }

  @Override
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // The ownership flag is cleared before the native delete, so no later call can reach the
        // free a second time.
        swigCMemOwn = false;
        CustomVectorTileLayerModuleJNI.delete_CustomVectorTileLayer(swigCPtr);
      }
      // The pointer is zeroed even for a non-owned wrapper; from then on getCPtr returns 0 and the
      // other methods pass 0 to native code.
      swigCPtr = 0;
    }
    // The parent's delete always runs, whether or not this class had anything to free.
    super.delete();
  }


  public VectorTileRenderOrder getBuildingRenderOrder() {
    // The native integer is mapped back to an enum constant by swigToEnum, the inverse of the
    // swigValue call used by setBuildingRenderOrder.
    return VectorTileRenderOrder.swigToEnum(CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getBuildingRenderOrder(swigCPtr, this));
  }

  public long getDataSourceLayerColor(String dataSourceName, String strLayerName) {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getDataSourceLayerColor(swigCPtr, this, dataSourceName, strLayerName);
  }

  public boolean getDataSourceLayerColorInner(String dataSourceName, String strLayerName, SWIGTYPE_p_unsigned_int color) {
    // Only the raw address of color crosses to native code, so color must wrap valid native
    // storage for the call.
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getDataSourceLayerColorInner(swigCPtr, this, dataSourceName, strLayerName, SWIGTYPE_p_unsigned_int.getCPtr(color));
  }

  public StringVector getDataSourceLayerPropertyNames(String strLayerName) {
    // The wrapper is created with ownership true: the returned vector belongs to the caller and is
    // freed when that StringVector is deleted. getDataSourceLayersName and
    // getDataSourceSubLayersName work the same way.
    return new StringVector(CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getDataSourceLayerPropertyNames(swigCPtr, this, strLayerName), true);
  }

  public StringVector getDataSourceLayersName() {
    return new StringVector(CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getDataSourceLayersName(swigCPtr, this), true);
  }

  public StringVector getDataSourceSubLayersName(String dataSourceLayerName) {
    return new StringVector(CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getDataSourceSubLayersName(swigCPtr, this, dataSourceLayerName), true);
  }

  public VectorTileRenderOrder getLabelRenderOrder() {
    return VectorTileRenderOrder.swigToEnum(CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getLabelRenderOrder(swigCPtr, this));
  }

  public long getTileCacheCapacity() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getTileCacheCapacity(swigCPtr, this);
  }

  public VectorTileDecoder getTileDecoder() {
    long cPtr = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getTileDecoder(swigCPtr, this);
    // A zero pointer gives null; any other goes through the decoder's polymorphic factory as an
    // owned wrapper, and that factory can also return null.
    return (cPtr == 0) ? null : VectorTileDecoder.swigCreatePolymorphicInstance(cPtr, true);
  }

  public VectorTileEventListener getVectorTileEventListener() {
    long cPtr = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_getVectorTileEventListener(swigCPtr, this);
    // Same pattern as getTileDecoder: null for a zero pointer, otherwise an owned wrapper built by
    // the listener's polymorphic factory.
    return (cPtr == 0) ? null : VectorTileEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  public boolean get_bFillColorChange() {
    // This getter and the other get_/set_ pairs below read or write one native member field
    // directly, with no checks on the Java side.
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bFillColorChange_get(swigCPtr, this);
  }

  public boolean get_bFillOpacityChange() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bFillOpacityChange_get(swigCPtr, this);
  }

  public boolean get_bStrokeColorChange() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bStrokeColorChange_get(swigCPtr, this);
  }

  public boolean get_bStrokeOpacityChange() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bStrokeOpacityChange_get(swigCPtr, this);
  }

  public SWIGTYPE_p_std__mapT_std__string_std__tupleT_float_float_float_float_t_t get_dataSourceLayerFillColorMap() {
    long cPtr = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__dataSourceLayerFillColorMap_get(swigCPtr, this);
    // The map comes back as an opaque, non-owning wrapper: Java code cannot read its entries, only
    // pass it back, for example to set_dataSourceLayerFillColorMap, and it is valid only while
    // this layer's native object lives.
    return (cPtr == 0) ? null : new SWIGTYPE_p_std__mapT_std__string_std__tupleT_float_float_float_float_t_t(cPtr, false);
  }

  public StringVector get_dataSourceLayersName() {
    long cPtr = CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__dataSourceLayersName_get(swigCPtr, this);
    // Unlike getDataSourceLayersName, this wrapper does not own the vector (false); it refers to
    // the layer's own field and must not outlive the layer.
    return (cPtr == 0) ? null : new StringVector(cPtr, false);
  }

  public float get_defaultFillColorB() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorB_get(swigCPtr, this);
  }

  public float get_defaultFillColorG() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorG_get(swigCPtr, this);
  }

  public float get_defaultFillColorR() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorR_get(swigCPtr, this);
  }

  public float get_defaultFillOpacity() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillOpacity_get(swigCPtr, this);
  }

  public float get_fZoom() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__fZoom_get(swigCPtr, this);
  }

  public String get_featurePropertyKey() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__featurePropertyKey_get(swigCPtr, this);
  }

  public int get_featurePropertyKeyIndex() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__featurePropertyKeyIndex_get(swigCPtr, this);
  }

  public boolean get_fromStyleJson() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__fromStyleJson_get(swigCPtr, this);
  }

  public float get_strokeColorB() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorB_get(swigCPtr, this);
  }

  public float get_strokeColorG() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorG_get(swigCPtr, this);
  }

  public float get_strokeColorR() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorR_get(swigCPtr, this);
  }

  public float get_strokeOpacity() {
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeOpacity_get(swigCPtr, this);
  }

  public void highLightFeature(int uniqueID, String layerName) {
    // uniqueID and layerName are passed unchanged to native code; no lookup or check is done here.
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_highLightFeature(swigCPtr, this, uniqueID, layerName);
  }

  public void setBuildingRenderOrder(VectorTileRenderOrder order) {
    // order.swigValue() is called before the native call, so a null order throws
    // NullPointerException and the native layer is left untouched.
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setBuildingRenderOrder(swigCPtr, this, order.swigValue());
  }

  public void setDataSourceLayerFillColor(String dataSourceName, String strLayerName, float r, float g, float b, float a) {
    // The fill color takes a data source name and an alpha value; the stroke setters below take
    // only a layer name, and stroke opacity is set by its own call.
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setDataSourceLayerFillColor(swigCPtr, this, dataSourceName, strLayerName, r, g, b, a);
  }

  public void setDataSourceLayerStrokeColor(String strLayerName, float r, float g, float b) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setDataSourceLayerStrokeColor(swigCPtr, this, strLayerName, r, g, b);
  }

  public void setDataSourceLayerStrokeOpacity(String strLayerName, float opacity) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setDataSourceLayerStrokeOpacity(swigCPtr, this, strLayerName, opacity);
  }

  public void setLabelRenderOrder(VectorTileRenderOrder order) {
    // As in setBuildingRenderOrder, a null order fails with NullPointerException before reaching
    // native code.
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setLabelRenderOrder(swigCPtr, this, order.swigValue());
  }

  public void setSelectedAvailable(boolean selectedAvailable) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedAvailable(swigCPtr, this, selectedAvailable);
  }

  public void setSelectedFillColor(float r, float g, float b) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedFillColor(swigCPtr, this, r, g, b);
  }

  public void setSelectedFillOpacity(float opacity) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedFillOpacity(swigCPtr, this, opacity);
  }

  public void setSelectedStrokeColor(float r, float g, float b) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedStrokeColor(swigCPtr, this, r, g, b);
  }

  public void setSelectedStrokeOpacity(float opacity) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedStrokeOpacity(swigCPtr, this, opacity);
  }

  public void setSelectedStrokeWidth(float width) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setSelectedStrokeWidth(swigCPtr, this, width);
  }

  public void setTileCacheCapacity(long size) {
    // The capacity is passed as a long, the same type getTileCacheCapacity returns.
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setTileCacheCapacity(swigCPtr, this, size);
  }

  public void setVectorTileEventListener(VectorTileEventListener eventListener) {
    // Both the listener's raw pointer and its Java object are passed to the native call.
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_setVectorTileEventListener(swigCPtr, this, VectorTileEventListener.getCPtr(eventListener), eventListener);
  }

  public void set_bFillColorChange(boolean value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bFillColorChange_set(swigCPtr, this, value);
  }

  public void set_bFillOpacityChange(boolean value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bFillOpacityChange_set(swigCPtr, this, value);
  }

  public void set_bStrokeColorChange(boolean value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bStrokeColorChange_set(swigCPtr, this, value);
  }

  public void set_bStrokeOpacityChange(boolean value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__bStrokeOpacityChange_set(swigCPtr, this, value);
  }

  public void set_dataSourceLayerFillColorMap(SWIGTYPE_p_std__mapT_std__string_std__tupleT_float_float_float_float_t_t value) {
    // Only the raw address of the map wrapper is passed, not the Java object itself.
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__dataSourceLayerFillColorMap_set(swigCPtr, this, SWIGTYPE_p_std__mapT_std__string_std__tupleT_float_float_float_float_t_t.getCPtr(value));
  }

  public void set_dataSourceLayersName(StringVector value) {
    // Unlike the map setter, both the vector's pointer and its Java object are passed.
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__dataSourceLayersName_set(swigCPtr, this, StringVector.getCPtr(value), value);
  }

  public void set_defaultFillColorB(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorB_set(swigCPtr, this, value);
  }

  public void set_defaultFillColorG(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorG_set(swigCPtr, this, value);
  }

  public void set_defaultFillColorR(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillColorR_set(swigCPtr, this, value);
  }

  public void set_defaultFillOpacity(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__defaultFillOpacity_set(swigCPtr, this, value);
  }

  public void set_fZoom(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__fZoom_set(swigCPtr, this, value);
  }

  public void set_featurePropertyKey(String value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__featurePropertyKey_set(swigCPtr, this, value);
  }

  public void set_featurePropertyKeyIndex(int value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__featurePropertyKeyIndex_set(swigCPtr, this, value);
  }

  public void set_fromStyleJson(boolean value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__fromStyleJson_set(swigCPtr, this, value);
  }

  public void set_strokeColorB(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorB_set(swigCPtr, this, value);
  }

  public void set_strokeColorG(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorG_set(swigCPtr, this, value);
  }

  public void set_strokeColorR(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeColorR_set(swigCPtr, this, value);
  }

  public void set_strokeOpacity(float value) {
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer__strokeOpacity_set(swigCPtr, this, value);
  }

  public void showSubLayers(StringVector layerNames, BoolVector visibilities) {
    // layerNames and visibilities cross as two separate native vectors, each with its Java object.
    CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_showSubLayers(swigCPtr, this, StringVector.getCPtr(layerNames), layerNames, BoolVector.getCPtr(visibilities), visibilities);
  }

  @Override
  public String swigGetClassName() {
    // Instance form of the lookup used by swigCreatePolymorphicInstance, passing this instead of
    // null.
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_swigGetClassName(swigCPtr, this);
  }

  @Override
  public Object swigGetDirectorObject() {
    // Returns the Java object the native side holds for this pointer, if any; the static factory
    // relies on the same lookup to avoid making a second wrapper.
    return CustomVectorTileLayerModuleJNI.CustomVectorTileLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
