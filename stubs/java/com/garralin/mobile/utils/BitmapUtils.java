/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.utils;

import com.garralin.mobile.graphics.Bitmap;

/** Converts between the engine's Bitmap (ARGB pixels) and android.graphics.Bitmap. */
public class BitmapUtils {
  public static android.graphics.Bitmap createAndroidBitmapFromBitmap(Bitmap bitmap) {
    if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
      return null;
    }
    return android.graphics.Bitmap.createBitmap(bitmap.getPixels(), bitmap.getWidth(), bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
  }

  public static Bitmap createBitmapFromAndroidBitmap(android.graphics.Bitmap androidBitmap) {
    if (androidBitmap == null) {
      return null;
    }
    int w = androidBitmap.getWidth();
    int h = androidBitmap.getHeight();
    int[] pixels = new int[w * h];
    androidBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    return new Bitmap(w, h, pixels);
  }

  public static Bitmap loadBitmapFromAssets(String assetPath) {
    return null;
  }
}
