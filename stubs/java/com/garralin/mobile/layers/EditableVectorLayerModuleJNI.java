/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the SWIG entry points of EditableVectorLayer, written in Java. The objects behind the handles live in
 * com.garralin.mobile.Handles; setters keep their values, getters give them back.
 */

package com.garralin.mobile.layers;

import com.garralin.mobile.datasources.VectorDataSource;
import com.garralin.mobile.vectorelements.VectorElement;
import com.garralin.mobile.Handles;

public class EditableVectorLayerModuleJNI {
  public static long EditableVectorLayer_getSelectedVectorElement(long a0, EditableVectorLayer a1) { return Handles.ptr(a0, "SelectedVectorElement"); }
  public static long EditableVectorLayer_getVectorEditEventListener(long a0, EditableVectorLayer a1) { return Handles.ptr(a0, "VectorEditEventListener"); }
  public static void EditableVectorLayer_setSelectedVectorElement(long a0, EditableVectorLayer a1, long a2, VectorElement a3) { Handles.set(a0, "SelectedVectorElement", new Object[] {a2, a3}); }
  public static void EditableVectorLayer_setVectorEditEventListener(long a0, EditableVectorLayer a1, long a2, VectorEditEventListener a3) { Handles.set(a0, "VectorEditEventListener", new Object[] {a2, a3}); }
  public static String EditableVectorLayer_swigGetClassName(long a0, EditableVectorLayer a1) { return Handles.className(a0, "EditableVectorLayer"); }
  public static Object EditableVectorLayer_swigGetDirectorObject(long a0, EditableVectorLayer a1) { return Handles.director(a0); }
  public static void delete_EditableVectorLayer(long a0) { Handles.release(a0); }
  public static long new_EditableVectorLayer(long a0, VectorDataSource a1) { return Handles.construct("EditableVectorLayer", a0, a1); }
}
