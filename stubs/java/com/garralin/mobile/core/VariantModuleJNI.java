/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Variant, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.core;

import com.garralin.mobile.Handles;

public class VariantModuleJNI {
  public static void VariantVector_add(long a0, VariantVector a1, long a2, Variant a3) {}
  public static long VariantVector_capacity(long a0, VariantVector a1) { return 0L; }
  public static void VariantVector_clear(long a0, VariantVector a1) {}
  public static long VariantVector_get(long a0, VariantVector a1, int a2) { return 0L; }
  public static boolean VariantVector_isEmpty(long a0, VariantVector a1) { return Handles.getBoolean(a0, "Empty"); }
  public static void VariantVector_reserve(long a0, VariantVector a1, long a2) {}
  public static void VariantVector_set(long a0, VariantVector a1, int a2, long a3, Variant a4) {}
  public static long VariantVector_size(long a0, VariantVector a1) { return 0L; }
  public static void delete_VariantVector(long a0) { Handles.release(a0); }
  public static long new_VariantVector__SWIG_0() { return Handles.construct("VariantVector"); }
  public static long new_VariantVector__SWIG_1(long a0) { return Handles.construct("VariantVector", a0); }
}
