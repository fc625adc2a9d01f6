/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.utils;

/**
 * Scrambles and unscrambles binary data with a key. The engine's own cipher is native and not
 * available, so this stand-in uses its own reversible transform: each byte is XORed with a stream
 * drawn from the key and the byte's position. The output has the input's length and goes into
 * dest, which must be as long as src (else false); decrypt undoes encrypt with the same key. Data
 * scrambled by the real engine cannot be read with it.
 */
public class ConfusionUtils {
  public static boolean encrypt(BinaryData src, String key, BinaryData dest) {
    return transform(src, key, dest);
  }

  public static boolean decrypt(BinaryData src, String key, BinaryData dest) {
    return transform(src, key, dest);
  }

  private static boolean transform(BinaryData src, String key, BinaryData dest) {
    if (src == null || key == null || dest == null || src.size() != dest.size()) {
      return false;
    }
    byte[] in = src.getData();
    byte[] k;
    try {
      k = key.getBytes("UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      return false;
    }
    long state = 0x9E3779B97F4A7C15L;
    for (byte b : k) {
      state = (state ^ (b & 0xff)) * 0x100000001B3L;
    }
    byte[] out = new byte[in.length];
    for (int i = 0; i < in.length; i++) {
      state ^= state << 13;
      state ^= state >>> 7;
      state ^= state << 17;
      out[i] = (byte) (in[i] ^ (state >>> 24));
    }
    dest.setData(out);
    return true;
  }
}
