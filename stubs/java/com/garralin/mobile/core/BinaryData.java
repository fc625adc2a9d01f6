/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class BinaryData {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public BinaryData(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof BinaryData) {
      copyFrom((BinaryData) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(BinaryData obj) {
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

  protected byte[] data = new byte[0];

  public BinaryData() {
  }

  public BinaryData(byte[] data) {
    this.data = data == null ? new byte[0] : data.clone();
  }

  private void copyFrom(BinaryData o) {
    data = o.data;
  }

  public long size() {
    return data.length;
  }

  public boolean empty() {
    return data.length == 0;
  }

  public byte[] getData() {
    return data.clone();
  }
}
