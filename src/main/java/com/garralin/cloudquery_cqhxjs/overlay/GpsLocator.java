/*
 * Turns Android location updates into a filtered stream of fixes for one LocationCallback. enable
 * sets running, subscribes this object to GPS and network updates and to GPS status events, then
 * replays the last known fix; disable unsubscribes. Every fix passes through handleLocation before
 * it can become lastLocation or reach the callback, whether it comes from onLocationChanged, a
 * satellite-status event or an outside caller. Provider and status events are forwarded unchanged,
 * and onProviderEnabled subscribes again while running.
 */
package com.garralin.cloudquery_cqhxjs.overlay;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;

/**
 * 定位器
 */
public class GpsLocator implements GpsStatus.Listener, LocationListener {

	// Callback with location related operations.
	public interface LocationCallback extends LocationListener {

		/**
		 * Fired after enable switches running on and after every disable call.
		 */
		public void onStateChanged();

	}

	// location callback.
	private LocationCallback callback = null;

	private LocationManager locationManager = null;

	/**
	 * Set by enable and cleared by disable; it stops enable from subscribing twice and decides
	 * whether onProviderEnabled subscribes again.
	 */
	private boolean running = false;
	
	/**
	 * Latest accepted fix from either accepted provider; null until the first one.
	 */
	private Location lastLocation;

	/**
	 * GpsLocator生成器
	 * @param context
	 * @param cb
     */
	public GpsLocator(Context context, LocationCallback cb) {
		Context appContext = context.getApplicationContext();

		locationManager = (LocationManager) appContext
				.getSystemService(Context.LOCATION_SERVICE);
		callback = cb;
	}

	/**
	 * Reference point for the 0.1 m movement test. It and fixCount are not cleared by disable, so
	 * after enabling again the first GPS fix is measured against the old one.
	 */
	private Location lastFix=null;
	private int fixCount=0;

	// 请求GPS和网络定位更新，并处理最后已知位置
	private void requestUpdates() {
		// Fix to replay once both subscriptions are made: the last known GPS fix, or the network
		// one if GPS has none.
		Location cur=null;
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.i("gps", "enableMyLocation requestLocationUpdates GPS_PROVIDER");
		}
		// Each provider is subscribed in its own try block, so an exception from one, such as a
		// provider the device lacks, is printed and the other is still tried.
		try {
			//第二个参数是更新频率，以毫秒为单位。第三个参数表示最小的位置变更单位
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 2, this);
			// The status listener is added only if the GPS provider is enabled at this moment.
			if (isGpsEnabled()) {
				locationManager.addGpsStatusListener(this);
			}
			cur = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Log.i("gps", "enableMyLocation requestLocationUpdates NETWORK_PROVIDER");
		}
		try {
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 2, this);
			if (cur == null) {
				cur = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Replaying the cached fix gives the callback a position at once instead of waiting for
		// the first update.
		if (cur != null) {
			this.handleLocation(cur);
		}
	}
	
	/**
	 * Drops both subscriptions. handleLocation ignores null, so lastLocation survives and
	 * getLastLocation still answers after disable.
	 */
	private void removeUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.removeGpsStatusListener(this);
		}
		handleLocation(null);
	}
	 /**
	 * 获取最后位置
     * @return
     */
	public Location getLastLocation(){
		return lastLocation;
	}
	/**
	 * Null fixes are ignored. Only providers named "gps" or "garralin" (in any case) are accepted.
	 * The first GPS fix is always taken. A later GPS fix is taken only if it is at least 0.1 m
	 * from the last accepted GPS fix. fixCount also counts rejected fixes. Garralin fixes update
	 * lastLocation but never lastFix.
	 */
	public void handleLocation(Location location) {
		if(location!=null){
			if(location.getProvider().toUpperCase().equals("GPS")){
				fixCount++;
				if(fixCount>1){
					// lastFix is non-null here because the first GPS fix is always stored.
					// Example: a fix 0.05 m from lastFix is dropped but counted; a later one 0.3 m
					// away replaces lastFix and is passed on.
					double spDisf = Spatialcalculate.toMeters(lastFix , location);
					if(spDisf>=0.1){
						lastLocation = location ;
						lastFix = location;
						if (callback != null)
							callback.onLocationChanged(location);
					}
				}else{
					lastLocation = location ;
					lastFix = location;
					if (callback != null)
						callback.onLocationChanged(location);
				}
			}else if(location.getProvider().toUpperCase().equals("GARRALIN")){
				lastLocation = location ;
				if (callback != null)
					callback.onLocationChanged(location);
			}
		}
	}
	
	/**
	 * 启动定位器
	 * @return
     */
	public boolean enable() {
		// A second call while running does nothing; the result is always true.
		if (!running) {
			Log.i("gps", "enableMyLocation");
			running = true;
			requestUpdates();
			if(callback != null)
				callback.onStateChanged();
		}
		return true;
	}
	
	/**
	 * 关闭定位器
	 */
	public void disable() {
		// Unlike enable, this runs on every call, unsubscribing again and firing onStateChanged
		// even when already stopped.
		Log.i("gps", "disableMyLocation");
		running = false;
		this.removeUpdates();
		if(callback != null)
			callback.onStateChanged();
	}
	
	public boolean isGpsEnabled() {
		boolean isSystemGpsOpen = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		Log.i("gps","isSystemGpsOpen = "+isSystemGpsOpen);
		return isSystemGpsOpen;
	}

	/**
	 * GPS状态事件
	 */
	@Override
	public void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			Log.i("gps","onGpsStatusChanged GPS_EVENT_FIRST_FIX");
			break;
		case GpsStatus.GPS_EVENT_STARTED:
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			break;
		// On each satellite update the last known GPS fix, or the network one if GPS has none or
		// is off, goes through handleLocation; a repeat of an accepted GPS fix is 0 m away and is
		// dropped there.
		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			Log.i("gps","onGpsStatusChanged GPS_EVENT_SATELLITE_STATUS");
			Location cur = null;
			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				cur = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Log.i("gps","onGpsStatusChanged GPS_PROVIDER");
			}
			if (cur == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				cur = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				Log.i("gps","onGpsStatusChanged NETWORK_PROVIDER");
			}
			if (cur != null) {
				this.handleLocation(cur);
			}
			break;
		}
	}

	/**
	 * 位置更新
	 */
	@Override
	public void onLocationChanged(Location location) {
		Log.i("gps","onLocationChanged location = "+location);
		if (location != null) {
			handleLocation(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Only forwarded: running stays set and no subscription changes.
		Log.i("gps","onProviderDisabled = "+provider);
		// gps provider off,informs the handler.
		if (callback != null)
			callback.onProviderDisabled(provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		// GPS provider on,informs the handler.
		Log.i("gps","onProviderEnabled = "+provider);
		// While running, re-enabling GPS or network repeats the whole subscription, which replaces
		// the earlier requests for this listener and replays the last known fix; other providers
		// are only forwarded.
		if (running && provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {
			this.requestUpdates();
		} else if (running&& provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)) {
			this.requestUpdates();
		}
		if (callback != null)
			callback.onProviderEnabled(provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("gps","onStatusChanged provider = "+provider+", status ="+status);
		if (callback != null)
			callback.onStatusChanged(provider, status, extras);
	}

}
