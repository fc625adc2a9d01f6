/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the location part of the engine SDK, written in Java.
 */
package com.garralin.mobile.location;

/** One position fix: time (ms), source type, accuracy (m), WGS84 latitude/longitude, direction (deg). */
public class CLocation {
	private long time;
	private int type;
	private float accuracy;
	private double latitude;
	private double longitude;
	private float direction;

	public CLocation(long time, int type, float accuracy, double latitude, double longitude, float direction) {
		this.time = time;
		this.type = type;
		this.accuracy = accuracy;
		this.latitude = latitude;
		this.longitude = longitude;
		this.direction = direction;
	}

	public long getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getDirection() {
		return direction;
	}
}
