/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.utils;

/**
 * Scrambles and unscrambles binary data with a key. The engine's own cipher is native and not
 * available, so this stand-in uses its own reversible transform: each byte is XORed with a stream
 * drawn from the key and the byte's position. The output has the input's length, and decrypt undoes
 * encrypt with the same key and salt (data scrambled by the real engine cannot be read with it).
 */
public class ConfusionUtils {
  public static BinaryData encrypt(BinaryData data, String key, BinaryData salt) {
    return new BinaryData(transform(data.getData(), key, salt == null ? new byte[0] : salt.getData()));
  }

  public static BinaryData decrypt(BinaryData data, String key, BinaryData salt) {
    return new BinaryData(transform(data.getData(), key, salt == null ? new byte[0] : salt.getData()));
  }

  private static byte[] transform(byte[] in, String key, byte[] salt) {
    byte[] k;
    try {
      k = (key == null ? "" : key).getBytes("UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      k = new byte[0];
    }
    long state = 0x9E3779B97F4A7C15L;
    for (byte b : k) {
      state = (state ^ (b & 0xff)) * 0x100000001B3L;
    }
    for (byte b : salt) {
      state = (state ^ (b & 0xff)) * 0x100000001B3L;
    }
    byte[] out = new byte[in.length];
    for (int i = 0; i < in.length; i++) {
      state ^= state << 13;
      state ^= state >>> 7;
      state ^= state << 17;
      out[i] = (byte) (in[i] ^ (state >>> 24));
    }
    return out;
  }
}
