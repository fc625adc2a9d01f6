/*
 * Wraps a native custom-marker tile layer in a Java object that holds its pointer as a long and
 * forwards every call to CustomMarkerTileLayerModuleJNI, passing both the pointer and this.
 * Instances come either from the data-source and decoder constructor, which owns the new native
 * object, or from swigCreatePolymorphicInstance, which maps an existing pointer back to its
 * director object or to a wrapper class chosen by name. delete releases this class's pointer
 * before TileLayer does its own cleanup, and finalize routes into it, so later calls pass a zero
 * pointer.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.components.CustomSymbol;
import com.garralin.mobile.components.CustomSymbolType;
import com.garralin.mobile.core.BoolVector;
import com.garralin.mobile.core.IntVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectortiles.VectorTileDecoder;

public class CustomMarkerTileLayer extends TileLayer {
  /**
   * Kept apart from the TileLayer copy so this class's JNI calls use their own pointer; it is zero
   * once delete has run.
   */
  private long swigCPtr;

  /**
   * Adopts an existing native pointer; cMemoryOwn decides whether delete frees it here or leaves
   * it to another owner.
   */
  public CustomMarkerTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public CustomMarkerTileLayer(TileDataSource dataSource, VectorTileDecoder dataDecoder){
	    // The true flag makes this wrapper the owner, so delete or finalize releases the native
	    // layer it just created.
	    this(CustomMarkerTileLayerModuleJNI.new_CustomMarkerTileLayer(TileDataSource.getCPtr(dataSource), dataSource, VectorTileDecoder.getCPtr(dataDecoder), dataDecoder), true);
	  }

  public static long getCPtr(CustomMarkerTileLayer obj) {
    // A null layer maps to 0, so an absent layer can still be passed down to JNI.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public static CustomMarkerTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }

    // A director object exists when the native object is backed by a Java subclass instance;
    // returning it keeps that instance's identity instead of wrapping the pointer a second time.
    Object director = CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (CustomMarkerTileLayer)director;
    }
    
    // Otherwise the native class name picks a wrapper in this package, so a name such as
    // CustomMarkerTileLayer resolves to com.garralin.mobile.layers.CustomMarkerTileLayer and is
    // built through its (long, boolean) constructor.
    String className = CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + className);
      Class<?>[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] params = { cPtr, new Boolean(cMemoryOwn) };
      java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(paramTypes);
      Object obj = constructor.newInstance(params);
      return (CustomMarkerTileLayer)obj;
    } catch (Exception e) {
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }

    return null;
  }

  public int addCustomSymbol(CustomSymbolType symbolType, MapPosVectorVector positions, String images64, long tag, String dsListName)
  {
    // symbolType crosses as its integer value, so a null symbolType throws NullPointerException
    // before any native call.
    return CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_addCustomSymbol(swigCPtr, this, symbolType.swigValue(), MapPosVectorVector.getCPtr(positions), positions, images64, tag, dsListName);
  }

  /**
   * Synchronized so a finalizer and an explicit call cannot both free the pointer; clearing
   * swigCMemOwn before the native delete stops a second call from freeing it again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomMarkerTileLayerModuleJNI.delete_CustomMarkerTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when this pointer is already zero, so TileLayer always gets to release its own
    // copy.
    super.delete();
  }

  public void deleteCustomSymbol(int symbolId)
  {
    CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_deleteCustomSymbol(swigCPtr, this, symbolId);
  }

  protected void finalize() {
    delete();
  }

  public VectorTileRenderOrder getBuildingRenderOrder()
  {
    // The native integer is mapped back to an enum constant.
    return VectorTileRenderOrder.swigToEnum(CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getBuildingRenderOrder(swigCPtr, this));
  }

  public StringVector getDataSourceLayerPropertyNames(String dataSourceLayerName)
  {
    // The true flag gives the returned StringVector ownership of the native result, as cMemoryOwn
    // does for this class.
    return new StringVector(CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getDataSourceLayerPropertyNames(swigCPtr, this, dataSourceLayerName), true);
  }

  public VectorTileRenderOrder getLabelRenderOrder()
  {
    return VectorTileRenderOrder.swigToEnum(CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getLabelRenderOrder(swigCPtr, this));
  }

  public long getTileCacheCapacity()
  {
    return CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getTileCacheCapacity(swigCPtr, this);
  }

  public VectorTileDecoder getTileDecoder()
  {
    long cPtr = CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getTileDecoder(swigCPtr, this);
    // A zero pointer maps to null; otherwise the polymorphic factory may return a director
    // subclass instead of a plain wrapper.
    return (cPtr == 0) ? null : VectorTileDecoder.swigCreatePolymorphicInstance(cPtr, true);
  }

  public VectorTileEventListener getVectorTileEventListener()
  {
    long cPtr = CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_getVectorTileEventListener(swigCPtr, this);
    return (cPtr == 0) ? null : VectorTileEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  public float get_fZoom() {
    return CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer__fZoom_get(swigCPtr, this);
  }

  public void notToShowCustomSymbols(IntVector vectorRemoveID)
  {
    CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_notToShowCustomSymbols(swigCPtr, this, IntVector.getCPtr(vectorRemoveID), vectorRemoveID);
  }

  public void onlyShowCustomSymbol(boolean b)
  {
    CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_onlyShowCustomSymbol(swigCPtr, this, b);
  }

  public CustomSymbol selectCustomSymbol(ScreenPos scrPos)
  {
    long cPtr = CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_selectCustomSymbol(swigCPtr, this, ScreenPos.getCPtr(scrPos), scrPos);
    // A nonzero result becomes a new CustomSymbol that owns its pointer; zero gives null.
    return (cPtr == 0) ? null : new CustomSymbol(cPtr, true);
  }

  public void setBuildingRenderOrder(VectorTileRenderOrder order)
  {
    // A null order throws NullPointerException here, before the native call.
    CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_setBuildingRenderOrder(swigCPtr, this, order.swigValue());
  }

  public void setLabelRenderOrder(VectorTileRenderOrder order)
  {
    CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_setLabelRenderOrder(swigCPtr, this, order.swigValue());
  }

  public void setTileCacheCapacity(long size)
  {
    CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_setTileCacheCapacity(swigCPtr, this, size);
  }

  public void setVectorTileEventListener(VectorTileEventListener listener)
  {
    CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_setVectorTileEventListener(swigCPtr, this, VectorTileEventListener.getCPtr(listener), listener);
  }

  public void set_fZoom(float value) {
    CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer__fZoom_set(swigCPtr, this, value);
  }

  public void showCustomSymbols(IntVector vectorShowID)
  {
    CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_showCustomSymbols(swigCPtr, this, IntVector.getCPtr(vectorShowID), vectorShowID);
  }

  public void showSubLayers(StringVector subLayerNames, BoolVector isRemoveNoShowObject)
  {
    CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_showSubLayers(swigCPtr, this, StringVector.getCPtr(subLayerNames), subLayerNames, BoolVector.getCPtr(isRemoveNoShowObject), isRemoveNoShowObject);
  }

  public String swigGetClassName() {
    return CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CustomMarkerTileLayerModuleJNI.CustomMarkerTileLayer_swigGetDirectorObject(swigCPtr, this);
  }
}
