package com.garralin.cloudquery_cqhxjs.cloud;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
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

public class NewCloudMgr2 extends BaseLayout {

    private MapView mMapView;
    private ViewGroup mNewCloudLayout;

    private TextView tv_title, tv_tip, tv_tip2;
    private View backView, tipView, tipView2, ly_view_move;
    private ImageView iv_tip_close, iv_tip_close2, iv_stand_point, iv_help;
    private ImageView iv_layer, iv_adjust, iv_input_coord_group, iv_move_close, iv_move_top, iv_move_bottom, iv_move_left, iv_move_right, iv_multipolygon;

    private View operateView;
    private ImageView iv_revoke, iv_clear, pointView, map_iv_auto_add_point;
    private Button btn_send, btn_analyse;

    private ImageView iv_switch_point;

    private View advCheckView;
    private ImageView iv_advCheck;

    private int mType;
    private LocationOverlay myLocationOverlay;
    private MapPos selectMapPos;
    private Point selectPoint;
    /**
     * -1 means no vertex is selected. Keep it reset together with selectPoint and selectMapPos.
     */
    private int selectIndex = -1;
    private boolean mNeedAdv = true;

    private MapClickHandler mNewPolygonOverlay = null;
    private Projection m_proj;
    public LocalVectorDataSource m_vdsPoint = null;//定位点矢量图层
    public LocalVectorDataSource m_vdsLine = null;//动态边线矢量图层
    private LocalVectorDataSource m_vdsPolygon = null;//面矢量图层

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;//动态边线图层
    public VectorLayer m_layerPolygon = null;//面图层

    private ArrayList<MapPos> m_pointList = null;//定位点集合
    private ArrayList<Line> m_lines = null;//线集合
    private ArrayList<Text> m_texts_distance = null;//点旁边的文字标识
    private ArrayList<Point> m_points = null;//点集合


    private PointStyle pointStyle;//点样式
    private PointStyle selectPointStyle;//选中点样式
    private PointStyle lastPointStyle;//最后一个点样式
    private LineStyle lineStyle; // 线样式
    private PolygonStyle polygonStyle; // 面样式
    private TextStyle textStyle; // 文本标注样式

    /**
     * Builds every style used for vertices, edges, the fill and labels. It needs mContext and must
     * run before any geometry is drawn.
     */
    private void initGeometryStyle() {
        //点样式
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color((int) 0xFFBD2828));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        //选中后的点的样式
        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30);
        selectPointStyle = selectPointStyleBuilder.buildStyle();

        //未关闭时最后一点样式
        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color((int) 0xFF1AFA29));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle = lastPointStyleBuilder.buildStyle();

        //线样式
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth((float) 2);
        lineStyleBuilder.setColor(new Color((int) 0xFF0000FF));
        lineStyle = lineStyleBuilder.buildStyle();

        //初始面样式
        PolygonStyleBuilder builder = new PolygonStyleBuilder();
        // Colours are ARGB. Alpha 0x66 is 102/255, about 40% opaque, so the map shows through the
        // polygon fill.
        builder.setColor(new Color((int) 0x660066CC));
        polygonStyle = builder.buildStyle();

        //标注字体样式构造器
        TextStyleBuilder textBuilder = new TextStyleBuilder();
        textBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, (float) 0.1));
        textBuilder.setStrokeColor(new Color(0xFFFF0000));
        textBuilder.setColor(new Color(0xFFFF0000));
        // Distance labels stay visible even when they overlap each other or other labels.
        textBuilder.setHideIfOverlapped(false);
        textStyle = textBuilder.buildStyle();

    }

    /**
     * m_proj must be set before this runs, since all three data sources use it. The lists created
     * here stay null until then, and locateManage reads m_pointList.
     */
    private void initLayer() {
        //初始化点图层
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // 初始化线图层
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        // 初始化面图层
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

        // Only polygon elements get a click listener. Taps on points and lines go through the map
        // listener instead.
        m_layerPolygon.setVectorElementEventListener(new PolygonEventListener());

        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts_distance = new ArrayList<>();

        mNewPolygonOverlay = new MapClickHandler();
        mNewPolygonOverlay.setEnabled(true);
        mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
            @Override
            public void onClick(MapPos pos) {
                // A manual tap turns the auto-add button off before the position is added.
                map_iv_auto_add_point.setSelected(false);
                clickMap(pos);
            }
        });

        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Only single taps reach the drawing handler. Double and long clicks go straight
                // to the default handling.
                if (mNewPolygonOverlay != null
                        && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    // The first single tap in mode 1 switches to mode 2, drops any point selection
                    // and brings the operate panel back. This happens whether or not the click
                    // handler then consumes the tap.
                    if (mType == 1) {
                        mType = 2;
                        selectIndex = -1;
                        selectPoint = null;
                        selectMapPos = null;

                        // View changes are posted through mHandler instead of being made directly
                        // inside the map event callback.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                operateView.setVisibility(View.VISIBLE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                pointView.setVisibility(View.GONE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                iv_adjust.setSelected(false);
                            }
                        });

                    }
                    // Map clicks arrive in the view projection and are converted to WGS84 before
                    // dispatch. A consumed click skips the default handling below.
                    if (mNewPolygonOverlay.dispatchClick(m_proj.toWgs84(mapClickInfo.getClickPos())))
                        return;
                }

                super.onMapClicked(mapClickInfo);
            }
        });
    }

    private void initLayerSwitch(PopupWindow popupWindow, View contentView) {
        RelativeLayout layerVector = contentView.findViewById(R.id.layerSwitch_vector);
        RelativeLayout layerImage = contentView.findViewById(R.id.layerSwitch_image);
        RelativeLayout layerOfflineImage = contentView.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout layerGoogle = contentView.findViewById(R.id.layerSwitch_google);
        RelativeLayout layerGoogleStreet = contentView.findViewById(R.id.layerSwitch_google_street);
        ImageView showWpSwitch = contentView.findViewById(R.id.user_showwp_switch);

        // Map type codes: 2 vector, 1 online image, 4 offline image, 6 Google, RtcConstants.type
        // Google street. Any other code leaves every entry unselected.
        if (((MainActivity) mContext).getMapType() == 2) {
            layerVector.setSelected(true);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            layerVector.setSelected(false);
            layerImage.setSelected(true);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            layerVector.setSelected(false);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(true);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            layerVector.setSelected(false);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(true);
            layerGoogleStreet.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == RtcConstants.type) {
            layerVector.setSelected(false);
            layerImage.setSelected(false);
            layerOfflineImage.setSelected(false);
            layerGoogle.setSelected(false);
            layerGoogleStreet.setSelected(true);
        }

        layerVector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() runs only when switching to a different base map. Picking the current
                // one again keeps the drawing.
                if (!layerVector.isSelected()) {
                    clear();
                }
                layerVector.setSelected(true);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showOnlineVectorMap();
                popupWindow.dismiss();
            }
        });

        layerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layerImage.isSelected()) {
                    clear();
                }
                layerVector.setSelected(false);
                layerImage.setSelected(true);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showOnlineImageMap();
                popupWindow.dismiss();
            }
        });

        layerOfflineImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layerOfflineImage.isSelected()) {
                    clear();
                }
                layerVector.setSelected(false);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(true);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineImageMap();
                popupWindow.dismiss();
            }
        });

        layerGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMsg(mContext, "该功能暂停使用！");
            }
        });

        layerGoogleStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!layerGoogleStreet.isSelected()) {
                    clear();
                }
                layerVector.setSelected(false);
                layerImage.setSelected(false);
                layerOfflineImage.setSelected(false);
                layerGoogle.setSelected(false);
                layerGoogleStreet.setSelected(true);
                ((MainActivity) mContext).showGoogleStreetMap();
                popupWindow.dismiss();
            }
        });
    }


    private void initUI() {
        // Inflated without a parent, so layout_* attributes on the root element are not applied.
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout2, null);

        tv_title = mNewCloudLayout.findViewById(R.id.title_tv);
        backView = mNewCloudLayout.findViewById(R.id.title_back);
        tipView = mNewCloudLayout.findViewById(R.id.new_cloud_tip);
        tv_tip = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv);
        iv_tip_close = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv);
        iv_stand_point = mNewCloudLayout.findViewById(R.id.iv_stand_point);

        tv_title.setText(mContext.getResources().getString(R.string.cloud_query_title_str));
        tv_tip.setText(mContext.getResources().getString(R.string.tip_cloud_query_switch_point));

        tipView2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip2);
        tv_tip2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_tv2);
        iv_tip_close2 = mNewCloudLayout.findViewById(R.id.new_cloud_tip_close_iv2);
        iv_input_coord_group = mNewCloudLayout.findViewById(R.id.iv_input_coord_group);
        iv_layer = mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);

        iv_adjust = mNewCloudLayout.findViewById(R.id.iv_adjust);
        iv_help = mNewCloudLayout.findViewById(R.id.iv_help);

        ly_view_move = mNewCloudLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mNewCloudLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mNewCloudLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mNewCloudLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mNewCloudLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mNewCloudLayout.findViewById(R.id.iv_move_right);

        operateView = mNewCloudLayout.findViewById(R.id.new_cloud_operate);
        iv_revoke = mNewCloudLayout.findViewById(R.id.new_cloud_iv_revoke);
        iv_clear = mNewCloudLayout.findViewById(R.id.new_cloud_iv_clear);
        map_iv_auto_add_point = mNewCloudLayout.findViewById(R.id.plot_area_iv_auto_add_point);
        iv_switch_point = mNewCloudLayout.findViewById(R.id.new_cloud_switch_point_iv);
        pointView = mNewCloudLayout.findViewById(R.id.new_cloud_point_center_iv);
        btn_send = mNewCloudLayout.findViewById(R.id.new_cloud_btn_send);
        btn_analyse = mNewCloudLayout.findViewById(R.id.new_cloud_btn_analyse);

        //高级选项
        advCheckView = mNewCloudLayout.findViewById(R.id.new_cloud_adv);
        iv_advCheck = mNewCloudLayout.findViewById(R.id.new_cloud_adv_check_iv);

        iv_multipolygon = mNewCloudLayout.findViewById(R.id.new_cloud_iv_multipolygon);

        //刷新高级选项
        refreshAdvCheck(mNeedAdv);

        //添加事件
        initClick();

        // The default is true, so the video tip shows until the "is_video_tip" preference is
        // stored as false.
        Boolean isVideTips = (Boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", true);
        if (isVideTips) {
            showVideoTipsPopView(mNewCloudLayout);
        }
    }

    /**
     * 定位管理
     */
    private void locateManage() {
        // The overlay is fetched lazily from the application. If it is still null, locating does
        // nothing and shows no message.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        if (myLocationOverlay != null) {
            AtomicInteger index = new AtomicInteger();

            // updateState reports its result through index. The 1000 * 60 argument is 60,000 ms,
            // one minute. Index 3 means no position at all and 1 means none recent enough. Any
            // other value falls through to using the overlay's point.
            LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 1000 * 60,
                    mApp.getGaodedLocationTime(), 200, index);
            if (index.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            } else if (index.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            } else {
                GeoPoint geoPoint = myLocationOverlay.getGeoPoint();
                // A zero latitude or longitude in E6 units is treated as "no fix", so a real
                // position exactly on the equator or prime meridian is also ignored.
                if (geoPoint != null && geoPoint.getLatitudeE6() != 0 && geoPoint.getLongitudeE6() != 0) {
                    // In GCJ-02 mode the fix is shifted before use, so located vertices match the
                    // datum of points placed by tapping the map.
                    if (mApp.is_gcj02) {
                        geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                    }

                    // The first fix always becomes a vertex and recentres the map, with no
                    // distance check.
                    if (m_pointList.size() == 0) {
                        clickMap(PubDef.GeoPointToMapPos84(geoPoint));
                        // The map recentres on the new vertex, animated over 0.5 seconds.
                        mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), 0.5f);
                    } else {
                        // Later fixes are appended only when more than 0.2 m (20 cm) from the last
                        // stored point, so standing still does not pile up duplicate vertices.
                        // Both positions are in the same lon/lat form passed to clickMap.
                        double distance = Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1), PubDef.GeoPointToMapPos84(geoPoint));
                        if (distance > 0.2) {
                            clickMap(PubDef.GeoPointToMapPos84(geoPoint));
                            mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), 0.5f);
                        }
                    }

                }
            }
        }
    }

}
