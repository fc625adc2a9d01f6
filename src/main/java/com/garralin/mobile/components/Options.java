/*
 * Holds a long handle to a native map-options object and forwards every getter and setter to a
 * static OptionsModuleJNI function, passing the handle together with this wrapper. Scalars and
 * booleans come back as plain Java values. Structured results such as colors, screen offsets,
 * vectors, ranges, bounds, bitmaps and projections are wrapped in fresh Java objects marked as
 * owning their native data. Enum settings cross the boundary as ints through swigToEnum and
 * swigValue. The handle's lifetime is governed by delete, which finalize also calls, and the
 * ownership flag decides whether delete frees the native object or only drops the handle.
 */
package com.garralin.mobile.components;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;

/**
 * 底图参数设置
 * 可设置参数：
 * 1.鹰眼设置
 * 2.比例尺设置
 * 3.重置指北方向按钮
 * 4.定位标记设置
 * 5.相机呈现参数
 * 6.照明参数
 * 7.天空和背景
 * 8.基础地图投影方式
 * 9.倾斜参数
 * 10.缩放参数
 * 11.平移参数
 * 12.查询参数
 * 13.地图线程
 * 14.瓦片大小
 * 15.半球和平面投影方式
 * 16.用户显示
 * 17.渲染距离
 * 18.是否鼠标选择方式
 */
public class Options {
  /**
   * Native address of the wrapped object; 0 means there is no object, either because the wrapper
   * was built with 0 or because delete has run. Every method below forwards this value unchanged,
   * including 0.
   */
  private long swigCPtr;
  /**
   * When true this wrapper must free the native object in delete; when false the native object is
   * owned elsewhere and delete only forgets the handle.
   */
  protected boolean swigCMemOwn;
  
  public Options(long cPtr, boolean cMemoryOwn) {    
    // The constructor takes the handle as given, with no check for 0. Several wrappers may hold
    // the same address, and only those built with cMemoryOwn true will free it.
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Options obj) {
    // Returns 0 for a null wrapper so that null can be passed where a native handle is expected;
    // otherwise it returns the raw handle without changing ownership.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Synchronized so that two threads, or a thread and the finalizer, cannot both see a non-zero
   * handle and free the same address twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      // A wrapper that does not own the native object skips the free, but its handle is still
      // cleared below.
      if (swigCMemOwn) {
        // The flag is dropped before the free, so if the native call throws, a later delete will
        // not try to free the same address again.
        swigCMemOwn = false;
        OptionsModuleJNI.delete_Options(swigCPtr);
      }
      // Once the handle is 0 a repeated delete does nothing: the first call frees the object if
      // owned, and the second sees 0 and returns at once.
      swigCPtr = 0;
    }
  }
  
  public boolean equals (Object o) {
    // Equality is by native address, not by Java object. Two wrappers over the same address are
    // equal, and any two deleted wrappers are equal because both hold 0.
    return (o instanceof Options) && ((Options)o).swigCPtr == swigCPtr;
  }

  protected void finalize() {
    // Lets garbage collection free an owned native object that the caller never deleted; if delete
    // already ran, the handle is 0 and this call does nothing.
    delete();
  }

  /**
  * 环境光颜色
  * @return 
  */
  public Color getAmbientLightColor() {
    // The native call returns a pointer that is wrapped with ownership true, so the returned Color
    // frees its own native data, and each call yields a new Color object.
    return new Color(OptionsModuleJNI.Options_getAmbientLightColor(swigCPtr, this), true);
  }

  /**
  * 背景图
  * @return 
  */
  public Bitmap getBackgroundBitmap() {
    long cPtr = OptionsModuleJNI.Options_getBackgroundBitmap(swigCPtr, this);
    // A 0 pointer means no background image and is returned as null rather than as a wrapper
    // around 0; a non-zero pointer gets an owning Bitmap.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  /**
  * 地图底图投影方式
  * @return 
  */
  public Projection getBaseProjection() {
    long cPtr = OptionsModuleJNI.Options_getBaseProjection(swigCPtr, this);
    // Uses swigCreatePolymorphicInstance instead of a plain constructor so that the wrapper can be
    // the Projection subclass that matches the native object. As with the bitmaps, 0 gives null.
    return (cPtr == 0) ? null : Projection.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
  * 指北方向x偏移
  * @return 
  */
  public float getCompassAlignmentX() {
    // The float comes straight from native code with no range check or conversion on the Java
    // side.
    return OptionsModuleJNI.Options_getCompassAlignmentX(swigCPtr, this);
  }

  /**
  * 指北方向y偏移
  * @return 
  */
  public float getCompassAlignmentY() {
    return OptionsModuleJNI.Options_getCompassAlignmentY(swigCPtr, this);
  }

  /**
  * 指北方向在屏幕上偏移
  * @return 
  */
  public ScreenPos getCompassPadding() {
    // Each call builds a new owning ScreenPos around the returned pointer, so two calls never
    // return the same Java object.
    return new ScreenPos(OptionsModuleJNI.Options_getCompassPadding(swigCPtr, this), true);
  }

  /**
  * 指北方向缩放系数
  * @return 
  */
  public float getCompassScale() {
    return OptionsModuleJNI.Options_getCompassScale(swigCPtr, this);
  }

  /**
  * 对显示的屏幕每英寸的像素数
  * @return 
  */
  public float getDPI() {
    // Returned as stored natively; this class does not derive it from the device.
    return OptionsModuleJNI.Options_getDPI(swigCPtr, this);
  }

  /**
  * 视锥体的绘制距离
  * @return 
  */
  public float getDrawDistance() {
    return OptionsModuleJNI.Options_getDrawDistance(swigCPtr, this);
  }

  /**
  * 渲染背景标记的线程数
  * @return 
  */
  public int getEnvelopeThreadPoolSize() {
    // A plain int from native code; the Java side does not validate it as a thread count.
    return OptionsModuleJNI.Options_getEnvelopeThreadPoolSize(swigCPtr, this);
  }

  /**
  * 视野范围
  * @return 
  */
  public int getFieldOfViewY() {
    return OptionsModuleJNI.Options_getFieldOfViewY(swigCPtr, this);
  }

  /**
  * 相机角度和实际焦点在3D地图视图中的偏差值
  * @return 
  */
  public ScreenPos getFocusPointOffset() {
    // A new owning ScreenPos is built on every call, as with the padding getters.
    return new ScreenPos(OptionsModuleJNI.Options_getFocusPointOffset(swigCPtr, this), true);
  }

  /**
  * 定位标记中心x偏移
  * @return 
  */
  public float getLocationAlignmentX() {
    return OptionsModuleJNI.Options_getLocationAlignmentX(swigCPtr, this);
  }

  /**
  * 定位标记中心y偏移
  * @return 
  */
  public float getLocationAlignmentY() {
    return OptionsModuleJNI.Options_getLocationAlignmentY(swigCPtr, this);
  }

  /**
  * 定位标记屏幕偏移
  * @return 
  */
  public ScreenPos getLocationPadding() {
    return new ScreenPos(OptionsModuleJNI.Options_getLocationPadding(swigCPtr, this), true);
  }

  /**
  * 定位标记缩放系数
  * @return 
  */
  public float getLocationScale() {
    return OptionsModuleJNI.Options_getLocationScale(swigCPtr, this);
  }

  /**
  * 定位状态
  * @return 
  */
  public int getLocationState() {
    // Location state is a raw int, not an enum like the panning, pivot and projection modes, so no
    // swigToEnum mapping happens and any int the native side returns is passed through.
    return OptionsModuleJNI.Options_getLocationState(swigCPtr, this);
  }

  /**
  * 主光源颜色
  * @return 
  */
  public Color getMainLightColor() {
    return new Color(OptionsModuleJNI.Options_getMainLightColor(swigCPtr, this), true);
  }

  /**
  * 主光源方向
  * @return 
  */
  public MapVec getMainLightDirection() {
    return new MapVec(OptionsModuleJNI.Options_getMainLightDirection(swigCPtr, this), true);
  }

  /**
  * 地图平移允许边界
  * @return 
  */
  public MapBounds getPanBounds() {
    // Each call wraps the returned pointer in a new MapBounds that owns it.
    return new MapBounds(OptionsModuleJNI.Options_getPanBounds(swigCPtr, this), true);
  }

  /**
  * 地图平移方式
  * @return 
  */
  public PanningMode getPanningMode() {
    // swigToEnum maps the native int to a PanningMode constant. What happens for an int with no
    // matching constant is decided inside PanningMode.
    return PanningMode.swigToEnum(OptionsModuleJNI.Options_getPanningMode(swigCPtr, this));
  }

  /**
  * 平移时地图中心模式
  * @return 
  */
  public PivotMode getPivotMode() {
    // Same int-to-enum mapping as the panning mode, through PivotMode.swigToEnum.
    return PivotMode.swigToEnum(OptionsModuleJNI.Options_getPivotMode(swigCPtr, this));
  }

  /**
  * 视角投影方式， 平面3D or 半球3D
  * @return 
  */
  public ProjectionMode getProjectionMode() {
    // Same int-to-enum mapping, through ProjectionMode.swigToEnum.
    return ProjectionMode.swigToEnum(OptionsModuleJNI.Options_getProjectionMode(swigCPtr, this));
  }

  /**
  * 比例尺x偏移
  * @return 
  */
  public float getScaleBarAlignmentX() {
    return OptionsModuleJNI.Options_getScaleBarAlignmentX(swigCPtr, this);
  }

  /**
  * 比例尺y偏移
  * @return 
  */
  public float getScaleBarAlignmentY() {
    return OptionsModuleJNI.Options_getScaleBarAlignmentY(swigCPtr, this);
  }

  /**
  * 比例尺屏幕偏移
  * @return 
  */
  public ScreenPos getScaleBarPadding() {
    return new ScreenPos(OptionsModuleJNI.Options_getScaleBarPadding(swigCPtr, this), true);
  }

  /**
  * 比例尺缩放系数
  * @return 
  */
  public float getScaleBarScale() {
    return OptionsModuleJNI.Options_getScaleBarScale(swigCPtr, this);
  }

  /**
  * 天空图
  * @return 
  */
  public Bitmap getSkyBitmap() {
    long cPtr = OptionsModuleJNI.Options_getSkyBitmap(swigCPtr, this);
    // As with the background image, a 0 pointer gives null.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  /**
  * 瓦片绘制大小
  * @return 
  */
  public int getTileDrawSize() {
    return OptionsModuleJNI.Options_getTileDrawSize(swigCPtr, this);
  }

  /**
  * 瓦片数据拉取线程数
  * @return 
  */
  public int getTileThreadPoolSize() {
    return OptionsModuleJNI.Options_getTileThreadPoolSize(swigCPtr, this);
  }

  /**
  * 倾斜范围
  * @return 
  */
  public MapRange getTiltRange() {
    // A new owning MapRange is returned on each call.
    return new MapRange(OptionsModuleJNI.Options_getTiltRange(swigCPtr, this), true);
  }

  /**
  * 水印x偏移
  * @return 
  */
  public float getWatermarkAlignmentX() {
    return OptionsModuleJNI.Options_getWatermarkAlignmentX(swigCPtr, this);
  }

  /**
  * 水印y偏移
  * @return 
  */
  public float getWatermarkAlignmentY() {
    return OptionsModuleJNI.Options_getWatermarkAlignmentY(swigCPtr, this);
  }

  /**
  * 水印图
  * @return 
  */
  public Bitmap getWatermarkBitmap() {
    long cPtr = OptionsModuleJNI.Options_getWatermarkBitmap(swigCPtr, this);
    // A 0 pointer means no watermark image and gives null.
    return (cPtr == 0) ? null : new Bitmap(cPtr, true);
  }

  /**
  * 水印位置
  * @return 
  */
  public ScreenPos getWatermarkPadding() {
    return new ScreenPos(OptionsModuleJNI.Options_getWatermarkPadding(swigCPtr, this), true);
  }

  /**
  * 水印缩放系数
  * @return 
  */
  public float getWatermarkScale() {
    return OptionsModuleJNI.Options_getWatermarkScale(swigCPtr, this);
  }

  /**
  * 缩放范围
  * @return 
  */
  public MapRange getZoomRange() {
    // A new owning MapRange on each call, as with the tilt range.
    return new MapRange(OptionsModuleJNI.Options_getZoomRange(swigCPtr, this), true);
  }

  /**
  * 鹰眼视图x偏移
  * @return 
  */
  public float getZoomViewAlignmentX() {
    return OptionsModuleJNI.Options_getZoomViewAlignmentX(swigCPtr, this);
  }

  /**
  * 鹰眼视图y偏移
  * @return 
  */
  public float getZoomViewAlignmentY() {
    return OptionsModuleJNI.Options_getZoomViewAlignmentY(swigCPtr, this);
  }

  /**
  * 鹰眼视图位置
  * @return 
  */
  public ScreenPos getZoomViewPadding() {
    return new ScreenPos(OptionsModuleJNI.Options_getZoomViewPadding(swigCPtr, this), true);
  }

  /**
  * 鹰眼视图缩放系数
  * @return 
  */
  public float getZoomViewScale() {
    return OptionsModuleJNI.Options_getZoomViewScale(swigCPtr, this);
  }

  /**
  * 获取模型实例的hash值
  * @return hash值
  */
  public int hashCode() {
    // The hash is the low 32 bits of the native address, which keeps it consistent with equals
    // because equal addresses give equal hashes. Distinct addresses can still collide: two
    // addresses that differ only above bit 31 share a hash. All deleted wrappers hash to 0.
    return (int) swigCPtr;
  }

  /**
  * 查询方式
  * @return 
  */
  public boolean isClickTypeDetection() {
    // Boolean read straight from native code; every is-getter below works the same way.
    return OptionsModuleJNI.Options_isClickTypeDetection(swigCPtr, this);
  }

  /**
  * 是否显示指北方向
  * @return 
  */
  public boolean isCompassEnble() {
    return OptionsModuleJNI.Options_isCompassEnble(swigCPtr, this);
  }

  /**
  * 惯性平移设置
  * @return 
  */
  public boolean isKineticPan() {
    return OptionsModuleJNI.Options_isKineticPan(swigCPtr, this);
  }

  /**
  * 惯性旋转设置
  * @return 
  */
  public boolean isKineticRotation() {
    return OptionsModuleJNI.Options_isKineticRotation(swigCPtr, this);
  }

  /**
  * 惯性缩放设置
  * @return 
  */
  public boolean isKineticZoom() {
    return OptionsModuleJNI.Options_isKineticZoom(swigCPtr, this);
  }

  /**
  * 是否可定位
  * @return 
  */
  public boolean isLocationEnble() {
    return OptionsModuleJNI.Options_isLocationEnble(swigCPtr, this);
  }

  /**
  * 是否可改变定位状态
  * @return 
  */
  public boolean isLocationStateChangeable() {
    return OptionsModuleJNI.Options_isLocationStateChangeable(swigCPtr, this);
  }

  /**
  * 是否可旋转
  * @return 
  */
  public boolean isRotatable() {
    return OptionsModuleJNI.Options_isRotatable(swigCPtr, this);
  }

  /**
  * 是否显示比例尺
  * @return 
  */
  public boolean isScaleBarEnble() {
    return OptionsModuleJNI.Options_isScaleBarEnble(swigCPtr, this);
  }

  /**
  * 是否可以跨越地球
  * @return 
  */
  public boolean isSeamlessPanning() {
    return OptionsModuleJNI.Options_isSeamlessPanning(swigCPtr, this);
  }

  /**
  * 手势交互反转状态
  * @return 
  */
  public boolean isTiltGestureReversed() {
    return OptionsModuleJNI.Options_isTiltGestureReversed(swigCPtr, this);
  }

  /**
  * 是否可倾斜
  * @return 
  */
  public boolean isTiltable() {
    return OptionsModuleJNI.Options_isTiltable(swigCPtr, this);
  }

  /**
  * 是否可用户输入响应
  * @return 
  */
  public boolean isUserInput() {
    return OptionsModuleJNI.Options_isUserInput(swigCPtr, this);
  }

  /**
  * 是否显示鹰眼视图
  * @return 
  */
  public boolean isZoomViewEnble() {
    return OptionsModuleJNI.Options_isZoomViewEnble(swigCPtr, this);
  }

  /**
  * 环境光颜色
  * @param light 
  */
  public void setAmbientLightColor(Color light) {
    // The Java Color is passed along with its pointer, which keeps it reachable as a live
    // reference until the native call returns.
    OptionsModuleJNI.Options_setAmbientLightColor(swigCPtr, this, Color.getCPtr(light), light);
  }

  /**
  * 背景图
  * @param image 
  */
  public void setBackgroundBitmap(Bitmap image) {
    // The Bitmap goes in as a handle plus its Java object, in the same pattern as the other object
    // setters.
    OptionsModuleJNI.Options_setBackgroundBitmap(swigCPtr, this, Bitmap.getCPtr(image), image);
  }

  /**
  * 地图底图投影方式
  * @param projection 
  */
  public void setBaseProjection(Projection projection) {
    // Projection.getCPtr supplies the handle of whichever Projection subclass instance is passed.
    OptionsModuleJNI.Options_setBaseProjection(swigCPtr, this, Projection.getCPtr(projection), projection);
  }

  /**
  * 是否为鼠标选择方式
  * @param clickTypeDetection 
  */
  public void setClickTypeDetection(boolean clickTypeDetection) {
    OptionsModuleJNI.Options_setClickTypeDetection(swigCPtr, this, clickTypeDetection);
  }

  /**
  * 指北方向偏移
  * @param xPercent x轴对齐百分比值
  * @param yPercent y轴对齐百分比值
  */
  public void setCompassAlignment(float xPercent, float yPercent) {
    // Both axes go in one native call, whereas the X-only and Y-only setters below each send a
    // single value.
    OptionsModuleJNI.Options_setCompassAlignment(swigCPtr, this, xPercent, yPercent);
  }

  /**
  * 指北方向偏移
  * @param xPercent X轴对齐百分比值
  */
  public void setCompassAlignmentX(float xPercent) {
    OptionsModuleJNI.Options_setCompassAlignmentX(swigCPtr, this, xPercent);
  }

  /**
  * 指北方向偏移
  * @param yPercent Y轴对齐百分比值
  */
  public void setCompassAlignmentY(float yPercent) {
    OptionsModuleJNI.Options_setCompassAlignmentY(swigCPtr, this, yPercent);
  }

  /**
  * 是否显示指北方向
  * @param compass 
  */
  public void setCompassEnble(boolean compass) {
    OptionsModuleJNI.Options_setCompassEnble(swigCPtr, this, compass);
  }

  /**
  * 指北方向偏移
  * @param screenPos 
  */
  public void setCompassPadding(ScreenPos screenPos) {
    OptionsModuleJNI.Options_setCompassPadding(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos);
  }

  /**
  * 是否使用重置指北方向按钮
  * @param visible false 禁用
  */
  public void setCompassResetVisible(boolean visible) {
    // Forwards the flag directly; this class has no matching getter to read it back.
    OptionsModuleJNI.Options_setCompassResetVisible(swigCPtr, this, visible);
  }

  /**
  * 指北方向缩放系数
  * @param scale 
  */
  public void setCompassScale(float scale) {
    OptionsModuleJNI.Options_setCompassScale(swigCPtr, this, scale);
  }

  /**
  * 每英寸的像素数
  * @param p 
  */
  public void setDPI(float p) {
    // Any float is forwarded; the Java side does not check that it is positive.
    OptionsModuleJNI.Options_setDPI(swigCPtr, this, p);
  }

  /**
  * 视锥体的绘制距离
  * @param distance 
  */
  public void setDrawDistance(float distance) {
    OptionsModuleJNI.Options_setDrawDistance(swigCPtr, this, distance);
  }

  /**
  * 渲染背景标记的线程数
  * @param count 
  */
  public void setEnvelopeThreadPoolSize(int count) {
    // The count is forwarded as given, with no lower or upper bound checked here.
    OptionsModuleJNI.Options_setEnvelopeThreadPoolSize(swigCPtr, this, count);
  }

  /**
  * 设置视野范围
  * @param fieldOfViewY 
  */
  public void setFieldOfViewY(int fieldOfViewY) {
    OptionsModuleJNI.Options_setFieldOfViewY(swigCPtr, this, fieldOfViewY);
  }

  /**
  * 相机角度和实际焦点在3D地图视图中的偏差值
  * @param pxPos 
  */
  public void setFocusPointOffset(ScreenPos pxPos) {
    OptionsModuleJNI.Options_setFocusPointOffset(swigCPtr, this, ScreenPos.getCPtr(pxPos), pxPos);
  }

  /**
  * 惯性平移
  * @param kineticPan 
  */
  public void setKineticPan(boolean kineticPan) {
    OptionsModuleJNI.Options_setKineticPan(swigCPtr, this, kineticPan);
  }

  /**
  * 惯性旋转
  * @param kineticRotation 
  */
  public void setKineticRotation(boolean kineticRotation) {
    OptionsModuleJNI.Options_setKineticRotation(swigCPtr, this, kineticRotation);
  }

  /**
  * 惯性缩放
  * @param kineticZoom 
  */
  public void setKineticZoom(boolean kineticZoom) {
    OptionsModuleJNI.Options_setKineticZoom(swigCPtr, this, kineticZoom);
  }

  /**
  * 定位标记中心偏移
  * @param xPercent X轴对齐百分比值
  * @param yPercent Y轴对齐百分比值
  */
  public void setLocationAlignment(float xPercent, float yPercent) {
    // Sends both axes in one call, like setCompassAlignment.
    OptionsModuleJNI.Options_setLocationAlignment(swigCPtr, this, xPercent, yPercent);
  }

  /**
  * 定位标记中心偏移
  * @param xPercent X轴对齐百分比值
  */
  public void setLocationAlignmentX(float xPercent) {
    OptionsModuleJNI.Options_setLocationAlignmentX(swigCPtr, this, xPercent);
  }

  /**
  * 定位标记中心偏移
  * @param yPercent Y轴对齐百分比值
  */
  public void setLocationAlignmentY(float yPercent) {
    OptionsModuleJNI.Options_setLocationAlignmentY(swigCPtr, this, yPercent);
  }

  /**
  * 是否显示定位标记
  * @param location 
  */
  public void setLocationEnble(boolean location) {
    OptionsModuleJNI.Options_setLocationEnble(swigCPtr, this, location);
  }

  /**
  * 定位标记位置
  * @param position 
  */
  public void setLocationMarkerPos(MapPos position) {
    // The MapPos is passed as a handle together with its Java object, which keeps it referenced
    // for the duration of the call.
    OptionsModuleJNI.Options_setLocationMarkerPos(swigCPtr, this, MapPos.getCPtr(position), position);
  }

  /**
  * 是否可旋转定位标记
  * @param rotatable 
  */
  public void setLocationMarkerRotatable(boolean rotatable) {
    OptionsModuleJNI.Options_setLocationMarkerRotatable(swigCPtr, this, rotatable);
  }

  /**
  * 定位点旋转方向
  * @param rotation 
  */
  public void setLocationMarkerRotation(float rotation) {
    OptionsModuleJNI.Options_setLocationMarkerRotation(swigCPtr, this, rotation);
  }

  /**
  * 定位标记偏移
  * @param screenPos 
  */
  public void setLocationPadding(ScreenPos screenPos) {
    OptionsModuleJNI.Options_setLocationPadding(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos);
  }

  /**
  * 定位旋转角度
  * @param rotation 
  */
  public void setLocationRotation(float rotation) {
    OptionsModuleJNI.Options_setLocationRotation(swigCPtr, this, rotation);
  }

  /**
  * 定位标记缩放系数
  * @param scale 
  */
  public void setLocationScale(float scale) {
    OptionsModuleJNI.Options_setLocationScale(swigCPtr, this, scale);
  }

  /**
  * 定位状态
  * @param state 
  */
  public void setLocationState(int state) {
    // Accepts any int; the Java side does not restrict it to known states.
    OptionsModuleJNI.Options_setLocationState(swigCPtr, this, state);
  }

  /**
  * 是否可改变定位状态
  * @param changeable 
  */
  public void setLocationStateChangeable(boolean changeable) {
    OptionsModuleJNI.Options_setLocationStateChangeable(swigCPtr, this, changeable);
  }

  /**
  * 主光源颜色
  * @param light 
  */
  public void setMainLightColor(Color light) {
    OptionsModuleJNI.Options_setMainLightColor(swigCPtr, this, Color.getCPtr(light), light);
  }

  /**
  * 主光源方向
  * @param lightDir 
  */
  public void setMainLightDirection(MapVec lightDir) {
    OptionsModuleJNI.Options_setMainLightDirection(swigCPtr, this, MapVec.getCPtr(lightDir), lightDir);
  }

  /**
  * 地图平移允许边界
  * @param mapBounds 
  */
  public void setPanBounds(MapBounds mapBounds) {
    OptionsModuleJNI.Options_setPanBounds(swigCPtr, this, MapBounds.getCPtr(mapBounds), mapBounds);
  }

  /**
  * 平移模式
  * @param panningMode 
  */
  public void setPanningMode(PanningMode panningMode) {
    // panningMode.swigValue() is evaluated before the native call, so passing null throws a
    // NullPointerException here and no native call happens.
    OptionsModuleJNI.Options_setPanningMode(swigCPtr, this, panningMode.swigValue());
  }

  /**
  * 中心模式
  * @param pivotMode 
  */
  public void setPivotMode(PivotMode pivotMode) {
    // As with setPanningMode, a null argument throws before native code is reached.
    OptionsModuleJNI.Options_setPivotMode(swigCPtr, this, pivotMode.swigValue());
  }

  /**
  * 视角投影方式， 平面3D or 半球3D
  * @param projectionMode 
  */
  public void setProjectionMode(ProjectionMode projectionMode) {
    // As with setPanningMode, a null argument throws before native code is reached, and the
    // constant's swigValue int is what is stored.
    OptionsModuleJNI.Options_setProjectionMode(swigCPtr, this, projectionMode.swigValue());
  }

  /**
  * 是否可旋转
  * @param rotatable 
  */
  public void setRotatable(boolean rotatable) {
    OptionsModuleJNI.Options_setRotatable(swigCPtr, this, rotatable);
  }

  /**
  * 比例尺位置偏移
  * @param xPercent X轴对齐百分比值
  * @param yPercent Y轴对齐百分比值
  */
  public void setScaleBarAlignment(float xPercent, float yPercent) {
    // Sets both axes in one native call; the single-axis variants follow.
    OptionsModuleJNI.Options_setScaleBarAlignment(swigCPtr, this, xPercent, yPercent);
  }

  /**
  * 比例尺位置偏移
  * @param xPercent X轴对齐百分比值
  */
  public void setScaleBarAlignmentX(float xPercent) {
    OptionsModuleJNI.Options_setScaleBarAlignmentX(swigCPtr, this, xPercent);
  }

  /**
  * 比例尺位置偏移
  * @param yPercent Y轴对齐百分比值
  */
  public void setScaleBarAlignmentY(float yPercent) {
    OptionsModuleJNI.Options_setScaleBarAlignmentY(swigCPtr, this, yPercent);
  }

  /**
  * 是否显示比例尺
  * @param scale 
  */
  public void setScaleBarEnble(boolean scale) {
    OptionsModuleJNI.Options_setScaleBarEnble(swigCPtr, this, scale);
  }

  /**
  * 比例尺屏幕偏移
  * @param screenPos 
  */
  public void setScaleBarPadding(ScreenPos screenPos) {
    OptionsModuleJNI.Options_setScaleBarPadding(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos);
  }

  /**
  * 比例尺缩放系数
  * @param scale 
  */
  public void setScaleBarScale(float scale) {
    OptionsModuleJNI.Options_setScaleBarScale(swigCPtr, this, scale);
  }

  /**
  * 是否可以跨越地球
  * @param seamless 
  */
  public void setSeamlessPanning(boolean seamless) {
    OptionsModuleJNI.Options_setSeamlessPanning(swigCPtr, this, seamless);
  }

  /**
  * 天空图
  * @param image 
  */
  public void setSkyBitmap(Bitmap image) {
    OptionsModuleJNI.Options_setSkyBitmap(swigCPtr, this, Bitmap.getCPtr(image), image);
  }

  /**
  * 瓦片绘制大小
  * @param size 瓦片大小
  */
  public void setTileDrawSize(int size) {
    // The size is forwarded as given, with no Java-side validation.
    OptionsModuleJNI.Options_setTileDrawSize(swigCPtr, this, size);
  }

  /**
  * 瓦片数据拉取线程数
  * @param count 
  */
  public void setTileThreadPoolSize(int count) {
    OptionsModuleJNI.Options_setTileThreadPoolSize(swigCPtr, this, count);
  }

  /**
  * 设置交互方式 (true 手势执行与触摸是相反的)
  * @param tiltGestureReversed 
  */
  public void setTiltGestureReversed(boolean tiltGestureReversed) {
    OptionsModuleJNI.Options_setTiltGestureReversed(swigCPtr, this, tiltGestureReversed);
  }

  /**
  * 设置倾斜范围 (单位为degrees)
  * @param range 
  */
  public void setTiltRange(MapRange range) {
    // The range is passed as a handle plus its Java object, so the MapRange stays referenced until
    // the native call returns.
    OptionsModuleJNI.Options_setTiltRange(swigCPtr, this, MapRange.getCPtr(range), range);
  }

  /**
  * 是否可倾斜
  * @param tiltable 
  */
  public void setTiltable(boolean tiltable) {
    OptionsModuleJNI.Options_setTiltable(swigCPtr, this, tiltable);
  }

  /**
  * 是否可用户输入响应
  * @param userInput 
  */
  public void setUserInput(boolean userInput) {
    OptionsModuleJNI.Options_setUserInput(swigCPtr, this, userInput);
  }

  /**
  * 水印位置
  * @param xPercent X轴对齐百分比值
  */
  public void setWatermarkAlignmentX(float xPercent) {
    OptionsModuleJNI.Options_setWatermarkAlignmentX(swigCPtr, this, xPercent);
  }

  /**
  * 水印位置
  * @param yPercent Y轴对齐百分比值
  */
  public void setWatermarkAlignmentY(float yPercent) {
    OptionsModuleJNI.Options_setWatermarkAlignmentY(swigCPtr, this, yPercent);
  }

  /**
  * 水印图
  * @param bitmap 
  */
  public void setWatermarkBitmap(Bitmap bitmap) {
    // The bitmap goes in as a handle together with its Java object, in the same pattern as the sky
    // and background setters.
    OptionsModuleJNI.Options_setWatermarkBitmap(swigCPtr, this, Bitmap.getCPtr(bitmap), bitmap);
  }

  /**
  * 水印位置
  * @param screenPos 
  */
  public void setWatermarkPadding(ScreenPos screenPos) {
    OptionsModuleJNI.Options_setWatermarkPadding(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos);
  }

  /**
  * 水印缩放系数
  * @param scale 
  */
  public void setWatermarkScale(float scale) {
    OptionsModuleJNI.Options_setWatermarkScale(swigCPtr, this, scale);
  }

  /**
  * 设置缩放范围
  * @param zoomZoomRange 缩放范围
  */
  public void setZoomRange(MapRange zoomZoomRange) {
    // Same handle-plus-object pattern as setTiltRange.
    OptionsModuleJNI.Options_setZoomRange(swigCPtr, this, MapRange.getCPtr(zoomZoomRange), zoomZoomRange);
  }

  /**
  * 鹰眼视图偏移
  * @param xPercent X轴对齐百分比值
  * @param yPercent Y轴对齐百分比值
  */
  public void setZoomViewAlignment(float xPercent, float yPercent) {
    // Both axes go in one native call, matching the other combined alignment setters.
    OptionsModuleJNI.Options_setZoomViewAlignment(swigCPtr, this, xPercent, yPercent);
  }

  /**
  * 鹰眼视图偏移
  * @param xPercent X轴对齐百分比值
  */
  public void setZoomViewAlignmentX(float xPercent) {
    OptionsModuleJNI.Options_setZoomViewAlignmentX(swigCPtr, this, xPercent);
  }

  /**
  * 鹰眼视图偏移
  * @param yPercent Y轴对齐百分比值
  */
  public void setZoomViewAlignmentY(float yPercent) {
    OptionsModuleJNI.Options_setZoomViewAlignmentY(swigCPtr, this, yPercent);
  }

  /**
  * 是否显示鹰眼视图
  * @param zoomViewEnble 
  */
  public void setZoomViewEnble(boolean zoomViewEnble) {
    OptionsModuleJNI.Options_setZoomViewEnble(swigCPtr, this, zoomViewEnble);
  }

  /**
  * 鹰眼视图偏移
  * @param screenPos 
  */
  public void setZoomViewPadding(ScreenPos screenPos) {
    OptionsModuleJNI.Options_setZoomViewPadding(swigCPtr, this, ScreenPos.getCPtr(screenPos), screenPos);
  }

  /**
  * 鹰眼缩放比例
  * @param zoomViewScale 
  */
  public void setZoomViewScale(float zoomViewScale) {
    // The float scale is forwarded unchanged, with no Java-side range check.
    OptionsModuleJNI.Options_setZoomViewScale(swigCPtr, this, zoomViewScale);
  }

}
