// Stand-in for the AMap search SDK (com.amap.api.services.core.LatLonPoint): a latitude and longitude. The served
// SDK (com.amap.api:search) calls AMap's own hosts over HTTPS only, which nothing on this machine can answer.
package com.amap.api.services.core;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** "lon,lat" as the web service writes a location. */
    public static LatLonPoint parse(String lonLat) {
        if (lonLat == null || !lonLat.contains(",")) {
            return null;
        }
        String[] p = lonLat.split(",");
        return new LatLonPoint(Double.parseDouble(p[1]), Double.parseDouble(p[0]));
    }

    @Override
    public String toString() {
        return longitude + "," + latitude;
    }
}
