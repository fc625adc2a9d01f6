/*
 * Draws the device position as a rotating marker on a MapView, fed by a shared LocationService.
 * The constructor registers two inner listeners with the service. Fixes reach onLocationChanged,
 * which adds the marker to the vector data source on the first drawn fix and moves it afterwards.
 * Orientation events reach onSensorChanged, which turns the marker at most once per 100 ms. A
 * Runnable saved by runOnFirstFix runs once with the next fix, and the enable, disable and getter
 * calls pass through to the service.
 */
package garralin.tdtlibrary.location;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;

import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.R;
import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.PubDef;
import garralin.tdtlibrary.util.Spatialcalculate;

public class MyLocationOverlay 
{
	/**
	 * Minimum gap in ms between marker moves, measured from mPrevLocationTime.
	 */
	private static final int REFRESH_LOCATION_TIME = 1000;
	/**
	 * Minimum gap in ms between marker rotations, measured from mPrevSensorTime.
	 */
	private static final int REFRESH_ORIENTATION_TIME = 100;

	private LocationService mLocationService = null;
	/**
	 * Created on the first drawn fix and reused after that. While null, sensor events rotate
	 * nothing.
	 */
	private Marker m_markerLocation = null;
	private Runnable mRunnable;

	private float mAccuracyPre = 0.0f;
	private GeoPoint mLocationPre;
	/**
	 * Time of the last rotation. A value of 0 lets the next sensor event rotate at once.
	 */
	private long mPrevSensorTime = 0;
	/**
	 * Time of the last counted move. A value of 0 lets the next fix move the marker.
	 */
	private long mPrevLocationTime = 0;
	private MapView m_MapView = null;

	private OnLocationChangedListener mOnLocationChangedListener;
	private OnMyGpsLocationListener mGpsListener;
	private OnMyDeviceSensorListener mDeviceListener;
	private Context m_context= null;
	/**
	 * Counts fixes that moved while not following. mPrevLocationTime is set only from the third
	 * one on.
	 */
	private int m_freshNum = 0;
	private LocalVectorDataSource m_vds = null;

	public static interface OnLocationChangedListener
	{
		public abstract void onLocationChanged(Location location);
	}

	private class OnMyDeviceSensorListener implements SensorEventListener 
	{
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
			MyLocationOverlay.this.onAccuracyChanged(sensor, accuracy);
		}

		public void onSensorChanged(SensorEvent event) 
		{
			MyLocationOverlay.this.onSensorChanged(event);
		}
	}

	private class OnMyGpsLocationListener implements GpsLocation.OnGpsLocationListener 
	{
		/**
		 * True only while a service callback is running, so the outer onLocationChanged can tell
		 * it apart from a direct outside call.
		 */
		boolean mDefaultChange = false;

		public void onLocationChanged(Location location) 
		{
			// Setting the flag sends the outer call into its drawing branch. The external listener
			// hears of the fix only after the marker is handled.
			mDefaultChange = true;
			MyLocationOverlay.this.onLocationChanged(location);
			if (mOnLocationChangedListener != null)
				mOnLocationChangedListener.onLocationChanged(location);
			mDefaultChange = false;
		}

		public void onLocationEnableChange() 
		{

		}

		public void onProviderDisabled(String provider) 
		{
			mDefaultChange = true;
			MyLocationOverlay.this.onProviderDisabled(provider);
			mDefaultChange = false;
		}

		public void onProviderEnabled(String provider) 
		{
			mDefaultChange = true;
			MyLocationOverlay.this.onProviderEnabled(provider);
			mDefaultChange = false;
		}

		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
			MyLocationOverlay.this.onStatusChanged(provider, status, extras);
		}
	};

	public MyLocationOverlay(Context context, MapView mapObj, LocationService locationService, LocalVectorDataSource vds) 
	{
		m_MapView = mapObj;
		m_context = context;
		mLocationService = locationService;
		m_vds = vds;
		mGpsListener = new OnMyGpsLocationListener();
		// Registration happens in the constructor, so removeListener is needed to stop updates.
		// addListener can re-add without duplicates because the service refuses them.
		mLocationService.addGpsLocationListener(mGpsListener);

		mDeviceListener = new OnMyDeviceSensorListener();
		mLocationService.addOrientationLocationListener(mDeviceListener);
	}

	private boolean hitTest() 
	{
		GeoPoint location = getMyLocation();
		return location != null;
	}

	private void onRefreshCompass()
	{
		long current = System.currentTimeMillis();
		if (current - mPrevSensorTime > REFRESH_ORIENTATION_TIME)
		{
		}
	}

	private void onRefreshLocation() 
	{
		m_freshNum++;
		// The first two counted moves leave the timer alone, so the marker follows every fix until
		// then.
		if(m_freshNum > 2)
		{
			long current = System.currentTimeMillis();
			if (current - mPrevLocationTime > REFRESH_LOCATION_TIME)
			{
				mPrevLocationTime = current;
			}
		}
	}

	public void addListener()
	{
		if (mGpsListener != null)
			mLocationService.addGpsLocationListener(mGpsListener);
		if (mDeviceListener != null)
			mLocationService.addOrientationLocationListener(mDeviceListener);
	}
	
	public void disableCompass() 
	{
		mLocationService.disableOrientationSensor();
		mPrevSensorTime = 0;
		onRefreshCompass();
	}

	public void disableMyLocation()
	{
		mLocationService.disableMyLocation();

	}

	protected boolean dispatchTap() 
	{
		return false;
	}

	public boolean enableCompass()
	{
		if (mLocationService.enableOrientationSensor()) 
		{
			mPrevSensorTime = 0;
			onRefreshCompass();
			return true;
		}
		return false;
	}

	public boolean enableMyLocation() 
	{
		return mLocationService.enableMyLocation();
	}

	public float getAccuracy() {
		return mLocationService.getAccuracy();
	}

	public Location getLastFix() 
	{
		return mLocationService.getLocation();
	}

	public long getLastLocationTime() 
	{
		return mPrevLocationTime;
	}

	public GeoPoint getMyLocation() 
	{
		return mLocationService.getLocationPoint();
	}

	public float getOrientation() 
	{
		return mLocationService.getOrientation();
	}

	public boolean isCompassEnabled() 
	{
		return mLocationService.isOrientationEnabled();
	}

	public boolean isMyLocationEnabled() 
	{
		return mLocationService.isMyLocationEnable();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		onRefreshCompass();
	}

	public void onLocationChanged(Location location) 
	{
		// Calls from outside the GPS listener are routed through the service first
		if (!mGpsListener.mDefaultChange)
		{
			// The service calls back into this method with mDefaultChange set, which takes the
			// branch below.
			mLocationService.setLocationChange(location);
		}
		else 
		{
			GeoPoint nowLocation = mLocationService.getLocationPoint();
			float nowAcc = mLocationService.getAccuracy();
			double distance = 0;
			// Distance stays 0 when either point is missing, which makes locationChanged false.
			if (nowLocation != null && mLocationPre != null)
				distance = Spatialcalculate.toMeters(nowLocation, mLocationPre);
			
			// A move counts only if it is more than 0.2 from the previous point, so small jitter
			// does not touch the refresh timer.
			boolean locationChanged = (nowLocation != null && !nowLocation.equals(mLocationPre) && distance > 0.2);
			mLocationPre = nowLocation;
			mAccuracyPre = nowAcc;
			// Read before onRefreshLocation may reset the timer, so the fix that sets the timer is
			// still drawn.
			boolean refreshDue = System.currentTimeMillis() - mPrevLocationTime > REFRESH_LOCATION_TIME;

			// While following, the timer is never set, so every fix moves the marker.
			if (!mLocationService.getFollowFlag() && locationChanged) 
			{
				onRefreshLocation();
			}

			// Positions come from the passed location, converted from WGS84 into the map's base
			// projection. A null location, as sent when tracking stops, leaves the marker where it
			// is.
			if (refreshDue && null != location)
			{
				if(null !=  m_markerLocation)
				{
					m_markerLocation.setPos( m_MapView.getOptions().getBaseProjection()
							.fromWgs84(new MapPos(location.getLongitude(), location.getLatitude())));
				}
				else
				{
					MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
					markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(m_context, R.drawable.locate_onmap));
					markerStyleBuilder.setAnchorPointY(-0.5f);
					markerStyleBuilder.setSize(16);
					
					m_markerLocation = new Marker( m_MapView.getOptions().getBaseProjection()
							.fromWgs84(new MapPos(location.getLongitude(), location.getLatitude())), markerStyleBuilder.buildStyle());
					m_vds.add(m_markerLocation);
				}
				
			}

			// The Runnable saved by runOnFirstFix runs once here and is then cleared, even when
			// the location is null.
			if (mRunnable != null) {

				mRunnable.run();
				mRunnable = null;
			}
		}
	}

	public void onProviderDisabled(String provider) {
		// Resetting both timers lets the next fix and the next sensor event redraw at once.
		mPrevSensorTime = 0;
		mPrevLocationTime = 0;
	}

	public void onProviderEnabled(String provider) {
		mPrevSensorTime = 0;
		mPrevLocationTime = 0;
	}

	public void onSensorChanged(SensorEvent event) 
	{
		onRefreshCompass();
		long current = System.currentTimeMillis();
		if (current - mPrevSensorTime > REFRESH_ORIENTATION_TIME)
		{
			mPrevSensorTime = current;
		
			if( null == m_markerLocation)
				return;
			if( null == event)
				return;
			// values[0] is the azimuth in degrees from the orientation sensor.
			float v = event.values[0] ;
			
		    // Both branches give 360 minus v: 90 becomes 270, and 270 becomes 90 (270 - 90*2).
		    // Values of 0, 180 and 360 pass unchanged.
		    if(v<180.0f&&v>0)
		    {
			   v = 360.0f - v;
		    }
		    else if(v<360.0f&&v>180)
		    {
			    v =v- (v-180.0f)*2; 
		    }
		    System.out.println("当前的GPS角度---->"+v);
		    m_markerLocation.setRotation(v);
		}
	}

	public boolean onSnapToItem(int layerIndex, int itemIndex, Point px, MapView mapView) 
	{
		return false;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	public void removeListener() {
		if (mGpsListener != null)
			mLocationService.removeGpsLocationListener(mGpsListener);
		if (mDeviceListener != null)
			mLocationService.removeOrientationLocationListener(mDeviceListener);
	}

	/**
	 * If a fix already exists, the runnable runs now and true is returned. Otherwise it is saved,
	 * replacing any earlier one, and run by the next location callback; a null runnable clears the
	 * pending one.
	 */
	public boolean runOnFirstFix(Runnable runnable) 
	{
		if (getLastFix() != null && runnable != null) 
		{
			runnable.run();
			return true;
		} 
		else 
		{
			mRunnable = runnable;
			return false;
		}
	}

	public void setGpsFollow(boolean isFollow) 
	{
		mLocationService.setFollowFlag(isFollow);
		
		// Turning follow on centers the map on the current point at once. Without a fix the map
		// does not move.
		if(isFollow)
		{
			GeoPoint geoP = mLocationService.getLocationPoint();
			if(null != geoP )
			{
				   m_MapView.setFocusPos( m_MapView.getOptions().getBaseProjection()
						.fromWgs84(PubDef.GeoPointToMapPos(geoP)), 0);
			}
		}
	}

	public void setOnLocationChangedListener(OnLocationChangedListener listener) 
	{
		mOnLocationChangedListener = listener;
	}
}
