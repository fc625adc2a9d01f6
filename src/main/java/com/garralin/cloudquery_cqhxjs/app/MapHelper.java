/*
 * Builds six raster tile layers from HTTP tile sources, attaches them all to one MapView, and
 * switches between basemaps by changing which layers are visible. Each show method sets the shared
 * map type code and the application's is_gcj02 flag, and saves the code under "user"/"map_type" in
 * shared preferences. addLocationOverlay later reads that flag to offset WGS84 positions before
 * projecting them. The class also builds a location vector layer with its overlay, and turns WKB
 * polygon bytes into styled vector polygons in the base projection. The constructor must run
 * first, because every show method dereferences the layers it creates.
 */
package com.garralin.cloudquery_cqhxjs.app;

import android.app.Activity;
import android.content.Context;

import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.cloudquery_cqhxjs.mgr.MapMgr;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.core.StringMap;
import com.garralin.mobile.datasources.HTTPTileDataSource;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileLayer;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.Random;

/**
 * Holds one data source and one layer per basemap, kept in matching pairs, so each toggle method
 * can set visibility on all six layers in a fixed order.
 */
public class MapHelper {
    private HTTPTileDataSource m_SatelliteDataSource = null;
    private HTTPTileDataSource m_SatelliteLabelDataSource = null;
    private HTTPTileDataSource m_StreetDataSource = null;
    private HTTPTileDataSource m_StreetLabelDataSource = null;
    private HTTPTileDataSource m_GoogleDataSource = null;
    private HTTPTileDataSource m_GoogleStreetDataSource = null;

    private TileLayer m_layerSatellite = null;
    private TileLayer m_layerSatelliteLabel = null;
    private TileLayer m_layerStreet = null;
    private TileLayer m_layerStreetLabel = null;
    private TileLayer m_layerGoogle = null;
    private TileLayer m_layerGoogleStreet = null;

    private Context mContext = null;
    private MapView mMapView = null;
    //底图瓦片坐标系
    private Projection mProj = null;
    private SurveyApp mApp = null;
    private MapMgr mMapMgr = null;
    //定位图层
    private VectorLayer mLocationLayer = null;
    private LocationOverlay mMyLocationOverlay = null;

    private String m_strUrlSatellite;
    private String m_strUrlSatelliteLabel;
    private String m_strUrlStreet;
    private String m_strUrlStreetLable;
    private String m_strGoogle;//谷歌融合地图
    private String m_strGoogleStreet;//谷歌街道图

    //当前底图类型
    private int mMapType;

    /**
     * mapview must be non-null and already configured, since its context, base projection and
     * layer list are all read here; every layer is added before the map type is applied.
     */
    public MapHelper(SurveyApp app, MapMgr mapmgr, MapView mapview, int maptype) {
        mApp = app;
        mMapMgr = mapmgr;
        mMapView = mapview;
        mContext = mMapView.getContext();
        // This projection is shared by the tile sources, the location data source and the WGS84
        // conversions in getPolygonFromShape.
        mProj = mMapView.getOptions().getBaseProjection();
        mMapType = maptype;

        m_strUrlSatellite = Common.Url_Satellite_Mercator;
        m_strUrlSatelliteLabel = Common.Url_Satellite_Label_Mercator;
        m_strUrlStreet = Common.Url_Street_Mercator;
        m_strUrlStreetLable = Common.Url_Street_Lable_Mercator;
        String google[] = {
                "http://mt0.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}",
                "http://mt1.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}",
                "http://mt2.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}",
                "http://mt3.google.cn/vt/lyrs=y@126&hl=zh-CN&gl=cn&src=app&s=G&x={x}&y={y}&z={z}"

        };
        // nextInt(4) yields 0 to 3, and % 4 leaves that value unchanged, so each instance picks
        // one of the four host variants at random; for example, a draw of 2 selects the third URL.
        m_strGoogle = google[new Random().nextInt(4) % google.length];
        String googlestreet[] = {
                "http://mt0.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile",
                "http://mt1.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile",
                "http://mt2.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile",
                "http://mt3.google.cn/vt/lyrs=m@207000000&hl=zh-CN&gl=CN&src=app&x={x}&y={y}&z={z}&s=Galile"

        };
        m_strGoogleStreet = googlestreet[new Random().nextInt(4) % googlestreet.length];

        // Every source serves zoom levels 1 through 18 in the base projection.
        m_SatelliteDataSource = new HTTPTileDataSource(1, 18, m_strUrlSatellite, mProj);
        m_SatelliteLabelDataSource = new HTTPTileDataSource(1, 18, m_strUrlSatelliteLabel, mProj);
        m_StreetDataSource = new HTTPTileDataSource(1, 18, m_strUrlStreet, mProj);
        m_StreetLabelDataSource = new HTTPTileDataSource(1, 18, m_strUrlStreetLable, mProj);

        m_GoogleDataSource = new HTTPTileDataSource(1, 18, m_strGoogle, mProj);
        m_GoogleStreetDataSource = new HTTPTileDataSource(1, 18, m_strGoogleStreet, mProj);

        //是否启用离线缓存
        File fileCache = new File(PubDef.GWMAP_CACHEPATH);
        // mkdirs can fail without throwing, so the second exists() check sets the cache path only
        // when the directory is really there; otherwise the sources run with no cache path set.
        if (!fileCache.exists())
            fileCache.mkdirs();
        if (fileCache.exists()) {
            m_SatelliteDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
            m_SatelliteLabelDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
            m_StreetDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
            m_StreetLabelDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
            m_GoogleDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
            m_GoogleStreetDataSource.setCachePath(false, PubDef.GWMAP_CACHEPATH);
        }

        //设置http发送包头
        StringMap httpHeader = new StringMap();
        httpHeader.set("Referer", mApp.getSurveyLogic().getUrlPrefixWithoutPackage());
        m_SatelliteDataSource.setHTTPHeaders(httpHeader);
        m_SatelliteLabelDataSource.setHTTPHeaders(httpHeader);
        m_StreetDataSource.setHTTPHeaders(httpHeader);
        m_StreetLabelDataSource.setHTTPHeaders(httpHeader);
        m_GoogleDataSource.setHTTPHeaders(httpHeader);
        m_GoogleStreetDataSource.setHTTPHeaders(httpHeader);

        m_layerSatellite = new RasterTileLayer(m_SatelliteDataSource);
        m_layerSatelliteLabel = new RasterTileLayer(m_SatelliteLabelDataSource);
        m_layerStreet = new RasterTileLayer(m_StreetDataSource);
        m_layerStreetLabel = new RasterTileLayer(m_StreetLabelDataSource);
        m_layerGoogle = new RasterTileLayer(m_GoogleDataSource);
        m_layerGoogleStreet = new RasterTileLayer(m_GoogleStreetDataSource);

        m_layerSatellite.setPreloading(false);
        m_layerSatelliteLabel.setPreloading(false);
        m_layerStreet.setPreloading(false);
        m_layerStreetLabel.setPreloading(false);
        m_layerGoogle.setPreloading(false);
        m_layerGoogleStreet.setPreloading(false);

        // Every layer stays in the layer list for the life of the map; switching basemaps only
        // changes visibility and never adds or removes layers.
        mMapView.getLayers().add(m_layerSatellite);
        mMapView.getLayers().add(m_layerSatelliteLabel);
        mMapView.getLayers().add(m_layerStreet);
        mMapView.getLayers().add(m_layerStreetLabel);
        mMapView.getLayers().add(m_layerGoogle);
        mMapView.getLayers().add(m_layerGoogleStreet);

        // This is the same dispatch as setMapType, except that the fallback branch keeps the
        // constructor's maptype in mMapType. For example, maptype 3 hides all layers and saves 4,
        // but getMapType still returns 3.
        if (mMapType == 1) {
            showSatellite();
        } else if (mMapType == 2) {
            showStreet();
        } else if (mMapType == 6) {
            showGoogle();
        } else if (mMapType == RtcConstants.MAP_TYPE_GOOGLE_STREET) {
            showGoogleStreet();
        } else {
            hideSatelliteStreet();
        }
    }

    //定位
    public LocationOverlay addLocationOverlay(Activity activity) {
        // The MapView's context must be an Activity, or this cast throws ClassCastException; the
        // activity parameter is used only to build the overlay.
        SurveyApp app_gw = (SurveyApp) ((Activity) mContext).getApplication();
        // Only the first call builds the layer and overlay and centers the map; later calls return
        // the existing overlay unchanged.
        if (mMyLocationOverlay == null) {
            // The same KD-tree indexed source backs both the vector layer and the overlay, so
            // whatever the overlay draws into it appears in mLocationLayer.
            LocalVectorDataSource ds_loc = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
            mLocationLayer = new VectorLayer(ds_loc);
            mLocationLayer.setVectorElementEventListener(new LocationClickListener());
            mMapView.getLayers().add(mLocationLayer);

            // The orientation sensor is handed to the location service before the overlay is built
            // on top of that service.
            app_gw.getLocationService().setOrientation(mMapMgr.getSensor());

            mMyLocationOverlay = new LocationOverlay(activity, mMapView, app_gw.getLocationService(), ds_loc);
            mMyLocationOverlay.reset();
            mMyLocationOverlay.isGpsActive();
            // The view is centered by a fallback chain: the current fix if there is one, then the
            // account's center, then the Beijing constant.
            mMyLocationOverlay.startLocating();

            //定位
            if (mMyLocationOverlay.getGeoPoint() != null) {
                // When is_gcj02 is set by showGoogle or showGoogleStreet, the WGS84 point is first
                // shifted with GCJ02Util, so that it lines up with those tiles.
                if (app_gw.is_gcj02) {
                    mMapView.setFocusPos(mProj.fromWgs84(GCJ02Util.gps84ToGcj02(mMyLocationOverlay.getGeoPoint())), 0.5f);
                } else {
                    mMapView.setFocusPos(mProj.fromWgs84(PubDef.GeoPointToMapPos84(mMyLocationOverlay.getGeoPoint())), 0.5f);
                }
            }
            //账号中的中心
            else if (app_gw != null && app_gw.getMyAccount() != null && app_gw.getMyAccount().dCenterLat > 0 && app_gw.getMyAccount().dCenterLon > 0) {
                // Degrees are scaled to integer microdegrees and truncated by the cast; for
                // example, 39.9042 becomes 39904200.
                GeoPoint point = new GeoPoint((int) (app_gw.getMyAccount().dCenterLat * 1E6), (int) (app_gw.getMyAccount().dCenterLon * 1E6));
                if (app_gw.is_gcj02) {
                    mMapView.setFocusPos(mProj.fromWgs84(GCJ02Util.gps84ToGcj02(point)), 0.5f);
                } else {
                    mMapView.setFocusPos(mProj.fromWgs84(PubDef.GeoPointToMapPos84(point)), 0.5f);
                }
            }
            //北京
            else {
                if (app_gw.is_gcj02) {
                    // The constant is stored in the base projection, so it is converted back to a
                    // WGS84 GeoPoint, offset, and projected again; the other branch uses it as it
                    // is.
                    GeoPoint point = PubDef.MapPos84ToGeoPoint(mProj.toWgs84(Common.bjMapPos_Mercator));
                    mMapView.setFocusPos(mProj.fromWgs84(GCJ02Util.gps84ToGcj02(point)), 0.5f);
                } else {
                    mMapView.setFocusPos(Common.bjMapPos_Mercator, 0.5f);
                }
            }
        }
        return mMyLocationOverlay;
    }

    public int getMapType() {
        return mMapType;
    }

    /**
     * Returns false for every click, so the layer never handles clicks itself.
     */
    private class LocationClickListener extends VectorElementEventListener {

        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            return false;
        }
    }

    /**
     * Has no effect until addLocationOverlay has created the layer; enabling installs a new
     * listener instance each time.
     */
    public void enableLocLayerClickListener(boolean bEnable) {
        if (mLocationLayer != null) {
            if (bEnable)
                mLocationLayer.setVectorElementEventListener(new LocationClickListener());
            else
                mLocationLayer.setVectorElementEventListener(null);
        }
    }

    /**
     * Detaches the six basemap layers and the location layer but keeps the field references.
     * mMyLocationOverlay stays set, so a later addLocationOverlay call will not add the location
     * layer back.
     */
    public void removeAllLayer() {
        if (m_layerSatellite != null)
            mMapView.getLayers().remove(m_layerSatellite);
        if (m_layerSatelliteLabel != null)
            mMapView.getLayers().remove(m_layerSatelliteLabel);
        if (m_layerStreet != null)
            mMapView.getLayers().remove(m_layerStreet);
        if (m_layerStreetLabel != null)
            mMapView.getLayers().remove(m_layerStreetLabel);
        if (mLocationLayer != null)
            mMapView.getLayers().remove(mLocationLayer);
        if (m_layerGoogle != null)
            mMapView.getLayers().remove(m_layerGoogle);
        if (m_layerGoogleStreet != null)
            mMapView.getLayers().remove(m_layerGoogleStreet);
    }

    //由 WKB 几何数据生成只有边线颜色的多边形
    public Polygon getPolygonFromShape(byte bArea[], PubDef.AreaEntity area, int mode, int linecolor) {
        // Returns null when the bytes are null, the projection is missing, or the WKB fails to
        // parse; parse errors are only printed.
        if (bArea == null || mProj == null)
            return null;
        MapPosVector positionsMap = new MapPosVector();
        MapPosVectorVector positionsMapHole = new MapPosVectorVector();

        WKBReader reader = new WKBReader();
        Geometry geometry = null;
        try {
            geometry = reader.read(bArea);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        if (geometry == null)
            return null;
        String geotype = geometry.getGeometryType();

        // Only Polygon and MultiPolygon are handled; any other geometry type skips the switch and
        // yields a polygon with an empty outer ring.
        switch (geotype) {
            case "Polygon": {
                com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) geometry;
                Coordinate[] mCoordinates = polygon.getExteriorRing().getCoordinates();
                for (int j = 0; j < mCoordinates.length; j++) {
                    PubDef.GwPoint pt = new PubDef.GwPoint();
                    pt.dLat = mCoordinates[j].y;
                    pt.dLon = mCoordinates[j].x;
                    // Mode 1 passes false to correctXY and any other mode passes true; JTS x is
                    // read as longitude and y as latitude before projecting.
                    PubDef.GwPoint pt2 = PubDef.correctXY(pt, area, ((mode == 1) ? false : true));
                    positionsMap.add(mProj.fromWgs84(new MapPos(pt2.dLon, pt2.dLat)));
                }
                addHoles(polygon, area, mode, positionsMapHole);
                break;
            }
            case "MultiPolygon": {
                MultiPolygon mPolygon = (MultiPolygon) geometry;
                int numPolygon = mPolygon.getNumGeometries();
                // The exterior rings of the member polygons are appended to the outer position
                // list, and their interior rings are added as holes.
                for (int i = 0; i < numPolygon; i++) {
                    Geometry polygonN = mPolygon.getGeometryN(i);
                    com.vividsolutions.jts.geom.Polygon mpolygonN = (com.vividsolutions.jts.geom.Polygon) polygonN;
                    Coordinate[] mCoordinates = mpolygonN.getExteriorRing().getCoordinates();
                    for (int j = 0; j < mCoordinates.length; j++) {
                        PubDef.GwPoint pt = new PubDef.GwPoint();
                        pt.dLat = mCoordinates[j].y;
                        pt.dLon = mCoordinates[j].x;
                        PubDef.GwPoint pt2 = PubDef.correctXY(pt, area, ((mode == 1) ? false : true));
                        positionsMap.add(mProj.fromWgs84(new MapPos(pt2.dLon, pt2.dLat)));
                    }
                    addHoles(mpolygonN, area, mode, positionsMapHole);
                }
                break;
            }
        }
        // Only the outline is styled, with a 3-pixel line in linecolor; no fill color is set, so
        // the fill keeps the builder's default.
        com.garralin.mobile.graphics.Color mColor = new com.garralin.mobile.graphics.Color(linecolor);
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        LineStyleBuilder styleBuilder = new LineStyleBuilder();
        styleBuilder.setWidth((float) 3);
        styleBuilder.setColor(mColor);
        polygonStyleBuilder.setLineStyle(styleBuilder.buildStyle());
        Polygon polygon = new com.garralin.mobile.vectorelements.Polygon(positionsMap, positionsMapHole, polygonStyleBuilder.buildStyle());
        polygon.autoNotifyElementChanged(false);
        return polygon;
    }

    /** Adds each interior ring of the polygon to holes as one hole vector, in ring order. */
    private void addHoles(com.vividsolutions.jts.geom.Polygon polygon, PubDef.AreaEntity area, int mode, MapPosVectorVector holes) {
        // A polygon with no interior rings adds nothing, so holes can stay empty.
        for (int k = 0; k < polygon.getNumInteriorRing(); k++) {
            MapPosVector hole = new MapPosVector();
            Coordinate[] coords = polygon.getInteriorRingN(k).getCoordinates();
            for (int j = 0; j < coords.length; j++) {
                PubDef.GwPoint pt = new PubDef.GwPoint();
                pt.dLat = coords[j].y;
                pt.dLon = coords[j].x;
                // The mode mapping matches the exterior ring loops, so holes and outlines get the
                // same correction.
                PubDef.GwPoint pt2 = PubDef.correctXY(pt, area, ((mode == 1) ? false : true));
                hole.add(mProj.fromWgs84(new MapPos(pt2.dLon, pt2.dLat)));
            }
            holes.add(hole);
        }
    }

    //由 WKB 几何数据生成带填充色和边线颜色的多边形
    public Polygon getPolygonFromShape(byte bArea[], PubDef.AreaEntity area, int mode, int color, int linecolor) {
        // Behaves like the outline-only overload, but also fills the polygon with color; it takes
        // the same null paths and handles the same geometry types.
        if (bArea == null || mProj == null)
            return null;
        MapPosVector positionsMap = new MapPosVector();
        MapPosVectorVector positionsMapHole = new MapPosVectorVector();

        WKBReader reader = new WKBReader();
        Geometry geometry = null;
        try {
            geometry = reader.read(bArea);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        if (geometry == null)
            return null;
        String geotype = geometry.getGeometryType();
        switch (geotype) {
            case "Polygon": {
                com.vividsolutions.jts.geom.Polygon polygon = (com.vividsolutions.jts.geom.Polygon) geometry;
                Coordinate[] mCoordinates = polygon.getExteriorRing().getCoordinates();
                for (int j = 0; j < mCoordinates.length; j++) {
                    PubDef.GwPoint pt = new PubDef.GwPoint();
                    pt.dLat = mCoordinates[j].y;
                    pt.dLon = mCoordinates[j].x;
                    PubDef.GwPoint pt2 = PubDef.correctXY(pt, area, ((mode == 1) ? false : true));
                    positionsMap.add(mProj.fromWgs84(new MapPos(pt2.dLon, pt2.dLat)));
                }
                addHoles(polygon, area, mode, positionsMapHole);
                break;
            }
            case "MultiPolygon": {
                MultiPolygon mPolygon = (MultiPolygon) geometry;
                int numPolygon = mPolygon.getNumGeometries();
                // As in the other overload, each member's exterior points go into one shared outer
                // list, and its interior rings become holes.
                for (int i = 0; i < numPolygon; i++) {
                    Geometry polygonN = mPolygon.getGeometryN(i);
                    com.vividsolutions.jts.geom.Polygon mpolygonN = (com.vividsolutions.jts.geom.Polygon) polygonN;
                    Coordinate[] mCoordinates = mpolygonN.getExteriorRing().getCoordinates();
                    for (int j = 0; j < mCoordinates.length; j++) {
                        PubDef.GwPoint pt = new PubDef.GwPoint();
                        pt.dLat = mCoordinates[j].y;
                        pt.dLon = mCoordinates[j].x;
                        PubDef.GwPoint pt2 = PubDef.correctXY(pt, area, ((mode == 1) ? false : true));
                        positionsMap.add(mProj.fromWgs84(new MapPos(pt2.dLon, pt2.dLat)));
                    }
                    addHoles(mpolygonN, area, mode, positionsMapHole);
                }
                break;
            }
        }

        // color fills the polygon area and linecolor draws the 3-pixel outline.
        com.garralin.mobile.graphics.Color mColor = new com.garralin.mobile.graphics.Color(color);
        com.garralin.mobile.graphics.Color mColor1 = new com.garralin.mobile.graphics.Color(linecolor);
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(mColor);
        LineStyleBuilder styleBuilder = new LineStyleBuilder();
        styleBuilder.setWidth((float) 3);
        styleBuilder.setColor(mColor1);
        polygonStyleBuilder.setLineStyle(styleBuilder.buildStyle());
        Polygon polygon = new com.garralin.mobile.vectorelements.Polygon(positionsMap, positionsMapHole, polygonStyleBuilder.buildStyle());
        polygon.autoNotifyElementChanged(false);
        return polygon;
    }

    /**
     * Hides all six layers and clears is_gcj02. It always saves 4, whatever mMapType holds, so the
     * stored preference and getMapType can differ.
     */
    public void hideSatelliteStreet() {
        mApp.is_gcj02 = false;
        m_layerSatellite.setVisible(false);
        m_layerSatelliteLabel.setVisible(false);
        m_layerStreet.setVisible(false);
        m_layerStreetLabel.setVisible(false);
        m_layerGoogle.setVisible(false);
        m_layerGoogleStreet.setVisible(false);
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type", 4);
    }

    /**
     * Codes 1, 2, 6 and RtcConstants.MAP_TYPE_GOOGLE_STREET go to their show methods, which set
     * mMapType themselves. Any other code is kept as given while everything is hidden; for
     * example, setMapType(5) leaves mMapType at 5 but saves 4.
     */
    public void setMapType(int type) {
        if (type == 1) {
            showSatellite();
        } else if (type == 2) {
            showStreet();
        } else if (type == 6) {
            showGoogle();
        } else if (type == RtcConstants.MAP_TYPE_GOOGLE_STREET) {
            showGoogleStreet();
        } else {
            mMapType = type;
            hideSatelliteStreet();
        }
    }

    public void showGoogle() {
        mMapType = 6;
        // Setting is_gcj02 makes addLocationOverlay shift positions from WGS84 before projecting
        // them; the WGS84 basemaps below clear this flag.
        mApp.is_gcj02 = true;

        m_layerSatellite.setVisible(false);
        m_layerSatelliteLabel.setVisible(false);
        m_layerStreet.setVisible(false);
        m_layerStreetLabel.setVisible(false);
        // Only m_layerGoogle is shown; its label counterpart is not a separate layer, unlike the
        // satellite and street pairs.
        m_layerGoogle.setVisible(true);
        m_layerGoogleStreet.setVisible(false);
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type", 6);
    }

    public void showGoogleStreet() {
        // Mirrors showGoogle but shows only m_layerGoogleStreet, and it saves the RtcConstants
        // code instead of 6.
        mMapType = RtcConstants.MAP_TYPE_GOOGLE_STREET;
        mApp.is_gcj02 = true;
        m_layerSatellite.setVisible(false);
        m_layerSatelliteLabel.setVisible(false);
        m_layerStreet.setVisible(false);
        m_layerStreetLabel.setVisible(false);
        m_layerGoogle.setVisible(false);
        m_layerGoogleStreet.setVisible(true);
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type", RtcConstants.MAP_TYPE_GOOGLE_STREET);
    }

    public void showOffline() {
        // Code 4 matches the value hideSatelliteStreet saves, so mMapType and the stored
        // preference agree on this path.
        mMapType = 4;
        hideSatelliteStreet();
    }

    /**
     * Shows the satellite layer and its label layer together, and clears is_gcj02 so positions are
     * projected without any offset.
     */
    public void showSatellite() {
        mMapType = 1;
        mApp.is_gcj02 = false;
        m_layerSatellite.setVisible(true);
        m_layerSatelliteLabel.setVisible(true);
        m_layerStreet.setVisible(false);
        m_layerStreetLabel.setVisible(false);
        m_layerGoogle.setVisible(false);
        m_layerGoogleStreet.setVisible(false);
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type", 1);
    }

    /**
     * Shows the street layer and its label layer together, mirroring showSatellite with code 2.
     */
    public void showStreet() {
        mMapType = 2;
        mApp.is_gcj02 = false;
        m_layerSatellite.setVisible(false);
        m_layerSatelliteLabel.setVisible(false);
        m_layerStreet.setVisible(true);
        m_layerStreetLabel.setVisible(true);
        m_layerGoogle.setVisible(false);
        m_layerGoogleStreet.setVisible(false);
        SharedPrefrencesUtil.saveData(mContext, "user", "map_type", 2);
    }
}
