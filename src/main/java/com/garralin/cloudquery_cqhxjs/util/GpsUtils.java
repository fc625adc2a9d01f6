/*
 * Tracks how many GNSS satellites are used in the current fix. A process-wide singleton registers
 * one GnssStatus callback on the main looper. Each status update counts the satellites flagged
 * usedInFix and stores the result in a static count. Only a change notifies registered listeners
 * and sends the "gps.count" broadcast. Callers start and stop monitoring with addSatelliteListener
 * and removeSatelliteListener. refreshSatellite colours an icon and label from the latest count.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * GPS卫星状态：统计参与定位的卫星数，变化时通知监听者并发送广播"gps.count"
 */
public class GpsUtils {

    public interface OnSatelliteListener {
        void onSatelliteChange();
    }

    private static GpsUtils instance;
    /**
     * Static so getSatelliteCount and refreshSatellite can read it without the instance; it stays
     * at the last value after monitoring stops.
     */
    private static int satelliteCount = 0;

    private final Context mContext;
    private final LocationManager locationManager;
    private final List<OnSatelliteListener> listeners = new ArrayList<>();
    /**
     * Non-null exactly while a callback is registered; used as the registration guard.
     */
    private GnssStatus.Callback gnssCallback;

    private GpsUtils(Context context) {
        // Keeps the application context, so the singleton does not hold on to a passed Activity.
        mContext = context.getApplicationContext();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized GpsUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GpsUtils(context);
        }
        return instance;
    }

    public static int getSatelliteCount() {
        return satelliteCount;
    }

    /**
     * 开始监听卫星状态
     */
    public void addSatelliteListener() {
        // Calling again while registered does nothing, so the callback is never registered twice.
        if (locationManager == null || gnssCallback != null) {
            return;
        }
        gnssCallback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                int count = 0;
                for (int i = 0; i < status.getSatelliteCount(); i++) {
                    if (status.usedInFix(i)) {
                        count++;
                    }
                }
                setCount(count);
            }

            @Override
            public void onStopped() {
                // Stopping the GNSS engine resets the count to 0 and notifies listeners if it was
                // non-zero.
                setCount(0);
            }
        };
        try {
            // The main-looper handler makes setCount and the listener callbacks run on the UI
            // thread.
            locationManager.registerGnssStatusCallback(gnssCallback, new Handler(Looper.getMainLooper()));
        } catch (SecurityException e) {
            // Registration throws without location permission; clearing the field lets a later
            // call try again.
            gnssCallback = null;
        }
    }

    /**
     * 停止监听卫星状态
     */
    public void removeSatelliteListener() {
        if (locationManager != null && gnssCallback != null) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
        }
        gnssCallback = null;
    }

    public void addOnSatelliteListener(OnSatelliteListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnSatelliteListener(OnSatelliteListener listener) {
        listeners.remove(listener);
    }

    private void setCount(int count) {
        // Unchanged counts produce no callback or broadcast.
        if (count == satelliteCount) {
            return;
        }
        satelliteCount = count;
        // Iterates a copy, so a listener may remove itself during onSatelliteChange.
        for (OnSatelliteListener listener : new ArrayList<>(listeners)) {
            listener.onSatelliteChange();
        }
        // The broadcast carries no extras; receivers read the value through getSatelliteCount.
        mContext.sendBroadcast(new Intent("gps.count"));
    }

    /**
     * 刷新卫星数显示：无卫星红色，少于4颗橙色，4颗及以上绿色
     */
    public static void refreshSatellite(ImageView imageView, TextView textView) {
        int color;
        // 0 is red, 1 to 3 orange, 4 or more green; either view may be null and is then skipped.
        if (satelliteCount <= 0) {
            color = Color.RED;
        } else if (satelliteCount < 4) {
            color = Color.rgb(0xFF, 0x98, 0x00);
        } else {
            color = Color.rgb(0x4C, 0xAF, 0x50);
        }
        if (imageView != null) {
            imageView.setColorFilter(color);
        }
        if (textView != null) {
            textView.setText(String.valueOf(satelliteCount));
        }
    }
}
