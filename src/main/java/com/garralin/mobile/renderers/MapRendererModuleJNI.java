/*
 * Declares the static native entry points behind MapRenderer. Each takes the renderer's raw
 * pointer and its Java wrapper, and object arguments such as listeners arrive as a pointer plus an
 * object. Getter results come back as raw long pointers that MapRenderer wraps. A zero from
 * MapRenderer_getMapRendererListener becomes null there.
 */
package com.garralin.mobile.renderers;

public class MapRendererModuleJNI {

	public final static native long MapRenderer_getViewState(long jarg1,
			MapRenderer jarg1_);

	public final static native long MapRenderer_getLayers(long jarg1,
			MapRenderer jarg1_);

	public final static native long MapRenderer_getCustomMarkerTileLayer(
			long jarg1, MapRenderer jarg1_);

	public final static native void MapRenderer_requestRedraw(long jarg1,
			MapRenderer jarg1_);

	/**
	 * jarg3 carries the waitForViewChanges flag from captureRendering unchanged.
	 */
	public final static native void MapRenderer_captureRendering(long jarg1,
			MapRenderer jarg1_, long jarg2, RendererCaptureListener jarg2_,
			boolean jarg3);

	public final static native void MapRenderer_beginUpdateLayerSymbolTiles(
			long jarg1, MapRenderer jarg1_);

	public final static native void MapRenderer_updateTileLayerValidTiles(
			long jarg1, MapRenderer jarg1_);

	public final static native void MapRenderer_deleteLayerSymbolTiles(
			long jarg1, MapRenderer jarg1_);

	public final static native void MapRenderer_setMapRendererListener(
			long jarg1, MapRenderer jarg1_, long jarg2,
			MapRendererListener jarg2_);

	public final static native long MapRenderer_getMapRendererListener(
			long jarg1, MapRenderer jarg1_);

	/**
	 * MapRenderer.delete calls this at most once per owned pointer, because it clears ownership
	 * first.
	 */
	public final static native void delete_MapRenderer(long jarg1);
}
