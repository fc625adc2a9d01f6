/*
 * Wraps a native projection object behind the Projection API, forwarding WGS84 and scale calls to
 * EPSG4326ModuleJNI. This class keeps its own copy of the pointer alongside the copy in
 * Projection, and both rely on the inherited swigCMemOwn flag. delete frees the native object
 * through this class's native delete and clears the flag, so Projection.delete only zeroes its
 * copy. swigCreatePolymorphicInstance chooses the Java class from the name that the native side
 * reports.
 */
package com.garralin.mobile.projections;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.utils.Log;

public class EPSG4326 extends Projection {
	private long swigCPtr;

	public EPSG4326(long cPtr, boolean cMemoryOwn) {
		super(cPtr, cMemoryOwn);
		this.swigCPtr = cPtr;
	}

	public static long getCPtr(EPSG4326 obj) {
		return obj == null ? 0L : obj.swigCPtr;
	}

	public static EPSG4326 swigCreatePolymorphicInstance(long cPtr,
			boolean cMemoryOwn) {
		// A zero pointer maps to null, with no native call.
		if (cPtr == 0L) {
			return null;
		}
		// A non-null result is an existing Java object for this pointer and is returned as is.
		Object baseObj = EPSG4326ModuleJNI.EPSG4326_swigGetDirectorObject(
				cPtr, null);
		if (baseObj != null) {
			return (EPSG4326) baseObj;
		}
		String className = EPSG4326ModuleJNI.EPSG4326_swigGetClassName(cPtr,
				null);
		try {
			Class<?> swigClass = Class
					.forName("com.garralin.mobile.projections." + className);
			java.lang.reflect.Constructor<?> swigConstructor = swigClass
					.getDeclaredConstructor(new Class[] { Long.TYPE,
							Boolean.TYPE });
			// The reflected constructor must take (long, boolean). For example, a reported name of
			// EPSG4326 resolves to this class.
			Object swigInstance = swigConstructor.newInstance(new Object[] {
					Long.valueOf(cPtr), Boolean.valueOf(cMemoryOwn) });
			return (EPSG4326) swigInstance;
		} catch (Exception exc) {
			// Any reflection or cast failure is logged, and control falls through to return null.
			Log.error("garralin Mobile SDK: Could not instantiate class: "
							+ className + " error: " + exc.getMessage());
		}
		return null;
	}

	public EPSG4326() {
		// Creates a new native object that this wrapper owns.
		this(EPSG4326ModuleJNI.new_EPSG4326(), true);
	}

	public synchronized void delete() {
		if (this.swigCPtr != 0L) {
			if (this.swigCMemOwn) {
				// Cleared before the native delete, so the later super.delete does not free the
				// pointer a second time.
				this.swigCMemOwn = false;
				EPSG4326ModuleJNI.delete_EPSG4326(this.swigCPtr);
			}
			this.swigCPtr = 0L;
		}
		super.delete();
	}

	protected void finalize() {
		delete();
	}

	public double fromInternalScale(double scale) {
		return EPSG4326ModuleJNI.EPSG4326_fromInternalScale(this.swigCPtr,
				this, scale);
	}

	public MapPos fromWgs84(MapPos pos) {
		// The result wrapper owns the native MapPos returned by the call.
		return new MapPos(EPSG4326ModuleJNI.EPSG4326_fromWgs84(this.swigCPtr,
				this, MapPos.getCPtr(pos), pos), true);
	}

	public String getName() {
		return EPSG4326ModuleJNI.EPSG4326_getName(this.swigCPtr, this);
	}

	public String swigGetClassName() {
		return EPSG4326ModuleJNI.EPSG4326_swigGetClassName(this.swigCPtr, this);
	}

	public Object swigGetDirectorObject() {
		return EPSG4326ModuleJNI.EPSG4326_swigGetDirectorObject(this.swigCPtr,
				this);
	}

	public MapPos toWgs84(MapPos pos) {
		return new MapPos(EPSG4326ModuleJNI.EPSG4326_toWgs84(this.swigCPtr,
				this, MapPos.getCPtr(pos), pos), true);
	}
}
