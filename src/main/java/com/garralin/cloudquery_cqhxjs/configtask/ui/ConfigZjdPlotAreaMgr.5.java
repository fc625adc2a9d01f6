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
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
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
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;

import java.util.ArrayList;

/**
 * Screen for plotting an area on the map. Taps become vertices, shown on separate point, line,
 * polygon and center layers, with the layout inflated from zjd_plot_area_layout.
 */
public class ConfigZjdPlotAreaMgr extends BaseLayout {

    //文字说明
    private TextView plotAreaTipTv;
    private CardView plotAreaTip;
    private ImageView plotAreaTipCloseIv;

    // 地图图层切换
    private ImageView  plotAreaIvLayer, map_iv_locate_work_area;

    // 构面、操作列表、撤销、确定、取消
    private LinearLayout  plotAreaOperate;
    private ImageView plotAreaIvMultipolygon, plotAreaIvRevoke, plotAreaIvOk, plotAreaIvClear;
    private Button plotAreaFinishBtn;//完成多边形

    private TextView plotAreaTipTv2;
    private ImageView  new_plot_point_center_iv,iv_switch_point;
    private ViewGroup  mPlotAreaLayout;
    private View  plotAreaTip2;
    private View  plotAreaTipStep2Tv;
    private ImageView plotAreaTipCloseIv2,iv_input_coord_group;

    private ImageView plotAreaBack;
    private Button plot_area_back_step;
    private Button plot_area_next_step;
    private ImageView iv_adjust;
    private View ly_view_move;
    private ImageView iv_move_close,iv_move_top,iv_move_bottom,iv_move_left,iv_move_right;
    private PointStyle pointStyle,selectPointStyle,lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;

    private MapClickHandler mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon=null;
    private LocalVectorDataSource m_vdsCenter=null;
    public VectorLayer m_layerPoint =null;
    public VectorLayer m_layerLine =null;
    public VectorLayer m_layerPolygon =null;
    public VectorLayer m_layerCenter =null;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines=null;
    private ArrayList<Text> m_texts=null;
    private ArrayList<Text> m_tps=null;
    private ArrayList<Point> m_points=null;

    private Projection m_proj;
    private LocationOverlay myLocationOverlay;





    /**
     * Styles must be built before any vertex, edge or label is added to the layers.
     */
    private void initGeometryStyle() {
        //添加点
        PointStyleBuilder pointStyleBuilder2 = new PointStyleBuilder();
        pointStyleBuilder2.setColor(new Color((int) (0xFFBD2828)));
        pointStyleBuilder2.setSize(10f);
        pointStyle = pointStyleBuilder2.buildStyle();

        PointStyleBuilder pointStyleBuilder3 = new PointStyleBuilder();
        pointStyleBuilder3.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        pointStyleBuilder3.setSize(30f);
        selectPointStyle = pointStyleBuilder3.buildStyle();

        PointStyleBuilder pointStyleBuilder4 = new PointStyleBuilder();
        // The last vertex is green while other vertices are red, so the user can see where the
        // next edge will start.
        pointStyleBuilder4.setColor(new Color((int) (0xFF1AFA29)));
        pointStyleBuilder4.setSize(10f);
        lastPointStyle = pointStyleBuilder4.buildStyle();

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2f);
        lineStyleBuilder.setColor(new Color((int) (0xFF0000FF)));
        lineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        // The alpha of 0x66 is 102/255, about 40% opacity, so the map shows through the fill.
        polygonStyleBuilder.setColor(new Color((int) (0x660066CC)));
        polygonStyle = polygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        // Font size and stroke are given in dp and converted to pixels for the current screen
        // density.
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color((int) (0xFFFF0000)));
        textStyleBuilder.setColor(new Color((int) (0xFFFF0000)));
        // Labels stay visible even when they overlap, so every vertex or edge label is shown on
        // small shapes.
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle=textStyleBuilder.buildStyle();
    }


    /**
     * m_proj and a MainActivity context must be in place before this runs. The data sources are
     * built on that projection, and taps are converted with it.
     */
    private void initLayer() {

        m_vdsPoint =new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine =new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon =new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsCenter =new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint =new VectorLayer(m_vdsPoint);
        m_layerLine =new VectorLayer(m_vdsLine);
        m_layerPolygon =new VectorLayer(m_vdsPolygon);
        m_layerCenter=new VectorLayer(m_vdsCenter);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerCenter);


        // Only the polygon layer gets an element listener. Points and lines are not clickable
        // here.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        // Vertex and element lists start empty on every call, so calling this again drops earlier
        // bookkeeping.
        m_pointList=new ArrayList<>();
        m_points=new ArrayList<>();
        m_lines=new ArrayList<Line>();
        m_texts=new ArrayList<Text>();
        m_tps=new ArrayList<Text>();

        mNewPolygonOverlay = new MapClickHandler();
        mNewPolygonOverlay.setEnabled(true);
        mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
            @Override
            public void onClick(MapPos mapPos) {
                clickMap(mapPos);
            }
        });
        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener(){

            @Override
            public void onMapClicked(MapClickInfo mapClickInfo){
                if (mNewPolygonOverlay != null ){
                    if (mapClickInfo.getClickType()== ClickType.CLICK_TYPE_SINGLE) {
                        // Only single taps go to the plot handler, converted to WGS84 first. If
                        // the handler does not consume the tap, it falls through to the default
                        // map behaviour. Long and double taps, or any tap when no handler exists,
                        // always use the default.
                        if (!mNewPolygonOverlay.dispatchClick(m_proj.toWgs84(mapClickInfo.getClickPos())))
                            super.onMapClicked(mapClickInfo);
                    }
                    else
                        super.onMapClicked(mapClickInfo);
                }
                else
                    super.onMapClicked(mapClickInfo);
            }

        });
    }


    /**
     * 初始化选择图层
     */
    private void initLayerSwitch(PopupWindow popWindow, View layerSwitch) {

        RelativeLayout vectorItem = (RelativeLayout) layerSwitch.findViewById(R.id.layerSwitch_vector);
        RelativeLayout imageItem = (RelativeLayout) layerSwitch.findViewById(R.id.layerSwitch_image);
        RelativeLayout offlineImageItem = (RelativeLayout) layerSwitch.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout googleItem = (RelativeLayout) layerSwitch.findViewById(R.id.layerSwitch_google);
        RelativeLayout googleStreetItem = (RelativeLayout) layerSwitch.findViewById(R.id.layerSwitch_google_street);

        ImageView showWpSwitch = (ImageView) layerSwitch.findViewById(R.id.user_showwp_switch);

        // Map type codes: 2 is vector, 1 is online image, 4 is offline image, 6 is Google, and
        // RtcConstants.type is street. Any other value leaves every item unselected.
        if (((MainActivity)mContext).getMapType() == 2){
            vectorItem.setSelected(true);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);
        }else if (((MainActivity)mContext).getMapType() == 1){
            vectorItem.setSelected(false);
            imageItem.setSelected(true);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);
        }else if (((MainActivity)mContext).getMapType() == 4){
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(true);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(false);
        }else if (((MainActivity)mContext).getMapType() == 6){
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(true);
            googleStreetItem.setSelected(false);
        }else if (((MainActivity)mContext).getMapType() == RtcConstants.type){
            vectorItem.setSelected(false);
            imageItem.setSelected(false);
            offlineImageItem.setSelected(false);
            googleItem.setSelected(false);
            googleStreetItem.setSelected(true);
        }

        vectorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a different base layer clears the drawn shape first. Tapping the
                // already-selected item keeps it.
                if (!vectorItem.isSelected()){
                    clear();
                }
                boolean bFlag=false;
                if(googleItem.isSelected()|| googleStreetItem.isSelected()){
                    bFlag=true;
                }
                vectorItem.setSelected(true);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity)mContext).showOnlineVectorMap();
                popWindow.dismiss();
                // bFlag was read before the selections were reset. Layer data is refreshed only
                // when leaving a Google or street layer and the layer data layout is open.
                if (bFlag && mUiMgr.getLayerDataMgr().isLayoutInStack()){
                    mUiMgr.getLayerDataMgr().refreshLayerDatas(false);
                }
            }
        });

        imageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageItem.isSelected()){
                    clear();
                }
                boolean bFlag=false;
                if(googleItem.isSelected() || googleStreetItem.isSelected()){
                    bFlag=true;
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(true);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity)mContext).showOnlineImageMap();
                popWindow.dismiss();
                if (bFlag && mUiMgr.getLayerDataMgr().isLayoutInStack()){
                    mUiMgr.getLayerDataMgr().refreshLayerDatas(false);
                }
            }
        });

        offlineImageItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!offlineImageItem.isSelected()){
                    clear();
                }
                boolean bFlag=false;
                if(googleItem.isSelected() || googleStreetItem.isSelected()){
                    bFlag=true;
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(true);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(false);
                ((MainActivity)mContext).showTdtOfflineImageMap();
                popWindow.dismiss();
                if (bFlag && mUiMgr.getLayerDataMgr().isLayoutInStack()){
                    mUiMgr.getLayerDataMgr().refreshLayerDatas(false);
                }
            }
        });

        // This item only shows a message. It changes no selection and calls no map switch.
        googleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               ToastUtil.showMsg(mContext,"该功能暂停使用！");
            }
        });

        googleStreetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!googleStreetItem.isSelected()){
                    clear();
                }
                // The flag here is inverted compared with the other items. It refreshes only when
                // arriving at the street layer from a non-Google layer, not when the street layer
                // was already shown.
                boolean bFlag=true;
                if(googleItem.isSelected() || googleStreetItem.isSelected()){
                    bFlag=false;
                }
                vectorItem.setSelected(false);
                imageItem.setSelected(false);
                offlineImageItem.setSelected(false);
                googleItem.setSelected(false);
                googleStreetItem.setSelected(true);
                ((MainActivity)mContext).showGoogleStreetMap();
                popWindow.dismiss();
                if (bFlag && mUiMgr.getLayerDataMgr().isLayoutInStack()){
                    mUiMgr.getLayerDataMgr().refreshLayerDatas(false);
                }
            }
        });
    }


    private void initUI() {
        mPlotAreaLayout =(ViewGroup) mInflater.inflate(R.layout.zjd_plot_area_layout, null);
        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);

        plotAreaTip = (CardView) mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);
        plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        // 构面、撤销、确定、取消
        plotAreaOperate = (LinearLayout) mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        // 完成多边形
        plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_input_coord_group = (ImageView) mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area =(ImageView) mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        // The work-area locate button is always shown on this screen, whatever the layout file
        // declares.
        map_iv_locate_work_area.setVisibility(View.VISIBLE);

        plot_area_back_step = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = (Button)  mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        iv_adjust =  (ImageView) mPlotAreaLayout.findViewById(R.id.iv_adjust);
        ly_view_move =mPlotAreaLayout.findViewById(R.id.ly_view_move);
        iv_move_close =(ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_close);
        iv_move_top =(ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom =(ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left =(ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_left);
        iv_move_right =(ImageView) mPlotAreaLayout.findViewById(R.id.iv_move_right);
        iv_switch_point = (ImageView) mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        // Runs only after every view above has been looked up, so listeners and receivers can use
        // these fields.
        initClick();
        registReciver();
    }


    private void locate() {
        if(myLocationOverlay ==null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        GeoPoint point =myLocationOverlay.getGeoPoint();
        // A zero latitude or longitude in E6 form is treated as no fix, the same as a null point.
        if (point == null || point.getLatitudeE6() == 0 || point.getLongitudeE6() == 0) {//没有获取到位置，就使用默认的
            // The account center is used only when both coordinates are strictly positive, so a
            // center on a negative latitude or longitude is ignored and the map is not moved.
            if(mApp.getMyAccount()!=null && mApp.getMyAccount().dCenterLon>0 &&  mApp.getMyAccount().dCenterLat>0){
                if (mApp.is_gcj02) {
                    GCJ02Util.gps84ToGcj02Geo(point);
                }
                // E6 form is degrees times one million, truncated. For example, a latitude of 30.5
                // becomes 30500000.
                GeoPoint defCenter =new GeoPoint((int)(mApp.getMyAccount().dCenterLat* 1E6), (int)(mApp.getMyAccount().dCenterLon* 1E6));

                ((MainActivity)mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(defCenter)), 0.5f);

            }

        }
        else{
            // A fix older than 60 000 ms still moves the map. The user is only warned that the
            // position may be outdated.
            if(System.currentTimeMillis()-myLocationOverlay.getLastGarralinTime()>1000*60){
                ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
            }
            // The GPS fix is WGS84. On a GCJ-02 base map it is shifted before focusing so the
            // marker lines up with the tiles.
            if (mApp.is_gcj02) {
                point = GCJ02Util.gps84ToGcj02Geo(point);
            }
            ((MainActivity)mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(point)), 0.5f);
        }
    }
}
