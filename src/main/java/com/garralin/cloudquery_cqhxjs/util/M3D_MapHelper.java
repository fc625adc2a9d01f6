/*
 * Adds a 3D tiles layer to a MapView and fits the view to a shape. The constructor keeps the base
 * projection and enables rotation. init3dLayer, or initShapeAnd3dLayer, which also zooms, creates
 * the data source and layer and adds it to the map. zoom parses a shape string into points and
 * fits their bounds to the screen. onDestroy resets rotation and tilt, removes the layer, disables
 * rotation and deletes the data source. It also removes the polygon layer when one is set.
 */
package com.garralin.cloudquery_cqhxjs.util;

import android.content.Context;

import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.Gw3DtilesDataSource;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.Gw3DtilesLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

public class M3D_MapHelper {
    private Context mContext = null;
    private MapView mapView = null;
    private Projection proj = null;
    Gw3DtilesDataSource m_3dDatasource = null;
    Gw3DtilesLayer  m_3dLayer = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;

    public M3D_MapHelper(Context context, MapView input_map) {
        mContext = context;
        mapView = input_map;
        proj = mapView.getOptions().getBaseProjection();
        mapView.getOptions().setRotatable(true);
    }

    private void zoomToBound(ArrayList<GeoPoint> points) {
        MapBounds mapBounds = MapUtil.getMapBounds(proj, points);
        // The top edge begins below the status bar, so the fitted bounds stay clear of it.
        ScreenPos leftTop = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightBottom = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
        ScreenBounds screenBounds = new ScreenBounds(leftTop, rightBottom);
        mapView.moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    public void init3dLayer(String configFilePath){
        m_3dDatasource = new Gw3DtilesDataSource(configFilePath, proj);
        m_3dLayer = new Gw3DtilesLayer(m_3dDatasource);
        mapView.getLayers().add(m_3dLayer);
    }

    public void initShapeAnd3dLayer(String shape, String map3d_path){
        // The layer is added before zooming, so the zoom takes place with the 3D layer already on
        // the map.
        init3dLayer(map3d_path);
        zoom(shape);
    }

    public void onDestroy() {
        mapView.setMapRotation(0.0f, 0.0f);
        // View rotation and tilt are reset before the layer is removed.
        mapView.tilt(90.0f, 0.0f);

        mapView.getLayers().remove(m_3dLayer);
        mapView.getOptions().setRotatable(false);

        // init3dLayer must have run first, or m_3dDatasource is null and this call throws a
        // NullPointerException.
        m_3dDatasource.delete();
        m_3dDatasource = null;
        m_3dLayer = null;

        if(null != m_layerPolygon) {
            mapView.getLayers().remove(m_layerPolygon);
            m_vdsPolygon.clear();
            m_vdsPolygon = null;
            m_layerPolygon = null;
        }
    }

    public void zoom(String boundshape) {
        // A null or empty shape leaves the view unchanged. The cast on the next line needs an
        // ArrayList at runtime, or it throws ClassCastException.
        if (boundshape != null && !boundshape.equals("")) {
            ArrayList<GeoPoint>  points = (ArrayList<GeoPoint>) MapUtil.getListPoints(boundshape);
            zoomToBound(points);
        }
    }
}
