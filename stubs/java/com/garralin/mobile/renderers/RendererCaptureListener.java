/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.renderers;

import com.garralin.mobile.graphics.Bitmap;

/** Receives the picture of the map that MapRenderer.captureRendering takes. */
public class RendererCaptureListener {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public RendererCaptureListener() {
  }

  public RendererCaptureListener(long cPtr, boolean cMemoryOwn) {
    swigCPtr = cPtr;
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(RendererCaptureListener obj) {
    if (obj == null) {
      return 0;
    }
    synchronized (obj) {
      if (obj.swigCPtr == 0) {
        obj.swigCPtr = com.garralin.mobile.Handles.ref(obj);
      }
      return obj.swigCPtr;
    }
  }

  public synchronized void delete() {
    swigCPtr = 0;
    swigCMemOwn = false;
  }

  public void onMapRendered(Bitmap bitmap) {
  }
}
