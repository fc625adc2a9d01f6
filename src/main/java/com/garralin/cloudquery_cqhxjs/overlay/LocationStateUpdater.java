/*
 * Writes a status code into locState from the overlay's current point, a fallback Location, and
 * time and accuracy thresholds. In some branches it also feeds that Location into the overlay
 * through handleGarralinLocation. Only the codes 0, 1, 3 and 4 are written.
 */
package com.garralin.cloudquery_cqhxjs.overlay;

import android.location.Location;

import java.util.concurrent.atomic.AtomicInteger;

public class LocationStateUpdater
{
	public static void updateState(LocationOverlay myOverlay, boolean bGps,
			Location lastLocation, long threoldTimeStamp,
			long lastRefreshedTimeStamp, int threoldAccuracy,
			AtomicInteger locState)
	{
		if(myOverlay == null)
		{
			locState.set(3);
			return;
		}
		
		if (locState != null)
		{
			// Starts at 0, so a branch that sets nothing leaves 0; for example, bGps true with a
			// valid overlay point and a garralin stamp newer than the threshold.
			locState.set(0);
		}

		if (bGps)
		{
			// A GeoPoint with a zero latitude or longitude in E6 units counts as no position.
			if (myOverlay.getGeoPoint() != null
					&& myOverlay.getGeoPoint().getLatitudeE6() != 0
					&& myOverlay.getGeoPoint().getLongitudeE6() != 0)
			{
				// 超过阈值时间未收到geoway位置时使用该位置
				if (System.currentTimeMillis() - myOverlay.getLastGarralinTime() > threoldTimeStamp)
				{
					if (lastLocation == null
							|| isNearZero(lastLocation.getLongitude())
							|| isNearZero(lastLocation.getLatitude()))
					{
						locState.set(1);
						return;
					}

					// Feeding the fix also restamps lastGarralinTime when its provider is exactly
					// garralin.
					myOverlay.handleGarralinLocation(lastLocation);
					// A refresh older than the threshold gives 1; otherwise an accuracy within
					// threoldAccuracy, or no accuracy, gives 0, and a larger one gives 4, so
					// threshold 30 with accuracy 45 gives 4.
					if (System.currentTimeMillis() - lastRefreshedTimeStamp > threoldTimeStamp)
					{
						locState.set(1);
					}
					else if (lastLocation == null || !lastLocation.hasAccuracy()
							|| lastLocation.getAccuracy() <= threoldAccuracy)
					{
						locState.set(0);
					}
					else
						locState.set(4);
				}
			}
			else
			{
				if (lastLocation == null
						|| isNearZero(lastLocation.getLongitude())
						|| isNearZero(lastLocation.getLatitude()))
				{
					locState.set(3);
					return;
				}

				myOverlay.handleGarralinLocation(lastLocation);
				if (System.currentTimeMillis() - lastRefreshedTimeStamp > threoldTimeStamp)
				{
					locState.set(1);
				}
				else if (lastLocation == null || !lastLocation.hasAccuracy()
						|| lastLocation.getAccuracy() <= threoldAccuracy)
				{
					locState.set(0);
				}
				else
					locState.set(4);
			}
		}
		else
		{
			if ((myOverlay.getGeoPoint() == null
					|| myOverlay.getGeoPoint().getLatitudeE6() == 0 || myOverlay
					.getGeoPoint().getLongitudeE6() == 0 ))
			{
				locState.set(3);
				return;
			}

			if (System.currentTimeMillis() - myOverlay.getLastGarralinTime() > threoldTimeStamp)
			{
				locState.set(1);
			}
		}
	}

	/**
	 * Treats coordinates within 0.00001 degrees of zero as unset: 0.000005 counts, 0.00002 does
	 * not.
	 */
	static boolean isNearZero(double dVal)
	{
		return Math.abs(dVal) < 0.00001;
	}
}
