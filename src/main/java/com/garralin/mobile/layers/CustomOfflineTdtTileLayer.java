/*
 * Wraps a native offline tile layer in a Java object that keeps its pointer and forwards the
 * texture-cache and class-name calls to CustomOfflineTdtTileLayerModuleJNI. Wrappers are built
 * from a data source, which owns the new native object, or from an existing pointer through
 * swigCreatePolymorphicInstance. delete, also reached from finalize, frees the pointer at most
 * once and then lets TileLayer clean up.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;

public class CustomOfflineTdtTileLayer extends TileLayer {
  /**
   * Separate from the TileLayer copy and set to zero by delete.
   */
  private long swigCPtr;

  public CustomOfflineTdtTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public CustomOfflineTdtTileLayer(TileDataSource dataSource) {
    // The true flag gives this wrapper ownership of the native layer.
    this(CustomOfflineTdtTileLayerModuleJNI.new_CustomOfflineTdtTileLayer(TileDataSource.getCPtr(dataSource), dataSource), true);
  }

  public static long getCPtr(CustomOfflineTdtTileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public static CustomOfflineTdtTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }

    // A Java-backed director instance is returned as is; otherwise the native class name selects a
    // wrapper in this package.
    Object director = CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (CustomOfflineTdtTileLayer)director;
    }
    
    String className = CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + className);
      Class<?>[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] params = { cPtr, new Boolean(cMemoryOwn) };
      java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(paramTypes);
      Object obj = constructor.newInstance(params);
      return (CustomOfflineTdtTileLayer)obj;
    } catch (Exception e) {
      // Lookup or construction failures are logged and end in null.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }

    return null;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Ownership is cleared before the native delete, so a repeated call does nothing here.
        swigCMemOwn = false;
        CustomOfflineTdtTileLayerModuleJNI.delete_CustomOfflineTdtTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Called even when the pointer is already zero, so the base class still releases its own copy.
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public long getTextureCacheCapacity()
  {
    return CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_getTextureCacheCapacity(swigCPtr, this);
  }

  public void setTextureCacheCapacity(long size)
  {
    CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_setTextureCacheCapacity(swigCPtr, this, size);
  }

  public String swigGetClassName() {
    return CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CustomOfflineTdtTileLayerModuleJNI.CustomOfflineTdtTileLayer_swigGetDirectorObject(swigCPtr, this);
  }
}
