/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of CustomPopupHandler, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.vectorelements;

import com.garralin.mobile.graphics.Bitmap;
import com.garralin.mobile.ui.PopupClickInfo;
import com.garralin.mobile.ui.PopupDrawInfo;
import java.lang.reflect.Constructor;
import com.garralin.mobile.Handles;

public class CustomPopupHandlerModuleJNI {
  public static void CustomPopupHandler_change_ownership(CustomPopupHandler a0, long a1, boolean a2) {}
  public static void CustomPopupHandler_director_connect(CustomPopupHandler a0, long a1, boolean a2, boolean a3) { Handles.bind(a1, a0); }
  public static long CustomPopupHandler_onDrawPopup(long a0, CustomPopupHandler a1, long a2, PopupDrawInfo a3) { return 0L; }
  public static long CustomPopupHandler_onDrawPopupSwigExplicitCustomPopupHandler(long a0, CustomPopupHandler a1, long a2, PopupDrawInfo a3) { return 0L; }
  public static boolean CustomPopupHandler_onPopupClicked(long a0, CustomPopupHandler a1, long a2, PopupClickInfo a3) { return false; }
  public static boolean CustomPopupHandler_onPopupClickedSwigExplicitCustomPopupHandler(long a0, CustomPopupHandler a1, long a2, PopupClickInfo a3) { return false; }
  public static String CustomPopupHandler_swigGetClassName(long a0, CustomPopupHandler a1) { return Handles.className(a0, "CustomPopupHandler"); }
  public static Object CustomPopupHandler_swigGetDirectorObject(long a0, CustomPopupHandler a1) { return Handles.director(a0); }
  public static void delete_CustomPopupHandler(long a0) { Handles.release(a0); }
  public static long new_CustomPopupHandler() { return Handles.construct("CustomPopupHandler"); }
}
