/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the location part of the engine SDK, written in Java.
 */
package com.garralin.mobile.location;

public interface CLocationListener {
	void onLocateSuccess(CLocationClient client, CLocation location);

	void onLocateFail(CLocationClient client, CLocationException exception);
}
