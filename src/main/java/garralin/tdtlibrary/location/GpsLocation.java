/*
 * Tracks the device position through LocationManager using both the GPS and network providers. The
 * latest fix is kept in mLocation, and every change, provider event and enable toggle is relayed
 * to one OnGpsLocationListener. enableMyLocation registers for updates and seeds the position from
 * a last known fix; disableMyLocation unregisters and clears the position to null. Fixes come from
 * onLocationChanged and, on satellite status events, from the last known fix. Every path goes
 * through setLocationChange, so the stored value and the listener stay in step.
 */
package garralin.tdtlibrary.location;

import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class GpsLocation implements GpsStatus.Listener, LocationListener
{
	private OnGpsLocationListener mListener = null;
	private LocationManager mManager = null;
	
	private Location mLocation;
	private boolean mEnable = false;
	
	public GpsLocation(Context context,OnGpsLocationListener listener)
	{
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mListener = listener;
	}
	
	/**
	 * Registers each provider in its own try block, so an exception on the GPS side does not stop
	 * the network registration. Updates are requested every 1000 ms or 2 m. The GPS last known fix
	 * is preferred; the network one is read only when GPS gave none.
	 */
	private void addGpsListener()
	{
		Location location = null;
		// These provider checks only log. Updates are requested whatever they return.
		if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
    	{
    		Log.i("gps", "enableMyLocation requestLocationUpdates GPS_PROVIDER");
    	}
    	try
		{
    		mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 2.0f, this);
			// The status listener is added only if GPS is on at this moment. onProviderEnabled
			// calls this method again once a provider turns on.
			if (isSystemGpsOpen())
			{
	    		mManager.addGpsStatusListener(this);
			}
			location = mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
		{
    		Log.i("gps", "enableMyLocation requestLocationUpdates NETWORK_PROVIDER");
		}
		try
		{
    		mManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 2.0f, this);
    		if (location == null)
    			location = mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		if (location != null)
		{
			setLocationChange(location);
		}
	}
	
	private void removeGpsListener()
	{
        if (mManager != null)
		{
			mManager.removeUpdates(this);
			mManager.removeGpsStatusListener(this);
		}
		// Clearing the fix notifies the listener with null, so listeners must accept a null
		// location.
		setLocationChange(null);
	}
	
	public void disableMyLocation()
	{
		Log.i("gps", "disableMyLocation");
		mEnable = false;
		removeGpsListener();
		if (mListener != null)
			mListener.onLocationEnableChange();
	}
	
	public boolean enableMyLocation()
	{
		// Repeat calls are ignored while tracking is on, and the result is true in every case.
		if (!mEnable)
		{
			Log.i("gps", "enableMyLocation");
			mEnable = true;
			addGpsListener();
			if (mListener != null)
				mListener.onLocationEnableChange();
		}
		return true;
	}
	
	public Location getLocation()
	{
		return mLocation;
	}
	
	public boolean isMyLocationEnable()
	{
		return mEnable;
	}
	
	public boolean isSystemGpsOpen()
	{
		 boolean enabled = mManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	     Log.i("gps", "isSystemGpsOpen = " + enabled);
	     return enabled;
	}
	
	public void onGpsStatusChanged(int event)
	{
		switch (event)
		{
			case GpsStatus.GPS_EVENT_FIRST_FIX:
			{
				Log.i("gps", "onGpsStatusChanged GPS_EVENT_FIRST_FIX");
				break;
			}
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
			{
				Log.i("gps", "onGpsStatusChanged GPS_EVENT_SATELLITE_STATUS");
				// On satellite updates, the last known fix is pulled from GPS first and from the
				// network as a fallback, each only if that provider is enabled. With neither, the
				// stored fix is left as it was.
				Location location = null;
				if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		    	{
					location =  mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    		Log.i("gps", "onGpsStatusChanged GPS_PROVIDER");
		    	}
				if (location == null)
				{
			        if (mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
					{
						location =  mManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			    		Log.i("gps", "onGpsStatusChanged NETWORK_PROVIDER");
					}
				}
				if (location != null)
				{
					setLocationChange(location);
				}
			    break;
			}
		}
    }
	
	public void onLocationChanged(Location location)
	{
		Log.i("gps", "onLocationChanged location = " + location);
		if (location != null)
		{
			setLocationChange(location);
		}
	}
	
	public void onProviderDisabled(String provider)
	{
		Log.i("gps", "onProviderDisabled = " + provider);
		if (mListener != null)
			mListener.onProviderDisabled(provider);
	}
	
	public void onProviderEnabled(String provider)
	{
		Log.i("gps", "onProviderEnabled = " + provider);
		// Re-registering when either provider comes back lets the GPS status listener attach once
		// GPS is on. Nothing is registered while tracking is off.
		if (mEnable && provider.equalsIgnoreCase(LocationManager.GPS_PROVIDER))
		{
			addGpsListener();
		}
		else if (mEnable && provider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER))
		{
			addGpsListener();
		}
		if (mListener != null)
			mListener.onProviderEnabled(provider);
	}
	
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
		Log.i("gps", "onStatusChanged provider = " + provider + ", status =" + status);
		if (mListener != null)
			mListener.onStatusChanged(provider, status, extras);
	}
	
	/**
	 * Stores the value without checking it, so null clears the fix, and the listener is told in
	 * either case.
	 */
	public void setLocationChange(Location location)
	{
		mLocation = location;
		if (mListener != null)
			mListener.onLocationChanged(location);
	}
	
	/**
	 * Adds the enable-toggle callback to the platform LocationListener callbacks.
	 */
	public static interface OnGpsLocationListener extends LocationListener
	{
	    public abstract void onLocationEnableChange();
	}
}
