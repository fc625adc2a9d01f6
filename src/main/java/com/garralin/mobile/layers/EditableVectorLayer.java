/*
 * Wraps a native editable vector layer in a Java proxy that adds a selected vector element and an
 * edit-event listener on top of VectorLayer. The proxy keeps its own private copy of the native
 * address alongside the one passed up to VectorLayer. delete clears that copy, frees the native
 * object once if this proxy owns it, and then continues up the superclass chain.
 * swigCreatePolymorphicInstance turns a raw native address into the most specific proxy, reusing a
 * director-bound Java object when one exists.
 */
package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.utils.Log;
import com.garralin.mobile.vectorelements.VectorElement;

public class EditableVectorLayer extends VectorLayer {
  private long swigCPtr;

  public EditableVectorLayer(long cPtr, boolean cMemoryOwn) {
     super(cPtr, cMemoryOwn);
     swigCPtr = cPtr;
  }

  public static long getCPtr(EditableVectorLayer obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Address 0 yields null. Otherwise the native class name is prefixed with this package, so a
   * name such as "EditableVectorLayer" loads com.garralin.mobile.layers.EditableVectorLayer, and
   * that class's (long, boolean) constructor is invoked. Any exception, such as an unknown name,
   * is logged and yields null.
   */
  public static EditableVectorLayer swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    
    {
       // first try to retrieve Java proxy object from director
       Object director = EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetDirectorObject(cPtr, null);
       if (director != null) {
          return (EditableVectorLayer)director;
       }
    }

    String className = EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetClassName(cPtr, null);

    try {
        @SuppressWarnings({ "unchecked" })
        Class<EditableVectorLayer> clazz = (Class<EditableVectorLayer>)Class.forName("com.garralin.mobile.layers." + className);
        java.lang.reflect.Constructor<EditableVectorLayer> constructor = clazz.getDeclaredConstructor(long.class, boolean.class);
        return constructor.newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
        Log.error("garralin Mobile SDK: Could not instantiate class: " + className + " error: " + e.getMessage());
    }
    return null;
  }

  /**
   * Synchronized, so concurrent calls cannot both free the native object. The ownership flag is
   * cleared before the native delete. When the chain reaches Layer.delete, it finds swigCMemOwn
   * already false and only zeroes its own address.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        EditableVectorLayerModuleJNI.delete_EditableVectorLayer(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Runs delete when the garbage collector finalizes the proxy, so an owned native object is freed
   * even if delete is never called explicitly.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Builds a new native layer over the data source and marks this proxy as its owner (true).
   */
  public EditableVectorLayer(VectorDataSource dataSource) {
    this(EditableVectorLayerModuleJNI.new_EditableVectorLayer(VectorDataSource.getCPtr(dataSource), dataSource), true);
  }

  /**
   * A zero address means nothing is selected and yields null. Any other address is wrapped with
   * ownership true.
   */
  public VectorElement getSelectedVectorElement() {
    long cPtr = EditableVectorLayerModuleJNI.EditableVectorLayer_getSelectedVectorElement(swigCPtr, this);
    return (cPtr == 0) ? null : VectorElement.swigCreatePolymorphicInstance(cPtr, true);
  }

  /**
   * Returns null when no listener is set on the native side. Otherwise it resolves a proxy through
   * the listener's polymorphic factory.
   */
  public VectorEditEventListener getVectorEditEventListener() {
    long cPtr = EditableVectorLayerModuleJNI.EditableVectorLayer_getVectorEditEventListener(swigCPtr, this);
    return (cPtr == 0) ? null : VectorEditEventListener.swigCreatePolymorphicInstance(cPtr, true);
  }

  public void setSelectedVectorElement(VectorElement element) {
    EditableVectorLayerModuleJNI.EditableVectorLayer_setSelectedVectorElement(swigCPtr, this, VectorElement.getCPtr(element), element);
  }

  public void setVectorEditEventListener(VectorEditEventListener listener) {
    EditableVectorLayerModuleJNI.EditableVectorLayer_setVectorEditEventListener(swigCPtr, this, VectorEditEventListener.getCPtr(listener), listener);
  }

  public String swigGetClassName() {
    return EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetClassName(swigCPtr, this);
  }

  public Object swigGetDirectorObject() {
    return EditableVectorLayerModuleJNI.EditableVectorLayer_swigGetDirectorObject(swigCPtr, this);
  }

}
