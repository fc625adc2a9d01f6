/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the location part of the engine SDK, written in Java.
 */
package com.garralin.mobile.location.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/** Listens to the GPS provider and keeps the last fix in AlxLocation. */
public class AlxLocationManager {
	private static LocationManager sManager;
	private static LocationListener sListener;

	@SuppressLint("MissingPermission")
	public static synchronized void onCreateGPS(Context context) {
		if (sListener != null) {
			return;
		}
		sManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		sListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				AlxLocation l = new AlxLocation();
				l.updateTime = location.getTime();
				l.accuracy = location.getAccuracy();
				l.latitude = location.getLatitude();
				l.longitude = location.getLongitude();
				l.bearing = location.getBearing();
				l.altitude = location.getAltitude();
				l.speed = location.getSpeed();
				AlxLocation.set(l);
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
		};
		if (sManager != null && sManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			sManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, sListener, Looper.getMainLooper());
		}
	}

	public static synchronized void stopGPS() {
		if (sManager != null && sListener != null) {
			sManager.removeUpdates(sListener);
		}
		sListener = null;
	}
}
