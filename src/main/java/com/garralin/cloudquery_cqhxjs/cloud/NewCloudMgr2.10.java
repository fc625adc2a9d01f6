package com.garralin.cloudquery_cqhxjs.cloud;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class NewCloudMgr2 extends BaseLayout {

    private static int DEFAULT = 113;

    private View operateView;
    private MapPos mCenterPos;
    private float mZoomLevel;

    private String mShapeWkt = null;
    private int mFromTag = 0;
    private ViewGroup mNewCloudLayout = null;

    private MapView mMapView = null;
    private Projection m_proj;
    private int mType;//1:我的位置
    //绘制类
    private MapClickHandler mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;   //点数据源
    public LocalVectorDataSource m_vdsLine = null;    //线数据源

    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;

    private ImageView pointView;//中心点的图片
    private View tipView2;
    private ImageView iv_stand_point;

    private ImageView iv_input_coord_group, iv_adjust, map_iv_auto_add_point;
    private TextView tv_title, tv_tip;

    private ArrayList<MapPos> m_pointList = null;//线点集合

    private ArrayList<Line> m_lines = null;//线集合

    private ArrayList<Text> m_texts_distance = null;//距离集合

    private ArrayList<Point> m_points = null;//点集合

    private Polygon m_polygon = null;//面

    private Text m_text = null;//面积信息

    private int selectIndex = -1;
    private Point selectPoint;
    private MapPos selectMapPos;
    private int POINTIN = DEFAULT;
    //我的定位
    private LocationOverlay myLocationOverlay;
    private boolean mNeedAdv = true;

    private Map<String, CloudPolygon> polygons;

    private boolean isGoneTipView, isGoneTipView2, isGoneTipView3;

    private void zoomToBound(ArrayList<GeoPoint> pList) {

        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, pList);

        // The fit area runs from below the status bar to 90 dp above the screen bottom. For
        // example, on a 1080x1920 screen with a 63 px status bar and 90 dp equal to 270 px, it
        // spans (0,63) to (1080,1650).
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));

        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);
        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    /**
     * Converts each MapPos to a GeoPoint in the same order before fitting the view.
     */
    private void zoomToBound(List<MapPos> pList) {
        ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        MapPos mapPos;
        for (int i = 0; i < pList.size(); i++) {
            mapPos = pList.get(i);
            geoPoints.add(PubDef.MapPos84ToGeoPoint(mapPos));
        }
        zoomToBound(geoPoints);
    }

    @Override
    protected void addLayout() {
        // The UI is built only on first use. If it is already attached, it is only made visible
        // again.
        if (!ViewUtil.checkViewAdded(mUiContainer, mNewCloudLayout)) {
            if (mNewCloudLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mNewCloudLayout, params);
        } else {
            mNewCloudLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        destroyLayout();

        ((MainActivity) mContext).showDefaultLayers();

        // mFromTag 2 hides the overlay and 1 puts the map manager into state 6. Other values do
        // neither.
        if (mFromTag == 2) {
            ((MainActivity) mContext).hideOverlay();
        } else if (mFromTag == 1) {
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        }
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (mNewCloudLayout != null) {
            mUiContainer.removeView(mNewCloudLayout);
            mNewCloudLayout = null;
        }
        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setEnabled(false);
            mNewPolygonOverlay = null;
        }
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts_distance = null;
        m_polygon = null;
        m_text = null;
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (polygons != null) {
            polygons.clear();
        }
        mNeedAdv = true;
        map_iv_auto_add_point.setSelected(false);
    }

    @Override
    public void hiddenLayout() {
        if (mNewCloudLayout != null) {
            mNewCloudLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return mNewCloudLayout != null && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Groups the map elements drawn for one polygon so they can be removed together. xs and ys
     * hold the x and y of each position, in the same order.
     */
    class CloudPolygon {
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text text;
        private String polygonId;
        private List<MapPos> positions;
        private Marker marker;

        private List<Double> xs = new ArrayList<>();

        private List<Double> ys = new ArrayList<>();

        private com.vividsolutions.jts.geom.Polygon wktPolygon;

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
        }

        public List<Double> getXs() {
            return xs;
        }

        public List<Double> getYs() {
            return ys;
        }

        public CloudPolygon(String polygonId, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text text,
                            List<MapPos> positions, Marker marker) {
            this.polygonId = polygonId;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.text = text;
            this.positions = positions;
            this.marker = marker;

            for (MapPos position : positions) {
                xs.add(position.getX());
                ys.add(position.getY());
            }

            wktPolygon = getWktPolygonByPos(positions);
        }

        public Polygon getPolygon() {
            return polygon;
        }

        public List<MapPos> getPositions() {
            return positions;
        }

        public Marker getMarker() {
            return marker;
        }

        public List<Line> getLines() {
            return lines;
        }

        public List<Point> getPoints() {
            return points;
        }

        public Text getText2() {
            return text;
        }

        public List<Text> getTexts() {
            return texts;
        }
    }

    /**
     * Handles a tap on a finished polygon by removing every map element belonging to it. The
     * element's "ID" meta data is the key into polygons.
     */
    private class PolygonEventListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // Taps are handled only while POINTIN still holds DEFAULT. Otherwise false is returned
            // so the click is not consumed.
            if (POINTIN != DEFAULT) {
                return false;
            }
            String polygonId = vectorElementClickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if (polygons == null) {
                return false;
            }
            CloudPolygon cloudPolygon = polygons.get(polygonId);
            if (cloudPolygon == null) {
                return false;
            }
            // The marker, polygon and area text live in the polygon source. The edge lines and
            // distance texts live in the line source, and the vertices in the point source.
            m_vdsPolygon.remove(cloudPolygon.getMarker());
            m_vdsPolygon.remove(cloudPolygon.getPolygon());
            m_vdsPolygon.remove(cloudPolygon.getText2());


            List<Line> lines = cloudPolygon.getLines();
            List<Text> texts = cloudPolygon.getTexts();

            for (Line line : lines) {
                m_vdsLine.remove(line);
            }

            for (Text text : texts) {
                m_vdsLine.remove(text);
            }

            List<Point> points = cloudPolygon.getPoints();

            for (Point point : points) {
                m_vdsPoint.remove(point);
            }

            // Dropped from the map last, so a second tap on the same ID finds nothing and returns
            // false.
            polygons.remove(polygonId);

            return true;
        }
    }

    /**
     * Type 1 shows only the centre-point image and moves the map to the last location fix. Any
     * other type shows the drawing tools, clears the vertex selection and sets up the drawing
     * layers.
     */
    public void setData(int type, int fromTag) {//type 1当前位置
        mType = type;
        mFromTag = fromTag;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isGoneTipView3 = false;
        if (mType == 1) {
            operateView.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            pointView.setVisibility(View.VISIBLE);

            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();//定位获取中心点
            }
            GeoPoint pt = myLocationOverlay.getGeoPoint();

            // A latitude or longitude of exactly zero is treated the same as having no fix.
            if (pt == null || pt.getLatitudeE6() == 0 || pt.getLongitudeE6() == 0) {

                //获取中心点
                if (mApp.getMyAccount() != null && (mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0)) {
                    int lat = (int) (mApp.getMyAccount().dCenterLat * 1E06);
                    int lon = (int) (mApp.getMyAccount().dCenterLon * 1E06);
                    GeoPoint ptCenter = new GeoPoint(lat, lon);
                }
            } else {
                if ((System.currentTimeMillis() - myLocationOverlay.getLastGarralinTime()) > 60000) {
                    //如果当前时间和上次定位时间大于1分钟，则弹框提示用户手动更新位置
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(pt)), 0.5f);
            }

        } else {
            operateView.setVisibility(View.VISIBLE);
            iv_adjust.setVisibility(View.VISIBLE);
            pointView.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.VISIBLE);
            iv_adjust.setSelected(false);
            selectIndex = -1;
            selectPoint = null;
            selectMapPos = null;

            initGeometryStyle();    //初始化绘制样式
            initLayer();        //初始化标绘图层
        }
    }

    /**
     * Loads an existing boundary by feeding each vertex to clickMap, so it is drawn exactly as if
     * it had been tapped in.
     */
    public void setData(String ShapeWkt, int fromTag) {
        mType = 2;
        mFromTag = fromTag;
        mShapeWkt = ShapeWkt;
        isGoneTipView = false;
        isGoneTipView2 = false;
        isGoneTipView3 = false;
        tv_title.setText(mContext.getResources().getString(R.string.cloud_query_title_str));
        tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_switch_point));
        operateView.setVisibility(View.VISIBLE);
        pointView.setVisibility(View.GONE);
        iv_stand_point.setVisibility(View.VISIBLE);
        tipView2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        initGeometryStyle();    //初始化绘制样式
        initLayer();        //初始化标绘图层

        // The layers are still set up when the text is empty, so the user can draw a boundary by
        // hand.
        if (TextUtils.isEmpty(mShapeWkt)) {
            ToastUtil.showMsg(mContext, "边界为空，请重新绘制！");
        } else {
            byte[] shapeByte = GeometryUtil.getWkbFromWkt(mShapeWkt);

            final WKBReader reader = new WKBReader();
            com.vividsolutions.jts.geom.Geometry geometry = null;
            try {
                geometry = reader.read(shapeByte);

            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败：" + e.toString());
                return;
            }
            final ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
            if (geoPoints == null || geoPoints.size() == 0) {
            } else {
                // The last point is skipped, since a closed polygon ring ends with a copy of its
                // first coordinate; replaying it through clickMap would add a duplicate vertex on
                // top of the first.
                for (int i = 0; i < geoPoints.size() - 1; i++) {
                    clickMap(PubDef.GeoPointToMapPos84(geoPoints.get(i)));
                }

            }
            if (CollectionUtil.isNotEmpty(geoPoints)) {
                // Trimming the closing point here keeps the list given to zoomToBound the same as
                // the replayed vertices. The zoom runs once, one second later, on the Timer's own
                // thread rather than the UI thread.
                geoPoints.remove(geoPoints.size() - 1);
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        zoomToBound(geoPoints);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocateButton();
        ((MainActivity) mContext).hideSobotButton();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocateButton();
        ((MainActivity) mContext).hideSobotButton();

        // The layers are null after destroyLayout, so a destroyed drawing is not brought back.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        // mCenterPos stays null until hiddenLayout has run at least once, so the camera is left
        // where it is.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
    }
}
