/*
 * Runs the map screen where a user draws the boundary of one task record, called a tuban, as one
 * or more polygons, adjusts it and saves it back into the record's fields, optionally registering
 * cloud query requests for it. setData loads the record, builds styles and three vector layers,
 * and routes single map clicks through a MapClickHandler into clickMap. clickMap grows the ring
 * being drawn in m_pointList, whose markers, edges and labels are kept in parallel lists.
 * savePolygon moves that ring into the polygons map as a PlotArea. The OK button saves the ring as
 * WKT without a request. The finish button resolves the region on a worker thread, then writes WKT
 * and either sends cloud queries or saves locally, with StringBuffers such as strErr and xzqdmBuf
 * carrying results between threads.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_cqhxjs.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.garralin.cloudquery_cqhxjs.util.PointUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import garralin.tdtlibrary.util.Spatialcalculate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import android.text.TextUtils;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.db.RegionDatabase;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.vividsolutions.jts.geom.LineString;
import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.view.CoordinateInputDialog;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;
import java.util.Set;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.ObservableEmitter;
import com.garralin.cloudquery_cqhxjs.cloud.NewCloudMgr;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.mobile.core.Variant;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import java.util.Hashtable;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import io.reactivex.ObservableOnSubscribe;
import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle follows BaseLayout: showLayout or showLayoutFromStack attach the view and layers,
 * hiddenLayout detaches the layers but keeps their contents, and destroyLayout or backBtnClick
 * drop everything, so setData must run again before drawing resumes.
 */
public class ConfigTaskPlotAreaMgr extends BaseLayout {
    /**
     * Record being edited; its TaskField values are changed in place by the save paths and
     * persisted through dataManager.updateData keyed on the cached f_id.
     */
    private ConfigTaskTuban configTaskTuban;

    /**
     * Answers from showDialog when the drawn area is at least 1 km from a photo: onOk continues
     * the save that was interrupted, onReWrite clears the drawing through the clear button.
     */
    public interface onCheckListener {
        void onOk();
        void onReWrite();
    }

    /**
     * Values for mType; the code also compares mType against the literals 1 and 2 with the same
     * meaning.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    /**
     * Cloud query targets built from the app's node list; each request path rebuilds this list,
     * fills every entry with the same geometry and request id, and then saves them locally.
     */
    private List<CloudService> cloudServices;
    /**
     * Starts in polygon mode; setData(int) switches to point mode, where finishing builds a ring
     * around the map focus instead of using clicked vertices.
     */
    private int mType = 2;
    /**
     * Finished rings keyed by a random UUID, which is also stored as "ID" metadata on the ring's
     * delete marker so PlotAreaClickListener can find the entry; the Hashtable is created lazily
     * by savePolygon, so this stays null until the first ring is saved.
     */
    private Map<String, PlotArea> polygons;
    /**
     * Key into polygons of the ring whose vertex is selected in adjust mode; it is only meaningful
     * while POINTIN equals POINT_IN_POLYGONS.
     */
    private String polygonKey;
    /**
     * Receives single map clicks already converted to longitude and latitude; in adjust mode its
     * listener is replaced by a no-op and restored to clickMap when adjust mode closes.
     */
    private com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler mNewPolygonOverlay = null;
    /**
     * Data sources hold vertex markers, edges with their length labels, and fills with area labels
     * and delete markers; clickMap, revoke and savePolygon clear all three and redraw from the
     * lists, so anything not kept in a list or PlotArea disappears on the next redraw.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    private Projection m_proj;
    /**
     * Longitude and latitude of the ring being drawn, in click order; index i here matches index i
     * in m_points, which movePoint and the adjust listener rely on when swapping markers.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Edges of the current ring: the consecutive edges in order, followed by one closing edge from
     * the first to the last vertex once there are three or more points; m_texts holds the matching
     * length labels at the same indices.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    /**
     * Fill and area label of the current ring, kept so movePoint can remove exactly these elements
     * before redrawing.
     */
    private Polygon m_polygon = null;
    private Text m_text = null;
    /**
     * Result of the latest server call; written on worker threads and read by the handler and the
     * Rx pipeline.
     */
    private boolean m_bResult = false;
    /**
     * Error text shared by every data and network call in this class; toasts show whatever it
     * contains at the time they are built.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Output buffers filled by addNewCloudQuery: the area code and location name are copied onto
     * each CloudService, and returnId becomes the service's id before it is stored.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * Index of the selected vertex in adjust mode, or -1 for none; movePoint does nothing but show
     * a hint unless this, selectMapPos and selectPoint are all set.
     */
    private int selectIndex = -1;
    /**
     * Which collection holds the selected vertex: POINT_IN_POINTLIST for the current ring,
     * POINT_IN_POLYGONS for a finished ring, or DEFAULT for none; PlotAreaClickListener only
     * deletes rings in DEFAULT.
     */
    private int POINTIN = DEFAULT;
    /**
     * Distinct marker values compared against POINTIN; their numbers carry no other meaning in
     * this class.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    /**
     * Chooses the area label unit: 1 shows square metres with two decimals, any other value shows
     * 亩 from area divided by 666.66 with one decimal; it is only assigned at its declaration here.
     */
    private int areaUnit = 1;
    /**
     * String copies of the record's f_id, f_shape, f_shape1 and f_status fields, filled by
     * setData; save paths update both this map and the matching TaskField so later reads see the
     * new shape.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Region code, region name and village code found on a worker thread; they are passed to the
     * detail screen's refreshLayerDatas after a save, so they hold whatever the last lookup
     * produced.
     */
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
    private static final String F_STATUS = "f_status";
    private static final String F_ID = "f_id";
    /**
     * Data access object for the record's table, created by setData from the first field's table
     * name.
     */
    private ConfigTaskDataManager dataManager;
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestid";
    private static final int REQUEST_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;

    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private int mFromTag;

    /**
     * Outcome flags of the latest clickMap call: isCover means the point was rejected for touching
     * a finished ring, isIllegal means the ring would become invalid; batch input loops read them
     * to stop early.
     */
    private boolean isCover;
    private View backGroup;
    private View confirmGroup;
    private EditText et_group;
    /**
     * Set when the user closes a tip card, so leaving adjust mode does not show it again.
     */
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isIllegal;
    /**
     * Chooses whether the shape is read from and written to f_shape1 instead of f_shape.
     */
    private boolean isShape1;
    /**
     * Written by the worker thread in checkXzqAndSendCloud and read by its UI thread block to
     * choose between the success and failure path.
     */
    private boolean isSuccess;
    private ImageView iv_adjust;
    private ImageView iv_input_coord_group;
    private ImageView iv_move_bottom;
    private ImageView iv_move_close;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_move_top;
    private ImageView iv_switch_point;
    /**
     * Newest vertex uses lastPointStyle, others pointStyle, and an adjust-mode selection
     * selectPointStyle; styles are fixed when a Point is built, so changing a vertex's look means
     * replacing its Point.
     */
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private View ly_view_move;
    /**
     * Camera saved by hiddenLayout and restored by showLayoutFromStack.
     */
    private MapPos mCenterPos;
    private ViewGroup mPlotAreaLayout;
    private ProgressDialog mProgressDialog;
    private float mZoomLevel;
    private ImageView map_iv_auto_add_point;
    private ImageView map_iv_locate_work_area;
    private LocationOverlay myLocationOverlay;
    private ImageView new_plot_point_center_iv;
    private ImageView plotAreaBack;
    private Button plotAreaFinishBtn;
    private ImageView plotAreaIvClear;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvRevoke;
    private LinearLayout plotAreaOperate;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaTipCloseIv2;
    private TextView plotAreaTipTv;
    private TextView plotAreaTipTv2;
    private PointStyle pointStyle;
    private PolygonStyle polygonStyle;
    private View popViewGroup;
    private PopupWindow popupWindowGroup;
    /**
     * Current adjust-mode selection: the vertex's position, its highlighted marker, and the marker
     * style used for it.
     */
    private MapPos selectMapPos;
    private Point selectPoint;
    private PointStyle selectPointStyle;
    private ConfigTaskInfo taskInfo;
    private TextStyle textStyle;
    private final int delayTime;
    private final int gap;
    /**
     * Bound to the looper of the thread that runs the constructor; it handles the what == 1 result
     * of a cloud query and also delays the coordinate input toasts.
     */
    private Handler mHandler;
    /**
     * Accumulates estimated query time units added by newAddAdvCloudInfo.
     */
    private int mNeedQueryTime;
    private MapView mMapView;

    /**
     * The context must be a MainActivity, since the map view and projection are taken from it by
     * casting.
     */
    public ConfigTaskPlotAreaMgr(Context context, ViewGroup group, ManagerHub uiMgr) {
        super(context, group, uiMgr);
        delayTime = 5000;
        gap = 5;
        //新增云查询请求结果回调
        mHandler = new Handler() {
            // Handles what == 1 only: on success it shows a success dialog for 3.5 s, stores the
            // CloudService from message.obj with its region filled in and state 0, broadcasts
            // "basic.cloud.add" and leaves the screen; on failure it shows the error from strErr
            // for 4 s.
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        final SuccessDialog successDialog = new SuccessDialog(mContext);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                successDialog.dismiss();
                            }
                        });
                        CloudService cloudService = (CloudService) message.obj;
                        PubDef.CountyInfo info = new PubDef.CountyInfo();
                        // County name is resolved from the area code returned by the server; if
                        // the lookup fails the region name stays as it was but the code is still
                        // stored.
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
                            cloudService.regionName = info.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                        }
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        backBtnClick();
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "新增云查询请求失败：" + String.valueOf(strErr), 4000);
                    }
                }
            }
        };
        mNeedQueryTime = 0;
        // m_proj converts between longitude and latitude and the map's own coordinates; every
        // marker, line and text here is placed through fromWgs84, and clicks come back through
        // toWgs84.
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getBaseProjection2();
    }

    /**
     * Builds the delete marker for the current ring at the average of its vertices, nudged north
     * by 0.000001 divided by the vertex count, for example 0.00000025 for four vertices;
     * savePolygon calls it before clearing m_pointList because the list must still hold the ring.
     */
    private Marker addPolygonDeleteIv() {
        double x = 0;
        double y = 0;
        for (MapPos pos : m_pointList) {
            x += pos.getX();
            y += pos.getY();
        }

        MarkerStyleBuilder markStyleBuilder = new MarkerStyleBuilder();
        markStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markStyleBuilder.setScaleWithDPI(true);
        markStyleBuilder.setSize(20f);
        // Requires a non-empty m_pointList, since the sums are divided by its size.
        MapPos mapPos = m_proj.fromWgs84(new MapPos(x / m_pointList.size(), (0.000001 + y) / m_pointList.size()));
        MarkerStyle markerStyle = markStyleBuilder.buildStyle();
        return new Marker(mapPos, markerStyle);
    }

    /**
     * Places the current ring's area label at the vertex average and stores it in m_text so
     * movePoint can remove it; with areaUnit 1 an area of 1333.32 is shown as "1333.32平方米",
     * otherwise as 1333.32 / 666.66 = "2.0亩".
     */
    private void addTextOverlay() {
        double x = 0;
        double y = 0;
        for (MapPos pos : m_pointList) {
            x += pos.getX();
            y += pos.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df2 = new DecimalFormat("##0.00");
        m_text = new Text(m_proj.fromWgs84(new MapPos(x / m_pointList.size(), y / m_pointList.size())),
                textStyle,
                areaUnit == 1 ? df2.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : df.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);

    }

    /**
     * Gives the last vertex the normal style by swapping its Point, since a Point's style is fixed
     * when it is built; clickMap calls it before adding a vertex so only the new one is
     * highlighted.
     */
    private void changeLastPointToNormal() {
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }
        // Uses the last index of m_points for both lists, so it assumes the two lists have the
        // same length.
        int position = m_points.size() - 1;
        Point point = m_points.get(position);
        MapPos pos = m_pointList.get(position);
        Point mPoint = new Point(m_proj.fromWgs84(pos), pointStyle);
        m_vdsPoint.remove(point);
        m_points.remove(position);
        m_vdsPoint.add(mPoint);
        m_points.add(position, mPoint);

    }

    /**
     * Reverse of changeLastPointToNormal: after a vertex is removed, the new last vertex gets
     * lastPointStyle again.
     */
    private void changeNormalPointToLast() {
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }
        int position = m_points.size() - 1;
        Point point = m_points.get(position);
        MapPos pos = m_pointList.get(position);
        Point mPoint = new Point(m_proj.fromWgs84(pos), lastPointStyle);
        m_vdsPoint.remove(point);
        m_points.remove(position);
        m_vdsPoint.add(mPoint);
        m_points.add(position, mPoint);
    }

    /**
     * Shows the reason in a toast and returns false when the ring has fewer than three points or
     * MissionUtils does not accept it as a simple closed polygon.
     */
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
        } else if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Saves the current ring without sending a cloud query, after checking whether any photo of
     * the record lies 1 km or more from the ring's centre; if one does, the user chooses between
     * saving anyway and redrawing.
     */
    private void addPlotAreaWKT() {
        ArrayList<MapPos> list = new ArrayList<>();

        // In point mode the list stays empty, and saveWKT returns at once for an empty list. Only
        // the ring in m_pointList is used here; rings in polygons are not part of this save.
        if (mType == TYPE_POLYGON) {
            list = m_pointList;
            if (list.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }
        //计算中心
        final MapPos mapPos = PointUtil.getCenterPosWgs84(m_proj, list);
        // Loads the record's media by f_id; a null result shows strErr and still saves, while an
        // empty list saves without asking.
        List<Media> media = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), strErr);
        if (media != null) {
            if (media.size() != 0) {
                for (Media i : media) {
                    // Only media of type 1 are compared; the first one at 1000 m or more opens the
                    // dialog and ends this call, so saving then depends on the user's choice.
                    if (i.getType() == 1) {
                        MapPos mediaPos = new MapPos(i.getLon(), i.getLat());
                        final float distance = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(mapPos), PubDef.MapPos84ToGeoPoint(mediaPos));
                        if (distance >= 1000) {
                            final ArrayList<MapPos> finalList = list;
                            showDialog(new onCheckListener() {
                                @Override
                                public void onOk() {
                                    saveWKT(finalList);
                                }

                                @Override
                                public void onReWrite() {
                                    if (plotAreaIvClear != null) {
                                        plotAreaIvClear.callOnClick();
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
            }
        } else {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        saveWKT(list);
    }

    /**
     * Opens the group helper for the task's database file, named after the table, and reports true
     * only when the helper exists and says a group is present.
     */
    private boolean cheackHaveGroup() {
        ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db");
        if (helper != null && helper.checkGroupExist()) {
            return true;
        }
        return false;
    }


    /**
     * 校验所属行政区并发送查询
     */
    private void checkXzqAndSendCloudQuery() {
        // Sends a cloud query for the shape already stored in the record: checks login and
        // network, parses the stored WKT, finds its centre, looks up the region and village code
        // on a worker thread, registers one request per cloud service, then stores results and
        // updates the record on the UI thread.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The stored text is parsed once to get both the JTS geometry for its WKT and its WKB
        // bytes for the request.
        String shape;
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }
        WKTReader wktReader = new WKTReader();
        WKBWriter mWKBWriter = new WKBWriter();
        byte[] geometryWKB = null;
        Geometry geometry = null;
        try {
            geometry = wktReader.read(shape);
            geometryWKB = mWKBWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        // Centre is averaged from GeoPoint microdegree integers.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);

        if (geoPoints == null || geoPoints.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        // Totals are longs and are divided by the count before scaling, so the average is
        // truncated to whole microdegrees; latitudes 30000001, 30000002 and 30000002 give 90000005
        // / 3 = 30000001, or 30.000001.
        long lonTotal = 0;
        long latTotal = 0;
        for (GeoPoint geoPoint : geoPoints) {
            latTotal += geoPoint.mLat;
            lonTotal += geoPoint.mLon;
        }
        // 获取中心点
        double centerLat = (latTotal / geoPoints.size()) / 1e6;
        double centerLon = (lonTotal / geoPoints.size()) / 1e6;
        // A zero latitude or longitude centre is treated as lost geometry and the user is asked to
        // redraw.
        if (centerLat == 0 || centerLon == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        // The progress dialog is created once and reused by the other request paths.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("检测新增图斑区域中...");
        mProgressDialog.show();

        String finalStr = shape;
        final byte[] finalWkb = geometryWKB;
        final Geometry finalGeometry = geometry;
        // Runs the region and cloud lookups off the UI thread; results go back through the shared
        // buffers and the isSuccess field.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isXzqSuccess = false;
                // For records whose remark is "dcwy" the region comes from the server by location,
                // falling back to the local region database; other records validate the region
                // through checkXzqdmByLocation with the task's business id.
                if ("dcwy".equals(taskInfo.f_remark)) {
                    // A region counts as found only when both name and code are non-empty; the
                    // buffers are reset first so old values do not stay mixed in.
                    RegionEntity entity = mApp.getSurveyLogic()
                            .getRegionFromServer(centerLon, centerLat, strErr);
                    if (entity != null && !TextUtils.isEmpty(entity.getName())
                            && !TextUtils.isEmpty(entity.getCode())) {
                        // 在范围内
                        xzqdmBuf.setLength(0);
                        xzqmcBuf.setLength(0);
                        xzqdmBuf.append(entity.getCode());
                        xzqmcBuf.append(entity.getName());
                        isXzqSuccess = true;
                    } else {
                        // Local fallback passes 3 as the lookup level, and the same non-empty rule
                        // applies.
                        entity = RegionDatabase.getInstance(mContext)
                                .getRegionByLocation(centerLon, centerLat, 3, strErr);
                        //从本地根据位置信息获取所属行政区划信息
                        if (entity != null && !TextUtils.isEmpty(entity.getCode())
                                && !TextUtils.isEmpty(entity.getName())) {
                            xzqdmBuf.setLength(0);
                            xzqmcBuf.setLength(0);
                            xzqdmBuf.append(entity.getCode());
                            xzqmcBuf.append(entity.getName());
                            isXzqSuccess = true;
                        }
                    }
                } else {
                    //从服务器根据位置信息获取所属行政区划信息
                    isXzqSuccess = mApp.getSurveyLogic()
                            .checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,
                                    taskInfo.f_bizid, centerLon, centerLat, strErr);
                }
                //获取村级数字地址
                boolean isSuccessV = false;
                // Village code is requested only after a region is found, and both must succeed
                // before any query is registered.
                if (isXzqSuccess) {
                    isSuccessV = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf,
                            centerLon, centerLat, strErr);
                }
                if (isXzqSuccess && isSuccessV) {
                    //获取可用的云查询服务
                    cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                    // With no usable service, an error text is appended to strErr and isSuccess is
                    // set false, which leads to the failure toast.
                    if (!CollectionUtil.isEmpty(cloudServices)) {
                        // Area in 亩 is the WKT area divided by 666.6666, rounded half up to ten
                        // decimals; radius is the radius of a circle with that area, so an area of
                        // 3.1415926536 gives a radius of 1.0.
                        BigDecimal mj = new BigDecimal(MapUtil.getArea(finalStr) / 666.6666);
                        mj = mj.setScale(10, BigDecimal.ROUND_HALF_UP);
                        // One request id and one timestamp are shared by every service in this
                        // batch, while each service gets its own UUID until the server returns a
                        // real id.
                        String requestId = UUID.randomUUID().toString();
                        String time = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        for (CloudService cloudService : cloudServices) {
                            cloudService.id = UUID.randomUUID().toString();
                            cloudService.requestId = requestId;
                            cloudService.bh = "";
                            if (PhoneUtil.isPad(mContext)) {
                                cloudService.picWidth = 530;
                                cloudService.picHeight = 426;
                            }

                            cloudService.type = 2;
                            cloudService.isCoorTrans = 0;
                            cloudService.wkt = finalGeometry.toText();
                            cloudService.shape = finalWkb;
                            cloudService.mj = mj.doubleValue();
                            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
                            cloudService.centerLat = 1 * centerLat;
                            cloudService.centerLon = 1 * centerLon;
                            cloudService.requestTime = time;
                            cloudService.mod = CloudMod.Gallery.getValue();
                            cloudService.typeMark = 0;

                        }


                        // The shared request id is written to the record's f_requestid field so
                        // the record can be tied to its queries.
                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(requestId);
                                break;
                            }
                        }
                        isSuccess = true;
                        // Registers services one by one and stops at the first failure, leaving
                        // isSuccess false; for each success it copies the area code, county name
                        // and location name from the output buffers, deletes any local row stored
                        // under the temporary id, and replaces that id with returnId.
                        for (CloudService cloudService : cloudServices) {
                            String changeNotArrayDateToJson = CloudUtil.changeNotArrayDateToJson(cloudService);

                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                    cloudService.nodeId, cloudService.requestId,
                                    cloudService.tag, cloudService.typeMark, cloudService.bh, changeNotArrayDateToJson,
                                    cloudService.centerLon, cloudService.centerLat,
                                    CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                            if (!m_bResult) {
                                isSuccess = false;
                                break;
                            }
                            // 区县等信息保存到云查询结果表
                            PubDef.CountyInfo county = new PubDef.CountyInfo();
                            // getCountyNameByCode reads the area code the server just wrote into
                            // strCloudAreaCode, so it must come after addNewCloudQuery.
                            boolean falgCounty = UserDbManager.getInstance(mContext)
                                    .getCountyNameByCode(strCloudAreaCode.toString(), county, strErr);
                            if (falgCounty) {
                                cloudService.regionName = county.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();

                            // 先进行判断再添加
                            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                // 删除云查询
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                            }
                            // 将返回的id保存
                            cloudService.id = returnId.toString();
                        }
                    } else {
                        strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                        isSuccess = false;
                    }
                }

                // Copies the region result into a final local so the UI runnable can read it.
                final boolean isGetXzqsuccess = isXzqSuccess;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // Without a region, only strErr is shown; with a region but a failed
                        // registration, the record is saved without a request id through
                        // saveGalleryAndRefresh.
                        if (isGetXzqsuccess) {
                            if (isSuccess) {
                                // Each registered service is stored with state 0 before the record
                                // is updated.
                                for (CloudService cloudService : cloudServices) {
                                    cloudService.state = 0;
                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                }
                                final SuccessDialog dialog = new SuccessDialog(mContext);
                                // 设置点击返回键和空白处不能销毁对话框
                                dialog.setCancelable(false);
                                //设置点击其他地方不能销毁Dialog
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                                Observable.timer(3000L, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) {
                                                dialog.dismiss();
                                            }
                                        });
                                //完成任务判断，修改任务状态为 5 分析中  修改图斑的分析状态
                                if (!dataManager.updateData(configTaskTuban,
                                        " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                                    Log.e("haha", "accept: " + strErr);
                                }

                                String f_status = tuBanKeyValue.get("f_status");
                                // Status "4" is moved to "5" in both the cache and the TaskField,
                                // and the record is written a second time so the new status is
                                // persisted.
                                if (f_status.equals("4")) {
                                    // 变更为分析中
                                    tuBanKeyValue.put("f_status", "5");
                                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                        if (taskField.f_fieldname.equals("f_status")) {
                                            taskField.setValue(5);
                                            break;
                                        }
                                    }
                                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                                }

                                // A second success dialog, built with the text "15", closes after
                                // 3.5 s and then refreshes the detail screen with the stored shape
                                // and region buffers before leaving this screen.
                                final SuccessDialog dialog1 = new SuccessDialog(mContext, String.valueOf(15));
                                // 设置点击返回键和空白处不能销毁对话框
                                dialog1.setCancelable(false);
                                //设置点击其他地方不能销毁Dialog
                                dialog1.setCanceledOnTouchOutside(false);
                                dialog1.show();
                                Observable.timer(3500L, TimeUnit.MILLISECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Long>() {
                                            @Override
                                            public void accept(Long aLong) {
                                                dialog1.dismiss();
                                                String shapeR;
                                                if (isShape1) {
                                                    shapeR = tuBanKeyValue.get("f_shape1");
                                                } else {
                                                    shapeR = tuBanKeyValue.get("f_shape");
                                                }

                                                // The detail screen to refresh is chosen by the
                                                // task's isUseNewDetail flag; the same choice is
                                                // repeated in every save path.
                                                if (taskInfo.isUseNewDetail()) {
                                                    mUiMgr.getConfigTaskTubanNewDetail().refreshLayerDatas(shapeR, xzqdmBuf.toString(),
                                                            xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                                    mUiMgr.getConfigTaskTubanNewDetail().refreshNavIcon();
                                                    mUiMgr.getConfigTaskTubanNewDetail().resetCloudIcon();
                                                } else {
                                                    mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(shapeR, xzqdmBuf.toString(),
                                                            xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                                    mUiMgr.getConfigTaskTubanDetail().refreshNavIcon();
                                                    mUiMgr.getConfigTaskTubanDetail().resetCloudIcon();
                                                }
                                                backBtnClick();
                                            }
                                        });
                            }else{
                                // A server message about the query permission range gets its own
                                // centred toast; any other failure shows the raw error.
                                if (strErr.toString().contains("云查询权限范围")) {
                                    ToastUtil.showMsgInCenterLongLager(mContext,
                                            "请在您所在的辖区权限范围内操作", 17);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "新增云查询请求失败：" + strErr.toString());
                                }
                                saveGalleryAndRefresh(configTaskTuban);
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the current ring, every finished ring and all drawn elements, and drops any
     * adjust-mode selection; the lists stay allocated, unlike destroyLayout, which sets them to
     * null.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();

        m_lines.clear();
        m_texts.clear();
        m_polygon = null;
        m_text = null;

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons != null) {
            polygons.clear();
        }
    }

    /**
     * Adds one vertex to the current ring after checking it against every finished ring, then
     * redraws everything from the lists; it sets isCover or isIllegal and leaves the ring
     * unchanged when the point is rejected.
     */
    private void clickMap(MapPos pos) {

        // Rounds each coordinate to seven decimals through String.format with the default locale,
        // so 116.123456789 becomes 116.1234568; the raw value is passed as the second argument to
        // StringUtil.getDouble.
        MapPos position = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pos.getX()), pos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pos.getY()), pos.getY()));
        // Both flags are reset on every call, so callers must read them right after the call they
        // care about.
        isCover = false;
        isIllegal = false;


        // For each finished ring: a point inside it is rejected at once; otherwise the ring with
        // the new point is tested for intersection with that finished ring.
        if (polygons != null && polygons.size() != 0) {
            Iterator iter = polygons.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                PlotArea area = (PlotArea) entry.getValue();
                // Point-in-polygon test uses the ring's cached xs and ys lists, which movePoint
                // keeps in step with its positions.
                boolean bInside = MultiPolygonCheackUtil.PositionPnpoly(area.getXs().size(), area.getXs(), area.getYs(),
                        position.getX(), position.getY());

                if (bInside) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    isCover = true;
                    return;
                } else {
                    if (m_pointList != null && m_pointList.size() > 0) {

                        List<MapPos> temp = new ArrayList<>();
                        for (MapPos m : m_pointList) {
                            temp.add(m);
                        }
                        temp.add(position);

                        // With one existing vertex, the test shape is the closed line from that
                        // vertex to the new point and back, since a polygon needs at least three
                        // distinct points.
                        if (m_pointList.size() == 1) {
                            LineString lineString = getWktLineByPos(temp);
                            if (area.getWktPolygon().intersects(lineString)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        } else if (m_pointList.size() >= 2) {
                            // With two or more existing vertices, the candidate closed polygon
                            // including the new point is tested, so an edge crossing a finished
                            // ring is caught even if no vertex is inside it.
                            com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(temp);
                            if (polygon.intersects(area.getWktPolygon())) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        }

                    }
                }
            }
        }

        // Un-highlights the current last vertex before the new one is added; if the new point
        // turns out invalid, changeNormalPointToLast restores the highlight.
        changeLastPointToNormal();

        m_pointList.add(position);

        // The new marker gets lastPointStyle, marking it as the newest vertex.
        Point point = new Point(m_proj.fromWgs84(position), lastPointStyle);

        // MissionUtils decides validity of the ring including the new point; only then is the
        // marker kept.
        if (MissionUtils.isValidAlways(m_pointList)) {
            m_points.add(point);

            //如果点大于2可以绘制线和多边形
            //绘制线
            //判断当前线数组中线的个数，如果大于两条则删除最后一条线
            if (m_lines.size() > 2) {
                // Once there are three lines, the last one is the closing edge; it is removed here
                // before the new edges are added. With lines [e01, e12, e20] and a fourth point,
                // e20 is dropped, then e23 and the new closing edge e30 are appended.
                m_lines.remove(m_lines.size() - 1);
            }

            //绘制文本
            if (m_texts.size() > 2) {
                // Labels follow the same rule as lines so both lists stay index-aligned.
                m_texts.remove(m_texts.size() - 1);
            }

            // The newest consecutive edge runs from the previous last vertex to the new one, with
            // its length label at the midpoint.
            if (m_pointList.size() >= 2) {
                MapPos temp1;
                MapPos temp2;
                //绘制点两个点直接的线
                temp1 = m_pointList.get(m_pointList.size() - 2);
                temp2 = m_pointList.get(m_pointList.size() - 1);

                Line line = MapUtil.getLine(m_proj, temp1, temp2, lineStyle);
                //获取两个点之间的文字标注
                Text textOverlay = getText(temp1, temp2);

                m_lines.add(line);
                m_texts.add(textOverlay);

            }

            //当点的个数大于两个时，需要绘制首尾两点直接的线段
            if (m_pointList.size() > 2) {
                // From three vertices on, a closing edge from the first to the new last vertex is
                // added, which the next call removes again.
                MapPos temp1;
                MapPos temp2;
                temp1 = m_pointList.get(0);
                temp2 = m_pointList.get(m_pointList.size() - 1);

                Line line = MapUtil.getLine(m_proj, temp1, temp2, lineStyle);
                Text textOverlay = getText(temp1, temp2);
                m_lines.add(line);
                m_texts.add(textOverlay);
            }

            // All three data sources are cleared and rebuilt, so the finished rings are redrawn
            // first through refreashGWMultiPolygons and the current ring on top of the data.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();

            //重新绘制地图的多边形
            refreashGWMultiPolygons(polygons);

            // Markers, edges and length labels of the current ring are re-added from the lists;
            // edge labels share the line data source.
            for (Point aPoint : m_points) {
                m_vdsPoint.add(aPoint);
            }
            for (Line line : m_lines) {
                m_vdsLine.add(line);
            }
            for (Text text : m_texts) {
                m_vdsLine.add(text);
            }

            //当点的个数不少于三个时，绘制面
            if (m_pointList.size() >= 3) {
                // Fill and area label appear from three vertices on; MapUtil may return null, in
                // which case only the label is added.
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();
            }
        } else {
            // Toasts are posted to the UI thread because clickMap is also called from batch input
            // loops.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            isIllegal = true;
            // Removes the rejected position and gives the previous last vertex its highlight back;
            // m_points was not changed, so the lists stay aligned.
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }
    }

    //完成
    private void finishAndSendCloud() {

        // Finish button: validates the drawing, finds the centre of all points, resolves the
        // region on a worker thread, checks photo distance, then calls saveWKTAndSendCloud with
        // the current ring or the generated point ring.
        ArrayList<MapPos> pointList = new ArrayList<>();
        //圈划多边形
        if (mType == 2) {
            // In polygon mode an empty current ring is allowed when finished rings exist, since
            // then they alone are saved; a partial ring must be a valid polygon of at least three
            // points.
            pointList = m_pointList;
            if (pointList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {

                if (pointList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                //判断圈划点是否合法
                if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
        } else {
            //圈划点
            if (mType == 1) {
                // In point mode the ring is generated around the map focus, which the centre
                // crosshair marks.
                int[] location = new int[2];
                new_plot_point_center_iv.getLocationOnScreen(location);
                LogUtils.i("point", mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY());
                // Focus is converted to a GeoPoint so getDistOnMap can turn 20 into a radius in
                // map units around that centre.
                GeoPoint centerPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));

                //求半径
                float radius = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, centerPoint, 20);

                //获取外围点
                MapPos center = mMapView.getFocusPos();
                // Steps by 0.05π from 0.05π up to 2π, giving about 40 points on a circle around
                // the focus; each point is offset in map units, converted back to longitude and
                // latitude, and passed through GeoPoint.
                double angle = 0.05 * Math.PI;

                for (double kv = 0.05 * Math.PI; kv <= 2.0 * Math.PI; kv += angle) {
                    MapPos pt = new MapPos(center.getX() + radius * Math.sin(kv), center.getY() + radius * Math.cos(kv));
                    pointList.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(pt))));
                }
            }
        }

        //多边形集合
        List<MapPos> totalPoints = new ArrayList<>();
        //全部点
        totalPoints.addAll(pointList);

        // Centre covers the current ring and every finished ring together, so a multi-part shape
        // is resolved to one region.
        if (polygons != null && polygons.size() > 0) {
            for (String key : polygons.keySet()) {
                totalPoints.addAll(polygons.get(key).getPositions());
            }
        }

        MapPos m = PointUtil.getCenterPosWgs84(m_proj, totalPoints);
        // With GCJ02 display coordinates the centre is converted to GPS84 before the region
        // lookup.
        if (mApp.is_gcj02) {
            m = GCJ02Util.gcj02ToGps84(m);
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();

        final MapPos centerPos = m;
        final ArrayList<MapPos> positions = pointList;
        // Worker thread follows the same region rules as checkXzqAndSendCloud: "dcwy" records try
        // the server then the local database, others validate with the task's business id.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //检查行政区代码
                boolean b_cqxzqdm = false;

                //根据任务备注判断行政区代码的获取方式
                if ("dcwy".equals(taskInfo.f_remark)) {
                    //直接通过服务器接口获取
                    RegionEntity entity = mApp.getSurveyLogic().getRegionFromServer(
                        centerPos.getX(), centerPos.getY(), strErr);

                    // A region counts only when both name and code are non-empty; the buffers are
                    // reset before new values are appended.
                    if (entity != null && !TextUtils.isEmpty(entity.getName())
                        && !TextUtils.isEmpty(entity.getCode())) {

                        xzqdmBuf.setLength(0);
                        xzqmcBuf.setLength(0);
                        xzqdmBuf.append(entity.getCode());
                        xzqmcBuf.append(entity.getName());

                        b_cqxzqdm = true;
                    } else {
                        //服务器没有则使用本地库受理
                        RegionDatabase regionDB = RegionDatabase.getInstance(mContext);
                        // Local fallback passes 3 as the level, as in checkXzqAndSendCloud.
                        entity = regionDB.getRegionByLocation(centerPos.getX(), centerPos.getY(), 3, strErr);
                        if (entity != null && !TextUtils.isEmpty(entity.getCode())
                            && !TextUtils.isEmpty(entity.getName())) {

                            xzqdmBuf.setLength(0);
                            xzqmcBuf.setLength(0);
                            xzqdmBuf.append(entity.getCode());
                            xzqmcBuf.append(entity.getName());

                            b_cqxzqdm = true;
                        }
                    }
                } else {
                    //根据位置检查行政区代码
                    b_cqxzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid,
                    centerPos.getX(), centerPos.getY(), strErr);
                }

                // Village code is looked up only when a region was found, and both are needed to
                // continue.
                boolean bXzqdm = false;
                if (b_cqxzqdm && mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, centerPos.getX(), centerPos.getY(), strErr)) {
                    bXzqdm = true;
                }
                // Copied into finals for the UI runnable.
                final boolean b_hasXzqdm = b_cqxzqdm;
                final boolean b_xzqdm = bXzqdm;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // Without both results only strErr is shown and nothing is saved.
                        if (b_hasXzqdm && b_xzqdm) {
                            // Photo check matches addPlotAreaWKT but measures from the combined
                            // centre; a null media list shows strErr and still saves.
                            List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), strErr);


                            if (medias != null) {
                                if (medias.size() != 0) {
                                    for (Media media : medias) {
                                        if (media.getType() == 1) {
                                            com.garralin.mobile.core.MapPos mediaPos = new com.garralin.mobile.core.MapPos(media.getLon(),
                                                    media.getLat() );
                                            float distance1 = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerPos), PubDef.MapPos84ToGeoPoint(mediaPos));

                                            // The first type-1 photo at 1000 m or more stops here;
                                            // saving then waits for the dialog answer.
                                            if (distance1 >= 1000) {
                                                showDialog(new ConfigTaskPlotAreaMgr.onCheckListener() {
                                                    @Override
                                                    public void onOk() {
                                                        saveWKTAndSendCloud(positions);
                                                    }

                                                    @Override
                                                    public void onReWrite() {
                                                        if (plotAreaIvClear != null) {
                                                            plotAreaIvClear.callOnClick();
                                                        }
                                                    }
                                                });
                                                return;
                                            }
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                            }


                            // Called with the point mode ring or the current ring; finished rings
                            // are read from polygons inside saveWKTAndSendCloud.
                            saveWKTAndSendCloud(positions);
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    //格式化坐标
    private boolean formatCoor(String stringCoor, List<MapPos> resultList) {
        // Parses typed coordinates into resultList and returns false with a toast when the text is
        // not an even-length list of longitude and latitude values within range or forms a
        // self-intersecting ring.
        List<Double> allCoorlist = new ArrayList<>();

        // Only unsigned decimal numbers are taken, so any separators and minus signs are ignored;
        // "116.1,39.9 116.2,39.9 116.2,40.0" yields six numbers and three points.
        String pattern = "\\d+(\\.\\d+)?";

        Pattern r = Pattern.compile(pattern);

        Matcher m = r.matcher(stringCoor);

        while (m.find()) {
            allCoorlist.add(Double.parseDouble(m.group(0)));
        }

        // Needs a non-zero, even count of numbers, since they are read as longitude, latitude
        // pairs.
        if (allCoorlist.size() != 0 && allCoorlist.size() % 2 != 1) {
            // With more than three numbers, a last pair equal to the first pair is dropped as the
            // closing point of the ring.
            if (allCoorlist.size() > 3 && allCoorlist.get(0).equals(allCoorlist.get(allCoorlist.size() - 2)) && allCoorlist.get(1).equals(allCoorlist.get(allCoorlist.size() - 1))) {
                allCoorlist.remove(allCoorlist.size() - 1);
                allCoorlist.remove(allCoorlist.size() - 1);
            }
            int i = 0;
            while (i < allCoorlist.size()) {
                // Longitudes must be within 70 to 140 and latitudes within 0 to 60; the first bad
                // pair ends parsing, leaving earlier points in resultList.
                if (allCoorlist.get(i) < 70 || allCoorlist.get(i) > 140) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                    return false;
                }
                if (allCoorlist.get(i + 1) < 0 || allCoorlist.get(i + 1) > 60) {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                    return false;
                }
                resultList.add(new MapPos(allCoorlist.get(i), allCoorlist.get(i + 1)));


                i += 2;
            }

            // Self-intersection is checked on the whole list once all points are in range.
            if (!MissionUtils.isNotSelfIntersecting(resultList)) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
                return false;
            }

        } else {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }

        return true;
    }

    //获取新版的作业单元编号
    private int getNewCloudBh() {
        // Next number is one above the last one stored locally, as returned by getLastCloudBh.
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    //获取分析模式json
    private String getDistplayAnalyzeTypeJson(String m_CustomName) {
        // Returns a one-entry JSON object whose key is the analysis mode name for 1 and whose
        // value is the given name; if put fails, the empty object "{}" is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), m_CustomName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    //获取相邻两点间的文字标注
    private Text getText(MapPos pos1, MapPos pos2) {
        // Builds a length label for the edge between two positions, with its own 4 dp text style
        // rather than the shared textStyle.
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(-14352640));
        textStyleBuilder.setColor(new Color(-14352640));
        textStyleBuilder.setHideIfOverlapped(false);

        TextStyle textStyle = textStyleBuilder.buildStyle();

        String distanceStr; // 距离
        DecimalFormat df = new DecimalFormat("##0.00");
        // Distances above 1000 m switch to kilometres: 1534.2 m gives "1.53千米", while exactly 1000
        // m stays "1000.00米".
        float distance = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos1), PubDef.MapPos84ToGeoPoint(pos2)); // 计算距离

        if (distance > 1000) { // 大于1000 单位换成千米
            distanceStr = df.format(distance / 1000) + "千米";
        } else {
            distanceStr = df.format(distance) + "米";
        }

        //计算中点位置
        MapPos center = new MapPos((pos1.getX() + pos2.getX()) / 2, (pos1.getY() + pos2.getY()) / 2);

        // Label sits at the arithmetic mean of the two longitudes and latitudes.
        Text text = new Text(m_proj.fromWgs84(center), textStyle, distanceStr);

        return text;
    }

    /**
     * Same area label as addTextOverlay, but for any list of positions and without adding it to a
     * layer; callers store it on a PlotArea.
     */
    private Text getTextOverlay(List<MapPos> positions) {
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df2 = new DecimalFormat("##0.00");
        String areaStr;
        String unit = "";
        // 输出面积
        if (areaUnit == 1) {
            // Requires a non-empty list, since the centre divides by its size.
            areaStr = df2.format(Spatialcalculate.toAreaMapPos(positions));
            unit = "平方米";
        } else {
            areaStr = df.format(Spatialcalculate.toAreaMapPos(positions) / 666.66);
            unit = "亩";
        }

        double dLon = 0;
        double dLat = 0;
        for (MapPos p : positions) {
            dLon += p.getX();
            dLat += p.getY();
        }

        MapPos center = new MapPos(dLon / positions.size(), dLat / positions.size());
        Text text = new Text(m_proj.fromWgs84(center), textStyle, areaStr + unit);
        return text;
    }

    //wkt多边形数据
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> points) {
        // Builds a JTS polygon by repeating the first position at the end to close the ring; JTS
        // rejects a ring of fewer than four coordinates, so at least three positions are needed.
        com.vividsolutions.jts.geom.Coordinate[] polygonCoordinate = new com.vividsolutions.jts.geom.Coordinate[points.size() + 1];
        for (int i = 0; i < points.size(); i++) {
            polygonCoordinate[i] = new com.vividsolutions.jts.geom.Coordinate(points.get(i).getX(), points.get(i).getY());
        }
        polygonCoordinate[points.size()] = polygonCoordinate[0];
        com.vividsolutions.jts.geom.GeometryFactory factory = new com.vividsolutions.jts.geom.GeometryFactory();
        // Coordinates are used as given, with x as longitude and y as latitude.
        com.vividsolutions.jts.geom.LinearRing linearRing = factory.createLinearRing(polygonCoordinate);
        return factory.createPolygon(linearRing, null);
    }

    //wkt线数据
    private LineString getWktLineByPos(List<MapPos> points) {
        // Builds a closed line by repeating the first position, so two positions a and b give the
        // line a, b, a; clickMap uses it for overlap tests while the ring has only one vertex.
        com.vividsolutions.jts.geom.Coordinate[] lineCoordinate = new com.vividsolutions.jts.geom.Coordinate[points.size() + 1];

        for (int i = 0; i < points.size(); i++) {
            lineCoordinate[i] = new com.vividsolutions.jts.geom.Coordinate(points.get(i).getX(), points.get(i).getY());
        }

        lineCoordinate[points.size()] = lineCoordinate[0];

        com.vividsolutions.jts.geom.GeometryFactory factory = new com.vividsolutions.jts.geom.GeometryFactory();
        return factory.createLineString(lineCoordinate);
    }

	/**
	 * Wires every button on the screen; edit actions are refused while adjust mode is on, because
	 * its listeners and selection state would conflict with adding or removing vertices.
	 */
	private void initClick(){
		plotAreaBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backBtnClick();
			}
		});

		plotAreaIvLayer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showPopLayer(v);
			}
		});

		// Closing a tip also remembers the choice so leaving adjust mode does not bring it back.
		plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				plotAreaTip.setVisibility(View.GONE);
				isGoneTipView=true;
			}
		});

		plotAreaIvRevoke.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else {
					revoke();
				}
			}
		});

		// Clear removes finished rings as well as the current one.
		plotAreaIvClear.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) // 清除上一次绘制的地块
			{
				clear();
			}
		});

		// OK saves the current ring without any cloud query; Finish goes through region checks and
		// may send queries.
		plotAreaIvOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else {
					addPlotAreaWKT();
				}
			}
		});

		plotAreaFinishBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
				}else {
					finishAndSendCloud();
				}
			}
		});

		plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				plotAreaTip2.setVisibility(View.GONE);
				isGoneTipView2=true;
			}
		});

		// Coordinate input clears the whole drawing first, then replays the typed points through
		// clickMap so they get the same overlap and validity checks as clicks.
		iv_input_coord_group.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;
				}
				clear();
				FragmentManager supportFragmentManager = ((FragmentActivity)mContext).getSupportFragmentManager();
				final CoordinateInputDialog coordinateInputDialog = new CoordinateInputDialog();
				coordinateInputDialog.setContext(mContext);
				coordinateInputDialog.show(supportFragmentManager,"");

				coordinateInputDialog.setListener(new CoordinateInputDialog.OnInputListener()
				{
					@Override
					public void onInput(String str)
					{
						// Parts separated by a half-width or full-width semicolon are separate
						// rings; each valid ring is saved with savePolygon before the next part is
						// read.
						String[] split = str.split(";|；");	//以全角或半角分号分隔的多个地块
						if(split.length>1){
							outer:
							for(int j=0;j<split.length;j++){
								List<MapPos> mapPosList=new ArrayList<>();	//存放输入坐标的点位集合
								// A part that fails to parse returns at once without dismissing
								// the input dialog; rings already saved from earlier parts stay on
								// the map.
								if (!formatCoor(split[j],mapPosList)){
									return;
								}
								for(int i=0;i<mapPosList.size();i++){
									clickMap(mapPosList.get(i));
									// An overlap or invalid point stops all remaining parts,
									// leaving the current partial ring on the map.
									if(isCover){
										break outer;
									}
									if(isIllegal){
										break outer;
									}
								}
								if(m_pointList.size()>0){
									zoomToBound(m_pointList);
								}
								// A part that is not a valid polygon returns, unless it is the
								// last part, in which case it stays as the current ring.
								if(checkIsPolygon()){
									savePolygon();
								}else if(j!=split.length-1){
									return;
								}
							}
						}else {
							List<MapPos> mapPosList=new ArrayList<>();	//存放输入坐标的点位集合
							if (!formatCoor(str,mapPosList)){
								return;
							}
							// With one part, only an invalid point stops the loop; a point
							// rejected for overlap is skipped and the next point is still tried.
							for(int i=0;i<mapPosList.size();i++){
								clickMap(mapPosList.get(i));
								if(isIllegal){
									break;
								}
							}
							if(m_pointList.size()>0){
								zoomToBound(m_pointList);
							}
						}

						coordinateInputDialog.dismiss();
						// Overlap and validity toasts are repeated 500 ms after the dialog closes
						// so they stay visible.
						mHandler.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if(isCover) {
									ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
								}
								if(isIllegal){
									ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
								}
							}
						},500);
					}
				});
			}
		});

		// Tapping the second tip opens coordinate input.
		plotAreaTip2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				iv_input_coord_group.callOnClick();
			}
		});

		// Switching to point mode clears the drawing and hides the polygon controls.
		iv_switch_point.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;
				}
				clear();
				setData(1);
			}
		});

		// Entering adjust mode with nothing drawn first loads the stored shape as editable rings;
		// leaving it goes through iv_move_close, since this view is hidden once adjust mode
		// starts.
		iv_adjust.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String wkt=null;

				if(!iv_adjust.isSelected()){	//开启调整
					if((polygons==null||polygons.size()==0)&&m_pointList.size()==0){
						boolean isChatoGCJ=false;

						// With GCJ02 display coordinates, a stored f_shape_g is used as is;
						// otherwise f_shape or f_shape1 is read and later converted from GPS84 to
						// GCJ02 point by point.
						if(mApp.is_gcj02){
							for(TaskField field:configTaskTuban.getTaskFields()){
								if("f_shape_g".equals(field.f_fieldname)){
									wkt=field.getValue()==null?null:(String)field.getValue();
									break;
								}
							}
							if(!TextUtils.isEmpty(wkt)){
								isChatoGCJ=true;
							}else {
								if(isShape1){
									wkt=tuBanKeyValue.get("f_shape1");
								}else {
									wkt=tuBanKeyValue.get("f_shape");
								}
							}
						}else {
							if(isShape1){
								wkt=tuBanKeyValue.get("f_shape1");
							}else {
								wkt=tuBanKeyValue.get("f_shape");
							}
						}

						// An empty stored shape means there is nothing to adjust, so adjust mode
						// is not entered.
						if(TextUtils.isEmpty(wkt)){
							ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
							return;
						}

						// Text is converted to WKB and read back to get a JTS geometry whose type
						// decides how it is split.
						byte[] shapeWkb = GeometryUtil.getWkbFromWkt(wkt);
						Geometry dst;
						WKBReader reader = new WKBReader();
						try
						{
							dst = reader.read(shapeWkb);
						}
						catch (Exception e)
						{
							ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！"+e.toString());
							return;
						}
						String geoType = dst.getGeometryType();
						// A single polygon becomes the current ring; its last point repeats the
						// first, so it is skipped.
						if(geoType.equalsIgnoreCase("Polygon")){
							ArrayList<GeoPoint> polygon =  MapUtil.getGeoPointList(dst);
							ArrayList<GeoPoint> temp = new ArrayList<>();
							if(polygon!=null&&polygon.size()>0) {
								if(mApp.is_gcj02&&!isChatoGCJ){
									for(GeoPoint point:polygon){
										temp.add(GCJ02Util.gps84ToGcj02Geo(point));
									}
								}else {
									temp=polygon;
								}
							}
							for(int i=0;i<temp.size()-1;i++){
								clickMap(PubDef.GeoPointToMapPos84(temp.get(i)));
							}
						}else if(geoType.equalsIgnoreCase("MultiPolygon")){
							// Each part of a multipolygon is replayed and saved as a finished
							// ring, and empty parts are skipped.
							MultiPolygon multi = (MultiPolygon)dst;
							int num = multi.getNumGeometries();
							for(int i=0; i<num; i++){
								Geometry geo = multi.getGeometryN(i);
								ArrayList<GeoPoint> polygon =  MapUtil.getGeoPointList(geo);
								ArrayList<GeoPoint> temp = new ArrayList<>();
								if(polygon!=null&&polygon.size()>0) {
									if(mApp.is_gcj02&&!isChatoGCJ){
										for(GeoPoint point:polygon){
											temp.add(GCJ02Util.gps84ToGcj02Geo(point));
										}
									}else {
										temp=polygon;
									}
								}
								if (temp.isEmpty()){
									continue;
								}
								for(int j=0;j<temp.size()-1;j++){
									clickMap(PubDef.GeoPointToMapPos84(temp.get(j)));
								}
								savePolygon();
							}
						}
					}

					// Shows the move pad and hides the controls that do not apply; the point layer
					// then gets a listener that selects vertices, and plain map clicks stop adding
					// points.
					iv_adjust.setSelected(true);
					ly_view_move.setVisibility(View.VISIBLE);
					iv_adjust.setVisibility(View.GONE);
					/** 非调整模式相关的按钮设置为不可见 */
					plotAreaTip.setVisibility(View.GONE);
					plotAreaTip2.setVisibility(View.GONE);
					iv_input_coord_group.setVisibility(View.GONE);
					plotAreaIvLayer.setVisibility(View.GONE);

					/** 需要设置监听器 */
					m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
						// On a marker click: first restores the style of the previous selection,
						// then looks for the clicked position in the current ring and, failing
						// that, in the finished rings, and replaces the found vertex's marker with
						// the selected style.
						@Override
						public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo) {
							// Get the clicked element
							VectorElement clickedElement = elementClickInfo.getVectorElement();
							com.garralin.mobile.geometry.Geometry geometry = clickedElement.getGeometry();
							MapPos selectPosition=geometry.getCenterPos();
							// The marker's centre is converted back to longitude and latitude so
							// it can be matched against stored positions.
							MapPos centerPos = m_proj.toWgs84(selectPosition);
							// Previous selection in the current ring goes back to normal style, or
							// to the last-vertex style if it is the last one.
							if(POINTIN==POINT_IN_POINTLIST) {
								//移动选中的点位
								if(selectIndex!=-1) {
									Point newPoint;
									if(m_points.size()>0&& selectIndex==(m_points.size()-1)){
										newPoint = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
									}else {
										newPoint = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
									}
									m_vdsPoint.remove(selectPoint);
									m_points.remove(selectIndex);
									m_vdsPoint.add(newPoint);
									m_points.add(selectIndex ,newPoint);
								}
							}else if(POINTIN==POINT_IN_POLYGONS){
								// If the finished rings are gone, the selection is simply reset.
								if(polygons==null||polygons.size()<=0){
									POINTIN=DEFAULT;
								}else {
									PlotArea polygonInfo =polygons.get(polygonKey);
									if(selectIndex!=-1) {
										Point newPoint;
										if(polygonInfo.getPoints().size()>0&& selectIndex==(polygonInfo.getPoints().size()-1)){
											newPoint = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
										}else {
											newPoint = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
										}
										m_vdsPoint.remove(selectPoint);

										polygonInfo.getPoints().remove(selectIndex);
										m_vdsPoint.add(newPoint);
										polygonInfo.getPoints().add(selectIndex ,newPoint);
									}
								}
							}
							// Search starts from no selection, so a click on a non-vertex element
							// leaves nothing selected.
							POINTIN=DEFAULT;
							for(int i=0; i < m_pointList.size(); i++) {
								// Vertices are matched by comparing the text of MapPos values, so
								// a match needs the projection round trip to reproduce the stored
								// position's text exactly.
								if(centerPos.toString().equals(m_pointList.get(i).toString())){
									POINTIN=POINT_IN_POINTLIST;
									selectIndex=i;
									break;
								}
							}
							if(POINTIN==POINT_IN_POINTLIST) {
								selectMapPos=m_pointList.get(selectIndex);
								selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
								m_vdsPoint.remove(clickedElement);
								m_points.remove(selectIndex);
								m_vdsPoint.add(selectPoint);
								m_points.add(selectIndex ,selectPoint);
							}

							// Finished rings are searched only when the current ring had no match.
							if(POINTIN!=POINT_IN_POINTLIST||selectPoint==null) {
								if(polygons!=null&&polygons.size()!=0) {
									Set<String> polygonKeys = polygons.keySet();
									for (String key : polygonKeys) {
										PlotArea polygonInfo = polygons.get(key);
										List<MapPos> points = polygonInfo.getPositions();
										for (int i = 0; i < points.size(); i++) {
											if (centerPos.toString().equals(points.get(i).toString())) {
												POINTIN = POINT_IN_POLYGONS;

												polygonKey=key;
												selectIndex = i;
												selectMapPos = points.get(selectIndex);
												selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
												m_vdsPoint.remove(clickedElement);

												polygonInfo.getPoints().remove(selectIndex);
												m_vdsPoint.add(selectPoint);
												polygonInfo.getPoints().add(selectIndex, selectPoint);
												break;
											}
										}
									}
								}
							}
							return super.onVectorElementClicked(elementClickInfo);
						}
					});

					// Map clicks do nothing while adjusting, so stray taps cannot add vertices.
					mNewPolygonOverlay.setListener(new  MapClickHandler.ClickListener(){

						@Override
						public void onClick(MapPos position) {
						}
					});
				}
			}
		});

		// Consuming every touch stops touches on the move pad from reaching the map beneath.
		ly_view_move.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Leaving adjust mode brings back the controls and tips not closed by the user, returns
		// the selected vertex to its normal or last style, and restores both listeners.
		iv_move_close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				iv_adjust.setSelected(false);
				ly_view_move.setVisibility(View.GONE);
				iv_adjust.setVisibility(View.VISIBLE);
				if(!isGoneTipView) {
					plotAreaTip.setVisibility(View.VISIBLE);
				}
				if(!isGoneTipView2) {
					plotAreaTip2.setVisibility(View.VISIBLE);
				}
				iv_input_coord_group.setVisibility(View.VISIBLE);
				plotAreaIvLayer.setVisibility(View.VISIBLE);

				// Restores the selected marker in the current ring and resets the whole selection.
				if(POINTIN==POINT_IN_POINTLIST) {
					//移动选中的点位
					if(selectIndex!=-1) {
						Point newPoint;
						if(m_points.size()>0&& selectIndex==(m_points.size()-1)){
							newPoint = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
						}else {
							newPoint = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_points.remove(selectIndex);
						m_vdsPoint.add(newPoint);
						m_points.add(selectIndex ,newPoint);
						selectIndex=-1;
						selectMapPos=null;
						selectPoint=null;
						POINTIN=DEFAULT;
					}
				}else if(POINTIN==POINT_IN_POLYGONS){
					// Same for a vertex of a finished ring, whose markers are kept in that ring's
					// point list.
					if(selectIndex!=-1) {
						PlotArea polygonInfo =polygons.get(polygonKey);
						List<Point> points= polygonInfo.getPoints();
						Point newPoint;
						if(points.size()>0&& selectIndex==(points.size()-1)){
							newPoint = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
						}else {
							newPoint = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
						}
						m_vdsPoint.remove(selectPoint);
						m_vdsPoint.add(newPoint);
						points.remove(selectIndex);
						points.add(selectIndex ,newPoint);
						selectIndex=-1;
						selectMapPos=null;
						selectPoint=null;
						POINTIN=DEFAULT;
					}
				}

				// Replaces the selecting listener with one that only defers to the default
				// behaviour.
				m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
					@Override
					public boolean onVectorElementClicked(VectorElementClickInfo elementClickInfo) {
						return super.onVectorElementClicked(elementClickInfo);
					}
				});

				// Map clicks add vertices again.
				mNewPolygonOverlay.setListener(new  MapClickHandler.ClickListener(){
					@Override
					public void onClick(MapPos position) {
						clickMap(position);
					}
				});
			}
		});



		// Each arrow moves the selected vertex once on press; after 500 ms held, every further
		// move event moves it again, so repetition depends on move events arriving. Types are 1
		// up, 2 down, 3 left, 4 right.
		iv_move_top.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				long downtime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(1);
						long currentTime = event.getEventTime();
						if(!iv_move_top.isSelected()){
							iv_move_top.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						long currentTime1 = event.getEventTime();
						if ((currentTime1 - downtime) > 500) {
							//长按后持续移动
							movePoint(1);
						}
						break;
					// Release or cancel drops the pressed look.
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_top.setSelected(false);
						break;
				}
				return true;
			}
		});


		iv_move_bottom.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				long downtime = event.getDownTime();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(2);
						long currentTime = event.getEventTime();
						if(!iv_move_bottom.isSelected()){
							iv_move_bottom.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if ((event.getEventTime() - downtime) > 500) {
							movePoint(2);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_bottom.setSelected(false);
						break;
				}
				return true;
			}
		});

		iv_move_left.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				long downtime = event.getDownTime();

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						movePoint(3);
						long currentTime = event.getEventTime();
						if(!iv_move_left.isSelected()){
							iv_move_left.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if ((event.getEventTime() - downtime) > 500) {
							movePoint(3);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_left.setSelected(false);
						break;
				}
				return true;
			}
		});

		iv_move_right.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				long downtime = event.getDownTime();

				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						movePoint(4);
						long currentTime = event.getEventTime();
						if(!iv_move_right.isSelected()){
							iv_move_right.setSelected(true);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						if ((event.getEventTime() - downtime) > 500) {
							movePoint(4);
						}
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						iv_move_right.setSelected(false);
						break;
				}
				return true;
			}
		});


		// Saves the current ring as a finished ring so another can be drawn; with finished rings
		// but an empty current ring, checkIsPolygon reports that three points are needed.
		plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(iv_adjust.isSelected()){
					ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
					return;
				}
				if(mType==2) {
					if ((polygons != null && polygons.size() != 0) || !CollectionUtil.isEmpty(m_pointList)) {
						if (checkIsPolygon()) {
							savePolygon();
						}
					} else {
						ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
					}
				}
			}
		});

		// Centres on the user's work area through the detail screen chosen by isUseNewDetail, and
		// reports when none is found.
		map_iv_locate_work_area.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(taskInfo.isUseNewDetail()) {
					boolean isSuccess = mUiMgr.getConfigTaskTubanNewDetail().locateToMyWorkArea();	//定位到自己的作业区
					if(!isSuccess) ToastUtil.showMsgInCenterLong(mContext , "抱歉，未获取到您的作业区！");
				}else {
					boolean isSuccess = mUiMgr.getConfigTaskTubanDetail().locateToMyWorkArea();	//定位到自己的作业区
					if(!isSuccess) ToastUtil.showMsgInCenterLong(mContext , "抱歉，未获取到您的作业区！");
				}
			}
		});
		// The first tap only arms the button; each later tap adds the current location as a vertex
		// through locateManage.
		map_iv_auto_add_point.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(map_iv_auto_add_point.isSelected()) {
					locateManage();
				}else{
					map_iv_auto_add_point.setSelected(true);
				}
			}
		});

	}

    /**
     * Builds the vertex, selected vertex, newest vertex, edge, fill and area label styles; setData
     * calls it before initLayer so the styles exist before any drawing.
     */
    private void initGeometryStyle() {
        //设置点样式
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(-4380632));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        // Selected vertices use a bitmap from resources at size 30, larger than the size 10 dots
        // for other vertices.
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
        // Area label size and stroke are in dp converted to pixels for the device.
        txtSB.setFontSize(DensityUtil.dip2px(mContext, 6));
        txtSB.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        txtSB.setStrokeColor(new Color(-65536));
        txtSB.setColor(new Color(-65536));
        txtSB.setHideIfOverlapped(false);
        textStyle = txtSB.buildStyle();
    }

    /**
     * Creates the three data sources and layers, adds them to the map, resets the drawing lists,
     * and hooks map clicks; each setData call builds a fresh set.
     */
    private void initLayer() {
        // Each data source uses a KD-tree spatial index.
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
        // Polygon layer clicks can delete a finished ring through its delete marker.
        m_layerPolygon.setVectorElementEventListener(new PlotAreaClickListener());

        // New lists discard any ring left from a previous setData.
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts = new ArrayList<>();

        mNewPolygonOverlay = new MapClickHandler();
        mNewPolygonOverlay.setEnabled(true);
        // Each click passed on by dispatchClick reaches clickMap.
        mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
            @Override
            public void onClick(MapPos mapPos) {
                clickMap(mapPos);
            }
        });

        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            // Only single clicks are converted to longitude and latitude and offered to the click
            // handler; other clicks, or ones it does not take, reach the default handling.
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (mNewPolygonOverlay == null
                        || mapClickInfo.getClickType() != ClickType.CLICK_TYPE_SINGLE
                        || !mNewPolygonOverlay.dispatchClick(m_proj.toWgs84(mapClickInfo.getClickPos()))) {
                    super.onMapClicked(mapClickInfo);
                }
            }
        });
    }

    /**
     * Fills the layer switch popup: marks the current map type and wires each option to change the
     * base map.
     */
    private void initLayerSwitch(PopupWindow popupWindow, View layout) {
        RelativeLayout vectorLayout = (RelativeLayout) layout.findViewById(R.id.layerSwitch_vector);
        RelativeLayout imageLayout = (RelativeLayout) layout.findViewById(R.id.layerSwitch_image);
        RelativeLayout imageLayout1 = (RelativeLayout) layout.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout google = (RelativeLayout) layout.findViewById(R.id.layerSwitch_google);
        RelativeLayout googleStreet = (RelativeLayout) layout.findViewById(R.id.layerSwitch_google_street);
        ImageView user_showwp_switch = (ImageView) layout.findViewById(R.id.user_showwp_switch);

        // Types 2, 1, 4 and 6 and RtcConstants.type map to the five options; any other type leaves
        // all options unselected.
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

        // Choosing a different base map clears the drawing; choosing the current one keeps it.
        vectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vectorLayout.isSelected() == false) {
                    clear();
                }

                // Whether the old type was one of the two Google options decides if the detail
                // screen's layers are refreshed after the switch.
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
                // Moving from a Google type to another type refreshes the detail screen's data
                // layers, but only when that screen is still in the stack.
                if (oldTypeisGoogle) {
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetail().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanNewDetail().refreshLayerDatas(false);
                        }
                    }else {
                        if (mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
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
                        if (mUiMgr.getConfigTaskTubanNewDetail().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanNewDetail().refreshLayerDatas(false);
                        }
                    }else {
                        if (mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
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
                        if (mUiMgr.getConfigTaskTubanNewDetail().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanNewDetail().refreshLayerDatas(false);
                        }
                    }else {
                        if (mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        // This option only shows a notice and changes nothing.
        google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                // Here the refresh happens when the old type was not a Google type.
                if (oldTypeisGoogle== false) {
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetail().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanNewDetail().refreshLayerDatas(false);
                        }
                    }else {
                        if (mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()) {
                            mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflates the screen, finds its views and wires clicks; addLayout calls it only while
     * mPlotAreaLayout is null, so after destroyLayout the next addLayout builds it again.
     */
    private void initUI() {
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

        initClick();
    }

    /**
     * Adds the current location as a vertex if it is fresh enough, then centres the map on it.
     */
    private void locateManage() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay != null) {
            AtomicInteger color = new AtomicInteger();
            // LocationStateUpdater writes a state into color using a 60-second age limit; state 3
            // means no fix and state 1 means the fix is too old, and both stop here.
            LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
                    mApp.getGaodeLocation(), 60 * 1000L, mApp.getGaodedLocationTime(), 200, color);
            if (color.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            } else if (color.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            } else {

                GeoPoint location = myLocationOverlay.getGeoPoint();
                // A GeoPoint with a zero microdegree latitude or longitude is treated as no
                // location.
                if (location != null && location.getLatitudeE6() != 0
                        && location.getLongitudeE6() != 0) {
                    // Location is converted to GCJ02 when the map shows GCJ02, so it matches the
                    // clicked vertices.
                    if (mApp.is_gcj02) {
                        location = GCJ02Util.gps84ToGcj02Geo(location);
                    }
                    if (m_pointList.size() == 0){
                        clickMap(PubDef.GeoPointToMapPos84(location));
                        mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(location)), 0.5f);
                    } else {
                        // A new vertex is added only when it lies more than 0.2 m from the last
                        // one, so repeated taps while standing still add nothing.
                        if (Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size()-1), PubDef.GeoPointToMapPos84(location)) > 0.2) {
                            clickMap(PubDef.GeoPointToMapPos84(location));
                            mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(location)), 0.5f);
                        }
                    }
                }
            }
        }
    }

	
	/**
	 * Nudges the selected vertex by the offset NewCloudMgr returns for 0.1: types 1 and 2 raise or
	 * lower y, types 3 and 4 lower or raise x, and any other type keeps the position but still
	 * redraws. It needs a selected index, position and marker, or it only shows a hint.
	 */
	private void movePoint(int type) {
		// Preconditions are a selected vertex, its position and its marker; adjust mode's listener
		// sets all three.
		if (selectIndex != -1 && selectMapPos != null && selectPoint != null) {
			double x = selectMapPos.getX(), y = selectMapPos.getY(), z = selectMapPos
					.getZ();
			switch (type) {
			case 1:
				y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
				break;
			case 2:
				y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
				break;
			case 3:
				x = selectMapPos.getX()
						- NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
				break;
			case 4:
				x = selectMapPos.getX()
						+ NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
				break;
			}
			// Current ring path: the moved position is put in place first, and the ring is redrawn
			// only if it is still not self-intersecting.
			if (POINTIN == POINT_IN_POINTLIST) {
				MapPos mapPos = new MapPos(x, y, z);
				m_pointList.remove(selectIndex);
				m_pointList.add(selectIndex, mapPos);
				if (MissionUtils.isNotSelfIntersecting(m_pointList)) {
					selectMapPos = mapPos;
					// Old fill, area label and every edge and edge label are removed from their
					// data sources before they are rebuilt.
					if (m_polygon != null) {
						// 删除区
						m_vdsPolygon
												.remove(m_polygon);
					}
					// 删除测区显示
					if (m_text != null) {
						m_vdsPolygon.remove(m_text);
					}
					if (m_lines != null && m_lines.size() > 0) {
						for (Line line : m_lines) {
							m_vdsLine.remove(line);
						}
					}
					if (m_texts != null && m_texts.size() > 0) {
						for (Text text : m_texts) {
							m_vdsLine.remove(text);
						}
					}
					
					// The selected marker is replaced so it shows at the new position with the
					// selected style.
					m_vdsPoint.remove(selectPoint);
					m_points.remove(selectIndex);
					
					selectPoint = new Point(m_proj.fromWgs84(selectMapPos),
							selectPointStyle);
					m_vdsPoint.add(selectPoint);
					m_points.add(selectIndex, selectPoint);
					// Edges are rebuilt from scratch: consecutive edges first, then from three
					// vertices the closing edge, keeping the same order clickMap produces.
					if (m_pointList.size() >= 2) {
						m_lines.clear();
						m_texts.clear();
						for (int k = 0; k < m_pointList.size() - 1; k++) {
							Line line = MapUtil.getLine(
									m_proj, m_pointList.get(k),
									m_pointList.get(k + 1), lineStyle);
							Text text = getText(
									m_pointList.get(k),
									m_pointList.get(k + 1));

							m_lines.add(line);
							m_texts.add(text);
							m_vdsLine.add(line);
							m_vdsLine.add(text);
						}
					}
					if (m_pointList.size() >= 3) {
						Line line = MapUtil.getLine(m_proj,
								m_pointList.get(0), m_pointList
										.get(m_pointList.size() - 1),
								lineStyle);
						Text text = getText(m_pointList.get(0),
								m_pointList.get(m_pointList.size() - 1));

						m_lines.add(line);
						m_texts.add(text);
						m_vdsLine.add(line);
						m_vdsLine.add(text);
					}
					// Fill and area label come back once the ring has three or more vertices.
					if (m_pointList.size() >= 3) {
						m_polygon = MapUtil.getPolygon(m_proj,
								m_pointList, polygonStyle);

						if (m_polygon != null) {
							m_vdsPolygon.add(m_polygon);
						}
						addTextOverlay();
					}
				} else {
					ThreadUtil.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ToastUtil.showMsg(mContext, "绘制的多边形不合法");
						}
					});
					// selectMapPos still holds the old position here, so the invalid move is
					// undone.
					m_pointList.remove(selectIndex);
					m_pointList.add(selectIndex, selectMapPos);
				}
			} else if (POINTIN == POINT_IN_POLYGONS) {
				// Finished ring path: the ring's elements are removed and rebuilt around the moved
				// vertex; its delete marker is removed and re-added at its old position.
				MapPos mapPos = new MapPos(x, y, z);
				PlotArea mPlotArea = polygons.get(polygonKey);
				if (mPlotArea != null) {
					List<MapPos> list = mPlotArea.getPositions();
					list.remove(selectIndex);
					list.add(selectIndex, mapPos);
					// Validity is checked on the ring's own positions, which were edited in place
					// above.
					if (MissionUtils.isNotSelfIntersecting(list)) {
						// 删除旧的多边形
						m_vdsPolygon
								.remove(mPlotArea.getPolygon());
						m_vdsPolygon.remove(mPlotArea.getMarker());
						m_vdsPolygon.remove(mPlotArea.getText());
						for (Line line : mPlotArea.getLines()) {
							m_vdsLine.remove(line);
						}
						for (Text text : mPlotArea.getTexts()) {
							m_vdsLine.remove(text);
						}

						selectMapPos = mapPos;
						m_vdsPoint.remove(selectPoint);
						
						mPlotArea.getPoints().remove(selectIndex);
						
						selectPoint = new Point(m_proj.fromWgs84(selectMapPos),
								selectPointStyle);
						m_vdsPoint.add(selectPoint);
						mPlotArea.getPoints().add(selectIndex, selectPoint);

						// Fill and area label are rebuilt from the updated positions.
						mPlotArea.polygon = MapUtil.getPolygon(m_proj, mPlotArea.getPositions(),
								polygonStyle);
						mPlotArea.text = getTextOverlay(mPlotArea.getPositions());
						// 添加新的多边形
						m_vdsPolygon.add(mPlotArea.getMarker());
						m_vdsPolygon.add(mPlotArea
								.getText());
						m_vdsPolygon.add(mPlotArea.getPolygon());

						// 重新创建各边的线
						List<Line> lines = new ArrayList<Line>();
						List<Text> texts = new ArrayList<Text>();
						// Edges include the closing edge, as in the current ring path.
						if (mPlotArea.getPositions().size() >= 2) {
							for (int k = 0; k < mPlotArea.getPositions().size() - 1; k++) {
								Line line = MapUtil.getLine(m_proj, mPlotArea
										.getPositions().get(k), mPlotArea.getPositions().get(
										k + 1), lineStyle);
								lines.add(line);
								texts.add(getText(mPlotArea.getPositions().get(k),
										mPlotArea.getPositions().get(k + 1)));
							}
						}
						if (mPlotArea.getPositions().size() >= 3) {
							MapPos first = mPlotArea.getPositions().get(0);
							MapPos last = mPlotArea.getPositions().get(mPlotArea.getPositions().size() - 1);
							lines.add(MapUtil.getLine(m_proj, first, last, lineStyle));
							texts.add(getText(first, last));
						}
						mPlotArea.lines = lines;
						mPlotArea.texts = texts;
						for (Line line : mPlotArea.getLines()) {
							m_vdsLine.add(line);
						}
						for (Text text : mPlotArea.getTexts()) {
							m_vdsLine.add(text);
						}
						// Cached xs, ys and JTS polygon are updated so later overlap tests in
						// clickMap use the moved vertex.
						mPlotArea.xs.set(selectIndex, x);
						mPlotArea.ys.set(selectIndex, y);
						mPlotArea.wktPolygon = getWktPolygonByPos(list);

					} else {
						ThreadUtil.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ToastUtil.showMsg(mContext, "绘制的多边形不合法");
							}
						});
						// Restores the old position when the move would make the ring invalid.
						list.remove(selectIndex);
						list.add(selectIndex, selectMapPos);
					}
				}
			}

		} else {
			// Without a selection, only a hint to select a vertex is shown.
			ThreadUtil.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
				}
			});
		}
	}

	
	/**
	 * Builds a follow-up CloudService that copies the parent's geometry, centre and region and
	 * points to the parent through parentId, then on a worker thread gathers analysis periods,
	 * sends the request and posts the service to mHandler with what 2.
	 */
	private void newAddAdvCloudInfo(CloudService cloudService) {
		final CloudService cloud = new CloudService();
		if (PhoneUtil.isPad(mContext)) {
			cloud.picWidth = 530;
			cloud.picHeight = 426;
		}
		// This follow-up request is marked for coordinate conversion, unlike the first requests,
		// which use 0.
		cloud.isCoorTrans = 1;
		cloud.id = UUID.randomUUID().toString();
		cloud.missionId = cloudService.missionId;
		cloud.parentId = cloudService.id;
		cloud.type = cloudService.type;
		cloud.mj = cloudService.mj;
		cloud.radius = cloudService.radius;
		cloud.shape = cloudService.shape;
		cloud.wkt = cloudService.wkt;
		cloud.centerLat = cloudService.centerLat;
		cloud.centerLon = cloudService.centerLon;
		cloud.regionCode = cloudService.regionCode;
		cloud.regionName = cloudService.regionName;
		ThreadUtil.runOnSubThreadS(new Runnable() {
			@Override
			public void run() {
				List<AnalyzeTypeTemporal> baoHuList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> choiceList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> generList = new ArrayList<AnalyzeTypeTemporal>();
				List<AnalyzeTypeTemporal> toduiList = new ArrayList<AnalyzeTypeTemporal>();
				// Four period lists are fetched in order, each only if the previous call
				// succeeded; any failure skips the request and leaves m_bResult false.
				m_bResult = mApp
						.getSurveyLogic()
						.getCloudAnalyzeTemporal(
								"遥感影像分析",
								baoHuList, strErr);
				if (m_bResult) {
					m_bResult = mApp
							.getSurveyLogic()
							.getCloudAnalyzeTemporal(
									"地类分析",
									choiceList, strErr);
					if (m_bResult) {
						m_bResult = mApp
								.getSurveyLogic()
								.getCloudAnalyzeTemporal(
										"基本农田分析",
										generList, strErr);
						if (m_bResult) {
							m_bResult = mApp
									.getSurveyLogic()
									.getCloudAnalyzeTemporal(
											"规划分析",
											toduiList, strErr);
							if (m_bResult) {
								StringBuilder shenpi = new StringBuilder();
								StringBuilder choice = new StringBuilder();
								StringBuilder choiceExtra = new StringBuilder();
								shenpi.append(
										"审批备案分析")
										.append("、")
										.append("耕地等别分析")
										.append("、")
										.append("自然保护区分析")
										.append("、")
										.append("遥感影像分析");
								// Adds four units of getQueryTime(2) for the four fixed analyses,
								// then period-based and extra units below.
								mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;
								String baohu = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"遥感影像分析",
												baoHuList);
								String dilei = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"地类分析",
												choiceList);
								String jiben = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"基本农田分析",
												generList);
								String guihua = CloudUtil
										.getAnalyzeTypeTemporalStr(
												"规划分析",
												toduiList);
								// Non-empty analysis strings are joined with "、" in the order 地类,
								// 遥感, 基本农田, 规划; for example "A" and "B" become "A、B" once the
								// trailing separator is removed.
								if (!TextUtils.isEmpty(dilei)) {
									choice.append(dilei).append("、");
								}
								if (!TextUtils.isEmpty(baohu)) {
									choice.append(baohu).append("、");
								}
								if (!TextUtils.isEmpty(jiben)) {
									choice.append(jiben).append("、");
								}
								if (!TextUtils.isEmpty(guihua)) {
									choice.append(guihua).append("、");
								}
								if (choice.length() > 0) {
									choice.deleteCharAt(choice.length() - 1);
								}
								// Each period of the first two lists adds getQueryTime(3), and the
								// extra analysis adds getQueryTime(4).
								mNeedQueryTime += (baoHuList.size() + choiceList
										.size())
										* CloudUtil.getQueryTime(3);
								choiceExtra.append(
										String.format(Locale.getDefault(),
												"%s|%s|%s",
												"基本农田保护",
												"基本农田分析",
												"地类分析"));
								mNeedQueryTime += CloudUtil.getQueryTime(4);
								// Display and exchange forms of the chosen analyses are built from
								// the same three strings; exchangeExtra is an output buffer for
								// the exchange builder.
								cloud.analyzeType_choose = CloudUtil
										.getDisplayAnalyzeTypeJson(mContext,
												null, shenpi.toString(),
												choice.toString(),
												choiceExtra.toString());
								StringBuilder exchangeExtra = new StringBuilder();
								cloud.analyzeType_exchange = CloudUtil
										.getExchangeAnalyzeType(
												null,
												shenpi.toString(),
												choice.toString(),
												choiceExtra.toString(),
												exchangeExtra);
								cloud.requestTime = Constant.SDF_REQUESTTIME_DB
										.format(new Date());
								cloud.mod = CloudMod.Gallery.getValue();
								String arg3 = CloudUtil.changeNotArrayDateToJson(cloud);
								// The extra output buffers are fresh and discarded, so area code
								// and location name from this call are not kept.
								m_bResult = mApp
										.getSurveyLogic()
										.addNewCloudQuery(
												cloud.id, cloud.bh, arg3,
												cloud.centerLon,
												cloud.centerLat,
												cloud.parentId,
												CloudMod.valueOf(cloud.mod),
												true, new StringBuffer(),
												new StringBuffer(), strErr);
							}
						}
					}
				}
				// The service is posted whether or not the request succeeded; m_bResult carries
				// the outcome.
				Message message = new Message();
				message.what = 2;
				message.obj = cloud;
				mHandler.sendMessage(message);
			}
		});

	}

	
	/**
	 * 刷新多个多边形的显示
	 * @param polgons 指定多个多边形数据集合
	 */
	private void refreashGWMultiPolygons(Map<String,PlotArea> polgons){
		// Adds every finished ring's elements to the data sources; callers clear the sources
		// first, since nothing is removed here.
		if(polgons != null){
			for(String key : polgons.keySet()){
				refreashGWMultiPolgyon(polgons.get(key));
			}
		}
	}

	
	/**
	 * 重新生成一个多边形的面、边线、文本和节点，并添加到图层
	 * @param mPlotArea 指定一个多边形数据
	 */
	private void refreashGWMultiPolgyon(PlotArea mPlotArea){
		if (mPlotArea != null) {
			// Fill and area label are rebuilt from the ring's positions each time and stored back
			// on the PlotArea.
			mPlotArea.polygon = MapUtil.getPolygon(m_proj,
					mPlotArea.getPositions(), polygonStyle);
			mPlotArea.text = getTextOverlay(mPlotArea.getPositions());
			// 添加新的多边形
			
			m_vdsPolygon.add(mPlotArea.getMarker());
			m_vdsPolygon.add(mPlotArea
					.getText());
			m_vdsPolygon.add(mPlotArea.getPolygon());

			// 创建各边的线和文本
			List<Line> lines = new ArrayList<Line>();
			List<Text> texts =  new ArrayList<Text>();
			List<MapPos> pointList = mPlotArea.getPositions();
			// Only consecutive edges are built here, so the edge from the last vertex back to the
			// first gets no line or length label from this method.
			if (pointList.size() >= 2) {
				for (int k = 0; k < pointList
						.size() - 1; k++) {
					Line line = MapUtil
							.getLine(
									m_proj,
									pointList
											.get(k),
									pointList
											.get(k + 1),
									lineStyle);
					Text text = getText(pointList
							.get(k), pointList
							.get(k + 1));
					lines.add(line);
					texts.add(text);
				}
			}
			mPlotArea.lines = lines;
			mPlotArea.texts = texts;
			for (Line line : mPlotArea.getLines())
			{
				m_vdsLine.add(line);
			}
			for (Text text : mPlotArea.getTexts())
			{
				m_vdsLine.add(text);
			}
			
			// New markers replace the ring's point list; the last vertex uses lastPointStyle.
			List<Point> pointlist = new ArrayList<Point>();
			for (int j = 0; j < pointList.size(); j++) {
				// The ring under adjustment keeps its selected vertex highlighted through the
				// redraw.
				if(POINTIN == POINT_IN_POLYGONS&&polygons.get(polygonKey) == mPlotArea){
					if(selectIndex == j){
						pointlist.add(new Point(m_proj.fromWgs84(pointList.get(j)),
								selectPointStyle));
					}else{
						pointlist.add(new Point(m_proj.fromWgs84(pointList.get(j)),
								(j == pointList.size() - 1 ? lastPointStyle
										: pointStyle)));
					}
				}else{
					pointlist.add(new Point(m_proj.fromWgs84(pointList.get(j)),
							(j == pointList.size() - 1 ? lastPointStyle
									: pointStyle)));
				}
			}
			mPlotArea.points = pointlist ;

			for (Point point : mPlotArea.getPoints())
			{
				m_vdsPoint.add(point);
			}
		}
	}

	
	/**
	 * Removes the newest vertex of the current ring, drops the closing edge and the last
	 * consecutive edge, and adds a new closing edge when three or more vertices remain, then
	 * redraws everything.
	 */
	private void revoke(){
		if (m_pointList != null&&m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}
		// New last vertex gets the highlight back after the old last marker is removed.
		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points
					.size() - 1));
			m_points.remove(m_points.size() - 1);
			changeNormalPointToLast();
		}
		// Two lines are removed because the newest vertex owns two edges. With [e01, e12, e23,
		// e30], removing e30 and e23 and adding e20 leaves [e01, e12, e20]; with [e01, e12, e20],
		// only [e01] remains.
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines
					.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines
					.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		// Labels are removed the same way so they stay aligned with the lines.
		if (m_texts != null&&m_texts.size() > 0) {
			m_vdsLine.remove(m_texts.get(m_texts
					.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		if (m_texts != null&&m_texts.size() > 0) {
			m_vdsLine.remove(m_texts.get(m_texts
					.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		
		
		if (m_pointList != null&&m_pointList.size() > 2) {
			MapPos  firstPoint = m_pointList.get(0);
			MapPos lastPoint = m_pointList.get(m_pointList.size() - 1);
			Line line = MapUtil
					.getLine(m_proj, firstPoint,
							lastPoint, lineStyle);
			Text text = getText(firstPoint,
					lastPoint);
			m_lines.add(line);
			m_texts.add(text);
		}
		
		// Everything is cleared and redrawn so finished rings and the current ring stay
		// consistent.
		m_vdsPolygon.clear();
		m_vdsLine.clear();
		m_vdsPoint.clear();
		
		
		refreashGWMultiPolygons(this.polygons);
		
		for (Point point : m_points) {
			m_vdsPoint.add(point);
		}
		for (Line line : m_lines) {
			m_vdsLine.add(line);
		}
		for (Text text : m_texts) {
			m_vdsLine.add(text);
		}
		if (m_pointList.size() >= 3) {
			m_polygon = MapUtil.getPolygon(m_proj, m_pointList,
					polygonStyle);

			if (m_polygon != null) {
				m_vdsPolygon.add(m_polygon);
			}
			addTextOverlay();
		}
	}

    /**
     * Saves the record without a cloud query link: clears f_requestid, writes the record,
     * refreshes the detail screen with the stored shape and region buffers, then leaves this
     * screen.
     */
    private void saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban){

        for(TaskField taskField : configTaskTuban.getTaskFields()){
            if(taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }

        // Shape sent to the detail screen comes from the cache, which the save paths update before
        // calling here.
        String shape = "";
        if(isShape1){
            shape = tuBanKeyValue.get("f_shape1");
        }else{
            shape = tuBanKeyValue.get("f_shape");
        }

        // A failed write is only logged; the screen is still refreshed and closed.
        if (!dataManager.updateData(configTaskTuban, " f_id = ?",
                new String[]{tuBanKeyValue.get("f_id")})) {
            Log.e("haha","accept: "+strErr);
        }

        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetail().refreshLayerDatas(shape,xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanNewDetail().refreshNavIcon();
            mUiMgr.getConfigTaskTubanNewDetail().resetCloudIcon();
        } else {
            mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(shape,xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanDetail().refreshNavIcon();
            mUiMgr.getConfigTaskTubanDetail().resetCloudIcon();
        }

        //返回地图上
        backBtnClick();
    }

    /**
     * Turns the current ring into a finished ring: copies its positions and elements into a new
     * PlotArea under a random key, clears the current ring and redraws every finished ring.
     */
    private void savePolygon(){
        // Copies drop the z value and detach the stored positions from m_pointList, which is
        // cleared below.
        List<MapPos> mapPosList = new ArrayList<MapPos>();
        for(MapPos mapPos : m_pointList){
            MapPos copyMapPos = new MapPos(mapPos.getX(),mapPos.getY());
            mapPosList.add(copyMapPos);
        }
        Polygon polygon = MapUtil.getPolygon(m_proj,mapPosList,polygonStyle);

        if(polygons == null)
            polygons = new Hashtable<>();

        // Shallow copies of the element lists; refreashGWMultiPolgyon replaces them with new
        // elements on the redraw below.
        List<Line> lines = new ArrayList<>();
        for(Line line : m_lines)
            lines.add(line);
        List<Text> texts = new ArrayList<>();
        for(Text text : m_texts)
            texts.add(text);
        List<Point> points = new ArrayList<>();
        for(Point point : m_points)
            points.add(point);

        Text text1 = getTextOverlay(mapPosList);

        // Same UUID serves as the map key and the marker's "ID" metadata, which
        // PlotAreaClickListener reads to delete the ring.
        String id = UUID.randomUUID().toString();
        // Must run before m_pointList is cleared, because the marker position is the average of
        // that list.
        Marker marker = addPolygonDeleteIv();
        marker.setMetaDataElement("ID", new Variant(id));

        PlotArea plotArea = new PlotArea(id, polygon, lines, texts, points, text1, mapPosList, marker);
        polygons.put(id,plotArea);

        // Clearing before the redraw keeps refreashGWMultiPolygons from adding duplicates.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();

        refreashGWMultiPolygons(polygons);
    }

    /**
     * Writes a single ring's WKT into f_shape or f_shape1 and refreshes the detail screen; an
     * empty list returns with nothing saved.
     */
    private void saveWKT(List<MapPos> mapPosList){

        // 图班面积单位为亩
        float areaRev = (float) (Spatialcalculate.toAreaMapPos(mapPosList) / 666.66);

        // JTS needs at least three positions here; addPlotAreaWKT ensures that in polygon mode.
        if(mapPosList.size()==0)
            return;

        // Ring is closed by repeating the first coordinate, as in getWktPolygonByPos.
        Coordinate[] coordinates = new Coordinate[mapPosList.size()+1];//相当于写wkt
        for(int i = 0 ; i < mapPosList.size() ; i ++){
            coordinates[i] = new Coordinate(mapPosList.get(i).getX(),mapPosList.get(i).getY());
        }
        // 第一个点再填充一次
        coordinates[mapPosList.size()] = coordinates[0];

        GeometryFactory fac = new GeometryFactory();
        LinearRing linear = fac.createLinearRing(coordinates);
        com.vividsolutions.jts.geom.Polygon polygon = fac.createPolygon(linear, null);

        // 回写工程数据
        if(isShape1) {
            // For f_shape1 the cache and field are updated and the detail screen refreshed, but
            // the record is not written here.
            tuBanKeyValue.put("f_shape1",polygon.toText());
            for(TaskField taskField : configTaskTuban.getTaskFields()){
                if(taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(polygon.toText());
                    break;
                }
            }
        }else{
            tuBanKeyValue.put("f_shape",polygon.toText());
            for(TaskField taskField : configTaskTuban.getTaskFields()){
                if(taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(polygon.toText());
                    break;
                }
            }
        }

        if(isShape1) {
            if (taskInfo.isUseNewDetail()) {
                mUiMgr.getConfigTaskTubanNewDetail().refreshLayerDatas(polygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskTubanNewDetail().refreshNavIcon();
            } else {
                mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(polygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskTubanDetail().refreshNavIcon();
            }
            backBtnClick();
        }else {
            // For f_shape the record is written first; on failure a toast is shown and the screen
            // stays open, and on success the chosen detail screen is refreshed and this screen
            // closes.
            if (!dataManager.updateData(configTaskTuban, " f_id = ?",
                    new String[]{tuBanKeyValue.get("f_id")})) {
                Toast.makeText(mContext, "\u5730\u5757\u8303\u56f4\u4fdd\u5b58\u5931\u8d25" + strErr.toString(), Toast.LENGTH_SHORT).show();
            } else if (taskInfo.isUseNewDetail()) {
                mUiMgr.getConfigTaskTubanNewDetail().refreshLayerDatas(polygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                mUiMgr.getConfigTaskTubanNewDetail().refreshNavIcon();
                backBtnClick();
            } else {
                mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(polygon.toText());
                mUiMgr.getConfigTaskTubanDetail().refreshNavIcon();
                backBtnClick();
            }
        }
    }

    /**
     * Builds the final shape from the given ring plus all finished rings, writes it into the
     * record in both coordinate systems, and then sends a cloud query when online or saves
     * locally.
     */
    private void saveWKTAndSendCloud(List<MapPos> mapPosList){
        String wgs84_wkt_all = null;
        String gcj02_wkt_all = null;

        GeometryFactory fac = new GeometryFactory();
        // A non-empty ring is combined with finished rings as a MultiPolygon with the ring last,
        // or stands alone as a Polygon; an empty ring needs at least one finished ring, which
        // finishAndSendCloud ensures.
        if(mapPosList.size() != 0){
            com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(mapPosList);
            List<MapPos> pointList_wgs = new ArrayList<>();
            // The names follow the GCJ02 case: drawn positions are converted from GCJ02 to GPS84.
            // Otherwise drawn GPS84 positions are converted to GCJ02, so the two text variables
            // swap contents, and the branch below swaps them back.
            if( mApp.is_gcj02){
                for(MapPos mapPos : mapPosList)
                    pointList_wgs.add(GCJ02Util.gcj02ToGps84(mapPos));
            }else{
                for(MapPos mapPos : mapPosList)
                    pointList_wgs.add(GCJ02Util.gps84ToGcj02(mapPos));
            }
            com.vividsolutions.jts.geom.Polygon polygon_wgs = getWktPolygonByPos(pointList_wgs);

            // Each finished ring is converted the same way as the current ring, so both arrays
            // hold matching parts in matching order.
            if (polygons!=null && polygons.size()!=0){
                com.vividsolutions.jts.geom.Polygon polygonArr[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()+1];
                com.vividsolutions.jts.geom.Polygon polygonArr_wgs[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()+1];
                int index = 0;
                for(String id : polygons.keySet()){
                    PlotArea plotArea = polygons.get(id);
                    polygonArr[index] = getWktPolygonByPos(plotArea.getPositions());
                    List<MapPos> pointList_wgs_part = new ArrayList<>();
                    if( mApp.is_gcj02){
                        for(MapPos mapPos : plotArea.getPositions())
                            pointList_wgs_part.add(GCJ02Util.gcj02ToGps84(mapPos));
                    }else{
                        for(MapPos mapPos : plotArea.getPositions())
                            pointList_wgs_part.add(GCJ02Util.gps84ToGcj02(mapPos));
                    }
                    polygonArr_wgs[index] = getWktPolygonByPos(pointList_wgs_part);
                    index ++ ;
                }

                polygonArr[polygonArr.length - 1] = polygon;
                MultiPolygon multiPolygon = fac.createMultiPolygon(polygonArr);
                gcj02_wkt_all = multiPolygon.toString();
                polygonArr_wgs[polygonArr.length - 1] = polygon_wgs;
                MultiPolygon multiPolygon_wgs = fac.createMultiPolygon(polygonArr_wgs);
                wgs84_wkt_all = multiPolygon_wgs.toString();
            }else{
                // Single ring with no finished rings.
                gcj02_wkt_all = polygon.toString();
                wgs84_wkt_all = polygon_wgs.toString();
            }
        }else{
            // With no current ring, one finished ring stays a Polygon, and several become a
            // MultiPolygon in the map's key order.
            if(polygons.size() == 1){
                for(String id : polygons.keySet()){
                    PlotArea plotArea = polygons.get(id);
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(plotArea.getPositions());
                    gcj02_wkt_all = polygon.toString();
                    List<MapPos> pointList_wgs = new ArrayList<>();
                    if( mApp.is_gcj02){
                        for(MapPos mapPos : plotArea.getPositions())
                            pointList_wgs.add(GCJ02Util.gcj02ToGps84(mapPos));
                    }else{
                        for(MapPos mapPos : plotArea.getPositions())
                            pointList_wgs.add(GCJ02Util.gps84ToGcj02(mapPos));
                    }
                    com.vividsolutions.jts.geom.Polygon polygon_wgs = getWktPolygonByPos(pointList_wgs);
                    wgs84_wkt_all = polygon_wgs.toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon polygonArr[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon polygonArr_wgs[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                for (String id : polygons.keySet()) {
                    PlotArea plotArea = polygons.get(id);
                    polygonArr[index] = getWktPolygonByPos(plotArea.getPositions());
                    List<MapPos> pointList_wgs_part = new ArrayList<>();
                    if (mApp.is_gcj02) {
                        for (MapPos mapPos : plotArea.getPositions())
                            pointList_wgs_part.add(GCJ02Util.gcj02ToGps84(mapPos));
                    } else {
                        for (MapPos mapPos : plotArea.getPositions())
                            pointList_wgs_part.add(GCJ02Util.gps84ToGcj02(mapPos));
                    }
                    polygonArr_wgs[index] = getWktPolygonByPos(pointList_wgs_part);
                    index++;
                }

                MultiPolygon multiPolygon = fac.createMultiPolygon(polygonArr);
                gcj02_wkt_all = multiPolygon.toString();
                MultiPolygon multiPolygon_wgs = fac.createMultiPolygon(polygonArr_wgs);
                wgs84_wkt_all = multiPolygon_wgs.toString();
            }
        }

        // 回写工程数据：f_shape_g 存GCJ02坐标，f_shape/f_shape1 存WGS84坐标
        if(mApp.is_gcj02){
            // In the GCJ02 case f_shape_g receives the drawn text and f_shape or f_shape1 the
            // GPS84 text; with isShape1 the cache holds the GPS84 text under both keys, while only
            // the f_shape1 field changes.
            for(TaskField taskField : configTaskTuban.getTaskFields()){
                if(taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(gcj02_wkt_all);
                    break;
                }
            }
            if(isShape1) {
                tuBanKeyValue.put("f_shape1",wgs84_wkt_all);
                tuBanKeyValue.put("f_shape",wgs84_wkt_all);
                for(TaskField taskField : configTaskTuban.getTaskFields()){
                    if(taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(wgs84_wkt_all);
                        break;
                    }
                }
            }else{
                tuBanKeyValue.put("f_shape",wgs84_wkt_all);
                for(TaskField taskField : configTaskTuban.getTaskFields()){
                    if(taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(wgs84_wkt_all);
                        break;
                    }
                }
            }
        }else{
            // In the other case the variables are swapped, so f_shape_g still gets GCJ02 text and
            // f_shape the drawn GPS84 text.
            for(TaskField taskField : configTaskTuban.getTaskFields()){
                if(taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(wgs84_wkt_all);
                    break;
                }
            }
            if(isShape1) {
                tuBanKeyValue.put("f_shape1",gcj02_wkt_all);
                tuBanKeyValue.put("f_shape",gcj02_wkt_all);
                for(TaskField taskField : configTaskTuban.getTaskFields()){
                    if(taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(gcj02_wkt_all);
                        break;
                    }
                }
            }else{
                tuBanKeyValue.put("f_shape",gcj02_wkt_all);
                for(TaskField taskField : configTaskTuban.getTaskFields()){
                    if(taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(gcj02_wkt_all);
                        break;
                    }
                }
            }
        }

        // 在线登录且有网络时发送云查询，否则本地保存
        if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
            // sendCloudQuery checks login and network again and has its own fallback to a local
            // save.
            sendCloudQuery(configTaskTuban);
        } else {
            saveGalleryAndRefresh(configTaskTuban);
        }
    }

    /**
     * Registers one cloud query per available service for the record's stored shape, then saves
     * the services, writes the request id and status to the record and refreshes the detail
     * screen; any failure falls back to saveGalleryAndRefresh.
     */
    @SuppressLint("CheckResult")
	private void sendCloudQuery(final ConfigTaskTuban tuban) {
        String wkt=null;
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
        } else {
            // With no usable service, the record is saved without a query.
            cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
            if (CollectionUtil.isEmpty(cloudServices)) {
                ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                saveGalleryAndRefresh(configTaskTuban);
            } else {
                // Stored shape is read from the cache that saveWKTAndSendCloud just wrote.
                if(isShape1){
                    wkt = tuBanKeyValue.get("f_shape1");
                }else {
                    wkt = tuBanKeyValue.get("f_shape");
                }
                com.vividsolutions.jts.geom.Geometry geometry = null;
                WKTReader reader=new WKTReader();
                WKBWriter writer=new WKBWriter();
                byte[] shapeBytes;
                // WKT is parsed once for its JTS geometry and WKB bytes; a parse error only shows
                // a toast, and the record stays unsaved.
                try {
                     geometry = reader.read(wkt);
                     shapeBytes = writer.write(geometry);
                } catch (ParseException e) {
                    e.printStackTrace();
                    ToastUtil.showMsg(mContext,"获取多边形信息失败："+e.getMessage());
                    return;
                }
                if (geometry == null){
                    ToastUtil.showMsg(mContext,"获取多边形失败");
                    return;
                }

                // Centre stays zero when the geometry yields no points.
                double centerLon = 0f;
                double centerLat = 0f;
                ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
                if (geoPoints != null && geoPoints.size() != 0) {
                    long lat = 0;
                    long lon = 0;
                    for (GeoPoint point : geoPoints) {
                        lat += point.mLat;
                        lon += point.mLon;
                    }
                    // Long division truncates to whole microdegrees before scaling, as in
                    // checkXzqAndSendCloud.
                    centerLat = lat / geoPoints.size() / 1e6;
                    centerLon = lon / geoPoints.size() / 1e6;
                }

                // Area in 亩 is the WKT area divided by 666.6666, rounded half up to ten decimals;
                // radius is sqrt(area / π), so 3.1415926536 gives 1.0.
                double area = MapUtil.getArea(wkt);
                BigDecimal bigDecimal = new BigDecimal(area / 666.6666);
                bigDecimal = bigDecimal.setScale(10, BigDecimal.ROUND_HALF_UP);
                // One request id and timestamp are shared by the batch, and each service gets a
                // temporary UUID until the server returns its id.
                final String requestId = UUID.randomUUID().toString();

                String date = Constant.SDF_REQUESTTIME_DB.format(new Date());

                for (CloudService service : cloudServices) {
                    service.id = UUID.randomUUID().toString();
                    service.requestId = requestId;
                    service.bh = "";
                    if (PhoneUtil.isPad(mContext)) {
                        service.picWidth  = 530;
                        service.picHeight = 426;
                    }
                    service.type = 2;
                    service.isCoorTrans = 0;
                    service.wkt = geometry.toText();
                    service.shape=shapeBytes;
                    service.mj = bigDecimal.doubleValue();
                    service.radius = (float) Math.sqrt((Float.parseFloat(String.valueOf(bigDecimal))) / Math.PI);
                    service.centerLat = centerLat * 1;
                    service.centerLon = centerLon * 1;
                    service.requestTime = date;
                    service.mod = CloudMod.Gallery.getValue();
                    service.typeMark = 0; // 0-云查询，1-云对比
                }

                // Request id goes into f_requestid before sending, and the record is written only
                // in the success or error handlers.
                List<TaskField> taskFields = configTaskTuban.getTaskFields();
                for (TaskField field : taskFields) {
                    if (field.f_fieldname.equals("f_requestid")) {
                        field.setValue(requestId);
                        break;
                    }
                }

                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                }
                mProgressDialog.setTitle("请稍后...");
                mProgressDialog.show();

               // Registration runs in the Rx source, with threads chosen by
               // RxJavaUtil.transformerToMain; results reach the consumers below.
               Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
                     @Override
                     public void subscribe(ObservableEmitter<List<CloudService>> emitter) {
                         // Services are registered in order; the first failure emits an error with
                         // strErr and stops, so nothing is emitted as success.
                         for (CloudService service : cloudServices) {
                             String tagJson = CloudUtil.changeNotArrayDateToJson(service);

                             m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id,
                                     service.nodeId, service.requestId, service.tag, service.typeMark, service.bh,
                                     tagJson, service.centerLon, service.centerLat, CloudMod.valueOf(service.mod), strCloudAreaCode,
                                     strLocationName, returnId, strErr);

                             if (m_bResult == false) {
                                 emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                                 break;
                             }
                             // County name is looked up from the area code the server just
                             // returned.
                             PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                             boolean getCountyResult = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                             if (getCountyResult)
                                 service.regionName = countyInfo.name;
                             service.regionCode    = strCloudAreaCode.toString();
                             service.locationName = strLocationName.toString();
                             // 把影像纳入到统一管理
                             if (CloudDbManager.getInstance(mContext).isExistCloudId(service.id, strErr))
                                 CloudDbManager.getInstance(mContext).delCloudServiceFromDb(service.id, strErr);
                             // The local row under the temporary id is deleted before the id is
                             // replaced with the server's returnId.
                             service.id = returnId.toString();
                         }
                         // Success is emitted only when every registration succeeded.
                         if (m_bResult){
                             emitter.onNext(cloudServices);
                             emitter.onComplete();
                         }

                     }
                }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
                    @Override
                    public void accept(List<CloudService> cloudServices) {
                        // Each service is saved locally with state 0 before the record is updated.
                        for (CloudService service : cloudServices) {
                            service.state = 0;
                            CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                        }
                            mProgressDialog.dismiss();
                            final SuccessDialog dialog = new SuccessDialog(mContext);
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    dialog.dismiss();
                                }
                            });


                           // A failed record write is only logged; the status update below still
                           // runs.
                           if(!dataManager.updateData(configTaskTuban, " f_id =? ",
                                   new String[]{tuBanKeyValue.get("f_id")})){
                               Log.e("haha", "accept: "+strErr );
                           }

                            // Status "4" moves to "5" in both the cache and the TaskField, and the
                            // record is written again.
                            if(tuBanKeyValue.get("f_status").equals("4")){
                                tuBanKeyValue.put("f_status","5");
                                for (TaskField field : configTaskTuban.getTaskFields()) {
                                    if (field.f_fieldname.equals("f_status")) {
                                        field.setValue(5);
                                        break;
                                    }
                                }
                                dataManager.updateData(configTaskTuban, " f_id =? ",
                                        new String[]{tuBanKeyValue.get("f_id")});
                            }

                            // Second dialog closes after 3.5 s, then the detail screen is
                            // refreshed with the saved shape and region buffers and this screen
                            // closes.
                            final SuccessDialog dialog1 = new SuccessDialog(mContext,String.valueOf(15));
                            dialog1.setCancelable(false);
                            dialog1.setCanceledOnTouchOutside(false);
                            dialog1.show();
                            Observable.timer(3500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) {
                                    dialog1.dismiss();
                                    String wktStr;
                                    if(isShape1){
                                        wktStr = tuBanKeyValue.get("f_shape1");
                                    }else {
                                        wktStr = tuBanKeyValue.get("f_shape");
                                    }
                                    if(taskInfo.isUseNewDetail()){
                                        mUiMgr.getConfigTaskTubanNewDetail().refreshLayerDatas(wktStr, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                        mUiMgr.getConfigTaskTubanNewDetail().refreshNavIcon();
                                        mUiMgr.getConfigTaskTubanNewDetail().resetCloudIcon();
                                    }else {
                                        mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(wktStr, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
                                        mUiMgr.getConfigTaskTubanDetail().refreshNavIcon();
                                        mUiMgr.getConfigTaskTubanDetail().resetCloudIcon();
                                    }
                                    backBtnClick();
                                }
                            });
                    }
                }, new Consumer<Throwable>() {
                    // Any error hides the progress dialog, shows a message, and saves the record
                    // without a request id.
                    @Override
                    public void accept(Throwable throwable) {
                        mProgressDialog.dismiss();
                        // A message about the query permission range gets a specific centred
                        // toast; others are shown as they are.
                        if (throwable.getMessage().contains("云查询权限范围")) {
                            ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                        } else {
                            ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                        }
                        saveGalleryAndRefresh(configTaskTuban);
                    }
                });

            }
        }
    }


    /**
     * 设置标绘模式
     *
     * @param type
     *            1 表示 定点，2 表示多边形
     */
    private void setData(int type) {
        // Point mode hides the polygon controls and shows the centre crosshair, which
        // finishAndSendCloud uses as the centre of the generated ring.
        this.mType = type;
        if (mType == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            // Location older than 60 s is still used to centre the map, but with a warning.
            GeoPoint geoPoint = myLocationOverlay.getGeoPoint();
            if ((geoPoint != null)
                    && (geoPoint.getLatitudeE6() != 0)
                    && (geoPoint.getLongitudeE6() != 0)) {
                if ((System.currentTimeMillis() - myLocationOverlay
                        .getLastGarralinTime()) > 60000L) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }

                ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), 0.5f);
            } else {
                // 无有效定位时以账号中心点为焦点
                if (mApp.getMyAccount() != null
                        && mApp.getMyAccount().dCenterLon > 0
                        && mApp.getMyAccount().dCenterLat > 0) {
                    // Without a usable fix, the account's centre, if positive, is converted to a
                    // GeoPoint in microdegrees and used as the focus.
                    geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6),
                            (int) (mApp.getMyAccount().dCenterLon * 1e6));
                    ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), 0.5f);
                }
            }
        }
    }


    /**
     * Shows the base map switcher as a focusable popup below the layer button, shifted 136 dp to
     * the left.
     */
    private void showPopLayer(View v) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow pw = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(pw, popView);
        pw.setTouchable(true);
        // Background drawable and outside-touch setting let a tap outside close the popup.
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pw.setAnimationStyle(R.style.AnimationAlpha);
        pw.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * Visible only while the layout exists and is shown.
     */
    @Override
    protected boolean isVisible() {
        if (mPlotAreaLayout != null) {
            return mPlotAreaLayout.getVisibility() == View.VISIBLE;
        }
        return false;
    }

    /**
     * Alternative coordinate input in a full-screen popup that is built once and reused; parsing
     * follows the same rules as formatCoor, and accepted points are replayed through clickMap and
     * then zoomed into view.
     */
    private void showPopViewGroup(View view) {
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            et_group = (EditText) popViewGroup.findViewById(R.id.et_group);
            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowGroup.dismiss();
                }
            });
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty or blank input is refused before parsing.
                    if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                    List<Double> coordinates = new ArrayList<>();
                    String input = et_group.getText().toString().trim();
                    Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(input);
                    while (matcher.find()) {
                        String s = matcher.group(0);
                        coordinates.add(Double.parseDouble(s));
                    }

                    // Needs a non-zero, even count of numbers, read as longitude, latitude pairs.
                    if(coordinates.size() == 0 || coordinates.size() % 2 == 1){
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }


                    // A last pair equal to the first pair is dropped as the closing point.
                    if (coordinates.size() > 3 &&  coordinates.get(0).equals(coordinates.get(coordinates.size() - 2)) && coordinates.get(1).equals(coordinates.get(coordinates.size() - 1))) {
                        //去掉与起点重复的终点坐标
                        coordinates.remove(coordinates.size() - 1);
                        coordinates.remove(coordinates.size() - 1);
                    }
                    List<MapPos> newPolygonPoints = new ArrayList<>();
                    for (int j = 0; j < coordinates.size(); ) {
                        // Longitude must be within 70 to 140 and latitude within 0 to 60, else
                        // nothing is drawn.
                        if (coordinates.get(j) < 70 || coordinates.get(j) > 140) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        if (coordinates.get(j + 1) < 0 || coordinates.get(j + 1) > 60) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        newPolygonPoints.add(new MapPos(coordinates.get(j), coordinates.get(j + 1)));
                        j = j + 2;

                    }

                    if (!MissionUtils.isNotSelfIntersecting(newPolygonPoints)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }

                    // Points are replayed without checking isCover or isIllegal, so rejected
                    // points are just skipped.
                    for (int i = 0; i < newPolygonPoints.size(); i++) {
                        clickMap(newPolygonPoints.get(i));
                    }
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });

            popupWindowGroup = new PopupWindow(popViewGroup,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            // On dismiss, the text is cleared and the keyboard hidden twice, the second time after
            // 333 ms.
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    et_group.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333);
                }
            });

            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowGroup.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            popupWindowGroup.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        }
        // Keyboard is shown 333 ms after the popup opens, on a Timer thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//显示软键盘
                imm.showSoftInput(et_group, 0);
            }
        }, 333);
    }

    /**
     * Fits the map to the given positions within the screen area between the status bar and 90 dp
     * above the bottom, without animation.
     */
    private void zoomToBound(List<MapPos> mapPosList) {
        ArrayList<GeoPoint> mapBoundPoints = new ArrayList<>();
        GeoPoint geoPoint;
        for (int i = 0; i < mapPosList.size(); i++) {
            geoPoint = PubDef.MapPos84ToGeoPoint(mapPosList.get(i));
            mapBoundPoints.add(geoPoint);
        }
        // Positions are converted to GeoPoints because MapUtil builds bounds from them.
        MapBounds bounds = MapUtil.getMapBounds(m_proj, mapBoundPoints);
        ScreenPos minPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos maxPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(minPos, maxPos);
        mMapView.moveToFitBounds(bounds, screenBounds, false, 0);

    }

    @Override
    protected void addLayout() {
        // First call builds the view through initUI; later calls only show it again, so setData
        // must come after the first addLayout, since it uses views found in initUI.
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams btnParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, btnParams);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Layers and state are torn down before the layout is left; the base class then pops this
        // screen.
        destroyLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();
        // If the screen now on top is SnapDetailMgr, it refocuses the map on its item.
        if (mUiMgr.getEntries().size() != 0) {
            List<BaseLayout> btnLayouts = mUiMgr.getEntries();
            BaseLayout lastLayout = btnLayouts.get(btnLayouts.size() - 1);
            if (lastLayout instanceof SnapDetailMgr) {//底部还有二级界面显示到地图中心
                ((SnapDetailMgr) lastLayout).focusAndZoomToGallery();
            }
        }
    }

    /**
     * Removes the view and map layers and drops all drawing state and finished rings; setData must
     * run again to recreate layers and lists before any drawing.
     */
    @Override
    public void destroyLayout() {
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }

        // Disabled and dropped, so map clicks no longer reach clickMap.
        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setEnabled(false);
            mNewPolygonOverlay = null;
        }

        // Lists become null, so any drawing code run before the next setData would fail.
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_polygon = null;
        m_text = null;

        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        // Each layer is removed from the map before its reference and data source are dropped.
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

        // polygons is cleared but kept, so savePolygon reuses the same map later.
        if (polygons != null) {
            polygons.clear();
        }

        map_iv_auto_add_point.setSelected(false);

    }

    /**
     * Hides the screen and takes its layers off the map while keeping their data, and saves the
     * camera so showLayoutFromStack can restore both.
     */
    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        // Only the layers are removed; data sources, lists and finished rings stay for when the
        // screen returns.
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

    /**
     * Main entry: loads the record and task, opens the data manager, caches key fields and resets
     * the screen to polygon mode with fresh styles and layers; it needs the view from addLayout
     * and a non-empty field list.
     */
    public void setData(ConfigTaskInfo configTaskInfo, ConfigTaskTuban configTaskTuban, boolean shape1, int type) {
        this.isShape1 = shape1;
        this.taskInfo = configTaskInfo;
        this.configTaskTuban = configTaskTuban;
        // Table name and database file come from the first field of the record.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        // Cache is rebuilt from the fields; f_id and shape values are cast to String, and f_status
        // is concatenated with "", so a null status becomes the text "null".
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue()+"");
            }
        }
        // Always starts in polygon mode; the type argument is not read here.
        mType = 2;
        plotAreaOperate.setVisibility(View.VISIBLE);
        // Styles are built before initLayer because drawing needs them.
        initGeometryStyle();
        initLayer();
        new_plot_point_center_iv.setVisibility(View.GONE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        // Records whose remark is "dcwy" hide the work area button.
        if ("dcwy".equals(configTaskInfo.f_remark)) {
            map_iv_locate_work_area.setVisibility(View.GONE);
        } else {
            map_iv_locate_work_area.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Variant without a task: taskInfo keeps the value from an earlier call, and later code reads
     * it for the remark, the business id and the detail screen choice.
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        this.isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        // Same data manager and cache setup as the main setData, with isShape1 forced to false.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + configTaskTuban.getTaskFields().get(0).f_tablename + ".db", configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue()+"");
            }
        }
        // Resets to polygon mode with fresh styles and layers, as the main setData does.
        mType = 2;
        plotAreaOperate.setVisibility(View.VISIBLE);
        new_plot_point_center_iv.setVisibility(View.GONE);
        initGeometryStyle();
        initLayer();
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * Attaches the layout, limits the visible map layers to the set used while drawing, hides
     * unrelated main screen buttons, and moves the scale bar.
     */
    @Override
    public void showLayout() {
        super.showLayout();

        addLayout();

        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);

        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();

        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * Attaches the layout again and re-adds the layers hiddenLayout removed, then restores the
     * saved camera.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();

        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));

    }

    /**
     * Warns that the drawn area is more than 1 km from a photo and lets the user continue or
     * redraw.
     */
    public AlertDialog showDialog(final onCheckListener listener) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        // Views are found after show(), since the dialog's content from setView is created when it
        // is shown.
        alertDialog.show();
        TextView contentTv = (TextView) alertDialog.findViewById(R.id.content_tv);
        TextView okTv = (TextView) alertDialog.findViewById(R.id.ok_tv);
        TextView resetWriteTv = (TextView) alertDialog.findViewById(R.id.reset_write_tv);

        contentTv.setText("您勾绘的范围距拍照点已超过" + 1 + "公里");
        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the dialog only when a listener was given.
                if (listener != null) {
                    listener.onOk();
                    alertDialog.dismiss();
                }
            }
        });

        resetWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReWrite();
                    alertDialog.dismiss();
                }
            }
        });
        return alertDialog;
    }

    /**
     * Holds one finished ring: its positions, drawn elements, delete marker and cached coordinate
     * lists and JTS polygon used by clickMap's overlap tests; the outer class replaces its element
     * fields directly when it redraws or moves a vertex.
     */
    class PlotArea {
        /**
         * Longitudes and latitudes in the same order as positions, as PositionPnpoly takes them.
         */
        private List<Double> xs = new ArrayList<>();
        private List<Double> ys = new ArrayList<>();
        private String name;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text text;
        private List<MapPos> positions;
        private Marker marker;
        private com.vividsolutions.jts.geom.Polygon wktPolygon;

        /**
         * name is the UUID key also used in the polygons map and the marker's metadata.
         */
        public PlotArea(String name, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text text, List<MapPos> positions, Marker marker) {
            this.name = name;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.text = text;
            this.positions = positions;
            this.marker = marker;
            // xs, ys and wktPolygon are computed from positions at construction. movePoint
            // refreshes them when a vertex is moved.
            for (MapPos mapPos : positions) {
                xs.add(mapPos.getX());
                ys.add(mapPos.getY());
            }

            // Needs at least three positions, as getWktPolygonByPos requires.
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

        public List<Double> getXs() {
            return xs;
        }

        public List<Double> getYs() {
            return ys;
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return wktPolygon;
        }

        public List<Line> getLines() {
            return lines;
        }

        public List<Point> getPoints() {
            return points;
        }

        public Text getText() {
            return text;
        }

        public List<Text> getTexts() {
            return texts;
        }
    }

    // Removes the clicked plot area and all of its map elements while in the default mode
    private class PlotAreaClickListener extends VectorElementEventListener{

        /**
         * Handles clicks on the polygon layer; returning true marks the click as handled.
         */
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
            // Deletion is blocked while a vertex is selected in adjust mode.
            if(POINTIN != DEFAULT){
                return false;
            }
            // Ring key comes from the clicked element's "ID" metadata, which savePolygon sets on
            // the delete marker.
            String id = clickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if(polygons == null){
                return false;
            }
            // Removes the marker, fill, area label, edges, edge labels and vertex markers before
            // dropping the entry, so nothing of the ring stays on the map.
            PlotArea plotArea =  polygons.get(id);
            if(plotArea != null) {
                m_vdsPolygon.remove(plotArea.getMarker());
                m_vdsPolygon.remove(plotArea.getPolygon());
                m_vdsPolygon.remove(plotArea.getText());

                List<Line> lines = plotArea.getLines();
                List<Text> texts = plotArea.getTexts();
                for(Line line: lines){
                    m_vdsLine.remove(line);
                }

                for(Text text: texts){
                    m_vdsLine.remove(text);
                }

                List<Point> points = plotArea.getPoints();
                for(Point point: points){
                    m_vdsPoint.remove(point);
                }
                polygons.remove(id);
                return true;
            }
            return false;
        }

    }

}
