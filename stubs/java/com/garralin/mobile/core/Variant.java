/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * a plain Java class with the members the app and the engine wrappers use.
 */
package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class Variant {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /** Copies the value a returned handle names (0 gives the empty value). */
  public Variant(long cPtr, boolean cMemoryOwn) {
    Object o = Handles.get(cPtr);
    if (o instanceof Variant) {
      copyFrom((Variant) o);
    }
    Handles.taken(cPtr);
    swigCMemOwn = cMemoryOwn;
  }

  /**
   * Unlike a SWIG-generated getCPtr, which only returns the stored pointer, this one registers the
   * object with Handles on its first call and then reuses that handle.
   */
  public static long getCPtr(Variant obj) {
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

  /**
   * Only forgets the handle and drops ownership: unlike a SWIG-generated delete, which hands an
   * owned handle to the module's delete entry point, nothing is released here.
   */
  public synchronized void delete() {
    swigCPtr = 0;
    swigCMemOwn = false;
  }

  private Object value;

  public Variant() {
  }

  public Variant(boolean b) {
    value = b;
  }

  public Variant(long l) {
    value = l;
  }

  public Variant(double d) {
    value = d;
  }

  public Variant(String s) {
    value = s;
  }

  private void copyFrom(Variant o) {
    value = o.value;
  }

  public VariantType getType() {
    if (value == null) {
      return VariantType.VARIANT_TYPE_NULL;
    } else if (value instanceof String) {
      return VariantType.VARIANT_TYPE_STRING;
    } else if (value instanceof Boolean) {
      return VariantType.VARIANT_TYPE_BOOL;
    } else if (value instanceof Long) {
      return VariantType.VARIANT_TYPE_INTEGER;
    }
    return VariantType.VARIANT_TYPE_DOUBLE;
  }

  public String getString() {
    return value == null ? "" : value.toString();
  }

  public boolean getBool() {
    return value instanceof Boolean ? (Boolean) value : value instanceof Number && ((Number) value).doubleValue() != 0;
  }

  public long getLong() {
    if (value instanceof Number) {
      return ((Number) value).longValue();
    }
    if (value instanceof String) {
      try {
        return Long.parseLong(((String) value).trim());
      } catch (NumberFormatException e) {
        return 0;
      }
    }
    return value instanceof Boolean && (Boolean) value ? 1 : 0;
  }

  public double getDouble() {
    if (value instanceof Number) {
      return ((Number) value).doubleValue();
    }
    if (value instanceof String) {
      try {
        return Double.parseDouble(((String) value).trim());
      } catch (NumberFormatException e) {
        return 0;
      }
    }
    return value instanceof Boolean && (Boolean) value ? 1 : 0;
  }

  public boolean equals(Object obj) {
    return obj instanceof Variant && (value == null ? ((Variant) obj).value == null : value.equals(((Variant) obj).value));
  }

  public int hashCode() {
    return value == null ? 0 : value.hashCode();
  }

  public String toString() {
    return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
  }
}
