/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.graphics;

import com.garralin.mobile.core.BinaryData;

import com.garralin.mobile.Handles;

public class Bitmap {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public Bitmap(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof Bitmap) {
      copyFrom((Bitmap) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(Bitmap obj) {
    if (obj == null) {
      return 0;
    }
    synchronized (obj) {
      if (obj.swigCPtr == 0) {
        obj.swigCPtr = Handles.ref(obj);
      }
      return obj.swigCPtr;
    }
  }

  public synchronized void delete() {
    swigCPtr = 0;
    swigCMemOwn = false;
  }

  private int width;
  private int height;
  /** Pixels as ARGB ints, row by row from the top. */
  private int[] pixels = new int[0];

  public Bitmap() {
  }

  public Bitmap(int width, int height, int[] argb) {
    this.width = width;
    this.height = height;
    this.pixels = argb;
  }

  private void copyFrom(Bitmap o) {
    width = o.width;
    height = o.height;
    pixels = o.pixels;
  }

  /** Decodes a PNG or JPEG image. */
  public static Bitmap createFromCompressed(BinaryData compressedData) {
    byte[] d = compressedData.getData();
    android.graphics.Bitmap b = android.graphics.BitmapFactory.decodeByteArray(d, 0, d.length);
    return b == null ? null : com.garralin.mobile.utils.BitmapUtils.createBitmapFromAndroidBitmap(b);
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public int[] getPixels() {
    return pixels;
  }
}
