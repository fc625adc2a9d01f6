/*
 * Fans events out from one GpsLocator and an optional OrientationSensor to any number of
 * listeners. The hub is the locator's only callback, so each fix the locator accepts, and each
 * state, provider and status event, is re-sent to every entry in callbacks. Sensor events that
 * arrive at onSensorChanged and onAccuracyChanged go to sensorListeners. Fixes from outside enter
 * through feedLocation and come back out the same filtered way. The locator's last fix is also
 * offered as a GeoPoint and an accuracy.
 */
package com.garralin.cloudquery_cqhxjs.overlay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

/**
 * 将定位和传感器事件分发给多个监听器。
 */
public class LocationHub implements GpsLocator.LocationCallback,
		SensorEventListener {

	// call location event to the listeners.(multi listener supported)
	private ArrayList<GpsLocator.LocationCallback> callbacks = new ArrayList<GpsLocator.LocationCallback>();

	// call sensor event to the listeners.(multi listener supported)
	private ArrayList<SensorEventListener> sensorListeners = new ArrayList<SensorEventListener>();

	// underlying gps locator.
	private GpsLocator gpsLocator = null;

	// underlying compass sensor.
	private OrientationSensor orientation =null;

	//是否准备
	private boolean ready = false;

	/**
	 * 定位生成器
	 * @param context
     */
	public LocationHub(Context context) {
		gpsLocator = new GpsLocator(context, this);
	}
	@Override
	public void onStateChanged() {
		// Walking from the end lets a listener remove itself during its call without the loop
		// skipping another or running past the end; listeners added during the call are not
		// reached in this pass.
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			GpsLocator.LocationCallback cb = callbacks.get(i);
			if (cb != null)
				cb.onStateChanged();
		}
	}
	public void addSensorListener(SensorEventListener listener) {
		// Duplicates, judged by equals, are ignored, so each listener gets each event once.
		if (sensorListeners.contains(listener))
			return;
		sensorListeners.add(listener);
	}
	public void feedLocation(Location l) {
		// Goes through the locator's filter; an accepted fix comes back through onLocationChanged
		// to every callback.
		gpsLocator.handleLocation(l);
	}
	/**
	 * 设置方向传感器
     * @param o
     */
	public void setOrientation(OrientationSensor o){
		orientation = o;
	}
	public void addCallback(GpsLocator.LocationCallback cb) {
		if (callbacks.contains(cb))
			return;

		callbacks.add(cb);
	}

	public void removeSensorListener(SensorEventListener listener) {
		if (sensorListeners.contains(listener)) {
			sensorListeners.remove(listener);
		}
	}

	public void removeCallback(GpsLocator.LocationCallback cb) {
		if (callbacks.contains(cb)) {
			callbacks.remove(cb);
		}
	}

	/**
	 * Start underlying gps locator.
	 */
	public boolean startGps() {
		// enable always returns true, so ready stays true from here until stopGps.
		ready = gpsLocator.enable();
		return ready;
	}
	public void stopGps() {
		gpsLocator.disable();
		ready = false;
	}
	public boolean isActive(){
		return ready;
	}
	public Location getLastLocation(){
		return gpsLocator.getLastLocation();
	}
	public GeoPoint getGeoPoint(){
		Location l = gpsLocator.getLastLocation();
		if(l == null){
			return null;
		}
		// Longitude is passed before latitude.
		GeoPoint p = GeoPointEx.Double2GeoPoint(l.getLongitude(), l.getLatitude());
		return p;
	}
	public float getAccuracy(){
		Location l = gpsLocator.getLastLocation();
		if(l == null){
			// 0 stands both for no fix and for a fix without accuracy.
			return 0;
		}
		if(l.hasAccuracy())
			return l.getAccuracy();
		return 0;
	}
	public boolean startOrientation(){
		// False when no sensor was set; otherwise the sensor's own start result.
		if(orientation == null) {
			return false;
		}
		return orientation.start();

	}
	public void stopOrientation(){
		if(orientation != null){
			orientation.stop();
		}
	}
	/**
	 * Same backward walk as the location callbacks.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		for (int i = sensorListeners.size() - 1; i >= 0; i--) {
			SensorEventListener callback = sensorListeners.get(i);
			if (callback != null)
				callback.onAccuracyChanged(sensor, accuracy);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			GpsLocator.LocationCallback cb = callbacks.get(i);
			if (cb != null)
				cb.onLocationChanged(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			GpsLocator.LocationCallback cb = callbacks.get(i);
			if (cb != null)
				cb.onProviderDisabled(provider);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			GpsLocator.LocationCallback cb = callbacks.get(i);
			if (cb != null)

				cb.onProviderEnabled(provider);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		for (int i = sensorListeners.size() - 1; i >= 0; i--) {
			SensorEventListener callback = sensorListeners.get(i);
			if (callback != null)
				callback.onSensorChanged(event);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		for (int i = callbacks.size() - 1; i >= 0; i--) {
			GpsLocator.LocationCallback cb = callbacks.get(i);
			if (cb != null)
				cb.onStatusChanged(provider, status, extras);
		}
	}

}
