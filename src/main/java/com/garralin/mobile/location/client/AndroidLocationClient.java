/*
 * Delegates to the platform LocationManager, which picks a provider from Criteria that are either
 * passed in or built by getDefaultOption. Each request removes the previous
 * AndroidLocationListener before registering a new one that wraps the caller's listener, so at
 * most one registration is active.
 */
package com.garralin.mobile.location.client;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;

import com.garralin.mobile.location.CLocationClient;
import com.garralin.mobile.location.CLocationListener;
import com.garralin.mobile.location.CLocationOption;

/**
 * 定位客户端
 */
public class AndroidLocationClient implements CLocationClient
{
	//定位条件：包括定位精度、速度、海拔、方位、费用等
	private Criteria mCriteria = null;
	//监听位置变化
	private AndroidLocationListener mLocationListener;
	//定位管理器
	private LocationManager mLocationManager;
	
	private Context mContext;
	
	public AndroidLocationClient(Context context)
	{
		mContext = context;
		mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public AndroidLocationClient(Context context, Criteria criteria)
	{
		mContext = context;
		mCriteria = criteria;
		mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Only consulted when the constructor received no Criteria; the first request stores the
	 * result in mCriteria for later requests.
	 */
	private Criteria getDefaultOption()
	{
		Criteria criteria = new Criteria();
		
        // 设置定位精确度 Criteria.ACCURACY_COARSE比较粗略，Criteria.ACCURACY_FINE则比较精细
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
		
        // 定位是否需要海拔信息，否
        criteria.setAltitudeRequired(false);
        
        // 设置是否允许付费服务 是  
        criteria.setCostAllowed(true);
        
        //设置获取速度
      	criteria.setSpeedRequired(true);
      	
        // 设置对电源的需求  
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        
		return criteria;
	}
	
    /**
     * 停止定位
     */
	@Override
	public void removeUpdates()
	{
		// Before the first request there is no listener, and this does nothing.
		if (mLocationListener != null)
		{
			mLocationManager.removeUpdates(mLocationListener);
		}
	}

	@Override
	public void requestLocationUpdates(CLocationOption option, CLocationListener locationListener)
	{
		if (mCriteria == null)
		{
			mCriteria = getDefaultOption();
		}
		
		// Removes any earlier listener before replacing it in the field.
		removeUpdates();
		mLocationListener = new AndroidLocationListener(this, locationListener);
		
		// Allows at most one update per second with no minimum distance, so fixes arrive even when
		// the device is still; the null Looper delivers callbacks on the calling thread's Looper.
		mLocationManager.requestLocationUpdates(
				1000L, 
				0.0F, 
				mCriteria,
				mLocationListener, null);
	}

	@Override
	public void requestSingleUpdate(CLocationOption option, CLocationListener locationListener)
	{
		removeUpdates();
		if (mCriteria == null)
		{
			mCriteria = getDefaultOption();
		}
		
		mLocationListener = new AndroidLocationListener(this, locationListener);
		
		// After the single fix, the listener stays in mLocationListener until the next request or
		// removeUpdates replaces or unregisters it.
		mLocationManager.requestSingleUpdate(
				mCriteria,
				mLocationListener, null);
	}

	@Override
	public void shutdown()
	{
		
	}
}
