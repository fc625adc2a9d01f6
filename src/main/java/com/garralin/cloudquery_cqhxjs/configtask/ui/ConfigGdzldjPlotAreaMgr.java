/*
 * Lets the user place one point for a task record: they pan the map under a fixed center icon and
 * tap confirm. The code then checks on a worker thread that the point lies in their work area,
 * fetches location details, writes the point as WKT into the record's shape field and submits
 * cloud-query requests for a ring drawn around it. Finally it hands the collected values to the
 * detail layout and closes itself. One of the setData overloads must run after the view is built
 * and before confirm is tapped, because it fills the tuBanKeyValue cache, the data manager, the
 * styles and the four vector layers. The StringBuffer out-parameters and strErr are shared by
 * every survey, database and cloud call. The polygon, line and coordinate helpers work on the
 * drawing lists that initLayer creates.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.maptype.MapTypes;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 *绘制范围类
 */
public class ConfigGdzldjPlotAreaMgr extends BaseLayout {
//地图图层

    private MapView mMapView;
    /**
     * Camera focus saved by hiddenLayout, and restored with mZoomLevel by showLayoutFromStack;
     * while it is still null the restore is skipped.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;

    public static final int TYPE_POINT = 1;

    public static final int TYPE_POLYGON = 2;
    //添加点或删除点是否在已绘制的矢量面数据里面
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    private int mFromTag = 0;
    private int mType = TYPE_POLYGON;
    private ViewGroup mPlotAreaLayout;
    private Projection m_proj;
    private ImageView plotAreaBack, plotAreaIvLayer, new_plot_point_center_iv, plotAreaTipCloseIv;
    private CardView plotAreaTip;
    private ImageView iv_adjust;
    private Button plot_area_back_step, plot_area_next_step;
    private TextView plotAreaTipTv;
    private LinearLayout plotAreaOperate;
    private ImageView map_iv_locate_work_area;
    private LocationOverlay myLocationOverlay;

    // --图层--
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * Each data source feeds the VectorLayer of the same name below. initLayer creates both,
     * hiddenLayout detaches the layers but keeps the references for re-adding, and destroyLayout
     * detaches the layers and drops the references.
     */
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;


    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;

    // --数据--
    private ArrayList<MapPos> m_pointList = null;


    /**
     * These drawing lists are created empty by initLayer, emptied by clear and set to null by
     * destroyLayout, so they exist only between setData and destroyLayout.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Text> m_tps = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    /**
     * Red star added to m_vdsCenter once the work-area check passes; clear does not touch
     * m_vdsCenter, so only destroyLayout removes it.
     */
    private Marker centerMarker = null;
    /**
     * Map focus converted to WGS84 when confirm is tapped; the worker runnable and the later UI
     * runnable both read it.
     */
    private MapPos centerPos = null;

    // 编辑的点
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    // 线，面样式
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;

    private TextStyle textStyle;


    private String polygonKey;
    private boolean m_bResult = false;
    /**
     * Single error buffer that the survey, user database, cloud database and data-manager calls
     * below receive; the toasts and logs show whatever it holds at that moment.
     */
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private Point selectPoint;
    private MapPos selectMapPos;
    private int selectIndex = -1;

    private int POINTIN = DEFAULT;
    // 面积单位 1-平方米 其他-亩
    private int areaUnit = 1;
    //数据管理类
    private ConfigTaskTuban configTaskTuban;
    /**
     * Created by setData for the table named in the first task field; every updateData call below
     * selects the row by the cached f_id value.
     */
    private ConfigTaskDataManager dataManager;
    /**
     * Set only by the four-argument setData; its f_bizid is passed to the work-area check, so that
     * overload must have run before confirm is tapped.
     */
    private ConfigTaskInfo taskInfo;
    private ProgressDialog mProgressDialog;
    private PopupWindow popupWindowGroup;
    private View popViewGroup;
    private View confirmGroup;
    private View backGroup;
    private EditText et_group;
    /**
     * Field values of the current record keyed by the F_ constants below. setData fills it from
     * the field list, and later steps write the center coordinates, shape WKT and status into it.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private static final String F_STATUS = "f_status";//图斑状态
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_YDBH = "f_ydbh";
    private static final String F_ID = "f_id";//图斑ID
    private static final String F_REQUESTID = "f_requestid";//云查询请求ID
    private static final String F_LON = "f_lon";//图斑中心经度
    private static final String F_LAT = "f_lat";//图斑中心纬度
    /**
     * Out-parameters that the survey logic calls fill with codes, names and location text;
     * refreshShape forwards their contents to the detail layout.
     */
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
    private StringBuffer ydbhBuf = new StringBuffer();

    private StringBuffer zlwzBuf = new StringBuffer();
    private StringBuffer szzrqBuf = new StringBuffer();
    private StringBuffer szBuf = new StringBuffer();

    /**
     * Picks which field the placed point is written to and read back from: f_shape1 when true,
     * f_shape otherwise.
     */
    private boolean isShape1 = false;
    private boolean isSuccess = false;

    /**
     * The context must be a MainActivity, because the map view and projection are taken from it by
     * cast and cached once here.
     */
    public ConfigGdzldjPlotAreaMgr(Context context, ViewGroup uiContainer, ManagerHub uiMgr) {
        super(context, uiContainer, uiMgr);
        this.mMapView = ((MainActivity) mContext).getMapView();
        this.m_proj = ((MainActivity) mContext).getBaseProjection2();
    }

    @Override
    protected void addLayout() {
        // On the first show the layout is inflated and added at full size. If it is already in the
        // container, it was only hidden, so it is made visible again instead of being added twice.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null)
                initUI();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, params);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void backBtnClick() {
        // Tears down the view and the layers first, then turns off the map layer groups that
        // showLayout enabled.
        destroyLayout();
        ((MainActivity) mContext).showMapLayers(
                false, false, false, false,
                false, false, false, false,
                false, false);
        super.backBtnClick();
        // After the base handling, the entry now on top of the stack is asked to refocus the map:
        // the gallery for SnapDetailMgr, or the record shape for ConfigTaskTubanDetailMgr.
        if (mUiMgr.getEntries().size() != 0) {
            List<BaseLayout> entries = mUiMgr.getEntries();
            BaseLayout baseLayout = entries.get(entries.size() - 1);
            if (baseLayout instanceof SnapDetailMgr) {
                ((SnapDetailMgr) baseLayout).focusAndZoomToGallery();
            } else if (baseLayout instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetail().focusAndZoomToShapeWithoutMedia();
            }
        }
    }

    @Override
    public void destroyLayout() {
        // Removes the view and nulls every drawing list, selection and marker, so any later use
        // needs setData to run again before clear or the drawing helpers are called.
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
        m_pointList = null;
        m_points = null;

        m_lines = null;

        m_texts = null;

        m_tps = null;
        m_polygon = null;
        m_text = null;
        centerMarker = null;
        centerPos = null;

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // Each layer is taken off the map before its reference and its data source are dropped.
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
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
            m_layerCenter = null;
            m_vdsCenter = null;
        }
    }

    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        // Hiding keeps the data and layer objects but clears the selection and detaches the
        // layers, so nothing drawn stays on the map under other screens.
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
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }
        // The camera is saved after the layers are detached, so showLayoutFromStack can put both
        // back.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    private void initUI() {
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_plot_area_layout, null);
        plotAreaBack = mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);


        plotAreaTipTv.setText(mContext.getString(R.string.tips_gdzldj_area));

        iv_adjust = mPlotAreaLayout.findViewById(R.id.iv_adjust);
        // The adjust control is hidden, and the locate-work-area button is shown instead.
        iv_adjust.setVisibility(View.GONE);
        plotAreaIvLayer = mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        map_iv_locate_work_area = mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        plot_area_back_step = mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        // Only the confirm button is shown in the step bar; tapping it starts the placement chain
        // in checkCenterPointInWorkArea.
        plot_area_back_step.setVisibility(View.GONE);
        plot_area_next_step.setVisibility(View.VISIBLE);
        plot_area_next_step.setText("确定");
        initClick();
    }

    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
            }
        });
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the detail layout, which reports false when it has no work area to
                // move to.
                boolean canLoc = mUiMgr.getConfigTaskTubanDetail().locateToMyWorkArea();
                if (!canLoc) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCenterPointInWorkArea();

            }
        });
    }

    /**
     * First step of the confirm chain. The user must be logged in online and have a network
     * connection; otherwise a toast is shown and nothing else happens. The work-area and village
     * lookups run on a worker thread, and the result is handled back on the UI thread. Only when
     * both lookups succeed does the chain continue to getYdInfo.
     */
    private void checkCenterPointInWorkArea() {
        if (mApp.isOnlineLogin()) {
            if (ConnectUtil.isNetworkConnected(mContext)) {
                // The map focus is the point under the fixed center icon; it is taken into WGS84
                // through the map's projection.
                centerPos = m_proj.toWgs84(mMapView.getFocusPos());
                // If the projection returns null, the method ends without a dialog or toast.
                if (centerPos != null) {
                    // One dialog instance is reused by every step of the chain, and only its title
                    // changes.
                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(mContext);
                    }
                    mProgressDialog.setTitle("正在检测作业区...");
                    mProgressDialog.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            MapPos mapPos;
                            // When the app works in GCJ-02, the position is converted to GPS/WGS84
                            // before the lookups; otherwise it is used as is.
                            if (mApp.is_gcj02) {
                                mapPos = GCJ02Util.gcj02ToGps84(centerPos);
                            } else {
                                mapPos = centerPos;
                            }
                            // X is passed as longitude and Y as latitude. On success, xzqdmBuf and
                            // xzqmcBuf are filled, and on failure strErr is.
                            boolean result = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, mapPos.getX(), mapPos.getY(), strErr);
                            boolean result2 = false;
                            // The village code is only looked up after the first check passes, so
                            // result2 stays false whenever result is false.
                            if (result) {
                                result2 = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, mapPos.getX(), mapPos.getY(), strErr);
                            }

                            // Effectively final copies, because the inner Runnable cannot capture
                            // the reassigned locals.
                            boolean finalResult = result;
                            boolean finalResult2 = result2;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                        mProgressDialog.dismiss();
                                    }
                                    if (finalResult && finalResult2) {
                                        // The marker is placed at centerPos converted back to map
                                        // coordinates, which is the same spot the user confirmed.
                                        centerMarker = new Marker(m_proj.fromWgs84(centerPos), getCenterMSB().buildStyle());
                                        m_vdsCenter.add(centerMarker);

                                        // Stores the WGS84 center in the cache as strings,
                                        // repeating the GCJ-02 conversion done on the worker
                                        // thread; these values later go to the cloud request and
                                        // the detail layout.
                                        if (mApp.is_gcj02) {
                                            MapPos wgs84Pos = GCJ02Util.gcj02ToGps84(centerPos);
                                            tuBanKeyValue.put(F_LON, String.valueOf(wgs84Pos.getX()));
                                            tuBanKeyValue.put(F_LAT, String.valueOf(wgs84Pos.getY()));
                                        } else {
                                            MapPos wgs84Pos = centerPos;
                                            tuBanKeyValue.put(F_LON, String.valueOf(wgs84Pos.getX()));
                                            tuBanKeyValue.put(F_LAT, String.valueOf(wgs84Pos.getY()));
                                        }
                                        // Parsed back from the cache so that getYdInfo receives
                                        // exactly the values that were stored.
                                        double lon = Double.valueOf(tuBanKeyValue.get(F_LON));
                                        double lat = Double.valueOf(tuBanKeyValue.get(F_LAT));
                                        getYdInfo(lon, lat);
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                    }
                                }
                            });

                        }
                    });
                }
            } else {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
        } else {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        }

    }

    /**
     * Second step: gets the location details for the point on a worker thread. When the record has
     * no f_ydbh yet, ydbhFlag is true; otherwise ydbhBuf is first loaded with the existing value.
     * The call fills the location buffers, and on success the UI thread saves the point and starts
     * the cloud query.
     */
    private void getYdInfo(double lon, double lat) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在获取信息...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean ydbhFlag = false;
                // Both a missing value and an empty string count as "no f_ydbh".
                if (tuBanKeyValue.get(F_YDBH) == null || TextUtils.isEmpty(tuBanKeyValue.get(F_YDBH))) {
                    ydbhFlag = true;
                } else {
                    ydbhBuf.setLength(0);
                    ydbhBuf.append(tuBanKeyValue.get(F_YDBH));
                }


                // All output goes into the shared StringBuffers, and the boolean only reports
                // success; strErr holds the reason on failure.
                boolean result = mApp.getSurveyLogic().getGdzldjInfo(lon, lat, ydbhFlag, ydbhBuf, xzqdmBuf, xzqmcBuf, zlwzBuf, szzrqBuf, szBuf, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (result) {
                            // The order matters. saveWkt must write the point into the cache and
                            // the field list before sendCloudQuery saves configTaskTuban.
                            // sendCloudQuery then calls refreshShape, which hands the values to
                            // the detail layout and closes this screen.
                            saveWkt(lon, lat);
                            sendCloudQuery();
                        } else {
                            // On failure nothing is saved and this screen stays open, so the user
                            // can move the map and confirm again.
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Hands the result to the detail layout and closes this screen. The shape passed is the one
     * that isShape1 selects, and a missing or unparsable lon or lat becomes 0 through
     * StringUtil.getDouble's default.
     */
    private void refreshShape() {
        String shape = "";
        if (isShape1) {
            shape = tuBanKeyValue.get(F_SHAPE1);
        } else {
            shape = tuBanKeyValue.get(F_SHAPE);
        }
        mUiMgr.getConfigTaskTubanDetail().refreshGdzldjLayerDatas(StringUtil.getDouble(tuBanKeyValue.get(F_LON), 0), StringUtil.getDouble(tuBanKeyValue.get(F_LAT), 0),
                shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString(), ydbhBuf.toString(),
                zlwzBuf.toString(), szzrqBuf.toString(), szBuf.toString());
        mUiMgr.getConfigTaskTubanDetail().refreshNavIcon();
        mUiMgr.getConfigTaskTubanDetail().resetCloudIcon();
        // Every ending of sendCloudQuery reaches here, so the screen is closed whether or not the
        // cloud request succeeded.
        backBtnClick();
    }

    /**
     * Clears the first f_requestid field and saves the whole field list. Because saveWkt already
     * changed the shape field, this save also stores the new point on the failure paths.
     */
    private void resetRequestId() {
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals(F_REQUESTID)) {
                taskField.setValue("");
                break;
            }
        }
        // A failed update is only logged, and the flow goes on to refreshShape.
        if (!dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get(F_ID)})) {
            Log.e("haha", "accept: " + strErr.toString());
        }
    }

    /**
     * Writes the point as WKT into the cache and into the first field whose name matches the
     * chosen shape key. Nothing is saved here; the updateData in sendCloudQuery or in
     * resetRequestId stores it.
     */
    private void saveWkt(double lon, double lat) {
        Coordinate coordinate = new Coordinate(lon, lat);
        GeometryFactory geometryFactory = new GeometryFactory();
        // The JTS point uses x for longitude and y for latitude, so lon 106.5 and lat 29.5 give
        // the text POINT (106.5 29.5).
        com.vividsolutions.jts.geom.Point point = geometryFactory.createPoint(coordinate);
        if (isShape1) {
            tuBanKeyValue.put(F_SHAPE1, point.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(F_SHAPE1)) {
                    taskField.setValue(point.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put(F_SHAPE, point.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals(F_SHAPE)) {
                    taskField.setValue(point.toText());
                    break;
                }
            }
        }

    }


    /**
     * Last step: builds a ring around the point, fills one request per configured cloud service,
     * submits them in order on an Rx background chain, and saves them locally on success. The
     * error callback and each of the offline, no-network and no-service branches clear f_requestid
     * instead, and every ending calls refreshShape.
     */
    private void sendCloudQuery() {
        if (mApp.isOnlineLogin()) {
            if (ConnectUtil.isNetworkConnected(mContext)) {
                // The service list is derived from the app's cloud node list; an empty result
                // takes the no-service branch below.
                final List<CloudService> cloudList = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                if (!CollectionUtil.isEmpty(cloudList)) {
                    double lon = StringUtil.getDouble(tuBanKeyValue.get(F_LON), 0);
                    double lat = StringUtil.getDouble(tuBanKeyValue.get(F_LAT), 0);
                    // GeoPoint takes integer millionths of a degree, so lat 29.5 becomes 29500000;
                    // the cast truncates anything finer.
                    GeoPoint center_geo = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
                    // getDistOnMap turns the 20.0f value into a distance in map units around the
                    // center, which is then used as the ring radius.
                    float radius = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, center_geo, 20.0f);
                    MapPos mapPoint = m_proj.fromWgs84(PubDef.GeoPointToMapPos84(center_geo));
                    ArrayList<MapPos> mapPoses = new ArrayList<>();
                    int seg = 40;//将圆打散为40段
                    // Steps the angle by 2π/40 starting at one step, not zero. sin gives x and cos
                    // gives y, so the first vertex is 9 degrees clockwise from north of the center
                    // and the ring runs clockwise; floating-point accumulation decides whether the
                    // last step at 2π is included.
                    for (double a = 2.0 * Math.PI / seg; a <= 2.0 * Math.PI; a += 2.0 * Math.PI / seg) {        //按照需要分成40段，弧度进行转化
                        double x = radius * Math.sin(a) + mapPoint.getX();//X坐标
                        double y = radius * Math.cos(a) + mapPoint.getY();//Y坐标
                        // Each vertex goes back to WGS84 and through GeoPoint, so its coordinates
                        // are cut to millionths of a degree, the same precision as the center.
                        MapPos mapPos = m_proj.toWgs84(new MapPos(x, y));
                        GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(mapPos);
                        MapPos mapPoint84 = PubDef.GeoPointToMapPos84(geoPoint);//需要WGS84坐标
                        mapPoses.add(mapPoint84);
                    }
                    // getWktPolygonByPos closes the ring by repeating the first vertex, which JTS
                    // requires for a polygon shell.
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(mapPoses);
                    double polygonArea = Spatialcalculate.toAreaMapPos(mapPoses);
                    String g = polygon.toString();
                    // Area divided by 666.66 and rounded half-up to two decimals; for example,
                    // 1256.6 gives 1.885…, which rounds to 1.89.
                    BigDecimal pz = new BigDecimal(polygonArea / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
                    // One request id is shared by all services of this submission and is later
                    // stored in f_requestid; each service still gets its own local id.
                    String requestId = UUID.randomUUID().toString();
                    String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    for (CloudService cloudService : cloudList) {
                        cloudService.id = UUID.randomUUID().toString();
                        cloudService.requestId = requestId;
                        cloudService.bh = "";
                        // Only on a pad is the picture size overridden; otherwise the service
                        // keeps its existing values.
                        if (PhoneUtil.isPad(mContext)) {
                            cloudService.picWidth = 530;
                            cloudService.picHeight = 426;
                        }
                        cloudService.type = 2;
                        cloudService.isCoorTrans = 0;
                        // Every service gets the same ring as WKT and as WKB converted from that
                        // WKT.
                        cloudService.wkt = g;
                        cloudService.shape = GeometryUtil.getWkbFromWkt(cloudService.wkt);
                        cloudService.mj = pz.doubleValue();
                        // pz is turned back into a float through its string form; with pz 1.89,
                        // the result is √(1.89/π) ≈ 0.776.
                        cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(pz)) / Math.PI);
                        cloudService.centerLat = 1 * lat;
                        cloudService.centerLon = 1 * lon;
                        cloudService.requestTime = requestTime;
                        cloudService.mod = CloudMod.Gallery.getValue();
                        cloudService.typeMark = 0;
                    }

                    if (mProgressDialog == null) {
                        mProgressDialog = new ProgressDialog(mContext);
                    }
                    mProgressDialog.setTitle("请稍候...");
                    mProgressDialog.show();

                    // Each addNewCloudQuery call blocks. The services are submitted one after
                    // another, and the first failure stops the loop and ends the stream with an
                    // error, so later services are not sent.
                    Observable.create(new ObservableOnSubscribe<List<CloudService>>() {

                        @Override
                        public void subscribe(ObservableEmitter<List<CloudService>> emitter) {
                            boolean result = true;
                            for (CloudService cloudService : cloudList) {
                                String param = CloudUtil.changeNotArrayDateToJson(cloudService);
                                // On success the call fills strCloudAreaCode, strLocationName and
                                // returnId, which the lines below copy into this service.
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery
                                        (cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark,
                                                cloudService.bh, param, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod),
                                                strCloudAreaCode, strLocationName, returnId, strErr);
                                if (m_bResult) {
                                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                                    // The region name is set only when the county lookup by the
                                    // returned code succeeds; the code and location name are set
                                    // either way.
                                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                                        cloudService.regionName = countyInfo.name;
                                    }
                                    cloudService.regionCode = strCloudAreaCode.toString();
                                    cloudService.locationName = strLocationName.toString();
                                    //服务器返回的请求
                                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                                    }

                                    // From here on the service carries the id returned by the
                                    // server, and the success callback stores it under that id.
                                    cloudService.id = returnId.toString();
                                } else {
                                    emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                                    result = false;
                                    break;
                                }
                            }
                            // onNext is emitted only when every service was accepted; after an
                            // error, onError has already ended the stream.
                            if (result) {
                                emitter.onNext(cloudList);
                                emitter.onComplete();
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain())
                            .subscribe(new Consumer<List<CloudService>>() {
                                @Override
                                public void accept(List<CloudService> cloudServices) {
                                    // Each accepted service is written to the cloud database with
                                    // state 0; write failures go only to strErr.
                                    for (CloudService cloudService : cloudServices) {
                                        cloudService.state = 0;
                                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                    }
                                    mProgressDialog.dismiss();
                                    // Stores the shared request id in the first f_requestid field
                                    // and saves the field list, which also saves the shape written
                                    // by saveWkt.
                                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                        if (taskField.f_fieldname.equals(F_REQUESTID)) {
                                            taskField.setValue(requestId);
                                            break;
                                        }
                                    }
                                    if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get(F_ID)})) {
                                        Log.e("haha", "accept: " + strErr.toString());
                                    }
                                    // Requires f_status to be in the cache. A record at status "4"
                                    // moves to "5" in both the cache and the field list, and is
                                    // saved a second time.
                                    if (tuBanKeyValue.get(F_STATUS).equals("4")) {
                                        tuBanKeyValue.put(F_STATUS, "5");
                                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                            if (taskField.f_fieldname.equals(F_STATUS)) {
                                                taskField.setValue(5);
                                                break;
                                            }
                                        }
                                        dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get(F_ID)});
                                    }
                                    refreshShape();
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) {
                                    mProgressDialog.dismiss();

                                    // A message containing the permission phrase is replaced with
                                    // a shorter hint shown in a larger centered toast; any other
                                    // message is shown as it is.
                                    String errContent = throwable.getMessage();
                                    if (errContent.contains("云查询权限范围")) {
                                        errContent = "请在您所在的辖区权限范围内操作";
                                        ToastUtil.showMsgInCenterLongLager(mContext, errContent, 17);
                                    } else {
                                        ToastUtil.showMsgLongTime(mContext, errContent);
                                    }
                                    // The request id is cleared and saved before closing, so the
                                    // record holds no id for a submission that did not complete.
                                    resetRequestId();
                                    refreshShape();
                                }
                            });
                } else {
                    // With no configured services, offline login or no network, the record is
                    // still saved through resetRequestId and handed back, just without a cloud
                    // request.
                    ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                    resetRequestId();
                    refreshShape();
                }
            } else {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                resetRequestId();
                refreshShape();
            }
        } else {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            resetRequestId();
            refreshShape();
        }
    }


    /**
     * Creates fresh KD-tree indexed sources in the base projection, wraps each in a layer and adds
     * the layers to the map. setData calls it every time, and destroyLayout is the counterpart
     * that removes them.
     */
    private void initLayer() {
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsCenter = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);


        // The drawing lists are created here, so clear and the drawing helpers can only run after
        // setData.
        m_pointList = new ArrayList<>();

        m_points = new ArrayList<>();

        m_lines = new ArrayList<>();

        m_texts = new ArrayList<>();

        m_tps = new ArrayList<>();
    }

    /**
     * Builds the styles used by the drawing helpers: normal, selected and last vertex points, the
     * edge line, the polygon fill, and the area label text.
     */
    private void initGeometryStyle() {
        //绘点
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xffBD2828));
        pointStyleBuilder.setSize(10f);
        pointStyle = pointStyleBuilder.buildStyle();
        //选中点
        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30f);
        selectPointStyle = selectPointStyleBuilder.buildStyle();
        //最后一点
        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color(0xff1afa29));
        lastPointStyleBuilder.setSize(10f);
        lastPointStyle = lastPointStyleBuilder.buildStyle();
        //画线样式
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2f);
        lineStyleBuilder.setColor(new Color(0xff0000ff));
        lineStyle = lineStyleBuilder.buildStyle();
        //画面样式
        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066cc));
        polygonStyle = polygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xffff0000));
        textStyleBuilder.setColor(new Color(0xffff0000));
        // Labels stay drawn even when they overlap other map elements.
        textStyleBuilder.setHideIfOverlapped(false);

        textStyle = textStyleBuilder.buildStyle();

    }

    /**
     * A new builder is made on each call, and the caller builds the style for the center marker
     * from it.
     */
    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext
                , R.drawable.icon_red_star));
        builder.setScaleWithDPI(true);
        builder.setSize(18);
        builder.setAnchorPoint(0, 0);
        return builder;
    }

    /**
     * Expects WGS84 positions, already in order and not yet closed. The first coordinate is
     * appended again to close the ring, so at least three positions are needed for JTS to accept
     * the shell.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> wgs84Pos) {
        Coordinate[] coordinates = new Coordinate[wgs84Pos.size() + 1];
        for (int i = 0; i < wgs84Pos.size(); i++) {
            coordinates[i] = new Coordinate(wgs84Pos.get(i).getX(), wgs84Pos.get(i).getY());
        }
        coordinates[wgs84Pos.size()] = coordinates[0];
        GeometryFactory gf = new GeometryFactory();
        LinearRing linearRing = gf.createLinearRing(coordinates);
        com.vividsolutions.jts.geom.Polygon polygon = gf.createPolygon(linearRing, null);
        return polygon;
    }

    /**
     * Same closing step as getWktPolygonByPos, but the result is a LineString whose last point
     * repeats the first.
     */
    private LineString getWktLineByPos(List<MapPos> wgs84Pos) {
        Coordinate[] coordinates = new Coordinate[wgs84Pos.size() + 1];
        for (int i = 0; i < wgs84Pos.size(); i++) {
            coordinates[i] = new Coordinate(wgs84Pos.get(i).getX(), wgs84Pos.get(i).getY());
        }
        coordinates[wgs84Pos.size()] = coordinates[0];
        GeometryFactory gf = new GeometryFactory();
        LineString line = gf.createLineString(coordinates);
        return line;
    }

    /**
     * Parses typed coordinates into lon/lat pairs and appends them to mapPoses. It returns false
     * with a toast for an empty or odd count of numbers, an out-of-range value or a
     * self-intersecting shape. Pairs appended before a range failure stay in mapPoses.
     */
    private boolean formatCoor(String coorArry, List<MapPos> mapPoses) {
        List<Double> poses = new ArrayList<>();
        // Only unsigned decimal numbers match, so separators of any kind work and a minus sign is
        // dropped; "-5" reads as 5.
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = p.matcher(coorArry);
        while (m.find()) {
            poses.add(Double.parseDouble(m.group(0)));
        }
        if (poses.size() == 0 || poses.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        } else {
            // With at least four numbers, a last pair equal to the first pair is treated as the
            // closing point and removed. For example, 100,30,101,31,100,30 leaves two pairs.
            if (poses.size() > 3) {
                if (poses.get(0).equals(poses.get(poses.size() - 2)) && poses.get(1).equals(poses.get(poses.size() - 1))) {
                    poses.remove(poses.size() - 1);
                    poses.remove(poses.size() - 1);
                }
            }

            // The index moves twice per pass, first through the loop header and then through ++i.
            // Even positions must be longitudes between 70 and 140, and odd positions latitudes
            // between 0 and 60, inclusive.
            for (int i = 0; i < poses.size(); i++) {
                if (poses.get(i) < 70 || poses.get(i) > 140) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                    return false;
                } else if (poses.get(++i) < 0 || poses.get(i) > 60) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                    return false;
                }
                mapPoses.add(new MapPos(poses.get(i - 1), poses.get(i)));
            }
            // The self-intersection test runs on the full list after every pair has passed the
            // range checks.
            if (!MissionUtils.isNotSelfIntersecting(mapPoses)) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
                return false;
            } else {
                return true;
            }
        }


    }


    /**
     * Needs at least three points in m_pointList and a simple closed shape as judged by
     * MissionUtils; each failure gives its own toast and returns false.
     */
    private boolean checkIsPolygon() {
        boolean isPolygon = false;
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");

        } else {
            if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            } else {
                isPolygon = true;
            }
        }
        return isPolygon;
    }

    /**
     * Builds a delete icon marker at the average of the vertices of m_pointList, which are treated
     * as WGS84, but does not add it to any layer. The list must not be empty.
     */
    private Marker addPolygonDeleteIv() {
        double polygonCenterX = 0.0;
        double polygonCenterY = 0.0;
        for (MapPos odj : m_pointList) {
            polygonCenterX += odj.getX();
            polygonCenterY += odj.getY();
        }
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext
                , R.drawable.close_multi_icon));
        msb.setScaleWithDPI(true);
        msb.setSize(20f);

        double centerX = polygonCenterX / m_pointList.size();
        // 0.000001 is added to the Y sum before the division, so the icon sits 0.000001/n degrees
        // north of the average; with four vertices that is 0.00000025.
        double centetY = (polygonCenterY + 0.000001) / m_pointList.size();

        MapPos m84 = new MapPos(centerX, centetY);

        MapPos mapPoint = m_proj.fromWgs84(m84);

        MarkerStyle style = msb.buildStyle();
        Marker markerCoder = new Marker(mapPoint, style);
        return markerCoder;
    }

    /**
     * Places the area label at the vertex average of the given WGS84 positions, which must not be
     * empty. With areaUnit 1 the label shows square meters with two decimals; otherwise it divides
     * by 666.66 and shows 亩 with one decimal. For example, an area of 1000 becomes "1000.00平方米",
     * or 1000/666.66 = 1.50002, shown as "1.5亩".
     */
    private Text getTextOverlay(List<MapPos> mapPoints) {
        double polygonCenterX = 0.0;
        double polygonCenterY = 0.0;
        for (MapPos odj : mapPoints) {
            polygonCenterX += odj.getX();
            polygonCenterY += odj.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df1 = new DecimalFormat("##0.00");
        Text textOverlay = new Text(m_proj.fromWgs84(
                new MapPos(polygonCenterX / mapPoints.size(), polygonCenterY
                        / mapPoints.size())),
                textStyle,
                areaUnit == 1 ? df1.format(Spatialcalculate.toAreaMapPos(mapPoints)) + "平方米" : df
                        .format(Spatialcalculate.toAreaMapPos(mapPoints) / 666.66) + "亩");
        return textOverlay;
    }

    /**
     * Same label as getTextOverlay, built from m_pointList, kept in m_text and added to the
     * polygon source, so clear removes it with the polygon.
     */
    private void addTextOverlay() {
        double polygonCenterX = 0.0;
        double polygonCenterY = 0.0;
        for (MapPos odj : m_pointList) {
            polygonCenterX += odj.getX();
            polygonCenterY += odj.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df1 = new DecimalFormat("##0.00");
        m_text = new Text(m_proj.fromWgs84(
                new MapPos(polygonCenterX / m_pointList.size(), polygonCenterY
                        / m_pointList.size())),
                textStyle,
                areaUnit == 1 ? df1.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : df
                        .format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    /**
     * Empties the drawing lists and the point, line and polygon sources, and resets the selection.
     * m_vdsCenter is not cleared, so the center marker survives a base-map switch.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_tps.clear();

        m_polygon = null;
        m_text = null;

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

    }

    /**
     * Fills the base-map popup. The current map type pre-selects the matching row, and a type
     * matching none of the codes leaves every row unselected. Picking a row that is not already
     * selected clears the drawing, switches the base map and closes the popup.
     */
    private void initLayerSwitch
            (final PopupWindow popupWindow, View contentView) {

        final RelativeLayout vectorSwitchLayout = contentView
                .findViewById(R.id.layerSwitch_vector);
        final RelativeLayout imageSwitchLayout = contentView
                .findViewById(R.id.layerSwitch_image);
        final RelativeLayout offlineImageSwitchLayout = contentView
                .findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout googleSwitchLayout = contentView
                .findViewById(R.id.layerSwitch_google);
        final RelativeLayout googleStreetSwitchLayout = contentView
                .findViewById(R.id.layerSwitch_google_street);

        final ImageView showWpSwitch = contentView
                .findViewById(R.id.user_showwp_switch);

        if (((MainActivity) mContext).getMapType() == 2) {
            vectorSwitchLayout.setSelected(true);
            imageSwitchLayout.setSelected(false);
            offlineImageSwitchLayout.setSelected(false);
            googleSwitchLayout.setSelected(false);
            googleStreetSwitchLayout.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 1) {
            vectorSwitchLayout.setSelected(false);
            imageSwitchLayout.setSelected(true);
            offlineImageSwitchLayout.setSelected(false);
            googleSwitchLayout.setSelected(false);
            googleStreetSwitchLayout.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 4) {
            vectorSwitchLayout.setSelected(false);
            imageSwitchLayout.setSelected(false);
            offlineImageSwitchLayout.setSelected(true);
            googleSwitchLayout.setSelected(false);
            googleStreetSwitchLayout.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == 6) {
            vectorSwitchLayout.setSelected(false);
            imageSwitchLayout.setSelected(false);
            offlineImageSwitchLayout.setSelected(false);
            googleSwitchLayout.setSelected(true);
            googleStreetSwitchLayout.setSelected(false);
        } else if (((MainActivity) mContext).getMapType() == MapTypes.GOOGLE_STREET) {
            vectorSwitchLayout.setSelected(false);
            imageSwitchLayout.setSelected(false);
            offlineImageSwitchLayout.setSelected(false);
            googleSwitchLayout.setSelected(false);
            googleStreetSwitchLayout.setSelected(true);
        }
        vectorSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection state is read before the rows are updated: moving away from either
                // Google row sets isRefresh, which makes the detail layout, if it is on the stack,
                // reload its layer data.
                if (!vectorSwitchLayout.isSelected()) {
                    clear();
                }
                boolean isRefresh = false;
                if (googleSwitchLayout.isSelected() || googleStreetSwitchLayout.isSelected()) {
                    isRefresh = true;
                }
                vectorSwitchLayout.setSelected(true);
                imageSwitchLayout.setSelected(false);
                offlineImageSwitchLayout.setSelected(false);
                googleSwitchLayout.setSelected(false);
                googleStreetSwitchLayout.setSelected(false);
                ((MainActivity) mContext).showOnlineVectorMap();
                popupWindow.dismiss();
                if (isRefresh) {
                    if (mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()) {

                        mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
                    }
                }
            }
        });

        imageSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imageSwitchLayout.isSelected()) {
                    clear();
                }
                boolean isRefresh = false;
                if (googleSwitchLayout.isSelected() || googleStreetSwitchLayout.isSelected()) {
                    isRefresh = true;
                }

                vectorSwitchLayout.setSelected(false);
                imageSwitchLayout.setSelected(true);
                offlineImageSwitchLayout.setSelected(false);
                googleSwitchLayout.setSelected(false);
                googleStreetSwitchLayout.setSelected(false);
                ((MainActivity) mContext).showOnlineImageMap();
                popupWindow.dismiss();
                if (isRefresh) {
                    if (mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()) {

                        mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
                    }
                }
            }
        });

        offlineImageSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!offlineImageSwitchLayout.isSelected()) {
                    clear();
                }
                boolean isRefresh = false;
                if (googleSwitchLayout.isSelected() || googleStreetSwitchLayout.isSelected()) {
                    isRefresh = true;
                }

                vectorSwitchLayout.setSelected(false);
                imageSwitchLayout.setSelected(false);
                offlineImageSwitchLayout.setSelected(true);
                googleSwitchLayout.setSelected(false);
                googleStreetSwitchLayout.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineImageMap();
                popupWindow.dismiss();
                if (isRefresh) {
                    if (mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()) {

                        mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
                    }
                }
            }
        });

        googleSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This row only shows a toast; the selection and the base map stay as they are.
                ToastUtil.showMsg(mContext, "该功能暂停使用！");
            }
        });

        googleStreetSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!googleStreetSwitchLayout.isSelected()) {
                    clear();
                }
                boolean isRefresh = false;
                // Reversed test for the street map: isRefresh is set only when neither Google row
                // was selected, so a refresh happens whenever the map moves into or out of the
                // Google pair.
                if (!googleSwitchLayout.isSelected() && !googleStreetSwitchLayout.isSelected()) {
                    isRefresh = true;
                }
                vectorSwitchLayout.setSelected(false);
                imageSwitchLayout.setSelected(false);
                offlineImageSwitchLayout.setSelected(false);
                googleSwitchLayout.setSelected(false);
                googleStreetSwitchLayout.setSelected(true);
                ((MainActivity) mContext).showGoogleStreetMap();
                popupWindow.dismiss();
                if (isRefresh) {
                    if (mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()) {

                        mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
                    }
                }

            }
        });

    }

    /**
     * Shows the base-map popup just below the layer button, shifted 136dp to the left. The popup
     * is focusable, and a tap outside it closes it.
     */
    private void showPopLayer(View view) {
        View contentView = LayoutInflater.from(mContext).
                inflate(R.layout.layersswitch_layout, null);

        final PopupWindow popupWindow =
                new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        true);
        //初始化popupwindow的item
        initLayerSwitch(popupWindow, contentView);

        popupWindow.setTouchable(true);
        // A background drawable is set together with outside-touchable so that taps outside the
        // popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        // Returning false lets every touch reach the popup's own views unchanged.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) { return false; }
        });
        // 设置动画
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        //设置view显示的位置
        popupWindow.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * Fits the map to the bounds of the given WGS84 positions, inside a screen area running from
     * below the status bar down to 90dp above the bottom edge; the move is not animated.
     */
    private void zoomToBound(List<MapPos> mapPositions) {
        ArrayList<GeoPoint> geoPoints_84 = new ArrayList<GeoPoint>();

        for (int i = 0; i < mapPositions.size(); i++) {
            geoPoints_84.add(PubDef.MapPos84ToGeoPoint(mapPositions.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, geoPoints_84);
        ScreenPos screenPosLeftTop = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPosRightBottom = new ScreenPos
                (DensityUtil.getScreenWidth(mContext),
                        DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(screenPosLeftTop, screenPosRightBottom);
        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0.0f);
    }

    /**
     * The database file is CONFIG_TASK_PATH/<table>.db, named after the first field's table, so
     * the field list must not be empty. f_id and the shape fields are cast to String. The other
     * fields are joined to "", so a null value becomes the text "null", except f_ydbh, which stays
     * null.
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit) {
        // Each call replaces the record, the data manager and the cache, then builds new styles
        // and layers and moves the map to the user's position.
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator +
                        configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        // Clearing first keeps values of a previously shown record out of the cache. A field
        // missing from the list leaves its key absent.
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            Log.i("haha", "setData2: " + taskField.f_fieldname + ", " + taskField.getValue());
            if (taskField.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, "" + taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_LON)) {
                tuBanKeyValue.put(F_LON, "" + taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_LAT)) {
                tuBanKeyValue.put(F_LAT, "" + taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_YDBH)) {
                tuBanKeyValue.put(F_YDBH, taskField.getValue() == null ? null : "" + taskField.getValue());
            }
        }
        // The drawing toolbar is hidden and the center icon shown, so the user places the point by
        // panning the map.
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // Moves the map only after the layers exist, to the fresh GPS fix or to the account's
        // center.
        locate();
    }

    /**
     * Lighter setup used without a task: it always writes to f_shape, does not read the center
     * coordinates and does not move the map. taskInfo and areaUnit keep whatever an earlier call
     * set.
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        this.isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        this.dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext,
                SurveyApp.CONFIG_TASK_PATH + File.separator +
                        configTaskTuban.getTaskFields().get(0).f_tablename + ".db",
                configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            Log.i("haha", "setData: " + taskField.f_fieldname + ", " + taskField.getValue());
            if (taskField.f_fieldname.equals(F_ID)) {
                tuBanKeyValue.put(F_ID, (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_SHAPE)) {
                tuBanKeyValue.put(F_SHAPE, (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_SHAPE1)) {
                tuBanKeyValue.put(F_SHAPE1, (String) taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_STATUS)) {
                tuBanKeyValue.put(F_STATUS, "" + taskField.getValue());
            }
            if (taskField.f_fieldname.equals(F_YDBH)) {
                tuBanKeyValue.put(F_YDBH, taskField.getValue() == null ? null : "" + taskField.getValue());
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
    }

    /**
     * Moves the map to the last location fix, or to the account's configured center when there is
     * no fix. It returns without moving when neither is available, such as when there is no
     * account or its center is zero or negative.
     */
    private void locate() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp
                    .getMyLocationOverlay();
        }
        GeoPoint geoPoint = myLocationOverlay.getGeoPoint();
        // A fix with a zero latitude or longitude counts as missing.
        if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
            if (mApp.getMyAccount() == null
                    || mApp.getMyAccount().dCenterLon <= 0
                    || mApp.getMyAccount().dCenterLat <= 0)
                return;
            geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));
            // Both branches convert the WGS84 point to GCJ-02 when the app works in GCJ-02, so the
            // map focus matches the basemap, and then pan there over 0.5 seconds.
            if (mApp.is_gcj02) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
            }
            ((MainActivity) mContext).getMapView().setFocusPos(
                    m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)),
                    0.5f);
        } else {
            long nowTime = System.currentTimeMillis();
            long time = myLocationOverlay.getLastGarralinTime();
            // A fix older than 60 000 ms only triggers a warning toast; the map still moves to it.
            if (nowTime - time > 60 * 1000) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
            if (mApp.is_gcj02) {
                geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
            }
            ((MainActivity) mContext).getMapView().setFocusPos(
                    m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)),
                    0.5f);
        }

    }

    /**
     * Shows the distance warning dialog and returns it. Each button calls its listener method and
     * then dismisses the dialog; with a null listener, the buttons do nothing and the dialog stays
     * open.
     */
    public AlertDialog showDialog(final onCheckListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout).create();
        dialog.show();
        TextView content_tv = dialog.findViewById(R.id.content_tv);
        TextView ok_tv = dialog.findViewById(R.id.ok_tv);
        TextView reset_write_tv = dialog.findViewById(R.id.reset_write_tv);
        // The distance in the message is fixed at 1, so the text always reads 1 kilometer.
        content_tv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOk();
                    dialog.dismiss();
                }
            }
        });

        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;


    }

    /**
     * Callback for showDialog: onOk for the confirm button, onReWrite for the redraw button.
     */
    public interface onCheckListener {
        public void onOk();

        public void onReWrite();


    }

    /**
     * First show: it adds the layout, switches on only the seventh map layer group, hides the
     * location-area and chat buttons, and moves the scale bar 10dp right and 60dp down.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMapLayers(
                false, false, false, false,
                false, false, true, false,
                false, false);
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));


    }

    /**
     * Return from the stack: it re-adds the layers that hiddenLayout detached and restores the
     * saved camera without animation. It does not call the base showLayout.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).showMapLayers(
                false, false, false, false,
                false, false, true, false,
                false, false);
        // A null check on each layer keeps a screen that was never given data from adding empty
        // layers.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0.0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0.0f);
        }

        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }
}
