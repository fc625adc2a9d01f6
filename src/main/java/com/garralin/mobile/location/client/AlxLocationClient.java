/*
 * Reports GPS fixes by polling a shared location snapshot on a java.util.Timer instead of
 * receiving callbacks. Each request starts the GPS manager and replaces any running timer. Every
 * tick posts to a Handler, so the listener runs on the requesting thread's Looper, and a tick with
 * no snapshot reports onLocateFail. Continuous requests tick every updateInterval milliseconds
 * until removeUpdates, while a single request retries every 2 seconds and stops after its first
 * success.
 */
package com.garralin.mobile.location.client;

import android.app.Application;
import android.location.LocationManager;
import android.os.Handler;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.garralin.mobile.location.CLocation;
import com.garralin.mobile.location.CLocationClient;
import com.garralin.mobile.location.CLocationException;
import com.garralin.mobile.location.CLocationListener;
import com.garralin.mobile.location.CLocationOption;
import com.garralin.mobile.location.provider.AlxLocation;
import com.garralin.mobile.location.provider.AlxLocationManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 定位客户端
 */
public class AlxLocationClient implements CLocationClient
{
	/**
	 * Timer period in milliseconds; it must be positive, because scheduleAtFixedRate rejects a
	 * zero or negative period with IllegalArgumentException.
	 */
	private final long updateInterval;
	private final String provider;
	private final Application context;
	
	//位置信息
	private AlxLocation alxLocation;
	
	/**
	 * At most one timer and task exist at a time; stopTimer cancels both and nulls them, so
	 * repeated calls are harmless.
	 */
	private Timer mTimer;     
	private TimerTask mTimerTask;   
	
	public AlxLocationClient(Application context, long updateInterval)
	{
		this.updateInterval = updateInterval;
		this.context = context;
		this.provider = LocationManager.GPS_PROVIDER;
		
		// Initializes the shared OkHttpFinal client with a default configuration.
		OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
		OkHttpFinal.getInstance().init(builder.build());
	} 
	
	private void stopTimer()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;  
		}
		
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}
	
    /**
     * 停止定位
     */
	@Override
	public void removeUpdates()
	{
		stopTimer();
		AlxLocationManager.stopGPS();
	}

	@Override
	public void requestLocationUpdates(CLocationOption option, CLocationListener locationListener)
	{
		AlxLocationManager.onCreateGPS(this.context);
		// Cancels the timer from any earlier request, so two pollers never feed listeners at once.
		stopTimer();
		
		try
		{
			// handler用来接收消息  
			Handler handler = new Handler();
			
			// The Handler above binds to the calling thread's Looper, so this method must be
			// called from a thread that has one, such as the main thread.
			mTimer = new Timer();
			mTimerTask = new TimerTask()
			{  
		        @Override  
		        public void run()
		        {  
		        	handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// The snapshot is re-read on every tick, so each callback reflects
							// whatever the GPS manager last stored.
							alxLocation = AlxLocation.getInstance();
							if (alxLocation != null)
							{
								// Continuous and single updates both pass alxLocation.bearing
								// as the last value.
								locationListener.onLocateSuccess(AlxLocationClient.this, 
										new CLocation(
												alxLocation.updateTime, 
												0, 
												alxLocation.accuracy, 
												alxLocation.latitude, 
												alxLocation.longitude, 
												alxLocation.bearing));
							}
							else
							{
								locationListener.onLocateFail(AlxLocationClient.this, new CLocationException(0, "failed"));
							}
						}
					});
		        }  
		    };
		    
		    //按updateInterval间隔刷新发送一次
		    mTimer.scheduleAtFixedRate(mTimerTask, 0, updateInterval);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void requestSingleUpdate(CLocationOption option, CLocationListener locationListener)
	{
		AlxLocationManager.onCreateGPS(this.context);
		stopTimer();
		
		try
		{
			// handler用来接收消息  
			Handler handler = new Handler();
			
			mTimer = new Timer();
			mTimerTask = new TimerTask()
			{  
		        @Override  
		        public void run()
		        { 
		        	handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							alxLocation = AlxLocation.getInstance();
							if (alxLocation != null)
							{
								locationListener.onLocateSuccess(AlxLocationClient.this, 
										new CLocation(
												alxLocation.updateTime, 
												0,
												alxLocation.accuracy, 
												alxLocation.latitude, 
												alxLocation.longitude, 
												alxLocation.bearing));
								
								// Stops both the timer and the GPS after the first fix; until
								// then, each 2-second tick without a fix calls onLocateFail.
								removeUpdates();
							}
							else
							{
								locationListener.onLocateFail(AlxLocationClient.this, new CLocationException(0, "failed"));
							}
						}
					});
		        }  
		    };
		    
		    mTimer.scheduleAtFixedRate(mTimerTask, 0, 2000);
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void shutdown()
	{
		
	}
}
