/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of LicenseManager, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.components;

import com.garralin.mobile.Handles;

public class LicenseManagerModuleJNI {
  public static boolean LicenseManager_getPackageEncryptionKey(long a0, LicenseManager a1, long a2) { return false; }
  public static boolean LicenseManager_getParameter__SWIG_0(long a0, LicenseManager a1, String a2, long a3, boolean a4) { return false; }
  public static boolean LicenseManager_getParameter__SWIG_1(long a0, LicenseManager a1, String a2, long a3) { return false; }
  public static void delete_LicenseManager(long a0) { Handles.release(a0); }
}
