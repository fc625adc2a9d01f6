/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of Label, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.styles.LabelStyle;
import java.lang.reflect.Constructor;
import com.garralin.mobile.Handles;

public class LabelModuleJNI {
  public static long Label_drawBitmap(long a0, Label a1, float a2) { return 0L; }
  public static long Label_getStyle(long a0, Label a1) { return Handles.ptr(a0, "Style"); }
  public static void Label_setStyle(long a0, Label a1, long a2, LabelStyle a3) { Handles.set(a0, "Style", new Object[] {a2, a3}); }
  public static String Label_swigGetClassName(long a0, Label a1) { return Handles.className(a0, "Label"); }
  public static Object Label_swigGetDirectorObject(long a0, Label a1) { return Handles.director(a0); }
  public static void delete_Label(long a0) { Handles.release(a0); }
}
