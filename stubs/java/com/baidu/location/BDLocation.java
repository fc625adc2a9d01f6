// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation), which no registry serves: one
// location fix. Built from a platform fix (android.location.Location): locType 61 is a GPS fix, 161 a
// network fix, 62 no fix; time is "yyyy-MM-dd HH:mm:ss".
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCriteriaException = 62;

    private int locType = TypeCriteriaException;
    private String time;
    private float radius;
    private double latitude;
    private double longitude;
    private float direction;
    private String locationDescribe = "";

    public BDLocation() {
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public BDLocation(Location location) {
        this();
        if (location == null) {
            return;
        }
        locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
        time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(location.getTime()));
        radius = location.getAccuracy();
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        direction = location.getBearing();
        locationDescribe = location.getProvider();
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public float getRadius() {
        return radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getDirection() {
        return direction;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
