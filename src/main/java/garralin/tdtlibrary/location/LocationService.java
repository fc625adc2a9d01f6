/*
 * Combines one GpsLocation and one orientation DeviceSensor behind a single object and fans their
 * callbacks out to any number of registered listeners. It is itself the listener of both sources,
 * and each callback loops over the matching list: GPS listeners or orientation listeners. The
 * enable, disable and getter methods delegate to the two sources. A follow flag is only stored
 * here for callers to read; nothing in this class acts on it.
 */
package garralin.tdtlibrary.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;

import garralin.tdtlibrary.offline.GeoPointEx;
import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

public class LocationService implements SensorEventListener, GpsLocation.OnGpsLocationListener
{
	private GpsLocation mGpsLocation = null;
    private DeviceSensor mDeviceSensor = null;
	
	/**
	 * Receivers of location, provider and enable-change events. The add method keeps each listener
	 * once.
	 */
	private ArrayList<GpsLocation.OnGpsLocationListener> mGpsListeners = null;
	/**
	 * Receivers of orientation sensor events, kept apart from the GPS list.
	 */
	private ArrayList<SensorEventListener> mOrientationListeners = null;
	private boolean mFollowFlag = false;
	
	public LocationService(Context context)
	{
		mGpsListeners = new ArrayList<GpsLocation.OnGpsLocationListener>();
		mOrientationListeners = new ArrayList<SensorEventListener>();
		
		mGpsLocation = new GpsLocation(context, this);
        // Sensor.TYPE_ORIENTATION makes the first event value an azimuth in degrees. The context
        // passed in must be an Activity, because DeviceSensor casts it when events arrive.
        mDeviceSensor = new DeviceSensor(context, Sensor.TYPE_ORIENTATION ,this);
	}
	
    public void addGpsLocationListener(GpsLocation.OnGpsLocationListener listener)
    {
    	// contains uses equals, so adding the same listener twice keeps one entry.
    	if (!mGpsListeners.contains(listener))
    		mGpsListeners.add(listener);
    }
    
    public void addOrientationLocationListener(SensorEventListener listener)
    {
    	if (!mOrientationListeners.contains(listener))
    		mOrientationListeners.add(listener);
    }
    
    public void disableMyLocation()
    {
    	mGpsLocation.disableMyLocation();
    }
    
    public void disableOrientationSensor()
    {
    	mDeviceSensor.disableSensor();
    }
    
    public boolean enableMyLocation()
    {
    	return mGpsLocation.enableMyLocation();
    }
    
    public boolean enableOrientationSensor()
    {
    	return mDeviceSensor.enableSensor();
    }
    
    public float getAccuracy()
	{
		Location location = mGpsLocation.getLocation();
		float acc = 0;
		// Returns 0 when there is no fix or the fix carries no accuracy. hasAccuracy tells this
		// apart from a real 0.
		if (location != null  && location.hasAccuracy())
			acc = location.getAccuracy();
		return acc;
	}
    
    public boolean getFollowFlag()
    {
    	return mFollowFlag;
    }
    
    public Location getLocation()
    {
    	return mGpsLocation.getLocation();
    }
    
    public GeoPoint getLocationPoint()
	{
		Location location = mGpsLocation.getLocation();
		// Null without a fix; otherwise GeoPointEx converts it, with longitude passed before
		// latitude.
		if( location == null)
			return null;
		return GeoPointEx.Double2GeoPoint(location.getLongitude(), location.getLatitude());
	}
	
	public float getOrientation()
    {
    	return mDeviceSensor.getValue();
    }
	
	public boolean hasAccuracy()
	{
		Location location = mGpsLocation.getLocation();
		if (location != null)
			return location.hasAccuracy();
		return false;
	}
    
    public boolean isMyLocationEnable()
    {
    	return mGpsLocation.isMyLocationEnable();
    }
    
    public boolean isOrientationEnabled()
    {
    	return mDeviceSensor.isEnabled();
    }
    
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// Looping from the end lets a listener remove itself during its callback without skipping
		// the rest, since removal only shifts entries at higher indices that were already visited.
		for (int i= mOrientationListeners.size()-1; i >= 0; i--)
		{
			SensorEventListener listener = mOrientationListeners.get(i);
			if (listener != null)
				listener.onAccuracyChanged(sensor, accuracy);
		}
	}
	
	/**
	 * Called by GpsLocation with a new fix, or with null after tracking stops, and forwarded
	 * unchanged.
	 */
	public void onLocationChanged(Location location)
	{
		for (int i= mGpsListeners.size()-1; i >= 0; i--)
		{
			GpsLocation.OnGpsLocationListener listener = mGpsListeners.get(i);
			if (listener != null)
				listener.onLocationChanged(location);
		}
	}
	
	public void onLocationEnableChange()
	{
		for (int i= mGpsListeners.size()-1; i >= 0; i--)
		{
			GpsLocation.OnGpsLocationListener listener = mGpsListeners.get(i);
			if (listener != null)
				listener.onLocationEnableChange();
		}
	}
	
	public void onProviderDisabled(String provider)
	{
		for (int i= mGpsListeners.size()-1; i >= 0; i--)
		{
			GpsLocation.OnGpsLocationListener listener = mGpsListeners.get(i);
			if (listener != null)
				listener.onProviderDisabled(provider);
		}
	}
	
	public void onProviderEnabled(String provider)
	{
		for (int i= mGpsListeners.size()-1; i >= 0; i--)
		{
			GpsLocation.OnGpsLocationListener listener = mGpsListeners.get(i);
			if (listener != null)
				listener.onProviderEnabled(provider);
		}
	}
	
	public void onSensorChanged(SensorEvent event)
	{
		for (int i= mOrientationListeners.size()-1; i >= 0; i--)
		{
			SensorEventListener listener = mOrientationListeners.get(i);
			if (listener != null)
				listener.onSensorChanged(event);
		}
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		for (int i= mGpsListeners.size()-1; i >= 0; i--)
		{
			GpsLocation.OnGpsLocationListener listener = mGpsListeners.get(i);
			if (listener != null)
				listener.onStatusChanged(provider, status, extras);
		}
	}
	
	public void removeGpsLocationListener(GpsLocation.OnGpsLocationListener listener)
    {
    	// remove(Object) drops the first equal entry, which is the only one because add refuses
    	// duplicates.
    	if (mGpsListeners.contains(listener))
    		mGpsListeners.remove(listener);
    }
    
    public void removeOrientationLocationListener(SensorEventListener listener)
    {
    	if (mOrientationListeners.contains(listener))
    		mOrientationListeners.remove(listener);
    }
    
	 public void setFollowFlag(boolean followFlag)
	    {
	    	mFollowFlag = followFlag;
	    }
    
	/**
	 * Routes an outside location through GpsLocation, so the stored fix is updated before every
	 * GPS listener is told through onLocationChanged.
	 */
	public void setLocationChange(Location location)
	{
		mGpsLocation.setLocationChange(location);
	}
}
