/*
 * Wraps a native redraw-request listener. The no-argument constructor creates a native listener,
 * owns it and connects it to this Java object. The (long, boolean) constructor wraps an existing
 * pointer, and swigCreatePolymorphicInstance picks the Java class for a bare pointer from the name
 * the native side reports. onRedrawRequested chooses its native entry point by runtime class. The
 * swigCMemOwn flag decides whether delete frees the native object.
 */
package com.garralin.mobile.renderers;

import com.garralin.mobile.utils.Log;

public class RedrawRequestListener {
	private long swigCPtr;

	protected boolean swigCMemOwn;

	public RedrawRequestListener(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	public static long getCPtr(RedrawRequestListener obj) {
		return obj == null ? 0L : obj.swigCPtr;
	}

	public static RedrawRequestListener swigCreatePolymorphicInstance(
			long cPtr, boolean cMemoryOwn) {
		// A zero pointer maps to null, with no native call.
		if (cPtr == 0L) {
			return null;
		}
		Object baseObj = RedrawRequestListenerModuleJNI
				.RedrawRequestListener_swigGetDirectorObject(cPtr, null);
		// A non-null result is an existing Java object for this pointer and is reused as is.
		if (baseObj != null) {
			return (RedrawRequestListener) baseObj;
		}
		String className = RedrawRequestListenerModuleJNI
				.RedrawRequestListener_swigGetClassName(cPtr, null);
		try {
			Class<?> swigClass = Class
					.forName("com.garralin.mobile.renderers." + className);
			java.lang.reflect.Constructor<?> swigConstructor = swigClass
					.getDeclaredConstructor(new Class[] { Long.TYPE,
							Boolean.TYPE });
			Object swigInstance = swigConstructor.newInstance(new Object[] {
					Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) });
			return (RedrawRequestListener) swigInstance;
		} catch (Exception exc) {
			// Any reflection or cast failure is logged, and the method then returns null.
			Log.error("garralin Mobile SDK: Could not instantiate class: "
							+ className + " error: " + exc.getMessage());
		}
		return null;
	}

	public RedrawRequestListener() {
		this(RedrawRequestListenerModuleJNI.new_RedrawRequestListener(), true);
		// Runs after this(...) has set swigCPtr and swigCMemOwn, because both values are passed to
		// the native connect.
		RedrawRequestListenerModuleJNI.RedrawRequestListener_director_connect(
				this, this.swigCPtr, this.swigCMemOwn, true);
	}

	public synchronized void delete() {
		if (this.swigCPtr != 0L) {
			if (this.swigCMemOwn) {
				// Cleared before the native delete, so repeated calls or the finalizer cannot free
				// the pointer twice.
				this.swigCMemOwn = false;
				RedrawRequestListenerModuleJNI
						.delete_RedrawRequestListener(this.swigCPtr);
			}
			this.swigCPtr = 0L;
		}
	}

	protected void finalize() {
		delete();
	}

	public void onRedrawRequested() {
		// A plain instance calls the ordinary native method. A subclass calling
		// super.onRedrawRequested() lands here with another runtime class and uses the
		// SwigExplicit entry point.
		if (getClass() == RedrawRequestListener.class)
			RedrawRequestListenerModuleJNI
					.RedrawRequestListener_onRedrawRequested(this.swigCPtr, this);
		else
			RedrawRequestListenerModuleJNI
					.RedrawRequestListener_onRedrawRequestedSwigExplicitRedrawRequestListener(
							this.swigCPtr, this);
	}

	protected void swigDirectorDisconnect() {
		// Clearing ownership first means delete only zeroes the pointer and does not free the
		// native object.
		this.swigCMemOwn = false;
		delete();
	}

	public void swigReleaseOwnership() {
		// After this, delete and finalize leave the native object alone. The native side learns of
		// the change through change_ownership.
		this.swigCMemOwn = false;
		RedrawRequestListenerModuleJNI.RedrawRequestListener_change_ownership(
				this, this.swigCPtr, false);
	}

	public void swigTakeOwnership() {
		// After this, delete or finalize will free the native object, and the native side is told
		// the same.
		this.swigCMemOwn = true;
		RedrawRequestListenerModuleJNI.RedrawRequestListener_change_ownership(
				this, this.swigCPtr, true);
	}

	public String swigGetClassName() {
		return RedrawRequestListenerModuleJNI
				.RedrawRequestListener_swigGetClassName(this.swigCPtr, this);
	}

	public Object swigGetDirectorObject() {
		return RedrawRequestListenerModuleJNI
				.RedrawRequestListener_swigGetDirectorObject(this.swigCPtr, this);
	}
}
