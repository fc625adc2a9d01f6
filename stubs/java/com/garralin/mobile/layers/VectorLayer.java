/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.ui.VectorElementClickInfo;

import com.garralin.mobile.Handles;

public class VectorLayer extends Layer {
  private long swigCPtr;

  public VectorLayer(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(VectorLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static VectorLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof VectorLayer) {
      return (VectorLayer) director;
    }
    String name = Handles.className(cPtr, "VectorLayer");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.layers." + name);
      return (VectorLayer) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new VectorLayer(cPtr, cMemoryOwn);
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
    super.delete();
  }

  public String swigGetClassName() {
    return Handles.className(swigCPtr, "VectorLayer");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  /** A layer showing the elements of dataSource; clicks on them go to the element event listener. */
  public VectorLayer(VectorDataSource dataSource) {
    this(Handles.construct("VectorLayer", VectorDataSource.getCPtr(dataSource), dataSource), true);
    Handles.put(swigCPtr, "DataSource", dataSource);
  }

  public VectorDataSource getDataSource() {
    Object ds = Handles.value(swigCPtr, "DataSource");
    return ds instanceof VectorDataSource ? (VectorDataSource) ds : null;
  }

  public VectorElementEventListener getVectorElementEventListener() {
    Object l = Handles.value(swigCPtr, "VectorElementEventListener");
    return l instanceof VectorElementEventListener ? (VectorElementEventListener) l : null;
  }

  public void setVectorElementEventListener(VectorElementEventListener listener) {
    Handles.put(swigCPtr, "VectorElementEventListener", listener);
  }

  public void setSelectedAvailable(boolean available) {
    Handles.put(swigCPtr, "SelectedAvailable", available);
  }

  public boolean isSelectedAvailable() {
    return Handles.getBoolean(swigCPtr, "SelectedAvailable");
  }

  /** Hands a click on one of this layer's elements to the listener; true when it was handled. */
  public boolean dispatchClick(VectorElementClickInfo clickInfo) {
    VectorElementEventListener l = getVectorElementEventListener();
    return l != null && l.onVectorElementClicked(clickInfo);
  }

}
