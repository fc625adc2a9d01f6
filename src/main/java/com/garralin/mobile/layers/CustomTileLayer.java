/*
 * Wraps a native tile layer in a Java object that keeps its pointer and forwards the texture-cache
 * and class-name calls to CustomTileLayerModuleJNI. Instances come from a data source, which owns
 * the new native object, or from an existing pointer through swigCreatePolymorphicInstance.
 * delete, also reached from finalize, frees an owned pointer at most once before TileLayer runs
 * its own cleanup.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.TileDataSource;
import com.garralin.mobile.utils.Log;

public class CustomTileLayer extends TileLayer {
  /**
   * This class's own copy of the pointer, set to zero by delete.
   */
  private long swigCPtr;

  public CustomTileLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public CustomTileLayer(TileDataSource dataSource) {
    // Passing true makes this wrapper the owner of the native layer.
    this(CustomTileLayerModuleJNI.new_CustomTileLayer(TileDataSource.getCPtr(dataSource), dataSource), true);
  }

  public static long getCPtr(CustomTileLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public static CustomTileLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }

    // A director object, which exists when a Java subclass backs the native object, is returned
    // directly to keep its identity.
    Object director = CustomTileLayerModuleJNI.CustomTileLayer_swigGetDirectorObject(cPtr, null);
    if (director != null) {
      return (CustomTileLayer)director;
    }
    
    // Otherwise the class name selects a wrapper in this package, built through its (long,
    // boolean) constructor.
    String className = CustomTileLayerModuleJNI.CustomTileLayer_swigGetClassName(cPtr, null);
    try {
      Class<?> cls = Class.forName("com.garralin.mobile.layers." + className);
      Class<?>[] paramTypes = { Long.TYPE, Boolean.TYPE };
      Object[] params = { cPtr, new Boolean(cMemoryOwn) };
      java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor(paramTypes);
      Object obj = constructor.newInstance(params);
      return (CustomTileLayer)obj;
    } catch (Exception e) {
      // Failures are logged and the method returns null.
      Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }

    return null;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing ownership before the native delete stops a second call from freeing it twice.
        swigCMemOwn = false;
        CustomTileLayerModuleJNI.delete_CustomTileLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  protected void finalize() {
    delete();
  }

  public long getTextureCacheCapacity()
  {
    return CustomTileLayerModuleJNI.CustomTileLayer_getTextureCacheCapacity(swigCPtr, this);
  }

  public void setTextureCacheCapacity(long size)
  {
    CustomTileLayerModuleJNI.CustomTileLayer_setTextureCacheCapacity(swigCPtr, this, size);
  }

  public String swigGetClassName() {
    return CustomTileLayerModuleJNI.CustomTileLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return CustomTileLayerModuleJNI.CustomTileLayer_swigGetDirectorObject(swigCPtr, this);
  }
}
