/*
 * Listens to one Android sensor of the type given at construction and passes its events to a
 * single listener. start looks up and registers the sensor at normal delay, stop unregisters it,
 * and the active flag gates forwarding in between. A reading is forwarded only when its
 * whole-degree value, after the display rotation is added, differs from the previous one.
 */
package com.garralin.cloudquery_cqhxjs.overlay;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 *手机方向感应器
 */
public class OrientationSensor implements SensorEventListener {
	private int sensorType = 0;

	private Sensor sensor = null;

	/**
	 * Must be an Activity, because onSensorChanged casts it to read the display rotation.
	 */
	private Context context;

	private SensorEventListener listener = null;

	private boolean active = false;

	// Azimuth in degrees.
	private float lastHeading = 0;

	/**
	 * 构造函数
     * @param context
	 * @param sensortype
     * @param listener
     */
	public OrientationSensor(Context context, int sensortype,
			SensorEventListener listener) {
		this.context = context;
		this.sensorType = sensortype;
		this.listener = listener;
	}

	 /**
	 * 开启传感器
	 * @return
     */
	public boolean start() {
		SensorManager sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		// The sensor is looked up on the first start; if the device has none, start returns false
		// and the next call looks again.
		if (sensor == null) {
			sensor = sensorManager.getDefaultSensor(sensorType);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_NORMAL);
				active = true;
				return true;
			}
			return false;
		}

		// Registers again only when stopped, so repeated starts add no second registration.
		if (!active) {
			sensorManager.registerListener(this, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		active = true;
		return true;
	}

	 /**
	 * 关闭感应器。
     */
	public void stop() {
		active = false;
		if (sensor != null) {
			SensorManager sensorManager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(this, sensor);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Accuracy changes are dropped while stopped.
		if (!active)
			return;

		if (listener != null)
			listener.onAccuracyChanged(sensor, accuracy);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != sensorType)
			return;

		float heading = event.values[0];
		// getOrientation returns a rotation step from 0 to 3, so 0, 90, 180 or 270 degrees are
		// added with no wrap: 350 plus 90 gives 440.
		float rotation = ((Activity) context).getWindowManager()
				.getDefaultDisplay().getOrientation()
				* 90;
		heading = heading + rotation;

		// Compares whole degrees, so 10.2 to 10.8 is no change and 10.8 to 11.1 is. The listener
		// gets the raw event, not the adjusted heading.
		boolean informChange = (int) heading != (int) lastHeading;

		lastHeading = heading;

		if (!informChange || !active)
			return;

		if (listener != null)
			listener.onSensorChanged(event);
	}
}
