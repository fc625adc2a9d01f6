/*
 * Frame-drawing callback object with two ways in. The no-argument constructor creates a native
 * listener, owns it and connects it to this Java object, while the (long, boolean) constructor
 * wraps an existing native pointer. The two draw callbacks choose their native entry point by
 * runtime class. swigReleaseOwnership and swigTakeOwnership move the duty to free the native
 * object between Java and native code, both in the flag and on the native side.
 * swigDirectorDisconnect drops this wrapper's pointer without freeing.
 */
package com.garralin.mobile.renderers;

import com.garralin.mobile.utils.Log;

public class MapRendererListener {
	private long swigCPtr;

	protected boolean swigCMemOwn;

	public MapRendererListener(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	public static long getCPtr(MapRendererListener obj) {
		return obj == null ? 0L : obj.swigCPtr;
	}

	public static MapRendererListener swigCreatePolymorphicInstance(
			long cPtr, boolean cMemoryOwn) {
		if (cPtr == 0L) {
			return null;
		}
		// A non-null result is an existing Java object bound to this pointer and is returned
		// instead of a new wrapper.
		Object baseObj = MapRendererListenerModuleJNI
				.MapRendererListener_swigGetDirectorObject(cPtr, null);
		if (baseObj != null) {
			return (MapRendererListener) baseObj;
		}
		String className = MapRendererListenerModuleJNI
				.MapRendererListener_swigGetClassName(cPtr, null);
		try {
			// For example, a reported name of MapRendererListener resolves to this class in the
			// renderers package, which must declare a (long, boolean) constructor.
			Class<?> swigClass = Class
					.forName("com.garralin.mobile.renderers." + className);
			java.lang.reflect.Constructor<?> swigConstructor = swigClass
					.getDeclaredConstructor(new Class[] { Long.TYPE,
							Boolean.TYPE });
			Object swigInstance = swigConstructor.newInstance(new Object[] {
					cPtr, Boolean.valueOf(cMemoryOwn) });
			return (MapRendererListener) swigInstance;
		} catch (Exception exc) {
			Log.error("garralin Mobile SDK: Could not instantiate class: "
							+ className + " error: " + exc.getMessage());
		}
		return null;
	}

	public MapRendererListener() {
		this(MapRendererListenerModuleJNI.new_MapRendererListener(), true);
		// Must come after this(...), because it passes the swigCPtr and swigCMemOwn values that
		// call has just set.
		MapRendererListenerModuleJNI.MapRendererListener_director_connect(this,
				this.swigCPtr, this.swigCMemOwn, true);
	}

	public synchronized void delete() {
		if (this.swigCPtr != 0L) {
			if (this.swigCMemOwn) {
				this.swigCMemOwn = false;
				MapRendererListenerModuleJNI
						.delete_MapRendererListener(this.swigCPtr);
			}
			this.swigCPtr = 0L;
		}
	}

	protected void finalize() {
		delete();
	}

	public void onAfterDrawFrame() {
		// On a plain instance, the ordinary native method runs. A subclass that calls
		// super.onAfterDrawFrame() arrives here with a different runtime class and takes the
		// SwigExplicit entry point instead.
		if (getClass() == MapRendererListener.class)
			MapRendererListenerModuleJNI.MapRendererListener_onAfterDrawFrame(
					this.swigCPtr, this);
		else
			MapRendererListenerModuleJNI
					.MapRendererListener_onAfterDrawFrameSwigExplicitMapRendererListener(
							this.swigCPtr, this);
	}

	public void onBeforeDrawFrame() {
		// The same runtime-class choice as onAfterDrawFrame, applied to the before-draw callback.
		if (getClass() == MapRendererListener.class)
			MapRendererListenerModuleJNI.MapRendererListener_onBeforeDrawFrame(
					this.swigCPtr, this);
		else
			MapRendererListenerModuleJNI
					.MapRendererListener_onBeforeDrawFrameSwigExplicitMapRendererListener(
							this.swigCPtr, this);
	}

	protected void swigDirectorDisconnect() {
		// Ownership is cleared first, so delete only zeroes the pointer and leaves the native
		// object in place.
		this.swigCMemOwn = false;
		delete();
	}

	public void swigReleaseOwnership() {
		// After this, delete and finalize will not free the native object. change_ownership tells
		// the native side the same.
		this.swigCMemOwn = false;
		MapRendererListenerModuleJNI
				.MapRendererListener_change_ownership(this, this.swigCPtr,
						false);
	}

	public void swigTakeOwnership() {
		// After this, delete or finalize will free the native object. The native side is told
		// through change_ownership.
		this.swigCMemOwn = true;
		MapRendererListenerModuleJNI
				.MapRendererListener_change_ownership(this, this.swigCPtr,
						true);
	}

	public String swigGetClassName() {
		return MapRendererListenerModuleJNI.MapRendererListener_swigGetClassName(
				this.swigCPtr, this);
	}

	public Object swigGetDirectorObject() {
		return MapRendererListenerModuleJNI
				.MapRendererListener_swigGetDirectorObject(this.swigCPtr, this);
	}
}
