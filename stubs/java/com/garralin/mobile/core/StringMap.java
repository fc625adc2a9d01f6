/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class StringMap {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public StringMap(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof StringMap) {
      copyFrom((StringMap) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  public static long getCPtr(StringMap obj) {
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

  private java.util.Map<String, String> map = new java.util.LinkedHashMap<String, String>();

  public StringMap() {
  }

  private void copyFrom(StringMap o) {
    map = new java.util.LinkedHashMap<String, String>(o.map);
  }

  public long size() {
    return map.size();
  }

  public boolean empty() {
    return map.isEmpty();
  }

  public void clear() {
    map.clear();
  }

  public String get(String key) {
    String v = map.get(key);
    if (v == null) {
      throw new IndexOutOfBoundsException("key not found");
    }
    return v;
  }

  public void set(String key, String value) {
    map.put(key, value);
  }

  public void del(String key) {
    if (map.remove(key) == null) {
      throw new IndexOutOfBoundsException("key not found");
    }
  }

  public boolean has_key(String key) {
    return map.containsKey(key);
  }

  public java.util.Map<String, String> asMap() {
    return java.util.Collections.unmodifiableMap(map);
  }

  public String toString() {
    return map.toString();
  }
}
