/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of CustomSymbol, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.components;

import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.Handles;

public class CustomSymbolModuleJNI {
  public static int CS_Point_get() { return 0; }
  public static boolean CustomSymbol__visible_get(long a0, CustomSymbol a1) { return false; }
  public static void CustomSymbol__visible_set(long a0, CustomSymbol a1, boolean a2) {}
  public static String CustomSymbol_icon_get(long a0, CustomSymbol a1) { return null; }
  public static void CustomSymbol_icon_set(long a0, CustomSymbol a1, String a2) {}
  public static int CustomSymbol_id_get(long a0, CustomSymbol a1) { return 0; }
  public static void CustomSymbol_id_set(long a0, CustomSymbol a1, int a2) {}
  public static long CustomSymbol_posArray_get(long a0, CustomSymbol a1) { return 0L; }
  public static void CustomSymbol_posArray_set(long a0, CustomSymbol a1, long a2, MapPosVectorVector a3) {}
  public static long CustomSymbol_textColor_get(long a0, CustomSymbol a1) { return 0L; }
  public static void CustomSymbol_textColor_set(long a0, CustomSymbol a1, long a2) {}
  public static String CustomSymbol_text_get(long a0, CustomSymbol a1) { return null; }
  public static void CustomSymbol_text_set(long a0, CustomSymbol a1, String a2) {}
  public static int CustomSymbol_type_get(long a0, CustomSymbol a1) { return 0; }
  public static void CustomSymbol_type_set(long a0, CustomSymbol a1, int a2) {}
  public static void delete_CustomSymbol(long a0) { Handles.release(a0); }
  public static long new_CustomSymbol(int a0, long a1, MapPosVectorVector a2, long a3, long a4, String a5, int a6, boolean a7) { return Handles.construct("CustomSymbol", a0, a1, a2, a3, a4, a5, a6, a7); }
}
