/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the engine names its byte buffer in two packages; this one is the core buffer that ConfusionUtils fills.
 */
package com.garralin.mobile.utils;

public class BinaryData extends com.garralin.mobile.core.BinaryData {

  public BinaryData(byte[] data) {
    super(data);
  }

  /** ConfusionUtils writes its output here. */
  void setData(byte[] data) {
    this.data = data;
  }
}
