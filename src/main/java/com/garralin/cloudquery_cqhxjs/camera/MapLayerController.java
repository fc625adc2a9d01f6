/*
 * Builds one MapView holding six online raster tile layers, two offline tile layers read from
 * local map files, a vector layer for polygons and location drawing, and a marker layer with one
 * rotatable marker. The constructor creates and stacks every layer once. After that, setMapType
 * only toggles visibility so that one base map group shows at a time. Incoming coordinates are
 * WGS84 degrees; they are shifted to GCJ-02 when the app flag is_gcj02 is set, then projected
 * through the map's base projection. The location overlay is created lazily and can be released
 * and built again.
 */
package com.garralin.cloudquery_cqhxjs.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.text.TextUtils;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.maptype.MapTypes;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.overlay.OrientationSensor;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapRange;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.core.StringVector;
import com.garralin.mobile.datasources.CustomOfflineTdtTileDataSource;
import com.garralin.mobile.datasources.HTTPTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.CustomOfflineTdtTileLayer;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MapLayerController {
	
	private Context context = null;
	private SurveyApp surveyApp = null;
	private MapView mapView = null;
	private Projection baseProjection = null;
	
	/**
	 * Online tile sources, one per base map, each feeding the layer of the matching name below.
	 * All share the cache folder and Referer header set in the constructor.
	 */
	private HTTPTileDataSource satelliteSource = null;
	private HTTPTileDataSource satelliteLabelSource = null;
	private HTTPTileDataSource streetSource = null;
	private HTTPTileDataSource streetLabelSource = null;
	private HTTPTileDataSource googleSatelliteSource = null;
	private HTTPTileDataSource googleStreetSource = null;
	
	private TileLayer satelliteLayer = null;
	private TileLayer satelliteLabelLayer = null;
	private TileLayer streetLayer = null;
	private TileLayer streetLabelLayer = null;
	private TileLayer googleSatelliteLayer = null;
	private TileLayer googleStreetLayer = null;

	/**
	 * Offline image and label sources read the same set of local map files. They stay null if
	 * building them throws in loadOfflineMaps.
	 */
	private CustomOfflineTdtTileDataSource offlineImageSource = null;
	private CustomOfflineTdtTileDataSource offlineLabelSource = null;
	private CustomOfflineTdtTileLayer offlineImageLayer = null;
	private CustomOfflineTdtTileLayer offlineLabelLayer = null;
	
	/**
	 * Holds polygons from loadPolygons and is also handed to the location overlay, so both draw
	 * into this one layer.
	 */
	private LocalVectorDataSource vectorSource = null;
	private VectorLayer vectorLayer = null;
	
	private LocationOverlay locationTracker = null;
	
	/**
	 * Orientation sensor attached to the app's location service in the constructor and cleared by
	 * releaseLocationTracker.
	 */
	private OrientationSensor locationListener = null;

	/**
	 * Marker layer holding at most the single marker below, which showMarker creates and
	 * removeMarker drops.
	 */
	private LocalVectorDataSource markerSource = null;
	private VectorLayer markerLayer = null;
	private Marker marker = null;
	private MarkerStyleBuilder markerStyleBuilder = null;
	
	private String satelliteUrl ,satelliteLabelUrl , streetUrl, streetLabelUrl , googleSatelliteUrl,googleStreetUrl;
	
	/**
	 * The context must be an Activity whose application is SurveyApp, or the casts below throw
	 * ClassCastException.
	 */
	public MapLayerController(Context _context) {
		context = _context;
		mapView = new MapView(context);
		surveyApp = (SurveyApp)((Activity)context).getApplication();

		// Starts at zoom 16, inside the allowed range of 12 to 18 set below. The tile sources
		// themselves serve levels 1 to 18.
		mapView.setZoom(16, 1.0f);
		
		mapView.getOptions().setRotatable(false);
		mapView.getOptions().setZoomViewEnble(false);
		mapView.getOptions().setLocationEnble(false);
		mapView.getOptions().setZoomRange(new MapRange(12,18));
		mapView.setZOrderOnTop(true);
		mapView.setZOrderMediaOverlay(true);
		// The same sensor object is handed to the location service so the service holds it as its
		// orientation source.
		locationListener = new OrientationSensor(context,Sensor.TYPE_ORIENTATION,surveyApp.getLocationService());
		surveyApp.getLocationService().setOrientation(locationListener);
		
		baseProjection = mapView.getOptions().getBaseProjection();
		
		satelliteUrl = Common.Url_Satellite_Mercator;
		satelliteLabelUrl = Common.Url_Satellite_Label_Mercator;
		streetUrl = Common.Url_Street_Mercator;
		streetLabelUrl = Common.Url_Street_Lable_Mercator;
		googleSatelliteUrl = "http://mt0.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}";
		googleStreetUrl = "http://mt0.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile";

		satelliteSource = new HTTPTileDataSource(1, 18, satelliteUrl, baseProjection);
		satelliteLabelSource = new HTTPTileDataSource(1, 18, satelliteLabelUrl, baseProjection);
		streetSource = new HTTPTileDataSource(1, 18, streetUrl, baseProjection);
		streetLabelSource = new HTTPTileDataSource(1, 18, streetLabelUrl, baseProjection);
		googleSatelliteSource = new HTTPTileDataSource(1, 18, googleSatelliteUrl, baseProjection);
		googleStreetSource = new HTTPTileDataSource(1, 18, googleStreetUrl, baseProjection);

		// mkdirs can fail, so the second exists check sets the disk cache only when the folder is
		// really there. Otherwise the sources run without a cache path.
		File filePath = new File(PubDef.GWMAP_CACHEPATH);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		if (filePath.exists()) {
			satelliteSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			satelliteLabelSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			streetSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			streetLabelSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			googleSatelliteSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
			googleStreetSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
		}
				
		// add header
		StringMap headers = new StringMap();
		// One header map, with a Referer built from the survey logic's URL prefix, is shared by
		// all six sources.
		headers.set("Referer", surveyApp.getSurveyLogic().getUrlPrefixWithoutPackage());
		satelliteSource.setHTTPHeaders(headers);
		satelliteLabelSource.setHTTPHeaders(headers);
		streetSource.setHTTPHeaders(headers);
		streetLabelSource.setHTTPHeaders(headers);
		googleSatelliteSource.setHTTPHeaders(headers);
		googleStreetSource.setHTTPHeaders(headers);
				
		satelliteLayer = new RasterTileLayer(satelliteSource);
		satelliteLabelLayer = new RasterTileLayer(satelliteLabelSource);
		streetLayer = new RasterTileLayer(streetSource);
		streetLabelLayer = new RasterTileLayer(streetLabelSource);
		googleSatelliteLayer = new RasterTileLayer(googleSatelliteSource);
		googleStreetLayer = new RasterTileLayer(googleStreetSource);
		
		// Preloading is turned off for every online layer. All six stay stacked in the view and
		// are shown or hidden later by setMapType.
		satelliteLayer.setPreloading(false);
		satelliteLabelLayer.setPreloading(false);
		streetLayer.setPreloading(false);
		streetLabelLayer.setPreloading(false);
		googleSatelliteLayer.setPreloading(false);
		googleStreetLayer.setPreloading(false);
		
		mapView.getLayers().add(satelliteLayer);
		mapView.getLayers().add(satelliteLabelLayer);
		mapView.getLayers().add(streetLayer);
		mapView.getLayers().add(streetLabelLayer);
		mapView.getLayers().add(googleSatelliteLayer);
		mapView.getLayers().add(googleStreetLayer);
		
		//加载离线影像图
		loadOfflineMaps();
		
		// Offline layers were added after the online ones, and the polygon layer and then the
		// marker layer go last in the layer list.
		vectorSource = new LocalVectorDataSource(baseProjection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE); 
		vectorLayer = new VectorLayer(vectorSource);
		mapView.getLayers().add(vectorLayer);
				
		markerSource = new LocalVectorDataSource(baseProjection, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE); 
		markerLayer = new VectorLayer(markerSource);
		mapView.getLayers().add(markerLayer);
		
		// Built once here and reused for every marker showMarker creates; size 80 scales with
		// screen density.
		markerStyleBuilder = new MarkerStyleBuilder();
		markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(context, R.drawable.icon_sector_red3));
		markerStyleBuilder.setScaleWithDPI(true);
		markerStyleBuilder.setSize(80);
	}
	
	/**
	 * 加载离线影像图
	 */
	private void loadOfflineMaps() {
		TOfflineMapManager offlineMapManager = new TOfflineMapManager(
				context, null);
		String mapPath = PubDef.OFFLINE_MAPS;
		offlineMapManager.setMapPath(mapPath);
		
		// Each found map becomes one entry made of its path joined directly to its name, with no
		// separator added here. An empty search gives an empty list, and the sources are still
		// built from it.
		ArrayList<TOfflineMapInfo> localMaps = offlineMapManager
				.searchLocalMaps();
		StringVector strarray = new StringVector();
		for (TOfflineMapInfo info : localMaps) {
			strarray.add(info.getMapPath() + info.getMapName());
		}

		// Image and label sources share the same files; dataForImage and dataForLabel set which
		// content each one serves. Both layers start hidden until setMapType selects the offline
		// group.
		try {
			offlineImageSource = new CustomOfflineTdtTileDataSource(1,
					18, strarray, baseProjection);

			offlineImageSource.setTileSize(256);
			offlineImageSource.dataForImage();
			offlineImageLayer = new CustomOfflineTdtTileLayer(
					offlineImageSource);
			mapView.getLayers().add(offlineImageLayer);
			offlineImageLayer.setVisible(false);

			offlineLabelSource = new CustomOfflineTdtTileDataSource(1,
					18, strarray, baseProjection);
			offlineLabelSource.setTileSize(256);
			offlineLabelSource.dataForLabel();
			offlineLabelLayer = new CustomOfflineTdtTileLayer(
					offlineLabelSource);
			mapView.getLayers().add(offlineLabelLayer);
			offlineLabelLayer.setVisible(false);
		} catch (Exception e1) {
			// The error is only printed. Any layer not yet built stays null, which
			// setOfflineVisible allows for, and the constructor carries on.
			e1.printStackTrace();
		}
	}
	
	/**
	 * The null checks cover offline layers that loadOfflineMaps failed to build.
	 */
	private void setOfflineVisible(boolean visible){
		if(offlineImageLayer != null)
			offlineImageLayer.setVisible(visible);
		if(offlineLabelLayer != null)
			offlineLabelLayer.setVisible(visible);
	}
	
	/**
	 * Each show method sets the visibility of every base layer, so only its own group stays
	 * visible whatever was shown before.
	 */
	private void showStreetMap(){
		streetLayer.setVisible(true);
		streetLabelLayer.setVisible(true);
		
		satelliteLayer.setVisible(false);
		satelliteLabelLayer.setVisible(false);
		setOfflineVisible(false);
		googleSatelliteLayer.setVisible(false);
		googleStreetLayer.setVisible(false);
	}
	
	private void showSatelliteMap(){
		streetLayer.setVisible(false);
		streetLabelLayer.setVisible(false);
		
		satelliteLayer.setVisible(true);
		satelliteLabelLayer.setVisible(true);
		setOfflineVisible(false);
		googleSatelliteLayer.setVisible(false);
		googleStreetLayer.setVisible(false);
	}
	
	private void showOfflineMap(){
		streetLayer.setVisible(false);
		streetLabelLayer.setVisible(false);
		
		satelliteLayer.setVisible(false);
		satelliteLabelLayer.setVisible(false);
		setOfflineVisible(true);
		googleSatelliteLayer.setVisible(false);
		googleStreetLayer.setVisible(false);
	}
	
	private void showGoogleSatelliteMap(){
		streetLayer.setVisible(false);
		streetLabelLayer.setVisible(false);
		
		satelliteLayer.setVisible(false);
		satelliteLabelLayer.setVisible(false);
		setOfflineVisible(false);
		googleSatelliteLayer.setVisible(true);
		googleStreetLayer.setVisible(false);
	}
	
	private void showGoogleStreetMap(){
		streetLayer.setVisible(false);
		streetLabelLayer.setVisible(false);
		
		satelliteLayer.setVisible(false);
		satelliteLabelLayer.setVisible(false);
		setOfflineVisible(false);
		googleSatelliteLayer.setVisible(false);
		googleStreetLayer.setVisible(true);
	}
	
	/**
	 * Reached for unknown map types; the vector and marker layers keep their visibility.
	 */
	private void hideAllLayers(){
		streetLayer.setVisible(false);
		streetLabelLayer.setVisible(false);
		
		satelliteLayer.setVisible(false);
		satelliteLabelLayer.setVisible(false);
		setOfflineVisible(false);
		googleSatelliteLayer.setVisible(false);
		googleStreetLayer.setVisible(false);
	}
	
	public MapView getMapView(){
		return mapView;
	}
	
	public void showMarker(double nLon, double nLat, double nBearing) {
		// Degrees become integer microdegrees by truncation; for example, latitude 30.1234567
		// gives 30123456. The point is then shifted to GCJ-02 if the app uses it.
		GeoPoint srcGeoPoint = new GeoPoint((int)(nLat * 1e6),(int)(nLon * 1e6));
		if(surveyApp.is_gcj02){
			srcGeoPoint = GCJ02Util.gps84ToGcj02Geo(srcGeoPoint);
		}
		
		// The position is used only when the marker is first created. Later calls change only its
		// rotation until removeMarker clears it.
		if(marker == null){
			MapPos srcMapPos = PubDef.GeoPointToMapPos84(srcGeoPoint);
			marker = new Marker(baseProjection.fromWgs84(srcMapPos), markerStyleBuilder.buildStyle());
			markerSource.add(marker);
		}
		// Rotation is the negated bearing; for example, bearing 45 gives rotation -45.
		marker.setRotation(0-(float)nBearing);
	}
	
	/**
	 * Values 1, 2, 4 and 6 and the street constant from MapTypes each select one base map group.
	 * Any other value hides them all.
	 */
	public void setMapType(int nMapType){
		if(nMapType == 1){
			showSatelliteMap();
		}else if(nMapType == 2){
			showStreetMap();
		}else if(nMapType == 4){
			showOfflineMap();
		}else if(nMapType == 6){
			showGoogleSatelliteMap();
		}else if(nMapType == MapTypes.GOOGLE_STREET){
			showGoogleStreetMap();
		}else{
			hideAllLayers();
		}
	}
	
	/**
	 * Parses WKT and adds the resulting polygons to the vector source without clearing earlier
	 * ones, so repeated calls accumulate. Null or empty text, or a missing source, does nothing. A
	 * parse error shows a toast with the exception text and adds nothing.
	 */
	public void loadPolygons(String wkt)
	{
		if(TextUtils.isEmpty(wkt) || vectorSource == null)
			return;
		WKTReader reader = new WKTReader();
		Geometry geo = null;
		try {
			geo = reader.read(wkt);
		} catch (Exception e) {
			ToastUtil.showMsg(context, "加载多边形失败！" + e.toString());
			return;
		}
		// Fill and outline colours are passed as fixed values; a null or empty list adds nothing.
		List<Polygon> list = MapUtil.getPolygonListFromGeom(baseProjection, geo, null, 0xff0000, 0xff00ff00);
		if(list != null && list.size() > 0) {
			for (Polygon p : list) {
				vectorSource.add(p);
			}
		}
	}

	public Projection getBaseProjection3() {
		return baseProjection;
	}

	/**
	 * Created on first call and shares the polygon vector source. After releaseLocationTracker,
	 * the next call builds a fresh overlay.
	 */
	public LocationOverlay getLocationTracker() {
		if(locationTracker == null)
		{
			locationTracker = new LocationOverlay(context, mapView, 
					surveyApp.getLocationService(),vectorSource);			
		}
		return locationTracker;
	}
	
	/**
	 * Returns null while the overlay has no fix. Otherwise the fix is shifted to GCJ-02 when
	 * enabled and projected to map coordinates, the same way showMarker places the marker.
	 */
	public MapPos getCurrentPosition() {
		MapPos position = null;
		if(getLocationTracker() != null) {
			if(getLocationTracker().getGeoPoint() == null)
				return null;
			position = surveyApp.is_gcj02 ? baseProjection.fromWgs84(PubDef.GeoPointToMapPos84(GCJ02Util.gps84ToGcj02Geo(getLocationTracker().getGeoPoint()))) 
					: baseProjection.fromWgs84(PubDef.GeoPointToMapPos84(getLocationTracker().getGeoPoint()));
			
		}
		return position;
	}
	
	/**
	 * locationTracker is used without a null check, so this needs an earlier getLocationTracker
	 * call and no release since then.
	 */
	public void releaseLocationTracker() {
		locationTracker.unregister();
		locationTracker = null;
		locationListener = null;
	}
	
	/**
	 * Does nothing when no marker exists. Afterwards, showMarker places a new marker at the
	 * position it is next given.
	 */
	public void removeMarker() {
		if(marker != null){
			markerSource.remove(marker);
			marker = null;
		}
	}

	
}
