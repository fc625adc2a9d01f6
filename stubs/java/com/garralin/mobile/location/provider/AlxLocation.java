/*
 * Stands in for the native map engine's Java API (com.garralin.mobile, libgarralin_mobile_sdk):
 * the location part of the engine SDK, written in Java.
 */
package com.garralin.mobile.location.provider;

/** The last fix AlxLocationManager received (null until the first one). */
public class AlxLocation {
	private static volatile AlxLocation instance;

	public long updateTime;
	public float accuracy;
	public double latitude;
	public double longitude;
	public float bearing;
	public double altitude;
	public float speed;

	public static AlxLocation getInstance() {
		return instance;
	}

	static void set(AlxLocation location) {
		instance = location;
	}
}
