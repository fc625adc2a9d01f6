/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of LicenseManagerListener, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.components;

import com.garralin.mobile.Handles;

public class LicenseManagerListenerModuleJNI {
  public static void LicenseManagerListener_change_ownership(LicenseManagerListener a0, long a1, boolean a2) {}
  public static void LicenseManagerListener_director_connect(LicenseManagerListener a0, long a1, boolean a2, boolean a3) { Handles.bind(a1, a0); }
  public static void LicenseManagerListener_onLicenseUpdated(long a0, LicenseManagerListener a1, String a2) {}
  public static String LicenseManagerListener_swigGetClassName(long a0, LicenseManagerListener a1) { return Handles.className(a0, "LicenseManagerListener"); }
  public static Object LicenseManagerListener_swigGetDirectorObject(long a0, LicenseManagerListener a1) { return Handles.director(a0); }
  public static void delete_LicenseManagerListener(long a0) { Handles.release(a0); }
  public static long new_LicenseManagerListener() { return Handles.construct("LicenseManagerListener"); }
}
