/*
 * Draws a list of cloud services on the map as markers and polygons, fits the view to them, and
 * opens a detail screen or a choice dialog when polygons are tapped. The first addLayout inflates
 * the layout and creates both local vector data sources and their layers. setData then fills those
 * sources, so it must run after addLayout. hiddenLayout takes the layers off the map and saves
 * focus and zoom, and showLayoutFromStack puts them back. destroyLayout drops the layout, list and
 * layers, so the next addLayout builds everything again.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.Spatialcalculate;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.view.CloudClickSelectDialog;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class CloudServicesOnMapMgr extends BaseLayout {

    /**
     * Holds the polygons of every service and is the only layer given the click listener; nulled
     * by destroyLayout.
     */
    public VectorLayer m_layerPolygon;
    /**
     * Holds the center markers of type 1 services; nulled by destroyLayout.
     */
    public VectorLayer m_layerPoint;
    private ViewGroup cloudServicesOnMapLayout;
    private View backView;
    /**
     * Marker size passed to setSize, scaled with screen DPI because setScaleWithDPI is true.
     */
    private final float mPointSize = 18f;

    private Projection mProj = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPoint = null;
    /**
     * Map focus saved by hiddenLayout and restored by showLayoutFromStack; stays null until the
     * first hide.
     */
    private MapPos mCenterPos = null;
    /**
     * Zoom saved alongside mCenterPos; it is used only when mCenterPos is non-null.
     */
    private float mZoomLevel;

    /**
     * Services hit by one tap, gathered across the per-element listener calls; cleared after a
     * single hit is handled or when the choice dialog is dismissed.
     */
    private ArrayList<CloudService> clickInfoList = new ArrayList<>();

    public CloudServicesOnMapMgr(Context context, ViewGroup uiContainer, ManagerHub uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    private List<CloudService> mCloudServices;
    
    /**
     * Inflated without a parent so addLayout can attach it with its own full-size params; also
     * creates fresh layers, since this runs whenever the layout is null.
     */
    private void initUI() {
        cloudServicesOnMapLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_services_map_layout, null);

        backView = cloudServicesOnMapLayout.findViewById(R.id.cloud_services_map_iv_back);

        initClick();

        initLayer();
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    /**
     * Both sources use the projection from MainActivity; the polygon layer is added first, so it
     * sits before the point layer in the map's layer list.
     */
    private void initLayer(){
        mProj = ((MainActivity)mContext).getBaseProjection2();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
    }

    /**
     * Clears both sources, draws each service, and collects one point per service for fitting the
     * view: the stored center, or the first point MapUtil extracts when the center is unset.
     */
    private void addCloudOverlays() {
        m_vdsPoint.clear();
        m_vdsPolygon.clear();
        ArrayList<GeoPoint> pointList = new ArrayList<>();
        for(CloudService bean : mCloudServices) {
            addCloudOverlay(bean);
            PubDef.GwPoint gwPoint = new PubDef.GwPoint();
            // A center of exactly 0,0 counts as unset; for example centerLat 0 and centerLon 0
            // falls back to cpList.get(0), and it is skipped if that list is null or empty.
            if(bean.centerLat == 0 && bean.centerLon == 0){
                List<GeoPoint> cpList = MapUtil.getGeoPointList(bean);
                if(cpList != null && cpList.size()>0)
                    pointList.add(cpList.get(0));
            }else{
                gwPoint.dLat = bean.centerLat;
                gwPoint.dLon = bean.centerLon;
                pointList.add(PubDef.GwPointToGeoPoint(gwPoint));
            }
        }
        // The listener is set on each call and only on the polygon layer, so taps on markers do
        // not reach it.
        m_layerPolygon.setVectorElementEventListener(new ElementClickListener());
        // With no usable points the camera is left where it is.
        if(pointList.size()>0){
            zoomToBound(pointList);
        }
    }

    /**
     * Fits the bounds of all points into a screen rectangle that starts below the status bar and
     * ends at the container's right and bottom edges.
     */
    private void zoomToBound(ArrayList<GeoPoint> geoPoints) {
        MapBounds mapBounds = MapUtil.getMapBounds(mProj, geoPoints);
        ScreenPos leftBottom = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightTop = new ScreenPos(mUiContainer.getX() + mUiContainer.getWidth(),
                mUiContainer.getY() + mUiContainer.getHeight());
        ScreenBounds screenBounds = new ScreenBounds(leftBottom, rightTop);
        ((MainActivity)mContext).getMapView().moveToFitBounds(mapBounds,screenBounds,false,0f);
    }

    /**
     * Type 1 gets a marker plus an orange-filled polygon, type 2 only a red-filled polygon, and
     * any other type draws nothing; read as ARGB, the line color 0x00ff0000 has zero alpha.
     */
    public void addCloudOverlay(CloudService bean){
        if(bean.type == 1){
            addPointOverlay(bean);
            addPolygonOverlay(bean, 0x00ff0000, 0xffffa500);
        } else if(bean.type == 2){
            addPolygonOverlay(bean, 0x00ff0000, 0xffff0000);
        }
    }

    private void addPointOverlay(CloudService bean){
        // Lat and lon become integer microdegrees, e.g. 29.5 gives 29500000; the cast truncates
        // anything finer than 1e-6 degrees.
        GeoPoint geoPoint = new GeoPoint((int) (bean.centerLat * 1e6), (int) (bean.centerLon * 1e6));
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();

        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(mPointSize);

        // Converted from WGS84 into the map projection before placing the marker.
        MapPos centerPos = mProj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint));
        Marker marker = new Marker(centerPos, markerStyleBuilder.buildStyle());
        m_vdsPoint.add(marker);
        // Tags the marker with the service id under the same key the click listener reads.
        marker.setMetaDataElement("cloud", new Variant(bean.id));
    }

    /**
     * A null shape only shows a toast. Type 2, or type 1 with isCoorTrans 0, decodes the WKB
     * shape. Type 1 with isCoorTrans 1 draws a circle around the center instead, and other
     * isCoorTrans values draw nothing.
     */
    private void addPolygonOverlay(CloudService cloudBean, int colorLine, int colorFill){
        if(cloudBean.shape == null) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        if (cloudBean.type == 2 || (cloudBean.type == 1 && cloudBean.isCoorTrans == 0)){
            WKBReader wkbReader = new WKBReader();
            Geometry wkbGeo = null;
            try {
                // A WKB parse failure shows the exception in a toast and adds no polygon for this
                // service.
                wkbGeo = wkbReader.read(cloudBean.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            // Every polygon MapUtil returns is added and tagged with the service id, so a
            // multi-part shape produces several clickable elements with one id.
            List<Polygon> listPolygon = MapUtil.getPolygonListFromGeom(mProj, wkbGeo, null, colorLine, colorFill);
            if (listPolygon != null && listPolygon.size() > 0){
                for (Polygon polygon: listPolygon) {
                    m_vdsPolygon.add(polygon);
                    polygon.setMetaDataElement("cloud", new Variant(cloudBean.id));
                }
                // Only the first polygon is kept as the service's overlay.
                cloudBean.overlay = listPolygon.get(0);
            }
        }else if(cloudBean.type == 1 && cloudBean.isCoorTrans == 1){
            GeoPoint geoPoint = new GeoPoint((int) (cloudBean.centerLat * 1e6), (int) (cloudBean.centerLon * 1e6));

            MapPos centerPos = mProj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint));
            // Radius in map units, taken from Spatialcalculate for 20f at this center point.
            float radius20 = Spatialcalculate.getDistOnMap(mProj, geoPoint, 20f);
            List<MapPos> list = new ArrayList<MapPos>();
            // approximate a circle around the center point
            for(double jiao=0.15707963267948966;jiao<=6.283185307179586;jiao+=0.15707963267948966){
                double x = centerPos.getX() + radius20*Math.sin(jiao);
                double y = centerPos.getY() + radius20*Math.cos(jiao);

                MapPos mpT = new MapPos(x,y);
                // Each vertex goes back to WGS84 and through integer microdegrees, so the ring is
                // built in WGS84 lon/lat rounded to 1e-6 degrees, not in map units.
                mpT = mProj.toWgs84(mpT);
                GeoPoint gpT = PubDef.MapPos84ToGeoPoint(mpT);

                mpT = PubDef.GeoPointToMapPos84(gpT);
                list.add(mpT);
            }
            // One extra slot repeats the first coordinate, because JTS only accepts a closed
            // linear ring.
            Coordinate[] arrCoor = new Coordinate[list.size()+1];
            for(int i=0;i<list.size();i++){
                arrCoor[i] = new Coordinate(list.get(i).getX(),list.get(i).getY());
            }
            arrCoor[list.size()]=arrCoor[0];
            GeometryFactory fac = new GeometryFactory();
            LinearRing linear = fac.createLinearRing(arrCoor);

            // A polygon with the ring as its shell and no holes.
            Geometry geome = fac.createPolygon(linear, null);
            // The polygon is written to WKT and read back, then goes through the same MapUtil
            // conversion as the WKB branch.
            String wkt = geome.toText();   //转换wkt
            WKTReader wktr = new WKTReader();
            Geometry wktGeo = null;
            try {
                wktGeo = wktr.read(wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            List<Polygon> listPolygon = MapUtil.getPolygonListFromGeom(mProj, wktGeo, null, colorLine, colorFill);
            if (listPolygon != null && listPolygon.size() > 0){
                for (Polygon polygon: listPolygon) {
                    m_vdsPolygon.add(polygon);
                    polygon.setMetaDataElement("cloud", new Variant(cloudBean.id));
                }
                cloudBean.overlay = listPolygon.get(0);
            }
        }
    }

    /**
     * Called once per element under a tap. Each tagged element adds its service to clickInfoList
     * once. The call where no more elements remain decides between the detail screen and the
     * choice dialog.
     */
    private class ElementClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo info) {
            Variant attr = info.getVectorElement().getMetaDataElement("cloud");
            // Elements without the "cloud" key, or an empty service list, add nothing; the return
            // value is the same as in the matched case.
            if(attr == null || mCloudServices == null || mCloudServices.size() == 0)
                return !info.haveMoreSelected();

            for(int j = 0; j < mCloudServices.size(); j ++) {
                // The id is matched by string equality against each service's id.
                if (attr.getString().equals(mCloudServices.get(j).id)) {
                    CloudService arg = mCloudServices.get(j);
                    // The contains check stops a service from being listed twice when several of
                    // its polygons are hit by the same tap.
                    if(!clickInfoList.contains(arg)){
                        clickInfoList.add(arg);
                    }
                    if(!info.haveMoreSelected()){
                        if(clickInfoList.size() == 1){
                            // subscribeOn the Android main thread makes the single emission, and
                            // so the UI work, run on the main thread.
                            Observable.just(arg).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer(){
                                public void onServiceChosen(CloudService bean){
                                    // Only state 1 opens the detail screen; any other state shows
                                    // a wait-for-analysis toast instead.
                                    if (bean.state == 1) {
                                        hiddenLayout();
                                        mUiMgr.getCloudServiceDetail().showLayout();
                                        mUiMgr.getCloudServiceDetail().setData(bean, CloudMod.Normal, null, false, false, null,null);
                                    }else{
                                        ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                                    }
                                    // Cleared in both branches so the next tap starts from an
                                    // empty list.
                                    clickInfoList.clear();
                                }

                                @Override
                                public void accept(Object o) {
                                    onServiceChosen((CloudService) o);
                                }
                            });
                        } else if(clickInfoList.size() > 1){
                            // The dialog gets the same list object, so it must not be cleared
                            // until the dialog is dismissed.
                            Observable.just(Integer.valueOf(1)).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                                public void showChoiceDialog(Integer integer) {
                                    final CloudClickSelectDialog choiceDialog = new CloudClickSelectDialog(mContext, clickInfoList);
                                    choiceDialog.setOnChoiceDialogListener(new CloudClickSelectDialog.OnChoiceDialogListener() {
                                        @Override
                                        public void choice(CloudService bean) {
                                            // Choosing does not clear the list; that is left to
                                            // the dismiss listener.
                                            if (bean.state == 1) {
                                                hiddenLayout();
                                                mUiMgr.getCloudServiceDetail().showLayout();
                                                mUiMgr.getCloudServiceDetail().setData(bean, CloudMod.Normal, null, false, false, null, null);
                                            } else {
                                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                                            }
                                        }
                                    });
                                    choiceDialog.show();
                                    // Width ratio 0.85; height ratio 0.22 for exactly two entries
                                    // and 0.27 for three or more. It is applied after show.
                                    if (clickInfoList.size() == 2) {
                                        choiceDialog.setWH(0.85, 0.22);
                                    } else {
                                        choiceDialog.setWH(0.85, 0.27);
                                    }
                                    choiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            clickInfoList.clear();
                                        }
                                    });
                                }

                                @Override
                                public void accept(Object o) {
                                    showChoiceDialog((Integer) o);
                                }
                            });
                        }
                    }
                    // Stops at the first service whose id matches.
                    break;
                }
            }
            // Returns false while more selected elements follow, and true on the last one.
            return !info.haveMoreSelected();
        }
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudServicesOnMapLayout)) {
            if (cloudServicesOnMapLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudServicesOnMapLayout, params);
        } else {
            cloudServicesOnMapLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity)mContext).showMapLayers(false,false,false,false,false,false,true,false,false,false);
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity)mContext).showDefaultLayers();
        ((MainActivity)mContext).hideOverlay();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if(cloudServicesOnMapLayout != null) {
            mUiContainer.removeView(cloudServicesOnMapLayout);
            cloudServicesOnMapLayout = null;
            mCloudServices = null;
        }

        if(m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if(m_layerPoint != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (cloudServicesOnMapLayout != null) {
            cloudServicesOnMapLayout.setVisibility(View.GONE);
        }
        if(m_layerPoint != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if(m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        mCenterPos = ((MainActivity)mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity)mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return (cloudServicesOnMapLayout != null && cloudServicesOnMapLayout.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        if(m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if(m_layerPoint != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if(mCenterPos != null){
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
    }

    /**
     * Replaces the list and redraws all overlays; the data sources must already exist, so
     * addLayout has to have run.
     */
    public void setData(List<CloudService> cloudServices) {
        mCloudServices = cloudServices;
        addCloudOverlays();
    }
}
