/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.styles;

import com.garralin.mobile.Handles;

/**
 * Each setter writes through Handles.put, but only isScaleWithDPI reads a value back.
 * swigCreatePolymorphicInstance reuses the wrapper already bound to the handle. Failing that, it
 * builds one by reflection from the engine class name, and falls back to this class if that lookup
 * or construction throws. delete releases an owned handle once, then calls super.delete.
 */
public class BillboardStyleBuilder extends StyleBuilder {
  private long swigCPtr;

  public BillboardStyleBuilder(long cPtr, boolean cMemoryOwn) {
    super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
    Handles.bind(cPtr, this);
  }

  public static long getCPtr(BillboardStyleBuilder obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /** The wrapper bound to the handle, else a new one of the class the engine object has. */
  public static BillboardStyleBuilder swigCreatePolymorphicInstance(long cPtr, boolean cMemoryOwn) {
    if (cPtr == 0) {
      return null;
    }
    Object director = Handles.director(cPtr);
    if (director instanceof BillboardStyleBuilder) {
      return (BillboardStyleBuilder) director;
    }
    String name = Handles.className(cPtr, "BillboardStyleBuilder");
    try {
      Class<?> c = Class.forName("com.garralin.mobile.styles." + name);
      return (BillboardStyleBuilder) c.getDeclaredConstructor(long.class, boolean.class).newInstance(cPtr, cMemoryOwn);
    } catch (Exception e) {
      return new BillboardStyleBuilder(cPtr, cMemoryOwn);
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
    return Handles.className(swigCPtr, "BillboardStyleBuilder");
  }

  public Object swigGetDirectorObject() {
    return Handles.director(swigCPtr);
  }

  public BillboardStyleBuilder() {
    this(Handles.construct("BillboardStyleBuilder"), true);
  }

  public void setScaleWithDPI(boolean scaleWithDPI) {
    Handles.put(swigCPtr, "ScaleWithDPI", scaleWithDPI);
  }

  public boolean isScaleWithDPI() {
    return Handles.getBoolean(swigCPtr, "ScaleWithDPI");
  }

  public void setHideIfOverlapped(boolean hideIfOverlapped) {
    Handles.put(swigCPtr, "HideIfOverlapped", hideIfOverlapped);
  }

  public void setPlacementPriority(int placementPriority) {
    Handles.put(swigCPtr, "PlacementPriority", placementPriority);
  }

  public void setAnchorPoint(float anchorPointX, float anchorPointY) {
    Handles.put(swigCPtr, "AnchorPointX", anchorPointX);
    Handles.put(swigCPtr, "AnchorPointY", anchorPointY);
  }

  public void setAttachAnchorPoint(float attachAnchorPointX, float attachAnchorPointY) {
    Handles.put(swigCPtr, "AttachAnchorPointX", attachAnchorPointX);
    Handles.put(swigCPtr, "AttachAnchorPointY", attachAnchorPointY);
  }

  public void setHorizontalOffset(float horizontalOffset) {
    Handles.put(swigCPtr, "HorizontalOffset", horizontalOffset);
  }

  public void setVerticalOffset(float verticalOffset) {
    Handles.put(swigCPtr, "VerticalOffset", verticalOffset);
  }

}
