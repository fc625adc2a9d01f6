/*
 * Wraps a native map renderer around an existing pointer. It never creates the renderer itself,
 * and forwards redraw, capture, symbol-tile and listener calls to MapRendererModuleJNI. Getters
 * wrap each returned native pointer in a new Java object that owns it. The listener getter instead
 * resolves the pointer to its most specific Java class. Equality and hashing follow the native
 * pointer, and delete frees the native renderer only while this wrapper owns it.
 */
package com.garralin.mobile.renderers;

import com.garralin.mobile.graphics.ViewState;

public class MapRenderer {
	private long swigCPtr;

	protected boolean swigCMemOwn;

	public MapRenderer(long cPtr, boolean cMemoryOwn) {
		this.swigCMemOwn = cMemoryOwn;
		this.swigCPtr = cPtr;
	}

	public static long getCPtr(MapRenderer obj) {
		return obj == null ? 0L : obj.swigCPtr;
	}

	public void beginUpdateLayerSymbolTiles() {
		MapRendererModuleJNI.MapRenderer_beginUpdateLayerSymbolTiles(
				this.swigCPtr, this);
	}

	public void captureRendering(RendererCaptureListener listener,
			boolean waitForViewChanges) {
		// The listener is passed both as a raw pointer and as its Java object, and
		// waitForViewChanges is forwarded unchanged.
		MapRendererModuleJNI.MapRenderer_captureRendering(this.swigCPtr, this,
				RendererCaptureListener.getCPtr(listener), listener,
				waitForViewChanges);
	}

	public synchronized void delete() {
		if (this.swigCPtr != 0L) {
			if (this.swigCMemOwn) {
				// Ownership is cleared before the native delete, so a second delete or the
				// finalizer only sees a zero pointer.
				this.swigCMemOwn = false;
				MapRendererModuleJNI.delete_MapRenderer(this.swigCPtr);
			}
			this.swigCPtr = 0L;
		}
	}

	public void deleteLayerSymbolTiles() {
		MapRendererModuleJNI.MapRenderer_deleteLayerSymbolTiles(this.swigCPtr,
				this);
	}

	public boolean equals(Object obj) {
		boolean equal = false;
		if ((obj instanceof MapRenderer)) {
			MapRenderer other = (MapRenderer) obj;
			equal = other.swigCPtr == this.swigCPtr;
		}
		return equal;
	}

	protected void finalize() {
		delete();
	}

	public SWIGTYPE_p_std__shared_ptrT_carto__Layer_t getCustomMarkerTileLayer() {
		// Wrapped with ownership set to true, so this wrapper is responsible for what the native
		// call returned.
		return new SWIGTYPE_p_std__shared_ptrT_carto__Layer_t(
				MapRendererModuleJNI.MapRenderer_getCustomMarkerTileLayer(
						this.swigCPtr, this), true);
	}

	public SWIGTYPE_p_std__shared_ptrT_carto__Layers_t getLayers() {
		return new SWIGTYPE_p_std__shared_ptrT_carto__Layers_t(
				MapRendererModuleJNI.MapRenderer_getLayers(this.swigCPtr, this),
				true);
	}

	public MapRendererListener getMapRendererListener() {
		long cPtr = MapRendererModuleJNI.MapRenderer_getMapRendererListener(
				this.swigCPtr, this);
		// A zero pointer yields null. Otherwise the polymorphic factory may return an existing
		// Java object that the native side reports for the pointer, or else a new owning wrapper.
		return cPtr == 0L ? null : MapRendererListener
				.swigCreatePolymorphicInstance(cPtr, true);
	}

	public ViewState getViewState() {
		return new ViewState(MapRendererModuleJNI.MapRenderer_getViewState(
				this.swigCPtr, this), true);
	}

	public int hashCode() {
		// Truncates the pointer to its low 32 bits. This is consistent with equals, because equal
		// pointers hash alike.
		return (int) this.swigCPtr;
	}

	public void requestRedraw() {
		MapRendererModuleJNI.MapRenderer_requestRedraw(this.swigCPtr, this);
	}

	public void setMapRendererListener(MapRendererListener listener) {
		MapRendererModuleJNI.MapRenderer_setMapRendererListener(this.swigCPtr,
				this, MapRendererListener.getCPtr(listener), listener);
	}

	public void updateTileLayerValidTiles() {
		MapRendererModuleJNI.MapRenderer_updateTileLayerValidTiles(
				this.swigCPtr, this);
	}
}
