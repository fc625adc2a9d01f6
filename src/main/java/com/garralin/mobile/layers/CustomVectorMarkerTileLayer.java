/*
 * Wraps a native tile layer that draws vector tiles and custom point, line and polygon symbols on
 * top of them, and exposes its selection, highlight, visibility and render-order settings. Each
 * instance method forwards to a static native function in CustomVectorMarkerTileLayerModuleJNI,
 * passing the stored native pointer and this wrapper. The wrapper and its base class each keep a
 * copy of the pointer and share the ownership flag swigCMemOwn, which decides whether delete frees
 * the native object. Objects the native side returns are wrapped on the Java side: vectors and
 * symbols are created new and owned, while the decoder and listener go through a polymorphic
 * factory.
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

public class CustomVectorMarkerTileLayer extends TileLayer {
  /**
   * Native address of the layer, also handed to the base class; every forwarding call reads it,
   * and delete resets it to 0.
   */
  private long swigCPtr;
  
  /**
   * Adopts an existing native object; cMemoryOwn true means this wrapper frees it in delete, false
   * means someone else does.
   */
  public CustomVectorMarkerTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  /**
   * A null wrapper maps to pointer 0, so native calls can take an absent layer without a null
   * check at the call site.
   */
  public static long getCPtr(CustomVectorMarkerTileLayer obj) {
	return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Frees owned native memory when the wrapper is collected; if delete already ran, the pointer is
   * 0 and this does nothing but call the base delete.
   */
  protected void finalize() {
    delete();
  }
  
  /**
   * Synchronized so delete and finalize cannot free the native object twice at once. The flag is
   * cleared before the native delete and the pointer zeroed afterwards, so a second call skips the
   * block; for example, an owned layer is freed on the first call, and the second call only
   * reaches super.delete. A non-owned wrapper just drops its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        CustomVectorMarkerTileLayerModuleJNI.delete_CustomVectorMarkerTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

	/**
	 * 自定义矢量数据图层
	 * @param dataSource 数据源
	 * @param tileDecoder TileDecoder
	 */
  public CustomVectorMarkerTileLayer(TileDataSource dataSource, VectorTileDecoder tileDecoder) {
    // The native layer is built from both arguments' pointers plus the Java objects, and the
    // result is owned (true), so delete frees it.
    this(CustomVectorMarkerTileLayerModuleJNI.new_CustomVectorMarkerTileLayer(TileDataSource.getCPtr(dataSource), dataSource, VectorTileDecoder.getCPtr(tileDecoder), tileDecoder), true);
  }

  /**
   * Maps a native pointer to a Java wrapper; pointer 0 gives null.
   */
  public static CustomVectorMarkerTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
	if (cPtr == 0) {
	  return null;
	}
    // If the native object already has a Java object attached, that same instance is returned
    // instead of a second wrapper.
    CustomVectorMarkerTileLayer clazz = (CustomVectorMarkerTileLayer) CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_swigGetDirectorObject(cPtr, null);
    if (clazz != null) {
      return clazz;
    }
    // Otherwise the native side reports its class name, which selects the wrapper class to build.
    String swigClassName = CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_swigGetClassName(cPtr, null);
    try {
      // The name must match a class in this package that has a (long, boolean) constructor; for
      // the name CustomVectorMarkerTileLayer this resolves the class itself and calls the pointer
      // constructor above.
      Class<?> swigClass = Class.forName("com.garralin.mobile.layers." + swigClassName);
      Class<?>[] paramTypes = new Class<?>[]{ long.class, boolean.class };
	  Object[] constructorArgs = new Object[]{ cPtr, cMemoryOwn };
      return (CustomVectorMarkerTileLayer) swigClass.getDeclaredConstructor(paramTypes).newInstance(constructorArgs);
    } catch (Exception e) {
	  Log.error("garralin Mobile SDK: "+ "Could not instantiate class: " + swigClassName + " error: " + e.getMessage());
      return null;
    }
  }

	/**
	 * 添加自定义符号（即创建多个符号）
	 * @param customSymbolType 自定义符号类型（点、面、线）
	 * @param pts 符号绘制的坐标
	 * @param name 符号名称
	 * @param minLevel  最小显示的层级
	 * @param label 符号对应的万能唯一标识（可以为空）
	 * @return 返回该符号的索引ID
	 */
  public int addCustomSymbol(CustomSymbolType customSymbolType, MapPosVectorVector pts, String name, long minLevel, String label) {
    // customSymbolType must not be null, because its integer value is read here; pts is passed
    // both as a native pointer and as the Java object, and the int result comes straight from
    // native code.
    return CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_addCustomSymbol(swigCPtr, this, customSymbolType.swigValue(), MapPosVectorVector.getCPtr(pts), pts, name, minLevel, label);
  }

	/**
	 * 清空所有符号
	 */
  public void clear() {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_clear(swigCPtr, this);
  }

	/**
	 * 清除所有高亮显示的要素
	 */
  public void clearHighLight() {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_clearHighLight(swigCPtr, this);
  }

	/**
	 * 删除某个symbol
	 */
  public void deleteCustomSymbol(int symbol) {
    // The int is passed unchanged to native code.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_deleteCustomSymbol(swigCPtr, this, symbol);
  }

	/**
	 * 背景图层是否显示
	 */
  public boolean getBkVisibile() {
    return CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_getBkVisibile(swigCPtr, this);
  }

	/**
	 * 矢量瓦片3D建筑物渲染顺序
	 * @return 渲染顺序
	 */
  public VectorTileRenderOrder getBuildingRenderOrder() {
    // The native side returns an int, which swigToEnum turns back into the enum.
    return VectorTileRenderOrder.swigToEnum(CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_getBuildingRenderOrder(swigCPtr, this));
  }

	/**
	 * 获取指定数据源图层名的属性字段
	 * @param dataSourceLayerName  数据源图层名
	 * @return 属性字段
	 */
  public StringVector getDataSourceLayerPropertyNames(String dataSourceLayerName) {
    // Each call wraps the returned native vector in a new owned StringVector, so the caller's
    // wrapper frees it.
    return new StringVector(CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_getDataSourceLayerPropertyNames(swigCPtr, this, dataSourceLayerName), true);
  }

	/**
	 * 获取数据图层名
	 * @return 数据图层名 数组列表
	 */
  public StringVector getDataSourceLayersName() {
    // Same ownership as above: a new owned vector on every call.
    return new StringVector(CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_getDataSourceLayersName(swigCPtr, this), true);
  }

	/**
	 * 获取指定数据源图层名的子图层名
	 * @param dataSourceLayerName  数据源图层名
	 * @return 子图层名
	 */
  public StringVector getDataSourceSubLayersName(String dataSourceLayerName) {
    return new StringVector(CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_getDataSourceSubLayersName(swigCPtr, this, dataSourceLayerName), true);
  }

	/**
	 * 矢量瓦片标注的渲染顺序
	 * @return 渲染顺序
	 */
  public VectorTileRenderOrder getLabelRenderOrder() {
    return VectorTileRenderOrder.swigToEnum(CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_getLabelRenderOrder(swigCPtr, this));
  }

	/**
	 * 矢量瓦片标注图层是否显示
	 */
  public boolean getLabelVisibile() {
    return CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_getLabelVisibile(swigCPtr, this);
  }

	/**
	 * 获取瓦片的缓存容量(以兆字节为单位)
	 */
  public long getTileCacheCapacity() {
    // The capacity comes back as a long, in the unit that setTileCacheCapacity also uses.
    return CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_getTileCacheCapacity(swigCPtr, this);
  }

	/**
	 * 获取当前设置瓦片解码器
	 */
  public VectorTileDecoder getTileDecoder() {
    // Asks the native layer for its current decoder.
    long cPtr = CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_getTileDecoder(swigCPtr, this);
    // Pointer 0 becomes null; otherwise the factory may return the decoder's existing Java object,
    // and the wrapper is marked as owning it.
    return (cPtr == 0) ? null : VectorTileDecoder.swigCreatePolymorphicInstance(cPtr, true);
  }

	/**
	 * 获取 VectorTile点击事件监听器
	 */
  public VectorTileEventListener getVectorTileEventListener() {
    long cPtr = CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_getVectorTileEventListener(swigCPtr, this);
    // Same pattern as getTileDecoder: 0 gives null, and otherwise the listener goes through the
    // polymorphic factory with ownership true.
    return (cPtr == 0) ? null : VectorTileEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

	/**
	 * 高亮显示要素
	 * @param featureId   矢量瓦片要素id
	 * @param layerName	 矢量瓦片图层名
	 */
  public void highLightFeature(int featureId, String layerName) {
    // featureId and layerName together identify the feature to highlight; clearHighLight undoes
    // this.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_highLightFeature(swigCPtr, this, featureId, layerName);
  }

	/**
	 * 矢量瓦片图层是否仅有标注 true：是；
	 */
  public boolean isOnlyLabelInTile() {
    return CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_isOnlyLabelInTile(swigCPtr, this);
  }

	/**
	 * 控制自定义符号显示
	 * @param index
	 */
  public void notToShowCustomSymbols(IntVector index) {
    // The index vector is passed as its native pointer together with the Java object.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_notToShowCustomSymbols(swigCPtr, this, IntVector.getCPtr(index), index);
  }

	/**
	 * 设置是否仅仅显示自定义符号
	 * @param isOnlyShow 是否仅仅显示自定义符号
	 */
  public void onlyShowCustomSymbol(boolean isOnlyShow) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_onlyShowCustomSymbol(swigCPtr, this, isOnlyShow);
  }

	/**
	 * 平台选中某个custom symbol方法，根据top-most可视面来选择
	 * @param sp 屏幕点坐标
	 */
  public CustomSymbol selectCustomSymbol(ScreenPos sp) {
    // The screen position is passed as a native pointer, so the native layer does the hit test
    // itself.
    long cPtr = CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_selectCustomSymbol(swigCPtr, this, ScreenPos.getCPtr(sp), sp);
    // A 0 pointer (nothing hit) gives null; otherwise a new owned CustomSymbol wraps the result.
    return (cPtr == 0) ? null : new CustomSymbol(cPtr, true);
  }

	/**
	 * 设置是否启用全部点击回调
	 */
  public void setAllClickCallBack(boolean onlyOneShow) {
    // The boolean is forwarded unchanged to the native setting.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setAllClickCallBack(swigCPtr, this, onlyOneShow);
  }

	/**
	 * 设置背景图层是否显示
	 */
  public void setBkVisibile(boolean bkVisibile) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setBkVisibile(swigCPtr, this, bkVisibile);
  }

	/**
	 * 设置矢量瓦片3D建筑物渲染顺序
	 * @param order 渲染顺序
	 */
  public void setBuildingRenderOrder(VectorTileRenderOrder order) {
    // order must not be null, since swigValue is called on it before the call.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setBuildingRenderOrder(swigCPtr, this, order.swigValue());
  }

  public void setIsRelativeCoord(boolean isRelativeCoord) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setIsRelativeCoord(swigCPtr, this, isRelativeCoord);
  }

	/**
	 * 设置矢量瓦片标注的渲染顺序
	 * @param order 渲染顺序
	 */
  public void setLabelRenderOrder(VectorTileRenderOrder order) {
    // As with the building order, a null order fails here before reaching native code.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setLabelRenderOrder(swigCPtr, this, order.swigValue());
  }

	/**
	 * 设置标注图层是否显示
	 * @param labelVisibile  true 是；false 否；
	 */
  public void setLabelVisibile(boolean labelVisibile) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setLabelVisibile(swigCPtr, this, labelVisibile);
  }

	/**
	 * 设置选择功能时不考虑哪些子图层
	 * @param subLayers 不需要考虑的子图层名集合
	 */
  public void setOmittedSubLayersForSelect(StringVector subLayers) {
    // The names are passed as a native vector; the setting lives on the native layer.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setOmittedSubLayersForSelect(swigCPtr, this, StringVector.getCPtr(subLayers), subLayers);
  }

	/**
	 * 设置矢量瓦片图层仅有标注
	 * @param isOnlyLabel  true：是；
	 */
  public void setOnlyLabelInTile(boolean isOnlyLabel) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setOnlyLabelInTile(swigCPtr, this, isOnlyLabel);
  }

	/**
	 * 是否选择CustomySymbol
	 */
  public void setSelectSymbolAvailable(boolean availible) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setSelectSymbolAvailable(swigCPtr, this, availible);
  }

	/**
	 * 是否选择矢量要素
	 */
  public void setSelectVectorAvailable(boolean availible) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setSelectVectorAvailable(swigCPtr, this, availible);
  }

	/**
	 * 设置选中后矢量要素的填充颜色
	 * @param red
	 * @param green
	 * @param blue  RGB色彩通道的值[0,255]
	 */
  public void setSelectedFillColor(float red, float green, float blue) {
    // The three floats are passed through unchanged, with no clamping or scaling on the Java side.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setSelectedFillColor(swigCPtr, this, red, green, blue);
  }

	/**
	 * 设置选中后矢量要素的填充颜色透明度（不通用）
	 * @param opaque [0, 1]
	 */
  public void setSelectedFillOpacity(float opaque) {
    // The value is forwarded as given, with no range check here.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setSelectedFillOpacity(swigCPtr, this, opaque);
  }

	/**
	 * 设置选中后矢量要素的边线颜色
	 * @param red
	 * @param green
	 * @param blue  RGB色彩通道的值[0,255]
	 */
  public void setSelectedStrokeColor(float red, float green, float blue) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setSelectedStrokeColor(swigCPtr, this, red, green, blue);
  }

	/**
	 * 设置选中后矢量要素的边线颜色透明度（不通用）
	 * @param opaque [0, 1]
	 */
  public void setSelectedStrokeOpacity(float opaque) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setSelectedStrokeOpacity(swigCPtr, this, opaque);
  }

	/**
	 * 设置选中后矢量要素的边线宽度(值越大，边线越宽)
	 * @param strokeWidth
	 */
  public void setSelectedStrokeWidth(float strokeWidth) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setSelectedStrokeWidth(swigCPtr, this, strokeWidth);
  }

	/**
	 * 设置指定子图层集合的3D渲染样式
	 * @param subLayers 子图层ID列表
	 * @param renders     3D渲染样式 true: 3D； false: 2D；
	 */
  public void setSubLayers3DStyle(StringVector subLayers, BoolVector renders) {
    // The two vectors are passed side by side, pairing each sub-layer with the flag at the same
    // position; for example, names [a, b] with flags [true, false] pair a with true and b with
    // false.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setSubLayers3DStyle(swigCPtr, this, StringVector.getCPtr(subLayers), subLayers, BoolVector.getCPtr(renders), renders);
  }

	/**
	 * 设置瓦片的缓存容量(以兆字节为单位)
	 * @param capacity 缓存大小
	 */
  public void setTileCacheCapacity(long capacity) {
    // The value is passed through unchanged.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setTileCacheCapacity(swigCPtr, this, capacity);
  }

  public void setTileLayerVectorOpacity(float opacity) {
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setTileLayerVectorOpacity(swigCPtr, this, opacity);
  }

	/**
	 * 设置 VectorTile点击事件监听器
	 * @param l VectorTile点击事件监听器
	 */
  public void setVectorTileEventListener(VectorTileEventListener l) {
    // The listener is passed as both its native pointer and its Java object.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_setVectorTileEventListener(swigCPtr, this, VectorTileEventListener.getCPtr(l), l);
  }

	/**
	 * 显示自定义符号（自定义点、线、面）（包括矩形框，高亮显示多边形等）
	 * @param index
	 */
  public void showCustomSymbols(IntVector index) {
    // Same argument passing as notToShowCustomSymbols, which takes the same kind of index vector.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_showCustomSymbols(swigCPtr, this, IntVector.getCPtr(index), index);
  }

	/**
	 * 设置指定子图层集合的可见性
	 * @param subLayers 子图层ID列表
	 * @param visibles    图层可见性 true: 显示 ；  false: 隐藏；
	 */
  public void showSubLayers(StringVector subLayers, BoolVector visibles) {
    // Pairs names and visibility flags by position, as in setSubLayers3DStyle.
    CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_showSubLayers(swigCPtr, this, StringVector.getCPtr(subLayers), subLayers, BoolVector.getCPtr(visibles), visibles);
  }

  public String swigGetClassName() {
    // Gives the same class name that the factory reads for a raw pointer.
    return CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
	// Gives the Java object attached to the native layer, which is what the factory checks first.
	return CustomVectorMarkerTileLayerModuleJNI.CustomVectorMarkerTileLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
