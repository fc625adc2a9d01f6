/*
 * Wraps one Android sensor type. enableSensor looks up the default sensor and registers this
 * object with the SensorManager, and disableSensor unregisters it. onSensorChanged keeps the first
 * event value, shifted by 90 degrees for each display rotation step, as the value that getValue
 * returns. Events are passed on to the supplied listener only while enabled, and only when the
 * whole-degree part of that value changes.
 */
package garralin.tdtlibrary.location;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class DeviceSensor implements SensorEventListener
{
	private Context mContext = null;
    private int mSensorType = 0;
    private Sensor mSensor = null;
    private boolean mEnable = false;
    /**
     * Last adjusted first event value. It starts at 0 and is not reset by disableSensor.
     */
    private float mValue = 0;
    private SensorEventListener mListener = null;
    
    public DeviceSensor(Context context,int type,SensorEventListener listener)
    {
    	mContext = context;
    	mSensorType = type;
    	mListener = listener;
    }
    
    public void disableSensor()
    {
    	// Cleared even when no sensor was found, so isEnabled reports false in every case after
    	// this call.
    	mEnable = false;
    	if (mSensor != null)
    	{
    		SensorManager sensorManager = (SensorManager)mContext.
    				getSystemService(Context.SENSOR_SERVICE);
    		sensorManager.unregisterListener(this, mSensor);
    		mSensor = null;
    	}
    }
    
    public boolean enableSensor()
    {
    	// The listener is registered only once until the sensor is disabled. If the device lacks the sensor, mSensor stays null
    	// and the next call tries again.
    	if (mSensor == null)
		{
			SensorManager sensorManager = (SensorManager)mContext.
					getSystemService(Context.SENSOR_SERVICE);
			mSensor = sensorManager.getDefaultSensor(mSensorType);
			if (mSensor != null)
			{
				sensorManager.registerListener(this, mSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
				mEnable = true;
				return true;
			}
		}
		else
		{
			mEnable = true;
			return true;
		}
		return false;
    }
    
    public float getValue()
    {
    	return mValue;
    }
    
	public boolean isEnabled()
	{
		return mEnable && (mSensor != null);
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		// Accuracy changes are forwarded only while enabled, even though the listener stays
		// registered until disableSensor runs.
		if (mEnable && mListener != null)
			mListener.onAccuracyChanged(sensor, accuracy);
	}
	
	public void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() != mSensorType)
            return;
        float azimuth = event.values[0];
        // The context must be an Activity here, or the cast throws ClassCastException. The display
        // rotation index (0 to 3) is read from its window manager.
        int orientation =((Activity)mContext).getWindowManager().getDefaultDisplay().getOrientation();
        // For example, an azimuth of 30 with rotation 1 becomes 120. The sum is not wrapped, so it
        // can exceed 360.
        azimuth += 90*orientation;
		// Comparing truncated values drops sub-degree jitter. After 120.9, a value of 120.4 is
		// neither stored nor forwarded, while 121.0 is.
		if((int)azimuth != (int)mValue)
		{
			mValue = azimuth;
			if (mEnable && mListener != null)
				mListener.onSensorChanged(event);
		}
		
	}
}
