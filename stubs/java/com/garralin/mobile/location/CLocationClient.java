/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the location part of the engine SDK, written in Java.
 */
package com.garralin.mobile.location;

public interface CLocationClient {
	void removeUpdates();

	void requestLocationUpdates(CLocationOption option, CLocationListener locationListener);

	void requestSingleUpdate(CLocationOption option, CLocationListener locationListener);

	void shutdown();
}
