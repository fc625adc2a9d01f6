package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

// Manages drawing a plot area on the map.
public class ConfigTaskPlotAreaMgr extends BaseLayout {

    private Projection m_proj;

    private ConfigTaskInfo taskInfo;

    private MapClickHandler mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    private MapView mMapView;

    // 样式
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private TextStyle textStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;


    /**
     * Vertices in drawing order. Both map taps and locateManage add them through clickMap.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;

    private LocationOverlay myLocationOverlay;

    private ViewGroup mPlotAreaLayout; //新建图斑包围范围主layout
    private ImageView plotAreaBack;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaIvLayer;

    private LinearLayout plotAreaOperate;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvRevoke;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvClear;
    private Button plotAreaFinishBtn;

    private View plotAreaTip2;
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;

    private ImageView iv_input_coord_group;

    private ImageView map_iv_locate_work_area;

    private ImageView map_iv_auto_add_point; //新建图斑自动取点

    private ImageView new_plot_point_center_iv;//中心点（手动绘制）

    private ImageView iv_adjust;//初始化范围调整

    private ImageView iv_switch_point; //移动点后touch操作

    private View ly_view_move; //移动操作蒙板

    private ImageView iv_move_close,iv_move_top,iv_move_bottom,iv_move_left,iv_move_right;

    private void initGeometryStyle() {
        //设置点样式
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(-4380632));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30);
        selectPointStyle = selectPointStyleBuilder.buildStyle();

        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color(-15009239));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle = lastPointStyleBuilder.buildStyle();

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2.0f);
        lineStyleBuilder.setColor(new Color(-16776961));
        lineStyle = lineStyleBuilder.buildStyle();


        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(1711302348));
        polygonStyle = polygonStyleBuilder.buildStyle();

        //点名称样式
        TextStyleBuilder txtSB = new TextStyleBuilder();
        // Font size and stroke width are converted from dp to pixels for the device density.
        txtSB.setFontSize(DensityUtil.dip2px(mContext, 6));
        txtSB.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        txtSB.setStrokeColor(new Color(-65536));
        txtSB.setColor(new Color(-65536));
        // Labels stay drawn even when they overlap other labels or elements.
        txtSB.setHideIfOverlapped(false);
        textStyle = txtSB.buildStyle();
    }

    private void initLayer() {
        m_vdsPoint = new LocalVectorDataSource(
                m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        // Only the polygon layer gets a click listener, so taps on points or lines never reach
        // PlotAreaClickListener.
        m_layerPolygon.setVectorElementEventListener(new PlotAreaClickListener());

        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts = new ArrayList<>();

        // clickMap receives WGS84 positions, because onMapClicked converts the tap before
        // dispatching it.
        mNewPolygonOverlay = new MapClickHandler();
        mNewPolygonOverlay.setEnabled(true);
        mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
            @Override
            public void onClick(MapPos mapPos) {
                clickMap(mapPos);
            }
        });

        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Only single taps reach the drawing handler, and the tap is converted to WGS84
                // first. When the handler is null, the tap is not single, or dispatchClick returns
                // false, the click falls through to the default listener behaviour.
                if (mNewPolygonOverlay == null
                        || mapClickInfo.getClickType() != ClickType.CLICK_TYPE_SINGLE
                        || !mNewPolygonOverlay.dispatchClick(m_proj.toWgs84(mapClickInfo.getClickPos()))) {
                    super.onMapClicked(mapClickInfo);
                }
            }
        });
    }

    /**
     * Marks the current base map in the layer popup and wires each entry. Every entry that
     * switches the map also dismisses the popup.
     */
    private void initLayerSwitch(PopupWindow popupWindow, View layout) {
        RelativeLayout vectorLayout = (RelativeLayout) layout.findViewById(R.id.layerSwitch_vector);
        RelativeLayout imageLayout = (RelativeLayout) layout.findViewById(R.id.layerSwitch_image);
        RelativeLayout imageLayout1 = (RelativeLayout) layout.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout google = (RelativeLayout) layout.findViewById(R.id.layerSwitch_google);
        RelativeLayout googleStreet = (RelativeLayout) layout.findViewById(R.id.layerSwitch_google_street);
        ImageView user_showwp_switch = (ImageView) layout.findViewById(R.id.user_showwp_switch);

        // Map type codes: 2 vector, 1 online image, 4 offline image, 6 Google image,
        // RtcConstants.type Google street. Any other code leaves every entry unselected.
        if (((MainActivity) mContext).getMapType() == 2) { //矢量地图
            vectorLayout.setSelected(true);
            imageLayout.setSelected(false);
            imageLayout1.setSelected(false);
            google.setSelected(false);
            googleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) { //影像地图
            vectorLayout.setSelected(false);
            imageLayout.setSelected(true);
            imageLayout1.setSelected(false);
            google.setSelected(false);
            googleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) { //离线影像地图
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            imageLayout1.setSelected(true);
            google.setSelected(false);
            googleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) { //谷歌影像
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            imageLayout1.setSelected(false);
            google.setSelected(true);
            googleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == RtcConstants.type) { //谷歌街道
            vectorLayout.setSelected(false);
            imageLayout.setSelected(false);
            imageLayout1.setSelected(false);
            google.setSelected(false);
            googleStreet.setSelected(true);
        }

        vectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drawn geometry is cleared only when the type actually changes; tapping the
                // already selected entry keeps it.
                if (vectorLayout.isSelected() == false) {
                    clear();
                }

                // Must be read before the selections are reset below; afterwards every flag except
                // the new one is false.
                boolean oldTypeisGoogle = false;
                if (google.isSelected() || googleStreet.isSelected()) {
                    oldTypeisGoogle = true;
                }

                vectorLayout.setSelected(true);
                imageLayout.setSelected(false);
                imageLayout1.setSelected(false);
                google.setSelected(false);
                googleStreet.setSelected(false);
                ((MainActivity) mContext).showOnlineVectorMap();
                popupWindow.dismiss();
                // Detail layer data is refreshed only when leaving a Google type for a non-Google
                // one.
                if (oldTypeisGoogle) {
                    // taskInfo must be set before the popup is used, otherwise this throws.
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskNewDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else {
                        if (mUiMgr.getConfigTaskDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageLayout.isSelected() == false) {
                    clear();
                }

                boolean oldTypeisGoogle = false;
                if (google.isSelected() || googleStreet.isSelected()) {
                    oldTypeisGoogle = true;
                }
                vectorLayout.setSelected(false);
                imageLayout.setSelected(true);
                imageLayout1.setSelected(false);
                google.setSelected(false);
                googleStreet.setSelected(false);
                ((MainActivity) mContext).showOnlineImageMap();
                popupWindow.dismiss();
                if (oldTypeisGoogle) {
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskNewDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else {
                        if (mUiMgr.getConfigTaskDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        imageLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageLayout1.isSelected() == false) {
                    clear();
                }

                boolean oldTypeisGoogle = false;
                if (google.isSelected() || googleStreet.isSelected()) {
                    oldTypeisGoogle = true;
                }
                vectorLayout.setSelected(false);
                imageLayout.setSelected(false);
                imageLayout1.setSelected(true);
                google.setSelected(false);
                googleStreet.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineImageMap();
                popupWindow.dismiss();
                if (oldTypeisGoogle) {
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskNewDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else {
                        if (mUiMgr.getConfigTaskDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry only shows a toast. It never becomes selected and never changes the
                // map.
                ToastUtil.showMsg(mContext,"该功能暂停使用！");

            }
        });

        googleStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (googleStreet.isSelected() == false) {
                    clear();
                }

                boolean oldTypeisGoogle = false;
                if (google.isSelected() || googleStreet.isSelected()) {
                    oldTypeisGoogle = true;
                }

                vectorLayout.setSelected(false);
                imageLayout.setSelected(false);
                imageLayout1.setSelected(false);
                google.setSelected(false);
                googleStreet.setSelected(true);
                ((MainActivity) mContext).showGoogleStreetMap();
                popupWindow.dismiss();

                // Here the refresh runs the other way: only when coming from a non-Google type.
                // Tapping Google street again while it is selected refreshes nothing.
                if (oldTypeisGoogle== false) {
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskNewDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else {
                        if (mUiMgr.getConfigTaskDetailMgr().isLayoutInStack()) {
                            mUiMgr.getConfigTaskDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });
    }

    private void initUI() {
        // Inflated without a parent, so the root view's layout_ attributes are not applied here.
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.plot_area_layout, null);
        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);

        new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);

        plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        plotAreaTipTv.setText("请点击地图绘制地块范围");

        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);

        iv_input_coord_group = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);

        map_iv_locate_work_area = (ImageView) mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);

        map_iv_auto_add_point = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_auto_add_point);

        iv_adjust = (ImageView)mPlotAreaLayout.findViewById(R.id.iv_adjust);

        ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);

        iv_move_close = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_close);
        iv_move_top = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_left);
        iv_move_right = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_right);
        iv_switch_point = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);

        // Called last, after every view has been looked up, so initClick can use them all.
        initClick();
    }

    /**
     * Adds the current location as a vertex through the same clickMap used for map taps, then
     * centres the map on it.
     */
    private void locateManage() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay != null) {
            AtomicInteger color = new AtomicInteger();
            LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                    mApp.getGaodeLocation(), 60 * 1000L, mApp.getGaodedLocationTime(), 200, color);
            // updateState reports its result through color. A value of 3 gives the no-location
            // toast, 1 gives the stale-location toast, and any other value goes on to use the
            // position.
            if (color.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            } else if (color.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            } else {

                GeoPoint location = myLocationOverlay.getGeoPoint();
                // A zero latitude or longitude counts as no fix, so positions exactly on the
                // equator or the prime meridian are dropped too.
                if (location != null && location.getLatitudeE6() != 0
                        && location.getLongitudeE6() != 0) {
                    // Converted before clickMap, so the stored vertex is in GCJ-02 whenever
                    // mApp.is_gcj02 is set.
                    if (mApp.is_gcj02) {
                        location = GCJ02Util.gps84ToGcj02Geo(location);
                    }
                    // The first vertex is always taken. Later ones are taken only when more than
                    // 0.2 m from the last vertex, so repeating the locate action without moving
                    // adds no duplicate point.
                    if (m_pointList.size() == 0){
                        clickMap(PubDef.GeoPointToMapPos84(location));
                        // setFocusPos needs a position in the map projection, hence fromWgs84;
                        // 0.5f is passed as the move duration.
                        mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(location)), 0.5f);
                    } else {
                        if (Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size()-1), PubDef.GeoPointToMapPos84(location)) > 0.2) {
                            clickMap(PubDef.GeoPointToMapPos84(location));
                            mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(location)), 0.5f);
                        }
                    }
                }
            }
        }
    }


}
