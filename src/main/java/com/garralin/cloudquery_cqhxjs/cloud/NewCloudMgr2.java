/*
 * Lets the user mark a point or draw one or more polygons on the map, then sends them as cloud
 * query or analysis requests. setData picks point mode (mType 1) or polygon mode (mType 2); the
 * polygon path builds styles and three vector layers. Map taps reach clickMap through a
 * MapClickHandler; it checks each vertex, redraws the current shape, and savePolygon moves a
 * finished shape into the polygons map. In adjust mode, movePoint nudges one selected vertex. The
 * send and analyse paths build WKT, WKB, area and centre, submit on a worker thread, then save
 * locally, broadcast and leave the screen.
 */
package com.garralin.cloudquery_cqhxjs.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.ManagerHub;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import com.garralin.cloudquery_cqhxjs.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.view.CoordinateInputDialog;
import com.garralin.mobile.geometry.Geometry;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import java.util.Set;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.SharedPrefrencesUtil;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.concurrent.atomic.AtomicInteger;
import android.text.TextUtils;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import java.util.Date;
import java.util.UUID;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.util.Iterator;
import com.vividsolutions.jts.geom.MultiPolygon;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import com.garralin.mobile.core.Variant;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import android.text.Editable;
import android.widget.FrameLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_cqhxjs.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_cqhxjs.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.vividsolutions.jts.io.WKBReader;

/**
 * Extends BaseLayout, whose mContext, mApp, mInflater and mUiContainer are used throughout.
 * mContext is cast to MainActivity and FragmentActivity, so this layout works only inside that
 * activity. Drawn positions are kept as lon/lat MapPos values and go through m_proj.fromWgs84 only
 * when a map element is built from them.
 */
public class NewCloudMgr2 extends BaseLayout {
    private TextView tv_title;
    private View back;
    private View backView;


    private View confirm;
    private MapView mMapView;
    /**
     * Camera focus and zoom saved by hiddenLayout and put back by showLayoutFromStack, so coming
     * back to this screen shows the same part of the map.
     */
    private float mZoomLevel;
    private MapPos mCenterPos;
    private ImageView map_iv_auto_add_point;
    private ImageView iv_switch_point;
    private ImageView iv_multipolygon;
    private ImageView iv_layer;
    private ImageView iv_revoke;
    private LocationOverlay myLocationOverlay;
    /**
     * WKT given to setData(String, int). Its outer ring is replayed vertex by vertex through
     * clickMap, which rebuilds the shape so it can be edited like a drawn one.
     */
    private String mShapeWkt = null;
    /**
     * When true, point-mode requests are centred on myLocationOverlay's position instead of the
     * map focus. The single-coordinate input sets it to false before moving the map.
     */
    private boolean mIsSendLocatePoint = false;
    /**
     * Receives every single map tap as a lon/lat position. Its listener is swapped: clickMap while
     * drawing, a listener that does nothing in adjust mode, so taps then select vertices instead
     * of adding them. It is null after destroyLayout.
     */
    private com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler mNewPolygonOverlay = null;

    /**
     * Base projection taken from MainActivity. fromWgs84 turns stored lon/lat positions into map
     * coordinates for drawing, and toWgs84 turns tap and element positions back for storing and
     * matching.
     */
    private Projection m_proj;
    /**
     * Three sources, each shown by one layer. The point source holds vertex markers; the line
     * source holds edges and their distance labels; the polygon source holds fills, area labels
     * and delete markers. initLayer creates them and destroyLayout sets them to null.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Built by initGeometryStyle. pointStyle is for ordinary vertices, lastPointStyle for the
     * newest vertex of a shape, and selectPointStyle for the vertex picked in adjust mode.
     */
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private PointStyle pointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    /**
     * The current, unsaved shape. m_pointList holds its lon/lat positions and m_points the
     * matching map Points at the same indexes. Once there are n ≥ 3 positions, m_lines and
     * m_texts_distance each hold n−1 consecutive edges followed by one closing edge from the first
     * to the last position.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;
    /**
     * Fill and area label of the current shape. Each redraw replaces them, and movePoint removes
     * the old ones from m_vdsPolygon by these references.
     */
    private Polygon m_polygon = null;
    private Text m_text = null;

    private View backGroup;
    private View confirmGroup;
    /**
     * Values for mFromTag. backBtnClick compares mFromTag with the literals 1 and 2 to decide what
     * the map shows after leaving.
     */
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private int mFromTag;
    /**
     * getMoveLat and getMoveLng use literals worked out from this radius rather than reading the
     * field. movePoint passes a step of 1, equal to MOVE_LENGTH.
     */
    public static final double MOVE_LENGTH = 1d;
    public static final double EARTH_RADIUS = 6378137;
    /**
     * MOVE_* match the direction codes movePoint switches on, and TYPE_* match mType. The code
     * compares both against the literal numbers rather than these names.
     */
    public final static int MOVE_TOP = 1;
    public final static int MOVE_BOTTOM = 2;
    public final static int MOVE_LEFT = 3;
    public final static int MOVE_RIGHT = 4;
    public final static int TYPE_POINT = 1;
    public final static int TYPE_POLYGON = 2;
    /**
     * 1 for point mode, 2 for polygon mode. A map tap or an auto-add tap while in point mode
     * switches it to 2 on the spot.
     */
    private int mType;
    private View ly_view_move;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_move_close;
    private ImageView iv_clear;
    private View operateView;
    private ImageView pointView;
    private View tipView;
    private View tipView2;


    private View popViewTips;
    private View popViewPoint;
    private View popViewGroup;
    /**
     * Result of the last server call. It is written on worker threads and read by mHandler or by
     * runnables posted after the write. strErr gathers the error text of those calls and of the
     * database helpers.
     */
    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    /**
     * Output buffers of addNewCloudQuery: area code, location name and the id the server assigns.
     * They are reused across calls, so each service in a batch reads them right after its own
     * call.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private PopupWindow popupWindowTips;
    private PopupWindow popupWindowPoint;
    private PopupWindow popupWindowGroup;

    private EditText latDu;
    private EditText latFen;
    private EditText latMiao;
    private EditText lonDu;
    private EditText lonFen;
    private EditText lonMiao;
    private ImageView iv_adjust;
    /**
     * The vertex chosen in adjust mode: its lon/lat position, the Point drawn for it in
     * selectPointStyle, and its index. Depending on POINTIN, the index is into m_pointList or into
     * the positions of polygons.get(polygonKey). selectIndex −1 means nothing is chosen.
     */
    private MapPos selectMapPos;
    private Point selectPoint;
    private int selectIndex = -1;
    /**
     * Set when the user closes a tip, so leaving adjust mode does not show that tip again. setData
     * resets them.
     */
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;
    /**
     * Key in polygons of the saved polygon whose vertex is selected. It is read only while POINTIN
     * is POINT_IN_POLYGONS.
     */
    private String polygonKey;
    /**
     * Saved polygons keyed by a random UUID; the same UUID is stored as the "ID" metadata of the
     * polygon's delete marker. The first savePolygon creates the map as a Hashtable, so it stays
     * null until then.
     */
    private Map<String, CloudPolygon> polygons;
    /**
     * Says which list selectIndex refers to. DEFAULT is static, so it already holds 113 when this
     * instance field is set, even though it is declared further down.
     */
    private int POINTIN = DEFAULT;
    /**
     * Set by clickMap for the last position it was given. isCover means the position touches a
     * saved polygon; isIllegal means it makes the shape self-intersect. Both are reset at the
     * start of each call, so callers read them right after each call.
     */
    private boolean isCover;
    private boolean isIllegal;
    private PopupWindow popupWindowChoose;
    private ViewGroup mNewCloudLayout;
    /**
     * Services for the request in progress, filled by newAddCloudInfos or showAnalysePopuoWindow.
     * The worker thread in newAddCloudInfos reads this field when it runs, not a copy taken
     * earlier.
     */
    private List<CloudService> cloudServices;
    private ImageView iv_stand_point;
    private NiceVideoPlayer videoView;
    private View advCheckView;
    private ImageView iv_advCheck;
    private ImageView iv_help;
    private Button btn_send;
    private Button btn_analyse;
    /**
     * When true, mHandler follows a successful basic request with newAddAdvCloudInfo. advCheckView
     * toggles it, and destroyLayout sets it back to true.
     */
    private static final boolean NEED_ADV_DEF = true;
    private boolean mNeedAdv = NEED_ADV_DEF;
    /**
     * Running estimate summed from CloudUtil.getQueryTime values. Each submit path resets it to 0
     * before starting.
     */
    private int mNeedQueryTime = 0;
    private static final int REQUEST_BASIC_CLOUD_NEW = 0x01;
    private static final int REQUEST_ADV_CLOUD_NEW = 0x02;

    /**
     * Values for POINTIN: a vertex of a saved polygon, a vertex of the current shape, or no
     * selection.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    private EditText et_group;
    private ImageView iv_tip_close;
    private ImageView iv_tip_close2;
    private ImageView iv_input_coord_group;
    private TextView tv_tip;
    private TextView tv_tip2;
    /**
     * Created on the first submit and reused afterwards. It is shown before a worker starts and
     * dismissed on that worker's failure or success path.
     */
    private ProgressDialog mProgressDialog;

    // what == 1: result of the basic cloud query request; what == 2: result of the advanced one
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reply to the basic request. m_bResult and the area-code and location-name buffers
            // were filled by addNewCloudQuery on the worker thread before this message was sent.
            if (msg.what == 1) {
                // On failure the text gathered in strErr is shown for 4000 ms. The user stays on
                // the screen with the drawing kept, so the send can be retried.
                if (!m_bResult) {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "新增云查询请求失败：" + String.valueOf(strErr), 4000);
                } else {
                    CloudService cloudService = (CloudService) msg.obj;
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // regionName is set only when the area code is found in the user database.
                    // regionCode and locationName are copied from the buffers either way.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
                            countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    cloudService.state = 0;
                    // Adds the estimate for the basic query; newAddAdvCloudInfo adds more when the
                    // advanced step runs.
                    mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(1);
                    // With the advanced option, the basic record is saved and the progress dialog
                    // stays up. The advanced worker then replies with what 2, and that branch
                    // closes the dialog and leaves the screen.
                    if (mNeedAdv) {
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                        }
                        newAddAdvCloudInfo(cloudService);
                    } else {
                        mProgressDialog.dismiss();
                        final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        // Closes the success dialog after 3.5 s on the main thread. The screen
                        // itself is left right away by backBtnClick below.
                        Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                dialog.dismiss();
                            }
                        });
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                        }
                        // Broadcast with the action basic.cloud.add, sent after the record has
                        // been written, so receivers can read it from the local database.
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        backBtnClick();
                    }
                }
            } else if (msg.what == 2) {
                // Reply from newAddAdvCloudInfo. msg.obj is the child request, whose parentId
                // holds the basic request's id.
                mProgressDialog.dismiss();
                // The child request is written to the local database only when the last server
                // call in its chain returned true.
                if (m_bResult) {
                    CloudService cloudService = (CloudService) msg.obj;
                    cloudService.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                    }
                }
                final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        dialog.dismiss();
                    }
                });
                mContext.sendBroadcast(new Intent("basic.cloud.add"));
                backBtnClick();
            }
        }
    };

    /**
     * The context must be the MainActivity that owns the map. The map view and the base projection
     * are fetched from it once, here.
     */
    public NewCloudMgr2(Context context, ViewGroup group, ManagerHub hub) {
        super(context, group, hub);
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getBaseProjection2();
    }

    // Marker with the delete icon, placed just above the centre of the drawn points
    private Marker addPolygonDeleteIv() {
        // Sums lon and lat over the current shape. m_pointList must not be empty; savePolygon
        // calls this only after checkIsPolygon has accepted at least three vertices.
        double sumY = 0.0;
        double sumX = 0.0;
        for (MapPos pos : m_pointList) {
            sumX += pos.getX();
            sumY = pos.getY() + sumY;
        }
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        builder.setScaleWithDPI(true);
        builder.setSize(20.0F);
        double centerX = sumX / m_pointList.size();
        // The 1e-06 offset is divided by the count as well. With 4 vertices the marker sits 2.5e-7
        // degrees north of the vertex average.
        double centerY = (1e-06 + sumY) / m_pointList.size();
        // The average is taken in lon/lat and then projected, so the marker stands near the mean
        // of the vertices, which for uneven shapes is not the area centroid.
        MapPos pos = m_proj.fromWgs84(new MapPos(centerX, centerY));
        MarkerStyle style = builder.buildStyle();
        return new Marker(pos, style);
    }

    // Shows the polygon area in mu (1 mu = 666.66 square metres) at the centre of the points
    private void addTextOverlay() {
        // Places the label at the plain average of the vertices; for a concave shape that point
        // can fall outside the fill.
        double sumY = 0.0;
        double sumX = 0.0;
        for (MapPos pos : m_pointList) {
            sumX += pos.getX();
            sumY = pos.getY() + sumY;
        }
        DecimalFormat format = new DecimalFormat("##0.00");
        // Example: an area of 6666.6 square metres shows as 10.00亩. The new Text is kept in m_text
        // so movePoint can take it off the source before redrawing.
        m_text = new Text(m_proj.fromWgs84(new MapPos(sumX / m_pointList.size(), sumY / m_pointList.size())), textStyle,
                format.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    /**
     * Swaps the newest vertex's Point for one drawn with pointStyle, at the same index in m_points
     * and in the data source, so m_points stays parallel to m_pointList. clickMap calls it before
     * appending, because the new vertex takes over lastPointStyle.
     */
    private void changeLastPointToNormal() {
        // Does nothing while either list is empty, as before the first vertex of a shape.
        if (m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0) {
            int lastIndex = m_points.size() - 1;
            Point oldPoint = m_points.get(lastIndex);
            MapPos pos = m_pointList.get(m_pointList.size() - 1);
            Point newPoint = new Point(m_proj.fromWgs84(pos), pointStyle);
            m_vdsPoint.remove(oldPoint);
            m_points.remove(lastIndex);
            m_vdsPoint.add(newPoint);
            m_points.add(lastIndex, newPoint);
        }
    }

    /**
     * The reverse of changeLastPointToNormal: redraws whichever vertex is now last with
     * lastPointStyle. clickMap uses it after rejecting a candidate, and revoke after removing the
     * newest vertex.
     */
    private void changeNormalPointToLast() {
        if (m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0) {
            int lastIndex = m_points.size() - 1;
            Point oldPoint = m_points.get(lastIndex);
            MapPos pos = m_pointList.get(m_pointList.size() - 1);
            Point newPoint = new Point(m_proj.fromWgs84(pos), lastPointStyle);
            m_vdsPoint.remove(oldPoint);
            m_points.remove(lastIndex);
            m_vdsPoint.add(newPoint);
            m_points.add(lastIndex, newPoint);
        }
    }

    /**
     * Shows a centred toast and returns false when there are fewer than three vertices or
     * MissionUtils.isSimpleClosedPolygon rejects the shape. The count is tested first, so a short
     * list never reaches the shape test.
     */
    private boolean checkIsPolygon() {
        boolean isPolygon = false;
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
        } else if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
        } else {
            isPolygon = true;
        }
        return isPolygon;
    }

    /**
     * Empties the current shape, its map elements and the selection, and, unlike revoke, removes
     * every saved polygon too. initLayer must have run first, because it creates the lists and
     * sources cleared here.
     */
    private void clear() {
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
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
     * Adds one lon/lat vertex to the current shape if it passes the overlap and self-intersection
     * checks, then rebuilds all three sources. The position is first rounded to seven decimals:
     * 116.123456789 becomes 116.1234568, and the unrounded value is the second argument of
     * StringUtil.getDouble. A rejection leaves the shape unchanged and sets isCover or isIllegal.
     * Used for map taps, typed coordinates, the located position and WKT replay.
     */
    private void clickMap(final MapPos mapPos) {
        //保留七位小数
        MapPos pos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapPos.getX()), mapPos.getX()), StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapPos.getY()), mapPos.getY()));
        // Each call starts with both flags clear, so they describe only the position passed in
        // this call.
        isCover = false;
        isIllegal = false;
        //如果所有多边形为null，或者为空
        if (polygons == null || polygons.size() == 0) {

        } else {
            // Each saved polygon is tested in turn. First, does the new position lie inside it?
            // Then, with one vertex drawn, does the new segment cross it; with two or more, does
            // the shape including the new vertex overlap it? The first hit stops the method.
            for (Map.Entry<String, CloudPolygon> entry : polygons.entrySet()) {
                //逐个取出已绘制的多边形
                CloudPolygon value = entry.getValue();
                // Point-in-polygon test on the saved polygon's xs and ys lists, which movePoint
                // keeps in step with its positions.
                if (MultiPolygonCheackUtil.PositionPnpoly(value.getXs().size(), value.getXs(), value.getYs(), pos.getX(), pos.getY())) {
                    //在主线程中显示提示
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    isCover = true;
                    // Returns before anything is appended, so the current shape, its styles and
                    // the data sources stay exactly as they were.
                    return;
                } else {
                    if (m_pointList != null && m_pointList.size() > 0) {
                        // A copy of the current positions plus the candidate, so the overlap
                        // checks never touch m_pointList itself.
                        List<MapPos> list = new ArrayList<>();
                        for (MapPos pos1 : m_pointList) {
                            list.add(pos1);
                        }
                        list.add(pos);
                        //绘制线相交的相交判断
                        if (m_pointList.size() == 1) {
                            // With one vertex drawn the list has two positions, and
                            // getWktLineByPos closes them back to the first: A-B-A. A line is used
                            // because two points cannot form a ring.
                            LineString lineString = getWktLineByPos(list);
                            if (value.getWktPolygon().intersects(lineString)) {
                                //在主线程中显示提示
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
                        //绘制多边形相交的判断
                        else if (m_pointList.size() >= 2) {
                            // With two or more vertices the candidate shape has at least three
                            // positions, enough for a JTS ring. For example, 2 drawn plus the new
                            // one gives a triangle whose ring has four coordinates.
                            com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(list);
                            if (polygon.intersects(value.getWktPolygon())) {
                                //在主线程中显示提示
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


        // The previous newest vertex loses lastPointStyle before the candidate is appended. If the
        // candidate is then rejected, changeNormalPointToLast puts the style back.
        changeLastPointToNormal();
        // 将点添加到缓存列表
        m_pointList.add(pos);
        Point newPoint = new Point(m_proj.fromWgs84(pos), lastPointStyle);
        // 判断是否自相交
        boolean isNotSelfIntersecting = com.garralin.cloudquery_cqhxjs.image.MissionUtils.isNotSelfIntersecting(m_pointList);
        // The self-intersection check runs on the whole list with the candidate already appended.
        if (isNotSelfIntersecting) {
            // 将新点添加到点列表
            m_points.add(newPoint);
            // 线多于两条时移除最后一条（闭合线）
            if (m_lines.size()>2) {
                // Drops the closing edge before new edges are added. Trace: with 3 vertices
                // m_lines is [e01, e12, c02]. Adding a 4th removes c02, appends e23, then appends
                // c03. With 2 vertices m_lines holds one entry, so nothing is removed.
                m_lines.remove(m_lines.size()-1);
            }
            // 移除文字
            if (m_texts_distance.size()>2) {
                // The same trimming for the distance labels, which run parallel to m_lines.
                m_texts_distance.remove(m_texts_distance.size() - 1);
            }
            // 添加距离文字与线
            if (m_pointList.size()>=2) {
                // New edge from the previous last vertex to the candidate, with its distance label
                // at the midpoint.
                MapPos last2Pos = m_pointList.get(m_pointList.size() - 2);
                MapPos last1Pos = m_pointList.get(m_pointList.size() - 1);
                Line distanceLine = MapUtil.getLine(m_proj, last2Pos, last1Pos, lineStyle);
                Text distanceTextOverlay = getText(last2Pos, last1Pos);
                m_lines.add(distanceLine);
                m_texts_distance.add(distanceTextOverlay);
            }
            //至少3个点才能确定多边形
            //新添加线是模拟多边形闭合效果
            if (m_pointList.size()>2){
                // Closing edge from the first vertex to the new last one; with 3 vertices this is
                // c02 in the trace above.
                MapPos last2Pos = m_pointList.get(0);
                MapPos last1Pos = m_pointList.get(m_pointList.size() - 1);
                Line distanceLine = MapUtil.getLine(m_proj, last2Pos, last1Pos, lineStyle);
                Text distanceTextOverlay = getText(last2Pos, last1Pos);
                m_lines.add(distanceLine);
                m_texts_distance.add(distanceTextOverlay);
            }
            // 清空数据源
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();

            //刷新已绘制的矢量面
            refreashGWMultiPolygons(polygons);

            // 批量添加点
            for (Point p : m_points) {
                m_vdsPoint.add(p);
            }
            for (Line l : m_lines) {
                m_vdsLine.add(l);
            }
            // 批量添加文字
            for (Text t : m_texts_distance){
                m_vdsLine.add(t);
            }
            // A fill and area label appear only once there are three vertices.
            if (m_pointList.size() >= 3) {
                // 绘制面
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                // 绘制文字
                addTextOverlay();
            }
        } else {
            //在主线程中显示提示
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            // The candidate was appended to m_pointList but never to m_points, so only the
            // position list needs the removal below.
            isIllegal = true;
            // 由于点不符合规则，将其删除
            m_pointList.remove(m_pointList.size() - 1);
            // 因为最新点不符合规则，因此把上一个点重新高亮显示
            changeNormalPointToLast();
        }
    }
    /**
     * Reads every unsigned decimal number in input as a flat list and pairs them as lon, lat;
     * commas, spaces and any other text are ignored. Converted positions are appended to list.
     * Returns true, or shows a toast and returns false. Example: "116.1,39.2 116.3,39.2
     * 116.3,39.4" yields three positions.
     */
    private boolean formatCoor(String input, List<MapPos> list) {
        List<Double> ids = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            ids.add(Double.parseDouble(matcher.group(0)));
        }
        //坐标数值个数须为非零偶数
        if (ids.size() == 0 || ids.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }

        // Drops a repeated closing pair. Example: 116 39 117 39 117 40 116 39 has eight numbers
        // and its last pair equals the first, so the list is cut to six. The check needs at least
        // two pairs.
        if (ids.size() > 3) {
            if (ids.get(0).equals(ids.get(ids.size() - 2)) && ids.get(1).equals(ids.get(ids.size() - 1))) {
                ids.remove(ids.size() - 1);
                ids.remove(ids.size() - 1);
            }
        }

        for (int i = 0; i < ids.size(); i = i + 2) {
            // Longitude must lie in 70…140 and latitude in 0…60, both inclusive. The first pair
            // out of range stops parsing with a toast.
            if (ids.get(i) < 70 || ids.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            if (ids.get(i + 1) < 0 || ids.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            // When the app draws in GCJ-02, typed WGS84 values are shifted before they are stored,
            // so they match positions coming from map taps.
            MapPos mappos = new MapPos(ids.get(i), ids.get(i + 1));
            //坐标系转换
            list.add(mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02(mappos) : mappos);
        }
        //自相交判断
        boolean isNot_IntersectingRectangle = com.garralin.cloudquery_cqhxjs.image.MissionUtils.isNotSelfIntersecting(list);
        // Runs on the complete list, so a crossing anywhere rejects the whole input before any
        // vertex is drawn.
        if(!isNot_IntersectingRectangle){
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * Degrees of latitude for a distance. The literal equals 180 / (π × 6378137), the EARTH_RADIUS
     * value, about 1 / 111319.49. A 1-unit step moves about 8.98e-6 degrees.
     */
    public static double getMoveLat(double moveDistance) {
        return 8.983152841195214e-06 * moveDistance;
    }

    /**
     * Degrees of longitude for a distance at latitude curLat. 2.0037508342789244E07 equals π ×
     * 6378137, so one unit spans 180 / (π × 6378137 × cos φ) degrees. Example: at 60° the cosine
     * is 0.5, giving about 1.797e-5 degrees, twice the equator value.
     */
    public static double getMoveLng(double curLat, double moveDistance) {
        return 180.0 / (2.0037508342789244E07 * Math.cos(Math.toRadians(curLat))) * moveDistance;
    }

    /**
     * Next serial number for an analysis request: one above what getLastAnalyseBh returns. Any
     * error text goes to strErr.
     */
    private int getNewAnalyseBh() {
        return CloudDbManager.getInstance(mContext).getLastAnalyseBh(strErr) + 1;
    }

    /**
     * Next serial number for a query request: one above what getLastCloudBh returns.
     */
    private int getNewCloudBh() {
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    /**
     *  绘制两点之间的距离
     * @param mapPos1 84坐标系
     * @param mapPos2 84坐标系
     */
    private Text getText(MapPos mapPos1, MapPos mapPos2) {
        // The label sits at the average of the two lon/lat positions. Distances above 1000 are
        // shown in kilometres with two decimals, others in metres: 1234.5 gives 1.23千米, 850 gives
        // 850.00米. A new style is built on every call.
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false);
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        //计算两点间的距离（米）
        float distance = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(mapPos1), PubDef.MapPos84ToGeoPoint(mapPos2));
        String sDistance = distance > 1000 ? decimalFormat.format((double) (distance / 1000)) + "千米" : decimalFormat.format((double) distance) + "米";
        Text text = new Text(m_proj.fromWgs84(new MapPos((mapPos1.getX() + mapPos2.getX()) / 2, (mapPos1.getY() + mapPos2.getY()) / 2)),
                textStyleBuilder.buildStyle(), sDistance);
        return text;
    }

    /**
     * 获取图斑级标注 这里选择图斑的中心点作为标注点
     * @param mapPoses wgs84
     */
    private Text getTextOverlay(List<MapPos> mapPoses) {
        // Builds the area label for a saved polygon. It uses the same vertex average and 666.66
        // divisor as addTextOverlay, but returns the Text instead of adding it, so the caller
        // decides where it goes.
        double sumX = 0;
        double sumY = 0;
        for (MapPos pos : mapPoses) {
            sumX += pos.getX();
            sumY += pos.getY();
        }
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        //转成亩 1 亩=666.66 平方米
        String area = decimalFormat.format(Spatialcalculate.toAreaMapPos(mapPoses) / 666.66) + "亩";
        Text text = new Text(m_proj.fromWgs84(new MapPos(sumX / mapPoses.size(), sumY / mapPoses.size())),
                textStyle, area);
        return text;
    }

    /**
     * Copies the positions into JTS coordinates and appends the first one again, so [A, B] becomes
     * A-B-A. The list must not be empty. Only clickMap's overlap test uses it.
     */
    private LineString getWktLineByPos(List<MapPos> posList) {
        int count = posList.size() + 1;
        Coordinate[] coordinates = new Coordinate[count];
        for (int i = 0; i < posList.size(); i++) {
            coordinates[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        coordinates[count - 1] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        return factory.createLineString(coordinates);
    }

    /**
     * Builds a closed JTS polygon without holes, in lon/lat as stored. posList needs at least
     * three positions: JTS requires a linear ring of four or more coordinates, so a shorter list
     * makes createLinearRing throw.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> posList) {
        int count = posList.size() + 1;
        Coordinate[] coordinates = new Coordinate[count];
        for (int i = 0; i < posList.size(); i++) {
            coordinates[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        coordinates[count - 1] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        LinearRing linearRing = factory.createLinearRing(coordinates);
        return factory.createPolygon(linearRing, null);
    }

    /**
     * Wires every control of the layout. Many handlers first check iv_adjust.isSelected() and
     * refuse to run in adjust mode, because selectIndex and selectPoint index into the very lists
     * those actions would change.
     */
    private void initClick(){
        // The first tap switches point mode to polygon mode if needed and marks the button. A tap
        // while it is still marked adds the located position as a vertex through locateManage. Any
        // map tap unmarks it again; see initLayer.
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if (mType==1){
                   mType=2;
                   selectIndex = -1;
                   selectPoint = null;
                   selectMapPos = null;
                   // The view changes are queued through mHandler rather than made inline.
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
               if (map_iv_auto_add_point.isSelected()){
                   locateManage();
               }else {
                   map_iv_auto_add_point.setSelected(true);
               }
            }
        });

        iv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showVideoTipsPopView(mNewCloudLayout);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        // Closing a tip records it, so iv_move_close does not show it again when adjust mode ends.
        iv_tip_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView.setVisibility(View.GONE);
                isGoneTipView= true;
            }
        });

        iv_tip_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipView2.setVisibility(View.GONE);
                isGoneTipView2= true;
            }
        });

        // 影像
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopLayer(view);
            }
        });

        //输入坐标组
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shape changes are refused while a vertex is selected for adjustment. Past this
                // check, clear() wipes the current shape and all saved polygons before the dialog
                // opens, even if the user then cancels it.
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // 清空以前的数据
                clear();
                final FragmentManager manager = ((FragmentActivity)mContext).getSupportFragmentManager();
                final CoordinateInputDialog dialog = new CoordinateInputDialog();
                dialog.setContext(mContext);
                dialog.show(manager,"");
                dialog.setListener(new CoordinateInputDialog.OnInputListener() {
                    @Override
                    public void onInput(String text) {
                        // Splits on ASCII or full-width semicolons, and each segment becomes one
                        // polygon. Example: two coordinate lists joined by ； give two saved
                        // polygons.
                        String[] temp_texts = text.split(";|；");
                        // With several segments, each is parsed, drawn vertex by vertex through
                        // clickMap and saved. Each later segment is therefore checked against the
                        // polygons already saved.
                        if (temp_texts.length>1){
                            outer:
                            for (int h=0;h<temp_texts.length;h++){
                                List<MapPos> poss = new ArrayList<>();
                                if (!formatCoor(temp_texts[h],poss)){
                                    // Returning here skips the dismiss and the delayed toasts
                                    // below, so the dialog stays open.
                                    return;
                                }
                                if (mType==1){
                                    setData(2,mFromTag);
                                }
                                for (int i=0;i<poss.size();i++){
                                    clickMap(poss.get(i));
                                    // An overlap or self-intersection on any vertex stops all
                                    // segments; polygons saved from earlier segments stay.
                                    if (isCover||isIllegal){
                                        break outer;
                                    }
                                }
                                if (m_pointList.size()>0){
                                    zoomToBound(m_pointList);
                                }
                                // A segment that does not form a valid polygon is not saved. On
                                // the last segment the loop ends and the dialog closes with the
                                // shape left drawn; otherwise the method returns with the dialog
                                // still open.
                                boolean isOk = checkIsPolygon();
                                if (!isOk){
                                    if (h==temp_texts.length-1){
                                        break;
                                    }else {
                                        return;
                                    }
                                }
                                //保存
                                savePolygon();
                            }
                        }else {
                            // One segment: a single pair switches to point mode and centres the
                            // map there. Two or more pairs draw an unsaved polygon.
                            List<MapPos> poss = new ArrayList<>();
                            if (!formatCoor(text,poss)){
                                return;
                            }
                            if (poss.size()==1){
                                mIsSendLocatePoint = false;
                                if (mType==2){
                                    setData(1,mFromTag);
                                }
                                MainActivity activity = (MainActivity) mContext;
                                activity.getMapView().setFocusPos(m_proj.fromWgs84(poss.get(0)), 0.5f);

                            }else {
                                if (mType==1){
                                    setData(2,mFromTag);
                                }
                                for (int i=0;i<poss.size();i++){
                                    clickMap(poss.get(i));
                                    // Only isIllegal stops the loop here. A vertex rejected for
                                    // overlap is simply skipped, and the next one is tried.
                                    if (isIllegal){
                                        break;
                                    }
                                }
                                if (m_pointList.size()>0){
                                    zoomToBound(m_pointList);
                                }

                            }
                        }
                        dialog.dismiss();

                        // Runs 500 ms later and reads isCover and isIllegal, which still hold the
                        // state left by the last clickMap call.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCover){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形相交");
                                }

                                if (isIllegal){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
                                }
                            }
                        },500);
                    }
                });

            }
        });

        //输入坐标提示框点击事件
        tipView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping either tip acts as a tap on the control it describes.
                iv_input_coord_group.callOnClick();
            }
        });

        //撤销
        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // revoke removes only the newest vertex of the current shape; saved polygons are
                // untouched.
                revoke();
            }
        });

        //标准点位提示框点击事件
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_stand_point.callOnClick();
            }
        });

        //标准点位
        iv_stand_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Switches to point mode: tipView is disabled until a send in newAddCloudInfos
                // enables it again, all drawing is discarded, and the centre marker is shown.
                tipView.setEnabled(false);
                clear();
                mType = 1;
                pointView.setVisibility(View.VISIBLE);
            }
        });

        //清除按钮
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the current shape and every saved polygon.
                clear();
            }
        });

        //上传
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Submits a query for each configured service; see newAddCloudInfos.
                newAddCloudInfos();
            }
        });
        //分析
        btn_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // showAnalysePopuoWindow opens no window; it picks one matching analysis service
                // and submits the request straight away.
                showAnalysePopuoWindow(mNewCloudLayout);
            }
        });
        // 切换是否需要高级分析
        advCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag and its icon change here; mHandler reads mNeedAdv when the basic
                // reply arrives.
                mNeedAdv = !mNeedAdv;
                refreshAdvCheck(mNeedAdv);
            }
        });
        //多点调整
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering adjust mode needs either a saved polygon or at least one drawn vertex.
                if (iv_adjust.isSelected()){
                    return;
                }
                if (polygons==null||polygons.size()==0){
                    if (m_pointList.size()==0){
                        ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                        return;
                    }
                }
                // Shows the arrow pad and hides the drawing tools. It then installs a
                // vertex-picking listener on the point layer and a map-tap listener that does
                // nothing, so taps select vertices rather than add them.
                iv_adjust.setSelected(true);
                ly_view_move.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.GONE);
                tipView.setVisibility(View.GONE);
                iv_stand_point.setVisibility(View.GONE);
                if (mType==2){
                    iv_stand_point.setVisibility(View.GONE);
                    tipView2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);
                }
                iv_layer.setVisibility(View.GONE);
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener(){
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        // The tapped element's centre is turned back into lon/lat and matched by
                        // its toString text against the stored positions. A match therefore needs
                        // the round trip through m_proj to reproduce the value stored by clickMap.
                        VectorElement vectorElement = clickInfo.getVectorElement();
                        Geometry geometry = vectorElement.getGeometry();
                        MapPos localPos = geometry.getCenterPos();
                        MapPos targetPos = m_proj.toWgs84(localPos);
                       // 先把上一次选中的点恢复为普通样式
                       if (POINTIN==POINT_IN_POINTLIST){
                           if (selectIndex != -1) {
                               Point point = null;
                               if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                   point = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                               } else {
                                   point = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                               }
                               m_vdsPoint.remove(selectPoint);
                               m_points.remove(selectIndex);

                               m_vdsPoint.add(point);
                               m_points.add(selectIndex,point);
                           }
                       }else if (POINTIN == POINT_IN_POLYGONS && polygons!=null && polygons.size()>0){
                           CloudPolygon polygon = polygons.get(polygonKey);

                           if (selectIndex != -1) {
                               Point point = null;
                               if (polygon.getPoints().size() > 0 && selectIndex == polygon.getPoints().size() - 1) {
                                   point = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                               } else {
                                   point = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                               }
                               m_vdsPoint.remove(selectPoint);
                               polygon.getPoints().remove(selectIndex);

                               m_vdsPoint.add(point);
                               polygon.getPoints().add(selectIndex,point);
                           }

                       }
                       // The search starts with no selection. If nothing matches, POINTIN stays
                       // DEFAULT while selectIndex and selectPoint keep their old values, and
                       // movePoint then does nothing, since it acts only for the two list states.
                       POINTIN = DEFAULT;
                        // The current shape is searched first. The matching Point is swapped for
                        // one in selectPointStyle at the same index in m_points and in the source.
                        for (int i=0;i<m_pointList.size();i++){
                            if (targetPos.toString().equals(m_pointList.get(i).toString())){
                                POINTIN = POINT_IN_POINTLIST;
                                selectIndex = i;
                                selectMapPos = m_pointList.get(selectIndex);
                                selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                                m_vdsPoint.remove(vectorElement);
                                m_points.remove(selectIndex);
                                m_vdsPoint.add(selectPoint);
                                m_points.add(selectIndex,selectPoint);
                                break;
                            }
                        }
                        // A match in the current shape ends the search without looking at the
                        // saved polygons.
                        if (POINTIN == POINT_IN_POINTLIST&&selectPoint!=null){
                            return super.onVectorElementClicked(clickInfo);
                        }

                        if (polygons!=null&&polygons.size()!=0){
                            Set<String> keys = polygons.keySet();
                            CloudPolygon polygon = null;
                            List<MapPos> poss = null;
                            // Then each saved polygon is searched. A match records its key in
                            // polygonKey and swaps the Point inside that polygon's own points
                            // list.
                            for (String key : keys) {
                                 polygon = polygons.get(key);
                                 poss = polygon.getPositions();
                                 for (int i=0;i<poss.size();i++){
                                     if (targetPos.toString().equals(poss.get(i).toString())){
                                         POINTIN = POINT_IN_POLYGONS;
                                         polygonKey = key;
                                         selectIndex = i;
                                         selectMapPos = poss.get(selectIndex);
                                         selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                                         m_vdsPoint.remove(vectorElement);
                                         polygon.getPoints().remove(selectIndex);
                                         m_vdsPoint.add(selectPoint);
                                         polygon.getPoints().add(selectIndex, selectPoint);
                                         break;
                                     }
                                 }

                            }
                        }

                        return super.onVectorElementClicked(clickInfo);
                    }
                });

                // Map taps add no vertices while adjusting; iv_move_close puts the clickMap
                // listener back.
                mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
                    @Override
                    public void onClick(MapPos pos) {

                    }
                });
            }
        });

        // Consuming every touch keeps presses on the arrow pad from reaching the map underneath.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //退出调整
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves adjust mode: restores the hidden controls and any tips not closed, draws
                // the selected vertex in its normal style, clears the selection, and puts back the
                // plain point-layer listener and the clickMap tap listener.
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView){
                    tipView.setVisibility(View.VISIBLE);
                }
                iv_stand_point.setVisibility(View.VISIBLE);
                if (mType==2){
                    if (!isGoneTipView2){
                        tipView2.setVisibility(View.VISIBLE);
                    }
                    iv_input_coord_group.setVisibility(View.VISIBLE);
                    iv_stand_point.setVisibility(View.VISIBLE);
                }
                iv_layer.setVisibility(View.VISIBLE);

                if (POINTIN==POINT_IN_POINTLIST){
                    if (selectIndex != -1) {
                        Point point = null;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            point = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                        } else {
                            point = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);

                        m_vdsPoint.add(point);
                        m_points.add(selectIndex,point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }else  if (POINTIN==POINT_IN_POLYGONS){
                    // In a saved polygon the last vertex again gets lastPointStyle, matching how
                    // refreashGWMultiPolgyon styles it.
                    if (selectIndex != -1) {
                        CloudPolygon polygon = polygons.get(polygonKey);
                        List<Point> points = polygon.getPoints();

                        Point point = null;
                        if (points.size() > 0 && selectIndex == points.size() - 1) {
                            point = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);
                        } else {
                            point = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(point);


                        points.remove(selectIndex);

                        points.add(selectIndex,point);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }

                // Plain listener: vertex taps now go to the base class only.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        return super.onVectorElementClicked(clickInfo);
                    }
                });

                mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
                    @Override
                    public void onClick(MapPos pos) {
                        map_iv_auto_add_point.setSelected(false);
                        clickMap(pos);
                    }
                });
            }
        });

        //上
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    long downTime = event.getDownTime();
                    int act = event.getAction();
                    // ACTION_DOWN moves the vertex one step at once. Each ACTION_MOVE event
                    // arriving more than 500 ms after the press moves it one more step, so a
                    // finger held still moves it only as often as the system reports moves.
                    // ACTION_UP or ACTION_CANCEL clears the pressed look. Returning true keeps the
                    // whole gesture on this view.
                    switch(act){
                        case MotionEvent.ACTION_DOWN:
                            movePoint(1);

                            long moveTime = event.getEventTime();
                            if (!iv_move_top.isSelected()) {
                                iv_move_top.setSelected(true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            iv_move_top.setSelected(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // 长按超过500毫秒后持续移动
                            if (event.getEventTime()-downTime>500){
                                movePoint(1);
                            }
                            break;
                        default:
                            break;
                    }
                return true;
            }
        });

        //下
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                int act = event.getAction();
                // Same pattern as the up arrow with direction code 2, which moves the vertex south
                // by getMoveLat(1).
                switch(act){
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);

                        long moveTime = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime()-downTime>500){
                            movePoint(2);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        //左
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                int act = event.getAction();
                // Direction code 3 moves the vertex west by getMoveLng at its current latitude.
                switch(act){
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);

                        long moveTime = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime()-downTime>500){
                            movePoint(3);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        //右
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long downTime = event.getDownTime();
                int act = event.getAction();
                // Direction code 4 moves the vertex east by the same longitude step.
                switch(act){
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);

                        long moveTime = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime()-downTime>500){
                            movePoint(4);
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        //多地块绘制
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current shape as a polygon so that another one can be drawn. Like the
                // other editing controls, it is refused in adjust mode.
                if (iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Point mode ignores this button. With saved polygons but no current vertices,
                // checkIsPolygon shows its three-point toast and nothing is saved.
                if (mType == 2){
                    if ((polygons!=null&&polygons.size()!=0)||!CollectionUtil.isEmpty(m_pointList)){
                        boolean isOk = checkIsPolygon();
                        if (!isOk){
                            return;
                        }
                        //保存
                        savePolygon();
                    }else {
                        ToastUtil.showMsgInCenterShort(mContext,"请先勾绘地块");
                    }

                }

            }
        });
    } // 文本标注样式

    /**
     * Each call builds new style objects. Elements already on the map keep the styles they were
     * built with. Both setData variants call this on their polygon path.
     */
    private void initGeometryStyle() {
        //点样式
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xFFBD2828));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        //选中后的点的样式
        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30);
        selectPointStyle = selectPointStyleBuilder.buildStyle();

        //未关闭时最后一点样式
        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        lastPointStyleBuilder.setColor(new Color(0xFF1AFA29));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle = lastPointStyleBuilder.buildStyle();

        //线样式
        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth((float) 2);
        lineStyleBuilder.setColor(new Color(0xFF0000FF));
        lineStyle = lineStyleBuilder.buildStyle();

        //初始面样式
        PolygonStyleBuilder builder = new PolygonStyleBuilder();
        builder.setColor(new Color(0x660066CC));
        polygonStyle = builder.buildStyle();

        //标注字体样式构造器
        TextStyleBuilder textBuilder = new TextStyleBuilder();
        textBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, (float) 0.1));
        textBuilder.setStrokeColor(new Color(0xFFFF0000));
        textBuilder.setColor(new Color(0xFFFF0000));
        textBuilder.setHideIfOverlapped(false);
        textStyle = textBuilder.buildStyle();

    }

    /**
     * Creates the three sources, each with a KD-tree spatial index, wraps each in a layer and adds
     * them to the map. It also creates the current-shape lists and the tap handler.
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

        // Only the polygon layer gets PolygonEventListener, which deletes a saved polygon when its
        // element is tapped.
        m_layerPolygon.setVectorElementEventListener(new PolygonEventListener());

        // These lists must exist before clickMap, clear, revoke or savePolygon run.
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();
        m_lines = new ArrayList<>();
        m_texts_distance = new ArrayList<>();

        mNewPolygonOverlay = new MapClickHandler();
        mNewPolygonOverlay.setEnabled(true);
        // Drawing-mode listener: every tap unmarks the auto-add button and adds a vertex through
        // clickMap.
        mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
            @Override
            public void onClick(MapPos pos) {
                map_iv_auto_add_point.setSelected(false);
                clickMap(pos);
            }
        });

        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Replaces the map's event listener. A single tap in point mode first switches to
                // polygon mode and resets the selection, then goes to mNewPolygonOverlay in
                // lon/lat. The base handler runs only for other tap types or when dispatchClick
                // returns false.
                if (mNewPolygonOverlay != null
                        && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    if (mType == 1) {
                        mType = 2;
                        selectIndex = -1;
                        selectPoint = null;
                        selectMapPos = null;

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
                    if (mNewPolygonOverlay.dispatchClick(m_proj.toWgs84(mapClickInfo.getClickPos())))
                        return;
                }

                super.onMapClicked(mapClickInfo);
            }
        });
    }

    /**
     * Marks the row for the current base map, then makes each row switch the map and close the
     * popup. Each getMapType value tested here selects one row; any other value leaves all rows
     * unselected. Switching to a different base map clears all drawing; tapping the row already
     * selected keeps it.
     */
    private void initLayerSwitch(PopupWindow popupWindow, View contentView) {
        RelativeLayout layerVector = contentView.findViewById(R.id.layerSwitch_vector);
        RelativeLayout layerImage = contentView.findViewById(R.id.layerSwitch_image);
        RelativeLayout layerOfflineImage = contentView.findViewById(R.id.layerSwitch_offline_image);
        RelativeLayout layerGoogle = contentView.findViewById(R.id.layerSwitch_google);
        RelativeLayout layerGoogleStreet = contentView.findViewById(R.id.layerSwitch_google_street);
        ImageView showWpSwitch = contentView.findViewById(R.id.user_showwp_switch);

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
                // This row only shows a toast; the selection and the map stay as they are.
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


    /**
     * Inflates the layout once, looks up the views and wires them. The help video opens by itself
     * until the is_video_tip preference, which defaults to true, is set to false.
     */
    private void initUI() {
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

        Boolean isVideTips = (Boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", true);
        if (isVideTips) {
            showVideoTipsPopView(mNewCloudLayout);
        }
    }

    /**
     * 定位管理
     */
    private void locateManage() {
        // Adds the device's located position as a vertex. The overlay is taken from the app on
        // first use, and nothing happens if there is none.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }

        if (myLocationOverlay != null) {
            AtomicInteger index = new AtomicInteger();

            LocationStateUpdater.updateState(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 1000 * 60,
                    mApp.getGaodedLocationTime(), 200, index);
            // LocationStateUpdater writes a state into index: 3 means no location and 1 a stale
            // one, and each gets its own toast. Any other value goes on.
            if (index.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            } else if (index.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            } else {
                GeoPoint geoPoint = myLocationOverlay.getGeoPoint();
                // A zero latitude or longitude is treated as no location.
                if (geoPoint != null && geoPoint.getLatitudeE6() != 0 && geoPoint.getLongitudeE6() != 0) {
                    // Converted to GCJ-02 when the map uses it, so the vertex matches tapped
                    // positions.
                    if (mApp.is_gcj02) {
                        geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                    }

                    if (m_pointList.size() == 0) {
                        clickMap(PubDef.GeoPointToMapPos84(geoPoint));
                        mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), 0.5f);
                    } else {
                        // A reading within 0.2 of the last vertex, as toMetersMapPos measures it,
                        // adds nothing. The first vertex is always added and the map recentres on
                        // it.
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

    /**
     * 移动顶点时,修改点的位置和数的变化
     *
     * @param resId 移动方向
     */
    private void movePoint(int resId) {
        // Nothing moves until a vertex has been picked in adjust mode; a toast asks for one.
        if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }

        // z is carried over unchanged; only x or y changes.
        double x = selectMapPos.getX();
        double y = selectMapPos.getY();
        double z = selectMapPos.getZ();
        // resId 1 to 4 are up, down, left and right. Any other value keeps x and y, but the shapes
        // are still rebuilt and revalidated. Up and down change y by getMoveLat(1). Left and right
        // change x by getMoveLng, which is given the current latitude y.
        switch (resId) {
            case 1://向上按钮
                y = selectMapPos.getY() + NewCloudMgr2.getMoveLat(1);
                break;
            case 2://向下按钮
                y = selectMapPos.getY() - NewCloudMgr2.getMoveLat(1);
                break;
            case 3://向左按钮
                x = selectMapPos.getX() - NewCloudMgr2.getMoveLng(selectMapPos.getY(), 1);
                break;
            case 4://向右按钮
                x = selectMapPos.getX() + NewCloudMgr2.getMoveLng(selectMapPos.getY(), 1);
                break;
            default:
                break;
        }
        // Current shape: the candidate replaces the vertex in m_pointList before the check. If the
        // shape is no longer simple, the old position goes back.
        if (POINTIN == POINT_IN_POINTLIST) {
            MapPos tempPoint = new MapPos(x, y, z);
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, tempPoint);
            // 判断多边形是否合法
            if (MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                // selectMapPos becomes the candidate only on success, which is why the rejection
                // branch can still put the old value back.
                selectMapPos = tempPoint;
                if (m_polygon != null) {
                    m_vdsPolygon.remove(m_polygon);
                }

                if (m_text != null) {
                    m_vdsPolygon.remove(m_text);
                }


                // The old edges and labels are taken off the source one by one before the lists
                // are rebuilt, since the lists are the only references to those elements.
                if (m_lines != null && m_lines.size() > 0) {
                    for (Line lineItem2 : m_lines)
                        m_vdsLine.remove(lineItem2);
                }
                if (m_texts_distance != null && m_texts_distance.size() > 0) {
                    for (Text text : m_texts_distance)
                        m_vdsLine.remove(text);
                }
                m_vdsPoint.remove(selectPoint);
                m_points.remove(selectIndex);
                selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                m_vdsPoint.add(selectPoint);
                m_points.add(selectIndex, selectPoint);

                // Rebuilds the n−1 consecutive edges and then, with three or more positions, the
                // closing edge, giving the same list layout clickMap produces.
                if (m_pointList.size() >= 2) {
                    m_lines.clear();
                    m_texts_distance.clear();
                    for (int i = 0; i < m_pointList.size() - 1; i++) {
                        Line lineItem = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                        Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                        m_lines.add(lineItem);
                        m_texts_distance.add(text);
                        m_vdsLine.add(lineItem);
                        m_vdsLine.add(text);
                    }
                }


                if (m_pointList.size() >= 3) {
                    Line lineItem = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                    Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                    m_lines.add(lineItem);
                    m_texts_distance.add(text);
                    m_vdsLine.add(lineItem);
                    m_vdsLine.add(text);
                }

                if (m_pointList.size() >= 3) {
                    m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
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
                // Rejected: the old position goes back at the same index. No drawn element was
                // changed.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, selectMapPos);
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {

            MapPos tempPoint = new MapPos(x, y, z);
            // Saved polygon: its positions list is edited in place, under the same
            // check-or-restore rule.
            CloudPolygon polygon = polygons.get(polygonKey);

            if (polygon != null) {
                List<MapPos> points = polygon.getPositions();
                points.remove(selectIndex);
                points.add(selectIndex, tempPoint);
                if (MissionUtils.isSimpleClosedPolygon(points)) {
                    // Fill, area label and delete marker are removed. The marker is added back
                    // unchanged below, so it stays at its original place.
                    m_vdsPolygon.remove(polygon.getMarker());
                    m_vdsPolygon.remove(polygon.getPolygon());
                    m_vdsPolygon.remove(polygon.getText2());

                    for (Line lineItem2 : polygon.getLines())
                        m_vdsLine.remove(lineItem2);
                    for (Text text : polygon.getTexts())
                        m_vdsLine.remove(text);

                    selectMapPos = tempPoint;
                    m_vdsPoint.remove(selectPoint);
                    polygon.getPoints().remove(selectIndex);
                    selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    polygon.getPoints().add(selectIndex, selectPoint);

                    // New fill and area label built from the edited positions.
                    polygon.polygon = MapUtil.getPolygon(m_proj, polygon.getPositions(), polygonStyle);
                    polygon.text = getTextOverlay(polygon.getPositions());
                    m_vdsPolygon.add(polygon.getPolygon());
                    m_vdsPolygon.add(polygon.getText2());
                    m_vdsPolygon.add(polygon.getMarker());

                    List<Line> lines = new ArrayList<>();
                    List<Text> texts = new ArrayList<>();

                    // The edges and their distance labels are rebuilt, the closing edge included.
                    // For example, 5 positions give 5 lines, and these replace polygon.lines.
                    if (polygon.getPositions().size() >= 2) {
                        for (int i = 0; i < polygon.getPositions().size() - 1; i++) {
                            Line lineItem = MapUtil.getLine(m_proj, polygon.getPositions().get(i), polygon.getPositions().get(i + 1), lineStyle);
                            lines.add(lineItem);
                            texts.add(getText(polygon.getPositions().get(i), polygon.getPositions().get(i + 1)));
                        }
                    }
                    if (polygon.getPositions().size() >= 3) {
                        MapPos first = polygon.getPositions().get(0);
                        MapPos last = polygon.getPositions().get(polygon.getPositions().size() - 1);
                        lines.add(MapUtil.getLine(m_proj, first, last, lineStyle));
                        texts.add(getText(first, last));
                    }
                    polygon.lines = lines;
                    polygon.texts = texts;
                    for (Line lineItem2 : polygon.getLines()) {
                        m_vdsLine.add(lineItem2);
                    }
                    for (Text text : polygon.getTexts()) {
                        m_vdsLine.add(text);
                    }
                    // xs, ys and wktPolygon are updated too, so clickMap's overlap checks see the
                    // moved vertex.
                    polygon.xs.set(selectIndex, x);
                    polygon.ys.set(selectIndex, y);
                    polygon.wktPolygon = getWktPolygonByPos(points);
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    points.remove(selectIndex);
                    points.add(selectIndex, selectMapPos);
                }
            }
        }

    }

    /**
     * Builds an advanced request as a child of the basic one: parentId is the basic id, and the
     * geometry fields are copied. On a worker thread it fetches time phases for four analysis
     * kinds, each only if the one before succeeded, then submits. A what 2 message carries the
     * child to mHandler on every path; m_bResult tells which.
     */
    private void newAddAdvCloudInfo(CloudService cloudInfo) {
        CloudService cloudInfoNew = new CloudService();

        // Pads get a fixed 530 × 426 picture size; other devices keep the CloudService defaults.
        if (PhoneUtil.isPad(mContext)) {
            cloudInfoNew.picWidth = 530;
            cloudInfoNew.picHeight = 426;
        }

        cloudInfoNew.isCoorTrans = cloudInfo.isCoorTrans;
        cloudInfoNew.id = UUID.randomUUID().toString();
        cloudInfoNew.parentId = cloudInfo.id;
        cloudInfoNew.type = cloudInfo.type;
        cloudInfoNew.mj = cloudInfo.mj;
        cloudInfoNew.radius = cloudInfo.radius;
        cloudInfoNew.shape = cloudInfo.shape;
        cloudInfoNew.wkt = cloudInfo.wkt;
        cloudInfoNew.centerLat = cloudInfo.centerLat;
        cloudInfoNew.centerLon = cloudInfo.centerLon;
        cloudInfoNew.regionCode = cloudInfo.regionCode;
        cloudInfoNew.regionName = cloudInfo.regionName;
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> lstTypeAnalyze =// 遥感影像分析的时相
                        new ArrayList<>();
                List<AnalyzeTypeTemporal> lstDltbAnalyze =// 地类分析的时相
                        new ArrayList<>();
                List<AnalyzeTypeTemporal> lstJbntbhAnalyze =// 基本农田分析的时相
                        new ArrayList<>();
                List<AnalyzeTypeTemporal> lstGhAnalyze =// 规划分析的时相
                        new ArrayList<>();
                // 1、遥感分析
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析",
                        lstTypeAnalyze,
                        strErr);
                if (m_bResult) {
                    // 2、地类分析
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析",
                            lstDltbAnalyze,
                            strErr);
                    if (m_bResult) {
                        // 3、基本农田分析
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析",
                                lstJbntbhAnalyze,
                                strErr);
                        if (m_bResult) {
                            // 4、规划分析
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析",
                                    lstGhAnalyze,
                                    strErr);
                            if (m_bResult) {
                                StringBuilder typeAnalyze = new StringBuilder();// 类型分析(审批备案分析、耕地等别分析、自然保护区分析、遥感影像分析)
                                StringBuilder dltbAnalyze = new StringBuilder();// 各分析的时相
                                StringBuilder jbntAnalyze = new StringBuilder();// 基本农田保护
                                typeAnalyze.append("审批备案分析").append("、")
                                        .append("耕地等别分析").append("、")
                                        .append("自然保护区分析").append("、")
                                        .append("遥感影像分析");

                                //需要查询的时间
                                mNeedQueryTime += (4 * CloudUtil.getQueryTime(2));

                                //遥感影像分析
                                String remoteSensor = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", lstTypeAnalyze);
                                //地类图斑
                                String dltb = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", lstDltbAnalyze);
                                String jbnt = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", lstJbntbhAnalyze);
                                String gh = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", lstGhAnalyze);

                                //地类图斑
                                if (!TextUtils.isEmpty(dltb)) {
                                    dltbAnalyze.append(dltb).append("、");
                                }
                                //遥感影像分析
                                if (!TextUtils.isEmpty(remoteSensor)) {
                                    dltbAnalyze.append(remoteSensor).append("、");
                                }
                                //基本农田保护
                                if (!TextUtils.isEmpty(jbnt)) {
                                    dltbAnalyze.append(jbnt).append("、");
                                }
                                //规划分析
                                if (!TextUtils.isEmpty(gh)) {
                                    dltbAnalyze.append(gh).append("、");
                                }
                                // The appends above join the non-empty phase strings with 、, in
                                // the order land-type, remote sensing, basic farmland, planning.
                                // The trailing separator is then dropped. Example: land-type A,
                                // remote B, the rest empty: A、B、 becomes A、B.
                                if (dltbAnalyze.length() > 0) {
                                    dltbAnalyze.deleteCharAt(dltbAnalyze.length() - 1);
                                }

                                // 每个时相各查询一次
                                mNeedQueryTime += ((lstTypeAnalyze.size() + lstDltbAnalyze.size()
                                        + lstJbntbhAnalyze.size() + lstGhAnalyze.size()) * CloudUtil.getQueryTime(3));

                                //基本农田保护
                                jbntAnalyze.append(String.format(
                                        Locale.getDefault(),
                                        "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));

                                //获取汇总分析类型
                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                // The display JSON gets no plain type list, only the three built
                                // strings. The exchange value below is built from the same inputs.
                                cloudInfoNew.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(
                                        mContext,
                                        null,
                                        typeAnalyze.toString(),
                                        dltbAnalyze.toString(),
                                        jbntAnalyze.toString());

                                StringBuilder exchangeBuilder = new StringBuilder();
                                cloudInfoNew.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(
                                        null,
                                        typeAnalyze.toString(),
                                        dltbAnalyze.toString(),
                                        jbntAnalyze.toString(),
                                        exchangeBuilder);

                                cloudInfoNew.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                cloudInfoNew.mod = CloudMod.Normal.getValue();
                                String json = CloudUtil.changeNotArrayDateToJson(cloudInfoNew);// 创建json
                                // Fresh StringBuffers take the area-code and location-name
                                // outputs, so strCloudAreaCode and strLocationName keep what the
                                // basic request returned. Unlike the basic call, this one passes
                                // true.
                                m_bResult = mApp
                                        .getSurveyLogic()
                                        .addNewCloudQuery(
                                                cloudInfoNew.id,
                                                cloudInfoNew.bh,
                                                json,
                                                cloudInfoNew.centerLon,//lon
                                                cloudInfoNew.centerLat,//lat
                                                cloudInfoNew.parentId,
                                                CloudMod.valueOf(cloudInfoNew.mod),
                                                true,
                                                new StringBuffer(),
                                                new StringBuffer(),
                                                strErr);
                            }
                        }
                    }
                }
                // Sent on every path, including when a phase lookup fails.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = cloudInfoNew;
                mHandler.sendMessage(msg);
            }

        });
    }//是否以定位点为中心

    //新增基本云分析数据
    private void newAddBasicCloudInfo() {
        // Builds one basic query from the current shape or, in point mode, from a circle around
        // the map focus. It then submits on a new thread, which replies with a what 1 message. In
        // polygon mode mapPolygonPointList is m_pointList itself, not a copy.
        final CloudService cloudService = new CloudService();
        final String json;
        if (PhoneUtil.isPad(mContext)) {
            cloudService.picWidth = 530;
            cloudService.picHeight = 426;
        }
        cloudService.isCoorTrans = 0;
        ArrayList<MapPos> mapPolygonPointList = new ArrayList<>();
        if (mType == 2) {
            mapPolygonPointList = m_pointList;
            if (mapPolygonPointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
            cloudService.type = 2;
        } else if (mType == 1) {
            cloudService.type = 1;
            // The circle has one vertex per π/20 step of t, from π/20 up to 2π, at the
            // getDistOnMap distance from the focus in projected units. Each vertex is turned into
            // lon/lat and passed through a GeoPoint and back.
            int[] location = new int[2];
            pointView.getLocationOnScreen(location);
            LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            GeoPoint point = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
            LogUtils.i("point", "" + point.getLongitudeE6() / 1.0E6 + point.getLatitudeE6() / 1.0E6);
            float distance = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, point, 20);
            MapPos center = mMapView.getFocusPos();
            //isCoorTrans 为 1 时在经纬度上画圆，半径转换
            if (cloudService.isCoorTrans == 1) {
                MapPos else_point = new MapPos(center.getX() + distance, center.getY());
                GeoPoint geo_else_point = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(else_point));
                double disLen = Math.pow(geo_else_point.getLongitudeE6() - point.getLongitudeE6(), 2) + Math.pow(geo_else_point.getLatitudeE6() - point.getLatitudeE6(), 2);
                double circle_r = Math.sqrt(disLen);
                for (double t = Math.PI / 20; t <= 2 * Math.PI; t += Math.PI / 20) {
                    int x = (int) (point.getLongitudeE6() + circle_r * Math.cos(t));
                    int y = (int) (point.getLatitudeE6() + circle_r * Math.sin(t));
                    mapPolygonPointList.add(PubDef.GeoPointToMapPos84(new GeoPoint(y, x)));
                }
            } else {
                for (double t = Math.PI / 20; t <= 2 * Math.PI; t += Math.PI / 20) {
                    double x = center.getX() + distance * Math.sin(t);
                    double y = center.getY() + distance * Math.cos(t);
                    MapPos point84 = m_proj.toWgs84(new MapPos(x, y));
                    mapPolygonPointList.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(point84)));
                }
            }
        }
        // mj stores the area in mu, and radius is the radius of a circle with the same area, r =
        // √(S/π). Example: S = 314.16 gives r ≈ 10. The String round trip returns the same float.
        float mj = (float) Spatialcalculate.toAreaMapPos(mapPolygonPointList);
        //转 亩
        cloudService.mj = (float) (mj / 666.66);
        //r = sqrt(S/PI)
        cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
        if (mapPolygonPointList.size() != 0) {
            // The array is one longer than the list; the last slot repeats the first coordinate to
            // close the ring.
            Coordinate[] coords = new Coordinate[mapPolygonPointList.size() + 1];
            for (int i = 0; i < mapPolygonPointList.size(); i++) {
                coords[i] = new Coordinate(mapPolygonPointList.get(i).getX(), mapPolygonPointList.get(i).getY());
            }
            coords[mapPolygonPointList.size()] = coords[0];//封闭
            GeometryFactory factory = new GeometryFactory();
            com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(factory.createLinearRing(coords), null);
            String strPolygon = polygon.toText();
            cloudService.wkt = strPolygon;

            GeoBound geoBound = new GeoBound(mapPolygonPointList);
            GeoPoint mapCenter = geoBound.mGeoCenter;
            Spatialcalculate.toMeters(new GeoPoint(geoBound.getTop(), geoBound.getLeft()), new GeoPoint(geoBound.getTop(), geoBound.getRight()));
            Spatialcalculate.toMeters(new GeoPoint(geoBound.getTop(), geoBound.getLeft()), new GeoPoint(geoBound.getBottom(), geoBound.getLeft()));
            //wkt 转字节数组
            WKTReader reader = new WKTReader();
            com.vividsolutions.jts.geom.Geometry read = null;
            // The WKT is read back and written as WKB for the shape field. On a ParseException
            // shape stays unset and the request is still sent.
            try {
                read = reader.read(cloudService.wkt);
                WKBWriter wkbWriter = new WKBWriter();
                byte[] wkb = wkbWriter.write(read);
                cloudService.shape = wkb;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Converts E6 integers back to degrees: 39123456 gives 39.123456.
            cloudService.centerLat = 1.0 * mapCenter.getLatitudeE6() / 1000000;
            cloudService.centerLon = 1.0 * mapCenter.getLongitudeE6() / 1000000;
            cloudService.bh = getNewCloudBh() + "";
            cloudService.id = UUID.randomUUID().toString();

            String analyzeTypes = mApp.getAnalyzeTypes();
            // With no configured analysis types, the default list is stored in the app and used.
            if (TextUtils.isEmpty(analyzeTypes)) {
                //默认勾选地类分析、权属分析、基本农田分析、规划分析
                String defaultSelectAnalyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";
                mApp.setAnalyzeTypes(defaultSelectAnalyzeTypes);
                analyzeTypes = defaultSelectAnalyzeTypes;
            }
            String displayData = CloudUtil.getDisplayAnalyzeTypeJson(mContext, analyzeTypes, null, null, null);
            cloudService.analyzeType_choose = displayData;
            cloudService.analyzeType_exchange = analyzeTypes;
            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
            cloudService.mod = CloudMod.Normal.getValue();
            json = CloudUtil.changeNotArrayDateToJson(cloudService);
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(mContext);
                Common.SetProgressDialog(mProgressDialog, 0);
            }
            mProgressDialog.setTitle("请稍后...");
            mProgressDialog.show();

            // The thread fills m_bResult and the output buffers, then posts what 1; mHandler
            // carries on from there.
            mNeedQueryTime = 0;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, json, cloudService.centerLon,
                            cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod), false, strCloudAreaCode, strLocationName, strErr);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = cloudService;
                    mHandler.sendMessage(msg);
                }
            });
            t.start();
        }
    }

    //新增云分析数据
    private void newAddCloudAnalyse(final List<CloudService> cloudServiceList) {
        // Submits an analysis request for each given service. The geometry is the current shape,
        // or a circle in point mode, combined with all saved polygons; with no current shape only
        // the saved polygons are used. All services share one requestId, bh and request time.
        ArrayList<MapPos> mapPolygonPointList = new ArrayList<>();
        GeoPoint mapCenter = null;
        int cloudType = 2;
        if (mType == 2) {//画面
            mapPolygonPointList = m_pointList;
            // An empty current shape is accepted only when saved polygons exist.
            if (mapPolygonPointList.size() == 0) {//判断是否已绘制
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {
                if (mapPolygonPointList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
            cloudType = 2;
        } else if (mType == 1) {//画点
            cloudType = 1;
            if (!mIsSendLocatePoint) {
                int[] location = new int[2];
                pointView.getLocationOnScreen(location);
                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            GeoPoint point = null;
            if (mIsSendLocatePoint) {
                point = myLocationOverlay.getGeoPoint();
            } else {
                point = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
            }
            float distance = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, point, 20);
            MapPos center = null;
            if (mIsSendLocatePoint) {
                center = m_proj.fromWgs84(PubDef.GeoPointToMapPos84(point));
            } else {
                center = mMapView.getFocusPos();
            }
            // Same circle construction as in newAddBasicCloudInfo, centred on either the located
            // position or the map focus.
            for (double t = Math.PI / 20; t <= 2 * Math.PI; t += Math.PI / 20) {
                double x = center.getX() + distance * Math.sin(t);
                double y = center.getY() + distance * Math.cos(t);
                MapPos point84 = m_proj.toWgs84(new MapPos(x, y));
                mapPolygonPointList.add(PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(point84)));
            }
        }

        float mj = 0;
        float mapAreaPolygon = 0;
        //计算总的wkt
        String wkt = null;
        GeometryFactory factory = new GeometryFactory();
        if (mapPolygonPointList != null && mapPolygonPointList.size() != 0) {
            com.vividsolutions.jts.geom.Polygon polygon_current = getWktPolygonByPos(mapPolygonPointList);
            mapAreaPolygon = (float) Spatialcalculate.toAreaMapPos(mapPolygonPointList);
            // The current shape alone gives a Polygon WKT. With saved polygons it becomes a
            // MultiPolygon whose last part is the current shape, and mj covers all parts.
            // mapAreaPolygon, used for the radius, covers only the current shape.
            if (polygons == null || polygons.size() == 0) {
                mj = (float) (mapAreaPolygon / 666.66);
                wkt = polygon_current.toString();
            } else {
                com.vividsolutions.jts.geom.Polygon[] jtsPolygons = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int index = 0;
                for (Object object1 : polygons.keySet()) {
                    String key = (String) object1;
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(polygons.get(key).getPositions());
                    jtsPolygons[index] = polygon;
                    index++;
                }
                jtsPolygons[jtsPolygons.length - 1] = polygon_current;
                com.vividsolutions.jts.geom.MultiPolygon multiPolygon = factory.createMultiPolygon(jtsPolygons);
                mj = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                wkt = multiPolygon.toString();
            }
        } else {//未绘制时
            // Only saved polygons: one gives a Polygon WKT, several a MultiPolygon.
            if (polygons.size() == 1) {
                for (Object object1 : polygons.keySet()) {
                    String key = (String) object1;
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(polygons.get(key).getPositions());
                    mapAreaPolygon = (float) Spatialcalculate.toAreaMapPos(mapPolygonPointList);
                    mj = (float) (MapUtil.getArea(polygon) / 666.66);
                    wkt = polygon.toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygons2 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int index = 0;
                for (Object object1 : polygons.keySet()) {
                    String key = (String) object1;
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(polygons.get(key).getPositions());
                    if (index == 0)
                        mapAreaPolygon = (float) Spatialcalculate.toAreaMapPos(mapPolygonPointList);
                    polygons2[index] = polygon;
                    index++;
                }
                com.vividsolutions.jts.geom.MultiPolygon multiPolygon = factory.createMultiPolygon(polygons2);
                mj = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                wkt = multiPolygon.toString();
            }
        }

        // Centre of the current shape, or else of the first polygon the key iterator returns. A
        // Hashtable iterates in hash order, not in the order the polygons were saved.
        if (mapPolygonPointList != null && mapPolygonPointList.size() != 0) {
            GeoBound geoBound = new GeoBound(mapPolygonPointList);
            mapCenter = geoBound.mGeoCenter;
        } else {
            Iterator<String> it = polygons.keySet().iterator();
            if (it.hasNext()) {
                String key = it.next();
                CloudPolygon cloudPolygon = polygons.get(key);
                GeoBound geoBound = new GeoBound(cloudPolygon.getPositions());
                mapCenter = geoBound.mGeoCenter;
            }
        }
        WKTReader reader = new WKTReader();
        com.vividsolutions.jts.geom.Geometry read = null;
        // Stays an empty array if the WKT cannot be parsed.
        byte[] shape = new byte[0];
        try {
            read = reader.read(wkt);
            WKBWriter wkbWriter = new WKBWriter();
            byte[] wkb = wkbWriter.write(read);
            shape = wkb;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //设置云服务公共属性
        String requestId = UUID.randomUUID().toString();
        String bh = getNewAnalyseBh() + "";
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        // Each service gets its own UUID but the shared requestId, bh and time. typeMark is 1
        // here, where newAddCloudInfos sets 0.
        for (CloudService cloudService : cloudServiceList) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = bh;

            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }

            cloudService.type = cloudType;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = wkt;
            cloudService.shape = shape;
            cloudService.mj = mj;
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mapAreaPolygon)) / Math.PI);
            cloudService.centerLat = 1.0 * mapCenter.getLatitudeE6() / 1000000;
            cloudService.centerLon = 1.0 * mapCenter.getLongitudeE6() / 1000000;
            cloudService.requestTime = requestTime;

            cloudService.typeMark = 1;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        mNeedQueryTime = 0;
        // The worker submits the services in order and stops at the first failure, which closes
        // the dialog and shows strErr. After each success, the output buffers give the area code
        // and location name. Any local record with the pre-submit id is deleted, and the service
        // takes the id the server put in returnId.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = true;
                for (CloudService cloudService : cloudServiceList) {
                    String json = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark,
                            cloudService.bh, json, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod),
                            strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        isSuccess = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "新增云分析请求失败：" + strErr, 4000);
                            }
                        });
                        break;
                    }
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    //先判断该数据是否已存在，存在则删除原云数据
                    {
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                        }
                    }
                    cloudService.id = returnId.toString();
                }
                // Only when every submit succeeded are the services written to the database on the
                // UI thread. Then the success dialog shows for 3.5 s, the broadcast goes out and
                // the screen is left.
                if (isSuccess) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (CloudService cloudService : cloudServiceList) {
                                cloudService.state = 0;
                                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                                    ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                                }
                            }
                            mProgressDialog.dismiss();
                            SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15), 1);
                            successDialog.setCancelable(false);
                            successDialog.setCanceledOnTouchOutside(false);
                            successDialog.show();
                            //3.5 秒后自动关闭提示框
                            Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer() {
                                        public void dismissDialog(Long time) {
                                            successDialog.dismiss();
                                        }

                                        @Override
                                        public void accept(Object value) {
                                            dismissDialog((Long) value);
                                        }
                                    });
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            backBtnClick();
                        }
                    });

                }
            }
        });
    }

    /**
     * 申请并写入数据库
     */
    private void newAddCloudInfos() {

        // Services come from the configured node list and are filtered against the chosen analysis
        // types. The rest of the method builds one geometry and gives it to all remaining
        // services.
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        //只申请查询配置中勾选的分析类型（未配置时默认勾选地类分析、权属分析、基本农田分析、规划分析）
        List<String> analyzeTypes = Arrays.asList(StringUtil.getString(mApp.getAnalyzeTypes(), "地类分析、权属分析、基本农田分析、规划分析").split("、"));
        // Configured types are split on 、, with the default list when none is set. Each service
        // keeps only the types in both lists. The loop runs backwards so removing index i does not
        // shift entries still to be visited. Example: a service offering 地类分析、X keeps 地类分析; one
        // offering only X is removed.
        for (int i = CollectionUtil.isEmpty(cloudServices) ? -1 : cloudServices.size() - 1; i >= 0; i--) {
            List<String> chosen = new ArrayList<>(Arrays.asList(cloudServices.get(i).analyzeType_exchange.split("、")));
            chosen.retainAll(analyzeTypes);
            cloudServices.get(i).analyzeType_exchange = TextUtils.join("、", chosen);
            if (chosen.isEmpty()) {
                cloudServices.remove(i);
            }
        }
        // These exits, and those in the polygon checks below, re-enable iv_stand_point and
        // tipView, which the point-mode switch disabled.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            iv_stand_point.setEnabled(true);
            tipView.setEnabled(true);
            return;
        }

        String wkt = null;
        float area = 0f;
        float areaMu = 0f;
        String bh;// 云查询编号
        String requestTime;

        int choseTypePos = 2;

        List<MapPos> poslist = new ArrayList<>();//点坐标集合 标准点坐标集合
        if (mType == 2) {//地图点位添加
            // poslist is a copy of m_pointList, so the GCJ-02 conversion below leaves the drawn
            // points as they are for a later send.
            poslist = new ArrayList<>(m_pointList);
            // An empty current shape is accepted when saved polygons exist. Otherwise it needs
            // three vertices and must be a simple polygon.
            if (poslist.size() == 0) {//多边形 多个多边形情况
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    iv_stand_point.setEnabled(true);
                    tipView.setEnabled(true);
                    return;
                }

            } else if (poslist.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                iv_stand_point.setEnabled(true);
                tipView.setEnabled(true);
                return;
            } else if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                iv_stand_point.setEnabled(true);
                tipView.setEnabled(true);
                return;
            }
            choseTypePos = 2;
        } else if (mType == 1) {// 添加定位到的点位

            // Point mode: a circle around the located position or the map focus.
            GeoPoint point = null;
            if (!mIsSendLocatePoint) { // 不是定位的轨迹坐标
                int[] x = new int[2];
                pointView.getLocationOnScreen(x); // 自身坐标位置

                LogUtils.i("point", "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());
            }
            if (mIsSendLocatePoint) { // 移动设备位置
                point = myLocationOverlay.getGeoPoint();
            } else { // 地图中间位置
                point = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
            }
            if (point == null) {
                ToastUtil.showMsg(mContext, "未获取到当前位置");
                return;
            }

            float dis = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, point, (float) 20.0);
            com.garralin.mobile.core.MapPos m_pos1 = null;
            if (mIsSendLocatePoint) {
                m_pos1 = m_proj.fromWgs84(PubDef.GeoPointToMapPos84(point));
            } else {
                m_pos1 = mMapView.getFocusPos();
            }
            com.garralin.mobile.core.MapPos m_pos2 = null;

            double angle = Math.PI / 20; // 两段圆弧的圆心角（单位：弧度）

            // One vertex per π/20 step of i. The local named y holds the X value and is passed to
            // MapPos first, so the circle comes out as in newAddCloudAnalyse.
            for (double i = angle; i <= 2 * Math.PI; i = i + angle) {
                double y = m_pos1.getX() + dis * Math.sin(i);
                double x = m_pos1.getY() + dis * Math.cos(i);
                m_pos2 = new com.garralin.mobile.core.MapPos(y, x);
                GeoPoint pos1 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(m_pos2));
                poslist.add(PubDef.GeoPointToMapPos84(pos1));
            }
            choseTypePos = 1;

        }
        GeometryFactory factory = new GeometryFactory();
        //        poslist 点列表
        com.vividsolutions.jts.geom.Polygon mPolygon = null;
        if (poslist.size() != 0) {
            // The conversion clears and refills poslist, a copy of the drawn points; each
            // CloudPolygon's positions are converted into a list of their own, so a second send
            // converts the drawn shape once again from its GCJ-02 positions.
            if (mApp.is_gcj02) {
                List<MapPos> mapPosList = new ArrayList<>();

                for (MapPos mapPos : poslist) {
                    MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                    mapPosList.add(mapPos1);
                }
                poslist.clear();
                poslist.addAll(mapPosList);
            }
            // mPolygon uses the converted list. area covers the current shape only and later sets
            // the radius.
            mPolygon = getWktPolygonByPos(poslist);
            //计算面积
            area = (float) Spatialcalculate.toAreaMapPos(poslist);
            // Without saved polygons the WKT is the current shape alone. With them it is a
            // MultiPolygon whose last part is the current shape, and areaMu covers all parts.
            if (polygons == null || polygons.size() == 0) {
                areaMu = (float) (area / 666.66);
                wkt = mPolygon.toString();
            } else {

                com.vividsolutions.jts.geom.Polygon m_map[] = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int i = 0;
                Set<String> keys = polygons.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    CloudPolygon cloudPolygon = polygons.get(iterator.next());

                    List<MapPos> positions = cloudPolygon.getPositions();
                    if (mApp.is_gcj02) {
                        List<MapPos> mapPosList = new ArrayList<>();

                        // The stored positions of each existing polygon are converted into a new
                        // list; the polygon keeps its own.
                        for (MapPos mapPos : cloudPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            mapPosList.add(mapPos1);
                        }
                        positions = mapPosList;
                    }

                    com.vividsolutions.jts.geom.Polygon m1 = getWktPolygonByPos(positions);
                    m_map[i] = m1;
                    ++i;
                }
                m_map[m_map.length - 1] = mPolygon;
                MultiPolygon mMulti2 = factory.createMultiPolygon(m_map);
                areaMu = (float) (MapUtil.getArea(mMulti2) / 666.66);
                wkt = mMulti2.toString();
            }

        } else {
            // No current shape: a single saved polygon gives a Polygon WKT and several give a
            // MultiPolygon. Each polygon is converted from GCJ-02 when needed.
            if (polygons.size() == 1) {
                Set<String> keys = polygons.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {

                    CloudPolygon cloudPolygon = polygons.get(iterator.next());
                    List<MapPos> positions = cloudPolygon.getPositions();
                    if (mApp.is_gcj02) {
                        List<MapPos> mapPosList = new ArrayList<>();

                        for (MapPos mapPos : cloudPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            mapPosList.add(mapPos1);
                        }
                        positions = mapPosList;
                    }

                    com.vividsolutions.jts.geom.Polygon m = getWktPolygonByPos(positions);

                    area = (float) Spatialcalculate.toAreaMapPos(poslist);
                    areaMu = (float) (MapUtil.getArea(m) / 666.66);
                    wkt = m.toString();
                }

            } else {
                com.vividsolutions.jts.geom.Polygon m_map[] = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int i = 0;
                Set<String> keys = polygons.keySet();
                Iterator<String> iterator = keys.iterator();
                area = 0;
                while (iterator.hasNext()) {
                    CloudPolygon cloudPolygon = polygons.get(iterator.next());
                    List<MapPos> positions = cloudPolygon.getPositions();
                    if (mApp.is_gcj02) {
                        List<MapPos> mapPosList = new ArrayList<>();

                        for (MapPos mapPos : cloudPolygon.getPositions()) {
                            MapPos mapPos1 = GCJ02Util.gcj02ToGps84(mapPos);
                            mapPosList.add(mapPos1);
                        }
                        positions = mapPosList;
                    }

                    com.vividsolutions.jts.geom.Polygon m = getWktPolygonByPos(positions);

                    if (i == 0) {
                        area = (float) Spatialcalculate.toAreaMapPos(poslist);
                    }
                    m_map[i] = m;
                    ++i;
                }

                MultiPolygon mMulti2 = factory.createMultiPolygon(m_map);
                areaMu = (float) (MapUtil.getArea(mMulti2) / 666.66);
                wkt = mMulti2.toString();

            }


        }


        GeoPoint center = null;

        // Centre of the current shape, or else of the first saved polygon the iterator returns.
        // Both are WGS84 after any conversion.
        if (poslist != null && poslist.size() != 0) {
            center = new GeoBound(poslist).mGeoCenter;
        } else {
            Set<String> keys = polygons.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                CloudPolygon cloudPolygon = polygons.get(iterator.next());
                List<MapPos> positions = new ArrayList<>();
                for (MapPos mapPos : cloudPolygon.getPositions()) {
                    positions.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(mapPos) : mapPos);
                }
                center = new GeoBound(positions).mGeoCenter;
                break;
            }
        }

        // WKB copy of the WKT; an empty array if parsing fails.
        WKTReader reader = new WKTReader();
        byte[] weKB = new byte[0];
        try {
            com.vividsolutions.jts.geom.Geometry geometry = reader.read(wkt);
            WKBWriter writer = new WKBWriter();
            weKB = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // nodeId is a fresh UUID shared as requestId by every service in this send; bh is the next
        // query number.
        String nodeId = UUID.randomUUID().toString();
        bh = String.valueOf(getNewCloudBh());

        requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date()); // 查询时间

        // Per service: a fresh id; the shared geometry, area, radius, centre and time; and
        // typeMark 0.
        for (CloudService service : cloudServices) {
            service.id = (UUID.randomUUID().toString());// 唯一标识
            service.requestId = (nodeId);//  父节点唯一标识
            service.bh = (bh);// 查询编号
            if (PhoneUtil.isPad(mContext)) {
                service.picWidth = (530);
                service.picHeight = (426);
            }
            service.type = (choseTypePos);// 点线面
            service.isCoorTrans = (0);
            service.wkt = (wkt);// wkt
            service.shape = (weKB);
            service.mj = areaMu;// 面积
            service.radius = ((float) Math.sqrt(Float.parseFloat(String.valueOf(area)) / Math.PI));// 半径
            service.centerLat = (((double) center.getLatitudeE6()) / 1e6);// 纬度
            service.centerLon = (((double) center.getLongitudeE6()) / 1e6);// 经度
            service.requestTime = (requestTime);// 查询时间
            service.mod = (CloudMod.Normal.getValue());
            service.typeMark = (0);
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        mNeedQueryTime = 0;
        // Same submit loop as newAddCloudAnalyse. On failure it also re-enables iv_stand_point and
        // tipView.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean allSuc = true;
                for (CloudService cs : cloudServices) {
                    String tagJson = CloudUtil.changeNotArrayDateToJson(cs);
                    // 新增到服务器
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(
                            cs.id, cs.nodeId, cs.requestId, cs.tag, cs.typeMark,
                            cs.bh, tagJson, cs.centerLon, cs.centerLat,
                            CloudMod.valueOf(cs.mod), strCloudAreaCode,
                            strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        allSuc = false;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();

                                iv_stand_point.setEnabled(true);
                                tipView.setEnabled(true);
                                ToastUtil
                                        .showMsg(
                                                mContext,
                                                "新增云查询请求失败：" + strErr,
                                                4000);
                            }
                        });
                        break;
                    }

                    // 读取行政区名称
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cs.regionName = (countyInfo.name);
                    }
                    cs.regionCode = (strCloudAreaCode.toString());
                    cs.locationName = (strLocationName.toString());
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cs.id, strErr)) // 判断数据库中是否存在,存在就删除
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cs.id, strErr);
                    cs.id = (returnId.toString());

                }
                // All succeeded: write to the database on the UI thread, show the success dialog,
                // broadcast and leave.
                if (allSuc) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 新增到本地数据库
                            for (CloudService cs : cloudServices) {
                                cs.state = 0;
                                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cs, strErr)) {
                                    ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                                }
                            }
                            mProgressDialog.dismiss();
                            iv_stand_point.setEnabled(true);
                            tipView.setEnabled(true);
                            final SuccessDialog dialog = new SuccessDialog(
                                    mContext, String.valueOf(15));
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                            Observable.timer(3500L,
                                    TimeUnit.MILLISECONDS).observeOn(
                                    AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Long>() {
                                        @Override
                                        public void accept(Long along) {
                                            dialog.dismiss();
                                        }
                                    });
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            backBtnClick();
                        }
                    });

                }

            }
        });

    }

    /**
     * Builds fresh map elements for one saved polygon from its positions and adds them; the delete
     * marker is reused as it is. Old elements are not removed here, so each caller clears the
     * sources first. 4 positions give 3 lines and 3 labels, one from each vertex to the next, with
     * no first-to-last edge.
     */
    private void refreashGWMultiPolgyon(CloudPolygon cloudPolygon) {
        if (cloudPolygon != null) {
            cloudPolygon.polygon = MapUtil.getPolygon(m_proj, cloudPolygon.getPositions(), polygonStyle);
            cloudPolygon.text = getTextOverlay(cloudPolygon.getPositions());

            m_vdsPolygon.add(cloudPolygon.getPolygon());
            m_vdsPolygon.add(cloudPolygon.getText2());
            m_vdsPolygon.add(cloudPolygon.getMarker());
            List<com.garralin.mobile.vectorelements.Line> lines = new ArrayList<com.garralin.mobile.vectorelements.Line>();
            List<com.garralin.mobile.vectorelements.Text> texts = new ArrayList<com.garralin.mobile.vectorelements.Text>();
            List<com.garralin.mobile.core.MapPos> posList = cloudPolygon.getPositions();
            if (posList.size() >= 2) {
                for (int i = 0; i < posList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, posList.get(i), posList.get(i + 1), lineStyle);
                    com.garralin.mobile.vectorelements.Text text = getText(posList.get(i), posList.get(i + 1));
                    lines.add(line);
                    texts.add(text);
                }
            }
            cloudPolygon.lines = lines;
            cloudPolygon.texts = texts;
            for (Line line : cloudPolygon.getLines()) {
                m_vdsLine.add(line);
            }
            for (com.garralin.mobile.vectorelements.Text t : cloudPolygon.getTexts()) {
                m_vdsLine.add(t);
            }

            List<Point> pointList = new ArrayList<>();
            for (int i = 0; i < posList.size(); i++) {
                // In the polygon holding the selected vertex, that index keeps selectPointStyle,
                // so a redraw does not lose the highlight.
                if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == cloudPolygon) {
                    if (selectIndex == i) {
                        pointList.add(new Point(m_proj.fromWgs84(posList.get(i)), selectPointStyle));
                    } else {
                        pointList.add(new Point(m_proj.fromWgs84(posList.get(i)), i == posList.size() - 1 ? lastPointStyle : pointStyle));
                    }
                } else {
                    pointList.add(new Point(m_proj.fromWgs84(posList.get(i)), i == posList.size() - 1 ? lastPointStyle : pointStyle));
                }
            }
            // points is replaced, so the Point objects from the previous draw are no longer
            // referenced here.
            cloudPolygon.points = pointList;
            for (Point pl : cloudPolygon.getPoints()) {
                m_vdsPoint.add(pl);
            }

        }
    }


    /**
     * Null-safe; redraws each saved polygon through refreashGWMultiPolgyon.
     */
    private void refreashGWMultiPolygons(Map<String, CloudPolygon> cloudPolygons) {
        if (cloudPolygons != null) {
            Set<String> keys = cloudPolygons.keySet();
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                CloudPolygon cloudPolygon = cloudPolygons.get(iterator.next());
                refreashGWMultiPolgyon(cloudPolygon);
            }

        }

    }


    /**
     * Blue tick when advanced analysis is on, grey when it is off.
     */
    private void refreshAdvCheck(boolean chenck) {
        if (chenck) {
            iv_advCheck.setImageResource(R.drawable.icon_check_round_tick_blue2);
        } else {
            iv_advCheck.setImageResource(R.drawable.icon_check_round_tick_gray2);
        }
    }

    /**
     * Clears all sources and rebuilds the current shape and every saved polygon from their
     * positions. Unlike clickMap, the current shape gets its n−1 edges here without a closing
     * edge.
     */
    private void refreshAllPolygons() {
        this.m_points.clear();
        this.m_points.clear();
        this.m_vdsLine.clear();
        this.m_vdsPoint.clear();
        this.m_vdsPolygon.clear();

        if (CollectionUtil.isNotEmpty(m_pointList)) {
            for (int i = 0; i < this.m_pointList.size(); i++) {

                Point point = new Point(this.m_proj.fromWgs84(this.m_pointList.get(i)), (i == this.m_pointList.size() - 1) ? lastPointStyle : pointStyle);
                this.m_vdsPoint.add(point);
                this.m_points.add(point);
            }
            if (this.m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts_distance.clear();
                this.m_vdsLine.clear();
                for (int i = 0; i < this.m_pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(this.m_proj, this.m_pointList.get(i), this.m_pointList.get(i + 1), lineStyle);
                    this.m_lines.add(line);

                    Text text2 = getText(this.m_pointList.get(i), this.m_pointList.get(i + 1));
                    this.m_texts_distance.add(text2);

                    this.m_vdsLine.add(line);
                    this.m_vdsLine.add(text2);
                }
            }

            // 清空面图层后重新绘制
            this.m_vdsPolygon.clear();

            if (this.m_pointList.size() >= 3) {
                this.m_polygon = MapUtil.getPolygon(this.m_proj, this.m_pointList, polygonStyle);
                if (this.m_polygon != null) {
                    this.m_vdsPolygon.add(this.m_polygon);
                }
                addTextOverlay();
            }
        }

        refreashGWMultiPolygons(this.polygons);
    }

    /**
     * Undoes the newest vertex of the current shape. Trace with 4 vertices: m_lines [e01, e12,
     * e23, c03] loses c03 and e23. With 3 vertices left, c02 is appended, giving [e01, e12, c02].
     * Labels follow the same steps. Going from 3 vertices to 2 leaves just e01.
     */
    private void revoke() {
        //回退点集合
        if (this.m_pointList != null && this.m_pointList.size() > 0) {
            this.m_pointList.remove(this.m_pointList.size() - 1);
        }

        //回退点
        if (this.m_points != null && this.m_points.size() > 0) {
            this.m_vdsPoint.remove(this.m_points.get(this.m_points.size() - 1));
            this.m_points.remove(this.m_points.size() - 1);
            // The vertex that is now last gets lastPointStyle again.
            changeNormalPointToLast();
        }
        //回退线和线右下角距离标识
        if (this.m_lines != null && this.m_lines.size() > 0) {
            this.m_vdsLine.remove(this.m_lines.get(this.m_lines.size() - 1));
            this.m_lines.remove(this.m_lines.size() - 1);
        }

        if (this.m_lines != null && this.m_lines.size() > 0) {
            this.m_vdsLine.remove(this.m_lines.get(this.m_lines.size() - 1));
            this.m_lines.remove(this.m_lines.size() - 1);
        }

        if ((this.m_texts_distance != null) && (this.m_texts_distance.size() > 0)) {
            this.m_vdsLine.remove(this.m_texts_distance.get(this.m_texts_distance.size() - 1));
            this.m_texts_distance.remove(this.m_texts_distance.size() - 1);
        }

        if ((this.m_texts_distance != null) && (this.m_texts_distance.size() > 0)) {
            this.m_vdsLine.remove(this.m_texts_distance.get(this.m_texts_distance.size() - 1));
            this.m_texts_distance.remove(this.m_texts_distance.size() - 1);
        }
        //补上首尾点之间的闭合线
        if (this.m_pointList != null && this.m_pointList.size() > 2) {
            MapPos start = this.m_pointList.get(0);
            MapPos end = this.m_pointList.get(this.m_pointList.size() - 1);
            Line line = MapUtil.getLine(this.m_proj, start, end, lineStyle);
            Text text2 = getText(start, end);
            this.m_lines.add(line);
            this.m_texts_distance.add(text2);
        }

        //删除线，点，面
        this.m_vdsPolygon.clear();
        // Everything is cleared and redrawn, saved polygons included, rather than patched.
        this.m_vdsLine.clear();
        this.m_vdsPoint.clear();

        refreashGWMultiPolygons(polygons);

        //重新渲染点，线，面
        for (Point point : this.m_points) {
            this.m_vdsPoint.add(point);
        }

        for (Line line : this.m_lines) {
            this.m_vdsLine.add(line);
        }

        for (Text text : this.m_texts_distance) {
            this.m_vdsLine.add(text);
        }

        if (this.m_pointList.size() >= 3) {
            this.m_polygon = MapUtil.getPolygon(this.m_proj, this.m_pointList, polygonStyle);
            if (this.m_polygon != null) {
                this.m_vdsPolygon.add(this.m_polygon);
            }
            addTextOverlay();
        }
    }

    /**
     * Moves the current shape into polygons under a new UUID and empties it. Positions are copied
     * as new MapPos values without z, and the element lists are copied too, so clearing the
     * current lists does not empty the saved ones. Callers run checkIsPolygon first, because
     * CloudPolygon needs three positions.
     */
    private void savePolygon() {
        List<MapPos> positions = new ArrayList<>();
        for (MapPos p : m_pointList) {
            positions.add(new MapPos(p.getX(), p.getY()));
        }

        Polygon pl = MapUtil.getPolygon(this.m_proj, positions, polygonStyle);

        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        List<Line> lines = new ArrayList<>();
        for (Line l : m_lines) {

            lines.add(l);
        }
        List<Text> texts = new ArrayList<>();
        for (Text l : m_texts_distance) {

            texts.add(l);
        }
        List<Point> points = new ArrayList<>();
        for (Point l : m_points) {

            points.add(l);
        }
        Text centerPoint = getTextOverlay(positions);
        String id = UUID.randomUUID().toString();
        // The marker is built before m_pointList is cleared, because addPolygonDeleteIv reads that
        // list. Its "ID" metadata is how PolygonEventListener finds the polygon.
        Marker deleteMarker = addPolygonDeleteIv();
        deleteMarker.setMetaDataElement("ID", new Variant(id));
        CloudPolygon stPolygon = new CloudPolygon(id, pl, lines, texts, points, centerPoint, positions, deleteMarker);
        polygons.put(id, stPolygon);
        // After clearing, the redraw replaces the copied lines, labels and points of every saved
        // polygon with freshly built ones.
        m_vdsPolygon.clear();
        this.m_vdsPoint.clear();
        this.m_vdsLine.clear();
        this.m_pointList.clear();
        this.m_points.clear();
        this.m_lines.clear();

        this.m_texts_distance.clear();
        refreashGWMultiPolygons(polygons);
    }

    /**
     * Full-screen coordinate-string popup, built once and reused. Confirm parses numbers as
     * formatCoor does, range-checks each pair, feeds the pairs to clickMap and zooms to the
     * result. It does no GCJ-02 shift and no self-intersection pre-check. The keyboard is raised
     * after 333 ms from a Timer thread.
     */
    private void showPopViewGroup(View parent) {
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
            //返回
            backGroup = popViewGroup.findViewById(R.id.back_group);
            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowGroup.dismiss();
                }
            });

            //确定
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            et_group = (EditText) popViewGroup.findViewById(R.id.et_group);
            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((et_group.getText() == null || et_group.getText().toString().trim().equals(""))) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                    List<Double> coords = new ArrayList<>();
                    String origin = et_group.getText().toString().trim();
                    String regEx = "\\d+(\\.\\d+)?";
                    Pattern p = Pattern.compile(regEx);
                    Matcher m = p.matcher(origin);
                    while (m.find()) {
                        coords.add(Double.parseDouble(m.group(0)));
                    }
                    if (coords.size() == 0 || coords.size() % 2 == 1) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    // 首尾坐标相同时去掉重复的闭合点
                    if(coords.size()>3){
                        if(coords.get(0).equals(coords.get(coords.size()-2)) && coords.get(1).equals(coords.get(coords.size()-1))){
                            coords.remove(coords.size()-1);
                            coords.remove(coords.size()-1);
                        }
                    }
                    List<MapPos> positions = new ArrayList<>();
                    // i is also incremented inside the body, so it moves two places per pass and
                    // reads lon, lat pairs.
                    for (int i = 0; i < coords.size(); i++) {
                        if (coords.get(i) < 70 || coords.get(i) > 140) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        if (coords.get(i + 1) < 0 || coords.get(i + 1) > 60) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        positions.add(new MapPos(coords.get(i), coords.get(i + 1)));
                        i++;
                    }
                    if (!CollectionUtil.isNotEmpty(positions)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    for (int i = 0; i < positions.size(); i++) {
                        clickMap(positions.get(i));
                    }
                    // 将地图范围缩放到输入坐标串
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });
            popupWindowGroup = new PopupWindow(popViewGroup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            // On dismiss the text is cleared and the keyboard hidden twice: at once and again
            // after 333 ms.
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    et_group.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                        }
                    }, 333);
                }
            });
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // 显示在输入法上方
            popupWindowGroup.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
        } else {
            // 显示在输入法上方
            popupWindowGroup.showAtLocation(parent, Gravity.TOP | Gravity.START, 0, 0);
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_group, 0);
            }
        }, 333);


    }

    /**
     * Picks the first analysis service whose tag equals the given string and submits only that
     * one. With no match, or no services at all, a toast is shown instead.
     */
    private void showAnalysePopuoWindow(View v) {
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getAnalyseNodeList());
        if (!CollectionUtil.isEmpty(cloudServices)) {
            List<CloudService> tmpCloudServices = new ArrayList<>();
            for (int i = 0; i < cloudServices.size(); i++) {// 只取第一个标签匹配的分析服务
                CloudService service = cloudServices.get(i);
                String yswfydTagName = "乡村建设有红线";
                if (yswfydTagName.equals(service.tag)) {
                    tmpCloudServices.add(service);
                    break;
                }
            }
            if (CollectionUtil.isEmpty(tmpCloudServices)) {
                ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                return;
            }
            newAddCloudAnalyse(tmpCloudServices);

        } else {
            // 提示未配置高级服务
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
        }
    }

    /**
     * Builds a new layer popup on every tap, dropped below the anchor and moved 136 dp to the
     * left.
     */
    private void showPopLayer(View v) {
        View pViewLayerSwitch = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindowLayerSwitch = new PopupWindow(pViewLayerSwitch, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindowLayerSwitch, pViewLayerSwitch);

        popupWindowLayerSwitch.setTouchable(true);
        popupWindowLayerSwitch.setBackgroundDrawable(new BitmapDrawable());
        popupWindowLayerSwitch.setOutsideTouchable(true);
        popupWindowLayerSwitch.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindowLayerSwitch.setAnimationStyle(R.style.AnimationAlpha);
        popupWindowLayerSwitch.showAsDropDown(v, DensityUtil.dip2px(mContext, -136F), 0);
    }

    /**
     * Degree, minute and second popup for one position. Confirm only moves the map focus there; no
     * vertex is added.
     */
    private void showPopViewPoint(View view) {
        if (popupWindowPoint == null) {
            popViewPoint = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coodinate_point, null);
            back = popViewPoint.findViewById(R.id.back);
            confirm = popViewPoint.findViewById(R.id.title_right);
            lonDu = popViewPoint.findViewById(R.id.et_lon1);
            lonFen = popViewPoint.findViewById(R.id.et_lon2);
            lonMiao = popViewPoint.findViewById(R.id.et_lon3);
            latDu = popViewPoint.findViewById(R.id.et_lat1);
            latFen = popViewPoint.findViewById(R.id.et_lat2);
            latMiao = popViewPoint.findViewById(R.id.et_lat3);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowPoint.dismiss();
                }
            });

            // Each watcher parses its field as an integer. An empty or non-numeric field throws,
            // and the exception is only logged. Above the maximum, the last two characters are
            // cut: 181 becomes 1, and setText runs the watcher again on the shorter text.
            // Longitude degrees move focus to minutes at three digits.
            lonDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        lonDu.setSelection(editable.toString().length());
                        if(value>180){
                            lonDu.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                        }
                        if(value>99&&value<=180){
                            showSoftInputFromWindow(lonFen);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });

            // Minutes above 60 are cut; a two-digit value moves focus to the seconds field.
            lonFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        lonFen.setSelection(editable.toString().length());
                        if(value>60){
                            lonFen.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                        }
                        if(value>9&&value<=60){
                            showSoftInputFromWindow(lonMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            lonMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        lonMiao.setSelection(editable.toString().length());
                        if(value>60){
                            lonMiao.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                        }
                        if(value>9&&value<=60){
                            showSoftInputFromWindow(latDu);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Latitude degrees above 90 are cut; a two-digit value moves focus to minutes.
            latDu.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        latDu.setSelection(editable.toString().length());
                        if(value>90){
                            latDu.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                            if(value>9){
                                showSoftInputFromWindow(latFen);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            latFen.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        latFen.setSelection(editable.toString().length());
                        if(value>60){
                            latFen.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                        }
                        if(value>9&&value<=60){
                            showSoftInputFromWindow(latMiao);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            latMiao.addTextChangedListener(new EditAfterTextChangedListenter() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        int value=Integer.valueOf(editable.toString());
                        latMiao.setSelection(editable.toString().length());
                        if(value>60){
                            latMiao.setText(editable.toString().substring(0,editable.toString().length()-2));
                            ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最大值！");
                        }else{
                            if(value<0){
                                ToastUtil.showMsgInCenterShort(mContext,"输入数值超过最小值！");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Each axis is degrees + minutes / 60 + seconds / 3600. Example: 39°54′27″ gives 39 +
            // 0.9 + 0.0075 = 39.9075. A zero or empty degree or minute field is skipped, but each
            // axis needs a value in at least one field. Any parse error is shown as a toast.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        double lan,lon;
                        if ((latDu.getText() != null && !latDu.getText().toString().equals("")
                                && Double.valueOf(latDu.getText().toString()) != 0)) {//纬度的度有值
                            if (latFen.getText() != null && !latFen.getText().toString().equals("")
                                    && Double.valueOf(latFen.getText().toString()) != 0) {
                                lan = Double.valueOf(latFen.getText().toString()) / 60 + Double.valueOf(latDu.getText().toString());
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    lan += Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                            } else {
                                lan = Double.valueOf(latDu.getText().toString());
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    lan += Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                            }
                        }else {//纬度的度无值
                            if (latFen.getText() != null && !latFen.getText().toString().equals("")
                                    && Double.valueOf(latFen.getText().toString()) != 0) {
                                lan = Double.valueOf(latFen.getText().toString()) / 60;
                                if (latMiao.getText() != null && !latMiao.getText().toString().equals("")) {
                                    lan += Double.valueOf(latMiao.getText().toString()) / 3600;
                                }
                            } else if (latMiao.getText() != null && !latMiao.getText().toString().equals("")){
                                lan = Double.valueOf(latMiao.getText().toString()) / 3600;
                            }else {
                                ToastUtil.showMsgInCenterShort(mContext,"请输入纬度");
                                return;
                            }
                        }
                        if ((lonDu.getText() != null && !lonDu.getText().toString().equals("") && Double.valueOf(lonDu.getText().toString()) != 0)) {//经度的度有值
                            if(lonFen.getText() != null && !lonFen.getText().toString().equals("") && Double.valueOf(lonFen.getText().toString()) != 0) {
                                lon = Double.valueOf(lonFen.getText().toString())/60 + Double.valueOf(lonDu.getText().toString());
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    lon += Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                            } else{
                                lon = Double.valueOf(lonDu.getText().toString());
                                if(lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    lon += Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                            }
                        }else{//经度的度无值
                            if (lonFen.getText() != null && !lonFen.getText().toString().equals("")
                                    && Double.valueOf(lonFen.getText().toString()) != 0) {
                                lon = Double.valueOf(lonFen.getText().toString()) / 60;
                                if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")) {
                                    lon += Double.valueOf(lonMiao.getText().toString()) / 3600;
                                }
                            } else if (lonMiao.getText() != null && !lonMiao.getText().toString().equals("")){
                                lon = Double.valueOf(lonMiao.getText().toString()) / 3600;
                            }else {
                                ToastUtil.showMsgInCenterShort(mContext,"请输入经度！");
                                return;
                            }
                        }
                        // MapPos takes longitude first.
                        MapPos pos = new MapPos(lon, lan);
                        popupWindowPoint.dismiss();
                        mMapView.setFocusPos(m_proj.fromWgs84(pos), 0.1f);
                    }catch (Exception e){
                        e.printStackTrace();
                        ToastUtil.showMsgInCenterShort(mContext,e.getMessage());
                    }

                }
            });

            popupWindowPoint = new PopupWindow(popViewPoint, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true);
            popupWindowPoint.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    lonDu.getText().clear();
                    lonFen.getText().clear();
                    lonMiao.getText().clear();
                    latDu.getText().clear();
                    latFen.getText().clear();
                    latMiao.getText().clear();
                    InputMethodManager imm = (InputMethodManager)mContext. getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                    Timer timerE = new Timer();
                    TimerTask tast = new TimerTask() {
                        @Override
                        public void run() {
                            timerE.cancel();
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService( Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); //强制隐藏键盘
                        }
                    };
                    timerE.schedule(tast,333);

                }
            });
            popupWindowPoint.setFocusable(true);             //设置PopupWindow可获得焦点
            popupWindowPoint.setOutsideTouchable(true);      //设置PopupWindow外部可触摸
            popupWindowPoint.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowPoint.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);//设置PopupWindow显示在左上角
        }else {
            popupWindowPoint.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        }
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(lonDu, 0);
            }
        };
        timer.schedule(task,333);
    }

    /**
     * Moves focus to editText and asks for the soft keyboard there.
     */
    private void showSoftInputFromWindow(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    /**
     * The first call builds the player for the tip video under PubDef.APP_PATH, with a Glide
     * thumbnail; later calls show the popup again and restart from the beginning. Close stores
     * is_video_tip as false, and so does dismissing after the video finished; either stops initUI
     * from opening it by itself.
     */
    private void showVideoTipsPopView(View view){
        if(popupWindowTips==null){
            popViewTips= LayoutInflater.from(mContext).inflate(R.layout.layout_video_tip,null);
            videoView=popViewTips.findViewById(R.id.nice_video_player);
            TextView close=popViewTips.findViewById(R.id.tv_close);
            TextView restart=popViewTips.findViewById(R.id.tv_restart);

            TxVideoPlayerController controller = new TxVideoPlayerController(mContext);
            controller.setTitle("");
            Glide.with(mContext).asBitmap().load(PubDef.APP_PATH+"/cloud_tip_new.mp4").apply(new RequestOptions().placeholder(R.drawable.default_pic).diskCacheStrategy(DiskCacheStrategy.RESOURCE).centerInside()).into(controller.imageView());
            videoView.setController(controller);
            videoView.setUp(mApp,PubDef.APP_PATH+"/cloud_tip_new.mp4",null);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPrefrencesUtil.saveData(mContext,"user","is_video_tip",false);
                    popupWindowTips.dismiss();
                }
            });
            restart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    videoView.seekTo(0);
                    videoView.restart();
                }
            });
            popupWindowTips=new PopupWindow(popViewTips,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT,true);
            popupWindowTips.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(videoView.isCompleted()){
                        SharedPrefrencesUtil.saveData(mContext,"user","is_video_tip",false);
                    }
                }
            });
            popupWindowTips.setFocusable(true);             //设置PopupWindow可获得焦点
            popupWindowTips.setOutsideTouchable(true);      //设置PopupWindow外部可触摸
            popupWindowTips.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowTips.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);//设置PopupWindow显示在左上角
            videoView.start();
        }else {
            popupWindowTips.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
            videoView.seekTo(0);
            videoView.restart();
        }
    }

    /**
     * Fits the points into the screen area below the status bar and above a 90 dp strip at the
     * bottom.
     */
    private void zoomToBound(ArrayList<GeoPoint> pList) {

        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, pList);

        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));

        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);
        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    /**
     * Converts lon/lat positions to GeoPoints and fits them. m_pointList, an ArrayList<MapPos>,
     * matches only this overload, since the other one takes ArrayList<GeoPoint>.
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

    /**
     * Inflates on first use, or again after destroyLayout has set the layout to null. If the view
     * is already attached, it is only made visible.
     */
    @Override
    protected void addLayout() {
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

    /**
     * destroyLayout runs first, then the default layers come back. mFromTag 2 hides the overlay
     * and 1 sets map state 6, before the base class handles the rest.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();

        ((MainActivity) mContext).showDefaultLayers();

        if (mFromTag == 2) {
            ((MainActivity) mContext).hideOverlay();
        } else if (mFromTag == 1) {
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        }
        super.backBtnClick();
    }

    /**
     * Detaches the view, disables the tap handler, drops the drawing lists and removes the three
     * layers, so setData must run again before the next drawing. Saved polygons are cleared and
     * the advanced option goes back to on.
     */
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

    /**
     * Hides the view and takes the layers off the map but keeps them and their sources. It also
     * saves the camera, so showLayoutFromStack can put everything back.
     */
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
        // Visible only while the layout exists and is shown.
        return mNewCloudLayout != null && mNewCloudLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * One saved polygon: its lon/lat positions, the map elements drawn for it, xs and ys for
     * clickMap's point-in-polygon test, and a JTS polygon for intersection tests. The outer class
     * changes these fields directly, and movePoint keeps positions, xs, ys and wktPolygon in step.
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

        /**
         * X and Y of each position, in the same order as positions.
         */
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

        /**
         * Lists are stored as given, not copied; savePolygon passes fresh ones. positions needs at
         * least three entries for getWktPolygonByPos. xs, ys and wktPolygon are derived once here.
         */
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

        /**
         * The area label; getTexts holds the edge distance labels instead.
         */
        public Text getText2() {
            return text;
        }

        public List<Text> getTexts() {
            return texts;
        }
    }

    /**
     * Deletes a saved polygon when an element in the polygon layer is tapped. The polygon is found
     * by the "ID" metadata that savePolygon put on its delete marker. Taps are ignored while a
     * vertex is selected in adjust mode. Returns true only when a polygon was removed.
     */
    private class PolygonEventListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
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
            // Every element of the polygon is taken off the three sources before its entry leaves
            // the map.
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

            polygons.remove(polygonId);

            return true;
        }
    }

    /**
     * Switches to point or polygon mode. Point mode hides the drawing tools, shows the centre
     * marker and centres on the last location, with a warning if it is older than 60000 ms.
     * Polygon mode resets the selection and builds styles and layers through initGeometryStyle and
     * initLayer.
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

            // A missing location or a zero coordinate means the map is not recentred.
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
     * Polygon mode with a shape from WKT. The outer ring is replayed through clickMap, all but its
     * last point, which repeats the first: a closed square of five points gives four vertices.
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

        // An empty WKT only shows a toast and leaves the screen in empty polygon mode.
        if (TextUtils.isEmpty(mShapeWkt)) {
            ToastUtil.showMsg(mContext, "边界为空，请重新绘制！");
        } else {
            byte[] shapeByte = GeometryUtil.getWkbFromWkt(mShapeWkt);

            final WKBReader reader = new WKBReader();
            com.vividsolutions.jts.geom.Geometry geometry = null;
            try {
                // A WKB read failure shows the error and stops with nothing drawn.
                geometry = reader.read(shapeByte);

            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败：" + e.toString());
                return;
            }
            final ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
            if (geoPoints == null || geoPoints.size() == 0) {
            } else {
                for (int i = 0; i < geoPoints.size() - 1; i++) {
                    clickMap(PubDef.GeoPointToMapPos84(geoPoints.get(i)));
                }

            }
            // The closing point is removed before zooming. The zoom runs after 1000 ms on the
            // Timer's own thread.
            if (CollectionUtil.isNotEmpty(geoPoints)) {
                geoPoints.remove(geoPoints.size() - 1);
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        zoomToBound(geoPoints);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Shows the layout, then sets which map layers show through showMapLayers and hides two
     * activity buttons.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocateButton();
        ((MainActivity) mContext).hideSobotButton();
    }

    /**
     * Coming back to the screen: re-adds the layers hiddenLayout removed and, if a camera was
     * saved, restores its focus and zoom.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity) mContext).hideLocateButton();
        ((MainActivity) mContext).hideSobotButton();

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        // mCenterPos is set only by hiddenLayout, so a screen that was never hidden keeps the
        // current camera.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0f);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0f);
        }
    }
}
