/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.vectorelements;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.geometry.Geometry;

import com.garralin.mobile.Handles;

public class VectorElement {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public VectorElement(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(VectorElement obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static VectorElement swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof VectorElement) {
      return (VectorElement) director;
    }
    String name = Handles.className(cPtr, "VectorElement");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.vectorelements." + name);
      return (VectorElement) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new VectorElement(cPtr, cMemoryOwn);
    }
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        Handles.release(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String swigGetClassName() {
    return Handles.className(swigCPtr, "VectorElement");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  private final java.util.Map<String, Variant> metaData = new java.util.HashMap<String, Variant>();
  private boolean visible = true;
  private boolean autoNotify = true;
  private long id = -1;

  /** The element's geometry (base projection). */
  public Geometry getGeometry() {
    return Handles.geometry(swigCPtr);
  }

  public MapBounds getBounds() {
    Geometry g = getGeometry();
    return g == null ? new MapBounds() : g.getBounds();
  }

  public Variant getMetaDataElement(String key) {
    synchronized (metaData) {
      Variant v = metaData.get(key);
      return v == null ? new Variant() : v;
    }
  }

  public void setMetaDataElement(String key, Variant element) {
    synchronized (metaData) {
      metaData.put(key, element);
    }
  }

  public boolean containsMetaDataKey(String key) {
    synchronized (metaData) {
      return metaData.containsKey(key);
    }
  }

  public void clearMetaData() {
    synchronized (metaData) {
      metaData.clear();
    }
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /** Whether a change of the element is passed on to its data source at once. */
  public void autoNotifyElementChanged(boolean autoNotify) {
    this.autoNotify = autoNotify;
  }

  public boolean isAutoNotifyElementChanged() {
    return autoNotify;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

}
