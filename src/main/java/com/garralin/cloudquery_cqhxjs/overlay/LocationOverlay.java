/*
 * Draws the device position on a map as a translucent accuracy circle and a rotatable marker kept
 * in a LocalVectorDataSource. The constructor registers two inner forwarders with the LocationHub:
 * location events reach handleLocation, which decides whether to redraw, and sensor events reach
 * handleSensorEvent, which rotates the marker. Fixes given to handleLocation or
 * handleGarralinLocation from outside are first fed to the hub and drawn only once its filter
 * hands them back. The static lastGarralinTime and refreshCount are shared by all instances, and
 * LocationStateUpdater reads the first through getLastGarralinTime.
 */
package com.garralin.cloudquery_cqhxjs.overlay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;

import java.text.SimpleDateFormat;

/**
 * 定位图层
 */
public class LocationOverlay {

    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 监听位置刷新
    public interface OverlayLocationListener {
        void onLocationRefreshed(Location location);
    }

    /**
     * Written by handleGarralinLocation and by the draw throttle in handleLocation, so a recent
     * stamp from either one holds back the next throttled GPS redraw.
     */
    public static long lastGarralinTime = 0;

    /**
     * Counts GPS fixes that passed the change test in handleLocation; reset sets it back to 0.
     */
    public static int refreshCount=0;
    private Polygon accuracyCircle;
    private OverlayLocationListener listener;
    /**
     * Marker rotation in degrees, set from the GPS bearing or the compass in handleSensorEvent and
     * applied again whenever the marker is rebuilt.
     */
    private float heading;
    /**
     * GPS point that last triggered a refresh; the 0.2 m movement test measures from it.
     */
    private GeoPoint lastPoint;
    private Projection projection = null;
    private Marker marker = null;
    private LocationHub hub = null;
    private LocalVectorDataSource dataSource = null;
    /**
     * Accuracy seen at the last GPS refresh; it starts at 0, so a first fix with any other
     * accuracy refreshes.
     */
    private float lastAccuracy =0;
    /**
     * Time of the last sensor event let through the 100 ms throttle; 0 lets the next event
     * through.
     */
    private long lastSensorTime = 0;
    public Context context = null;
    /**
     * When false, fixes are still filtered and counted, but nothing is drawn.
     */
    private boolean followGps = true;

    private SurveyApp app = null;
    /**
     * Run once and then cleared after a forwarded fix survives the refresh test.
     */
    private Runnable pendingTask;

    /**
     * Hub callback whose forwarding flag tells handleLocation that a fix came back from the hub,
     * so it is drawn instead of being fed to the hub again, which would loop.
     */
    private class LocationForwarder implements GpsLocator.LocationCallback {
        boolean forwarding = false;
        @Override
        public void onStateChanged() {

        }

        @Override
        public void onLocationChanged(Location location) {
            // The flag must be set before handleLocation and cleared after it, or the fix would be
            // sent back to the hub.
            forwarding = true;
            handleLocation(location);
            if (listener != null) {
                // The listener hears every fix the hub forwards, whether or not it was drawn.
                listener.onLocationRefreshed(location);
            }
            forwarding = false;
        }

        @Override
        public void onProviderDisabled(String provider) {
            forwarding = true;
            handleProviderDisabled(provider);
            forwarding = false;
        }

        @Override
        public void onProviderEnabled(String provider) {
            forwarding = true;
            handleProviderEnabled(provider);
            forwarding = false;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            handleStatusChanged(provider, status, extras);
        }

    }
    private class SensorForwarder implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            handleAccuracyChanged(sensor, accuracy);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            handleSensorEvent(event);
        }
    }
    private LocationForwarder locationForwarder;
    private SensorForwarder sensorForwarder;

    /**
     * 构造函数
     * @param context
     * @param mapView
     * @param hub
     * @param dataSource
     */
    public LocationOverlay(Context context, MapView mapView, LocationHub hub, LocalVectorDataSource dataSource) {
        this.context = context;
        this.app = (SurveyApp) context.getApplicationContext();
        this.projection = mapView.getOptions().getBaseProjection();
        this.hub = hub;
        this.dataSource = dataSource;

        locationForwarder = new LocationForwarder();
        // Registered at once; unregister and register can detach and reattach both forwarders
        // later.
        this.hub.addCallback(locationForwarder);
        sensorForwarder = new SensorForwarder();
        this.hub.addSensorListener(sensorForwarder);
    }

    /**
     * 依精度画圆并绘制位置图标
     * @param location
     */
    private void drawLocation(Location location) {
        // Circle position and accuracy come from the hub's last fix, while the marker uses the
        // location argument; both name the same fix when called from handleLocation or refresh.
        GeoPoint geoPoint = hub.getGeoPoint();
        if (geoPoint == null)
            return;
        float accuracy = hub.getAccuracy();

        MapPosVector circleList = new MapPosVector();
        // 依精度画圆
        MapPos wgsPos;
        // With app.is_gcj02 set, the WGS-84 point goes through GCJ02Util before projection;
        // otherwise it is projected as is.
        if(app.is_gcj02){
            wgsPos = projection.fromWgs84(GCJ02Util.gps84ToGcj02(geoPoint));
            // About 120 vertices, 2π/120 radians (3 degrees) apart. accuracy, in metres from
            // Location, is added straight to the projected x and y, so the radius is in projection
            // units; with accuracy 10 the vertex at i = π/2 is (x, y + 10).
            for (double i = Math.PI * 2 / 120; i <= Math.PI * 2; i += (Math.PI * 2 / 120)) {
                MapPos carPos = new MapPos(wgsPos.getX() + accuracy
                        * Math.cos(i), wgsPos.getY() + accuracy
                        * Math.sin(i));
                circleList.add(carPos);
            }

        }else{
            wgsPos = projection.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint));
            for (double i = Math.PI * 2 / 120; i <= Math.PI * 2; i += (Math.PI * 2 / 120)) {
                MapPos carPos = new MapPos(wgsPos.getX() + accuracy
                        * Math.cos(i), wgsPos.getY() + accuracy
                        * Math.sin(i));
                circleList.add(carPos);
            }
        }
        System.out.println("--myLoc-x->"+projection.fromWgs84(wgsPos).getX()+"--myLoc-y->"+projection.fromWgs84(wgsPos).getY()+"--->"+accuracy);
        System.out.println("--myLoc-x->"+wgsPos.getX()+"--myLoc-y->"+wgsPos.getY()+"--->"+accuracy);
        PolygonStyleBuilder polygonStyle = new PolygonStyleBuilder();
        LineStyleBuilder lineStyle2 = new LineStyleBuilder();
        lineStyle2.setWidth(0.5f);
        lineStyle2.setColor(new Color(0xff5cacee));
        polygonStyle.setLineStyle(lineStyle2.buildStyle());
        polygonStyle.setColor(new Color(0x775cacee));

        // The polygon is removed and a new one added rather than edited, so the data source holds
        // one circle at a time.
        if (accuracyCircle == null) {
            accuracyCircle = new Polygon(circleList, polygonStyle.buildStyle());
            dataSource.add(accuracyCircle);
        } else {
            dataSource.remove(accuracyCircle);
            accuracyCircle = new Polygon(circleList, polygonStyle.buildStyle());
            dataSource.add(accuracyCircle);
        }

        // Likewise the old marker is removed before the new one is built.
        if(marker!= null){
            dataSource.remove(marker);
            marker = null;
        }
        // 位置图标
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();

        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.locate_onmap));
        markerStyleBuilder.setAnchorPointY(-0.5f);
        markerStyleBuilder.setSize(16f);
        if (app.is_gcj02) {

            // Latitude is passed first here, while the MapPos in the other branch takes longitude
            // as x.
            marker = new Marker(projection.fromWgs84(GCJ02Util.gps84ToGcj02(
                    location.getLatitude(),location.getLongitude())), markerStyleBuilder.buildStyle());
        }else {

            marker = new Marker(projection.fromWgs84(new MapPos(
                    location.getLongitude(), location.getLatitude())), markerStyleBuilder.buildStyle());
        }
        // Applying the current heading keeps the rotation across redraws.
        marker.setRotation(heading);
        dataSource.add(marker);

    }

    /**
     * Logs, then increments refreshCount, which handleLocation reads right after.
     */
    private void countRefresh() {
        Log.i("MyLocationOverlay", "onRefreshLocation: " + refreshCount + ", " + lastGarralinTime);
        refreshCount++;
        if (refreshCount < 3) return;
    }
    private void checkSensorThrottle(){
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastSensorTime) > 100) {
        }
    }
    /**
     * Clearing both statics makes the next GPS refresh count as the first, so it draws at once.
     */
    public void reset(){
        lastGarralinTime = 0;
        refreshCount=0;
    }
    public void handleAccuracyChanged(Sensor sensor, int accuracy){
        checkSensorThrottle();
        return ;
    }
    public void handleSensorEvent(SensorEvent event){
        checkSensorThrottle();
        // 限制方向刷新频率
        long currentMillis =  System.currentTimeMillis();
        // Events within 100 ms of the last accepted one are dropped: with lastSensorTime 1000, an
        // event at 1080 is dropped and one at 1101 passes.
        if (currentMillis - lastSensorTime <= 100)
            return;
        
        // The window restarts before the marker check, so events that arrive before any marker
        // exists still use it up.
        lastSensorTime = currentMillis;
        if (marker == null || event == null )
            return;
        Location location = getLocation();
        if (location != null) { // 速度大于4时使用GPS方位角
            Log.i("MyLocationOverlay", "speed: " + location.getSpeed()
                    + ", bearing: " + location.getBearing() + ", value: " + heading + ", lon: "
                    + location.getLongitude() + ", lat: " + location.getLatitude());
            // Above a speed of 4 (m/s, from Location.getSpeed) the marker follows the GPS bearing
            // as 360 minus the bearing, so bearing 90 gives 270, and the compass reading is
            // skipped.
            float speed = 360 - location.getBearing();
            if(location.getSpeed() > 4){
                if (heading != speed) {
                    heading = speed;
                    // 设予图标旋转度数
                    marker.setRotation(heading);
                }
                return;
            }
        }

        // Both branches give 360 minus the azimuth: 90 becomes 270, and 270 becomes 270 - 2*90 =
        // 90. Exactly 0 and 180 pass unchanged.
        float n = event.values[0];
            if (n < 180 && n > 0) {
                n = 360 - n;
            } else if (n < 360 && n > 180) {
                float k = n - 180;
                n = n - 2 * k;
            }
            System.out.println("当前的GPS角度---->"+n);
            // The marker is touched only when the heading actually changes.
            if (heading != n) {
                heading = n;
                // 设予图标旋转度数
                marker.setRotation(heading);
            }
    }
    public void handleLocation(Location location){
        // Calls from outside the hub go into its filter; the hub then calls back through the
        // forwarder with forwarding set, which reaches the else branch.
        if (!locationForwarder.forwarding){
            hub.feedLocation(location);
        }else{
            // Only GPS fixes go through the change test and the draw throttle; a fix from another
            // provider the hub accepted, such as garralin, is drawn at once.
            if(location.getProvider().toUpperCase().equals("GPS")){
                GeoPoint tempPoint = hub.getGeoPoint();
                float tempAccuracy = hub.getAccuracy();
                boolean doRefresh = false;
                if (tempAccuracy != lastAccuracy) {
                    lastAccuracy = tempAccuracy;
                    doRefresh = true;
                }
                double wtl = 0;
                // On the first GPS fix lastPoint is seeded with the current point, so the distance
                // is 0 and only an accuracy change can refresh.
                if(lastPoint == null){
                    lastPoint = tempPoint;
                }
                if(tempPoint != null && lastPoint != null){
                    wtl = Spatialcalculate.toMeters(tempPoint , lastPoint);
                }
                if (tempPoint != null) {
                    if (!tempPoint.equals( lastPoint)) {
                        // Movement counts only beyond 0.2 m.
                        if(wtl>0.2){
                            lastPoint = tempPoint;
                            doRefresh = true;
                        }
                    }
                }
                if (hub.isActive()) {
                }
                if (!doRefresh) {
                    return;
                }

                countRefresh();
                boolean updateOverlay = false;
                long millis = System.currentTimeMillis();
                // Draws on the first counted refresh, skips the second, and from the third on
                // draws at most once per second: at refreshCount 3, a lastGarralinTime 1.5 s ago
                // draws and restamps it, while one 0.4 s ago does not.
                if (refreshCount >= 3
                        && millis - lastGarralinTime > 1000) {
                    lastGarralinTime = millis;
                    updateOverlay = true;
                }
                if (refreshCount == 1 || updateOverlay){
                    Log.i("MyLocationOverlay", "onLocationChanged: " +
                            refreshCount + ", " + updateOverlay);
                    if (followGps) {
                        drawLocation(location);
                    }
                }
            }else{
                if (followGps) {
                    drawLocation(location);
                }
            }
            // Reached only when the fix was not dropped by the change test.
            if(pendingTask!=null){
                pendingTask.run();
                pendingTask=null;
            }
        }
    }
    public void setListener(OverlayLocationListener listener) {
        this.listener = listener;
    }
    /**
     * Turning a provider on or off only reopens the sensor throttle.
     */
    public void handleProviderDisabled(String provider){
        lastSensorTime = 0;
    }
    public void handleStatusChanged(String provider, int status, Bundle extras){
    }
    public void setFollowGps(boolean follow) {
        followGps = follow;
    }
    /**
     * Only a provider named exactly "garralin" updates lastGarralinTime; every fix is still fed to the
     * hub.
     */
    public void handleGarralinLocation(Location location) {
        if (hub != null) {
            hub.feedLocation(location);
            if (location.getProvider().equals("garralin")) {
                LocationOverlay.lastGarralinTime = System.currentTimeMillis();
            }
        }
    }
    public void handleProviderEnabled(String provider){
        lastSensorTime = 0;
    }
    /**
     * 激活方向传感器。
     */
    public boolean startLocating(){
        // Starts the orientation sensor through the hub; on success the throttle is cleared, so
        // the first reading rotates the marker.
        if(hub.startOrientation()){
            lastSensorTime = 0;
            checkSensorThrottle();
            return true;
        }else{
            return false;
        }
    }
    public void restart(){
        // Stops the orientation sensor and clears the throttle; the sensor stays off until
        // startLocating.
        hub.stopOrientation();
        lastSensorTime = 0;
        checkSensorThrottle();
    }
    public boolean isGpsActive(){
        // Starts GPS through the hub and returns its result, which is always true.
        return hub.startGps();
    }
    public void stopGps(){
        hub.stopGps();
    }
    public Location getLocation(){
        return hub.getLastLocation();
    }
    public long getLastGarralinTime(){
        return LocationOverlay.lastGarralinTime;
    }
    public GeoPoint getGeoPoint(){
        return hub.getGeoPoint();
    }
    /**
     * Redraws from the hub's last fix without the change test or the throttle; does nothing before
     * the first fix or while followGps is false.
     */
    public void refresh(){
        GeoPoint gp = getGeoPoint();
        if(gp == null){
            return;
        }
        if(followGps){
            drawLocation(hub.getLastLocation());
        }
    }
    public void unregister(){
        if(locationForwarder != null){
            hub.removeCallback(locationForwarder);
        }
        if(sensorForwarder != null){
            hub.removeSensorListener(sensorForwarder);
        }
    }
    /**
     * The hub ignores a forwarder already registered, so calling this right after the constructor
     * adds nothing.
     */
    public void register(){
        if(locationForwarder != null){
            hub.addCallback(locationForwarder);
        }
        if(sensorForwarder != null){
            hub.addSensorListener(sensorForwarder);
        }
    }
}
