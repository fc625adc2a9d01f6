/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the location part of the engine SDK, written in Java.
 */
package com.garralin.mobile.location.client;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.garralin.mobile.location.CAbsLocationListener;
import com.garralin.mobile.location.CLocation;
import com.garralin.mobile.location.CLocationListener;

/** Turns android.location fixes into CLocation results. */
public class AndroidLocationListener extends CAbsLocationListener<AndroidLocationClient> implements LocationListener {
	public AndroidLocationListener(AndroidLocationClient client, CLocationListener listener) {
		super(client, listener, null);
	}

	@Override
	public void onLocationChanged(Location location) {
		onLocateSuccess(mLocationClient, new CLocation(location.getTime(), 0, location.getAccuracy(), location.getLatitude(), location.getLongitude(), location.getBearing()));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
