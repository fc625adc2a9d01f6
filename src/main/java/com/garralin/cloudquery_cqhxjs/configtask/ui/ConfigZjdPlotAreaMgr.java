/*
 * Runs a stepped map page that fixes a land plot for a task record. Step 1 checks that the map's
 * focus lies in the user's work area and stores it as f_lon/f_lat; step 2 collects polygon
 * vertices from taps or typed coordinates; step 3 opens a MeasurePopup for measurements and
 * photos. The polygon in progress lives in parallel lists drawn into four vector layers, and
 * finished polygons move into the polygons map as PlotAreaItem entries. Finishing writes the shape
 * as WKT in both datums into the record and, when online, registers cloud queries. setData must
 * follow initUI, and destroyLayout nulls the lists and layers.
 */
package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import com.garralin.cloudquery_cqhxjs.app.UserDbManager;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudService;
import com.garralin.cloudquery_cqhxjs.cloud.db.CloudDbManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.popup.MeasurePopup;
import com.garralin.cloudquery_cqhxjs.popup.SuccessDialog;
import com.garralin.cloudquery_cqhxjs.util.ConnectUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.PointUtil;
import com.garralin.cloudquery_cqhxjs.util.ReceiverUtil;
import com.garralin.cloudquery_cqhxjs.util.ThreadUtil;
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

import io.reactivex.functions.Consumer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import android.util.Log;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudMod;
import com.garralin.cloudquery_cqhxjs.cloud.bean.Constant;
import com.garralin.cloudquery_cqhxjs.cloud.util.CloudUtil;
import com.garralin.cloudquery_cqhxjs.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.PhoneUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.image.MissionUtils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.help.HelpDialog;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.LogUtils;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.aspectj.lang.JoinPoint;
import org.json.JSONException;
import org.json.JSONObject;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.garralin.cloudquery_cqhxjs.util.GeometryUtil;
import com.garralin.cloudquery_cqhxjs.view.CoordinateInputDialog;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_cqhxjs.rtc.RtcConstants;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.cloudquery_cqhxjs.cloud.NewCloudMgr;
import com.garralin.cloudquery_cqhxjs.cloud.bean.AnalyzeTypeTemporal;
import android.content.IntentFilter;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.KZInfoBean;
import com.garralin.mobile.core.Variant;
import java.util.Hashtable;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import com.garralin.cloudquery_cqhxjs.MediaPicViewActivity;
import com.garralin.cloudquery_cqhxjs.util.RxJavaUtil;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import java.util.Iterator;
import android.Manifest;
import android.app.Activity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_cqhxjs.app.SurveyApp;
import com.garralin.cloudquery_cqhxjs.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_cqhxjs.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_cqhxjs.permission.annotation.Permission;
import com.garralin.cloudquery_cqhxjs.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_cqhxjs.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import java.util.Timer;
import java.util.TimerTask;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_cqhxjs.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_cqhxjs.util.FileUtil;
import com.garralin.cloudquery_cqhxjs.util.ImgCompressUtil;
import java.io.File;
import java.io.IOException;
import io.reactivex.android.schedulers.AndroidSchedulers;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.garralin.cloudquery_cqhxjs.permission.aspect.PermissionAspect;
import java.lang.annotation.Annotation;
import org.aspectj.runtime.internal.Conversions;

/**
 * Page lifecycle runs through BaseLayout. showLayout/addLayout inflate the view, and setData binds
 * a record and creates the drawing layers. hiddenLayout detaches the layers and
 * showLayoutFromStack re-attaches them, while backBtnClick tears everything down through
 * destroyLayout.
 */
public class ConfigZjdPlotAreaMgr extends BaseLayout{
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private int mFromTag;
    /**
     * Values for mType. With TYPE_POINT, finishAndSendCloud builds a ring of points around the map
     * focus instead of using drawn vertices. setData(int) switches modes and the field starts as
     * TYPE_POLYGON.
     */
    public static final int TYPE_POINT   = 1;
  //标示画点
    public static final int TYPE_POLYGON = 2;
  //标示画面
    private int mType = TYPE_POLYGON;
 //默认是多边形
    /**
     * 绘制的点图层和线图层
     */
    private MapClickHandler mNewPolygonOverlay = null;
    /**
     * Four sources, each wrapped by the matching VectorLayer below. m_vdsPoint holds vertex
     * points. m_vdsLine holds edges, edge-length texts and the "T" vertex numbers. m_vdsPolygon
     * holds fills, area labels and the delete markers of saved polygons. m_vdsCenter holds only
     * the step-1 star marker.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    /**
     * The layers are public and are removed from or re-added to the shared MapView by
     * hiddenLayout, showLayoutFromStack and destroyLayout. Each call of initLayer creates new
     * instances.
     */
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;

    /**
     * 存储绘制的点和线结果
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Together with m_pointList these lists describe the polygon still being drawn.
     * m_points.get(i) is the drawn point for m_pointList.get(i), and m_tps.get(i) is its "T(i+1)"
     * label. Once there are three vertices, m_lines and m_texts end with the closing edge from the
     * last vertex back to the first, and clickMap, revoke and movePoint depend on that order.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Text> m_tps = null;
    private ArrayList<Point> m_points = null;
    /**
     * Fill and area label of the polygon in progress, kept so movePoint can remove exactly these
     * elements before rebuilding them.
     */
    private Polygon m_polygon = null;
    private Text m_text = null;
    /**
     * Set when step 1 succeeds. centerPos is also read by getText and getTextPoint to choose label
     * anchors relative to it, and going back to step 1 resets both.
     */
    private Marker centerMarker = null;
    private MapPos centerPos = null;

    /**
     * 填充线和点对象
     */
    private PointStyle selectPointStyle;
    /**
     * Styles built once per setData by initGeometryStyle. pointStyle marks ordinary vertices,
     * lastPointStyle the newest one and selectPointStyle the vertex chosen in adjust mode.
     */
    private LineStyle   lineStyle;
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private TextStyle textStyle;
    /**
     * Chooses the step-3 tip text and is forwarded to MeasurePopup.bindData.
     */
    private boolean hasZs;
    /**
     * Overall result of the registration loop in checkXzqAndSendCloudQuery, written on the worker
     * thread and read in the UI runnable it posts.
     */
    private boolean isSuccess = false;

    /**
     * Result of the most recent server call. The loops overwrite it per service, so after a loop
     * it reflects the last call made.
     */
    private boolean m_bResult = false;
    /**
     * Shared error text filled by the data manager, survey logic and database helpers, and shown
     * in toasts. Nothing in this class resets it, so it can carry text from earlier calls.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Output buffers passed to addNewCloudQuery. They receive the region code, location name and
     * server-side id of each registered service.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId=new StringBuffer();
    //选择图斑对象
    private Point selectPoint;
    /**
     * Adjust-mode selection, with selectIndex -1 meaning none. selectMapPos is the selected
     * position and selectPoint is its highlighted element on m_vdsPoint; movePoint needs all three
     * set.
     */
    private MapPos selectMapPos;
    private int selectIndex = -1;
    /**
     * Which scan list the measurement popup is working on. 0 maps to media type 202 and any other
     * value to 203 in pickPhoto, deleteMedia and takeMediaFinish.
     */
    private int who;
    /**
     * Values for POINTIN, which records where the selected vertex lives. POINT_IN_POINTLIST means
     * the polygon in progress, POINT_IN_POLYGONS means a saved PlotAreaItem under polygonKey, and
     * DEFAULT means no selection. PolygonClickListener deletes polygons only while POINTIN is
     * DEFAULT.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    //绘制图形的基本模式
    private int POINTIN = ConfigZjdPlotAreaMgr.DEFAULT;
    //面积单位: 1 为平方米，其他为亩
    private int areaUnit = 1;
    //绘制步骤
    private int step = 1;
    private ImageView plotAreaIvRevoke;
    private ImageView plotAreaIvClear;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvLayer;
    private Button plotAreaFinishBtn;
    private Button plot_area_next_step;
    private Button plot_area_back_step;
    private ImageView new_plot_point_center_iv;
    private ImageView plotAreaBack;
    private EditText et_group;
    private LinearLayout plotAreaOperate;
    private ImageView iv_adjust;
    private View ly_view_move;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_move_close;
    private ImageView map_iv_locate_work_area;
    /**
     * String copies of the record fields f_id, f_shape, f_shape1, f_status, f_lon, f_lat and
     * f_zdkzxx, filled by setData. The save paths update the entry and the matching TaskField
     * together so the two stay in step.
     */
    private Map<String, String> tuBanKeyValue = new HashMap<String, String>();

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskDataManager dataManager;
    /**
     * Set when the user closes the tip card. Leaving adjust mode then keeps the card hidden
     * instead of showing it again.
     */
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    /**
     * Set by clickMap when it rejects a position because it would make the polygon non-simple. The
     * coordinate-input loop reads it to stop feeding points, and isCover plays the same role for
     * overlap with saved polygons.
     */
    private boolean isIllegal = false;

    /*
     * 提示视图
     */
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv;
    private View plotAreaTipStep2Tv;
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;
    private View plotAreaTip2;

    private View backGroup;

    private PopupWindow popupWindowGroup;
    private View popViewGroup;
    private ImageView iv_input_coord_group;
    private ImageView iv_switch_point;

    /**
     * Receiver for signature results, registered by registReciver and unregistered in
     * destroyLayout.
     */
    private InfoPopReceiver signResultReciver;

    private View confirmGroup;
    private ViewGroup mPlotAreaLayout;

    //位置相关
    private LocationOverlay myLocationOverlay;

    /**
     * Key in polygons of the saved polygon that holds the adjust-mode selection when POINTIN is
     * POINT_IN_POLYGONS.
     */
    private String polygonKey;
    /**
     * Finished polygons keyed by a random UUID. The same UUID is stored as "ID" metadata on the
     * item's delete marker. savePolygon creates the map as a Hashtable on first use, so it can be
     * null before then.
     */
    private Map<String, PlotAreaItem> polygons;
    private MapView mMapView;
    /**
     * Map focus and zoom stored by hiddenLayout and restored by showLayoutFromStack.
     */
    private float mZoomLevel;
    private static final String F_ID = "f_id";
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE = "f_shape";
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String F_SHAPE1 = "f_shape1";

    /**
     * When true, shapes are written to f_shape1, otherwise to f_shape. The full setData takes it
     * from its caller, while setData(ConfigTaskTuban) forces false.
     */
    private boolean isShape1;
    private boolean isCover;
    /**
     * Compared with step after each completed step. When they are equal, stepFinish closes the
     * page; otherwise step is incremented.
     */
    private int needStep;
//需要完成的步骤
    public static final  int PHOTO_PREVIEW_CODE=1113;
    public static final  int TAKE_MEDIO_CODE=10003;
    public static final  int PHOTO_PIC_CODE=1112;
    private static final int REQUEST_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    /**
     * Created lazily by whichever check first needs it and reused for every later wait.
     */
    private ProgressDialog mProgressDialog;
    private MapPos mCenterPos;
    /**
     * Services built from the cloud node list. checkXzqAndSendCloudQuery assigns it on a worker
     * thread and reads it again in the UI runnable.
     */
    private List<CloudService> cloudServices;
    /**
     * Region code and name filled by checkXzqdmByLocation, and village code filled by
     * getVillageCode. refreshShape and stepFinish hand them to the detail page.
     */
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
    private Projection m_proj = null;
    private final int SIZE10M = 1024 * 1024 * 10;
    /**
     * Handles only messages with what 1. It closes the progress dialog and, on success, shows a
     * SuccessDialog that closes itself after 3500 ms. It then completes the CloudService in
     * msg.obj with region data and state 0, stores it in CloudDbManager, broadcasts
     * "basic.cloud.add" and leaves the page.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(final android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        final SuccessDialog dialog = new SuccessDialog(mContext);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                dialog.dismiss();
                            }
                        });
                        CloudService cloudService = (CloudService) msg.obj;
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // The county name is looked up from the region code the server returned in
                        // strCloudAreaCode. The region code itself is stored even when the lookup
                        // fails.
                        boolean ret = UserDbManager.getInstance(mContext).getCountyNameByCode(
                                strCloudAreaCode.toString(), countyInfo, strErr);
                        if (ret) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.state = 0;

                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                        }

                        // Broadcast with action "basic.cloud.add" after the database insert, so
                        // receivers see the new service.
                        Intent intent = new Intent("basic.cloud.add");
                        mContext.sendBroadcast(intent);

                        backBtnClick();
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 初始化
     */
    public ConfigZjdPlotAreaMgr(Context context,
                                ViewGroup pageContainer, ManagerHub hub) {
        // The context must be a MainActivity, since it is cast directly. The map view and the base
        // projection taken here serve every coordinate conversion in the class.
        super(context, pageContainer, hub);
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getBaseProjection2();
    }
    /**
     * Running estimate increased by newAddAdvCloudInfo from CloudUtil.getQueryTime values.
     */
    private int mNeedQueryTime = 0;

    /**
     * Handler of the confirm button. It saves the current drawing with saveWKT unless a photo of
     * the record lies 1000 m or more from the drawing's centre, in which case a dialog asks
     * whether to save anyway or clear and redraw. In polygon mode at least three vertices forming
     * a simple closed polygon are required first.
     */
    private void addPlotAreaWKT() {
        final ArrayList<MapPos> pending;
        ArrayList<MapPos> plotPointList = new ArrayList<MapPos>();
        if (mType == TYPE_POLYGON) {
            pending = m_pointList;
            int num = pending.size();
            if ( num< 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        } else {
            // In point mode an empty list is handed on, so saveWKT writes nothing for it.
            pending = plotPointList;
        }
        // Centre of the pending vertices, compared below with each photo position using
        // Spatialcalculate.toMeters.
        MapPos test = PointUtil.getCenterPosWgs84(m_proj,pending);
        // When the lookup fails it returns null, and the else branch shows strErr but still saves.
        List<Media> medias = dataManager.selectMediasByGalleryId(this.tuBanKeyValue.get("f_id"), strErr);
        if (medias != null) {
            if(medias.size() != 0) {
                for (Media m : medias) {
                    //照片位置距图斑中心1公里及以上时提示重新绘制
                    if (m.getType() == 1) {
                        MapPos point = new MapPos(m.getLon(),m.getLat());
                        if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(test),PubDef.MapPos84ToGeoPoint(point)) >= 1000) {
                            showDialog( new onCheckListener() {
                                @Override
                                public void onOk() {
                                    saveWKT(pending);
                                }

                                @Override
                                public void onReWrite() {
                                    if (plotAreaIvClear != null){
                                        plotAreaIvClear.callOnClick();
                                    }
                                }
                            });
                            // Returning here leaves saving to the dialog's onOk, so saveWKT does
                            // not also run at the end of this method.
                            return;
                        }
                    }
                }
            }
        }else{
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        saveWKT(pending);
    }

    /**
     * Callbacks for the two buttons of showDialog. onOk continues with the save; onReWrite
     * triggers the clear button.
     */
    public interface  onCheckListener{
        void onOk();
        void onReWrite();
    }


    /**
     * 图斑编辑界面中多边形删除标记
     */
    private Marker addPolygonDeleteIv( ) {
        // Places the close icon that deletes a saved polygon at the average of the current
        // vertices. Because 1.0E-6 is added to the latitude sum before dividing, the marker shifts
        // north by 1e-6/n degrees for n vertices. savePolygon calls this before it empties
        // m_pointList, and with an empty list the division yields NaN.
        double sumlon = 0f;
        double sumlat = 0f;

        for (MapPos mapPos : m_pointList) {
            sumlon += mapPos.getX();
            sumlat += mapPos.getY();
        }

        MarkerStyleBuilder markerStyleBuilder1 = new MarkerStyleBuilder();
        markerStyleBuilder1.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder1.setScaleWithDPI(true);
        markerStyleBuilder1.setSize(20f);

        // The averaged WGS84 position is converted with m_proj, because the data sources hold
        // positions in the map projection.
        MapPos mapPos1 = new MapPos(sumlon / m_pointList.size(), (sumlat + 1.0E-6) / m_pointList.size());
        MapPos newPos = m_proj.fromWgs84(mapPos1);
        MarkerStyle markerStyle1 = markerStyleBuilder1.buildStyle();
        Marker marker = new Marker(newPos, markerStyle1);

        return marker;
    }
    /*
     *  多边形面积标注：按单位areaUnit显示平方米或亩
     */
    private void addTextOverlay() {

        // Adds the area label of the polygon in progress at the average of its vertices and keeps
        // it in m_text. With areaUnit 1 the label reads like "1000.00平方米". Any other unit divides
        // by 666.66 and keeps one decimal, so 1000 m² reads "1.5亩".
        double sumlon = 0;
        double sumlat = 0;
        for (MapPos mapPos : m_pointList) {

            sumlon += mapPos.getX();
            sumlat += mapPos.getY();
        }
        DecimalFormat df1 = new DecimalFormat("##0.0");    //保留一位小数
        DecimalFormat df2 = new DecimalFormat("##0.00");    //保留两位小数
        MapPos mapPos1 = new MapPos(sumlon / m_pointList.size(), sumlat / m_pointList.size());
        MapPos mapPos =  m_proj.fromWgs84(mapPos1);

        double plotArea =   Spatialcalculate.toAreaMapPos(m_pointList);
        if (areaUnit == 1) {
            String area = df2.format(plotArea) + "平方米";
            m_text = new Text(mapPos, textStyle, area);
        } else {
            double mu = 666.66;
            String mianjiMu = df1.format(plotArea / mu) + "亩";
            m_text = new Text(mapPos, textStyle, mianjiMu);
        }
        // Added to the polygon source, so clearing m_vdsPolygon or removing m_text takes it away
        // again.
        m_vdsPolygon.add(m_text);
    }

    /**
     * 切换为普通标记样式
     */
    private void changeLastPointToNormal() {
        //取出原位置
        if (m_points != null) {
            // Redraws the newest vertex in pointStyle just before clickMap appends another one, so
            // only the true last vertex keeps lastPointStyle. It indexes both lists with
            // m_points.size()-1, which relies on m_points and m_pointList having equal length. The
            // element is replaced because a point's style is fixed when it is built here.
            if (m_points.size() > 0) {
                if (m_pointList != null) {
                    if (m_pointList.size() > 0) {
                        int pos = m_points.size() - 1;
                        Point point = m_points.get(pos);
                        MapPos pos1 = m_pointList.get(pos);
                        Point pointTemp = new Point(m_proj.fromWgs84(pos1), pointStyle);
                        m_vdsPoint.remove(point);
                        m_points.remove(pos);
                        m_vdsPoint.add(pointTemp);
                        m_points.add(pos, pointTemp);

                    }
                }
            }
        }
    }

    /**
     * 切换为最后一个点样式
     */
    private void changeNormalPointToLast() {
        //取出原位置
        if (m_points != null) {
            // Reverse of changeLastPointToNormal. After a vertex is removed by revoke or rejected
            // in clickMap, the vertex now at the end is redrawn in lastPointStyle, with the same
            // equal-length rule for the two lists.
            if (m_points.size() > 0) {
                if (m_pointList != null) {
                    if (m_pointList.size() > 0) {
                        int pos = m_points.size() - 1;
                        Point point = m_points.get(pos);
                        MapPos pos1 = m_pointList.get(pos);
                        Point pointTemp = new Point(m_proj.fromWgs84(pos1), lastPointStyle);
                        m_vdsPoint.remove(point);
                        m_points.remove(pos);
                        m_vdsPoint.add(pointTemp);
                        m_points.add(pos, pointTemp);

                    }
                }
            }
        }
    }
    private MeasurePopup infoPop;

    /**
     * Step-1 check, which needs an online login and a network connection. The map focus is
     * converted to WGS84 on the UI thread. The worker thread then asks the survey logic whether
     * the position lies in a region of the task's f_bizid and, only if it does, fetches the
     * village code. On the UI thread success places the star marker, stores f_lon/f_lat and
     * advances; failure shows strErr and stays on step 1.
     */
    private void checkCenterPointInWorkArea() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // centerPos keeps the displayed datum. It is converted to GPS only for the server check
        // and the stored f_lon/f_lat.
        centerPos = m_proj.toWgs84(mMapView.getFocusPos());
        if(centerPos == null){
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                MapPos gps;
                if (mApp.is_gcj02) {
                    gps = GCJ02Util.gcj02ToGps84(centerPos);
                } else {
                    gps = centerPos;
                }

                //判断项目所选的行政区中是否包含经纬度所在坐标。
                final boolean flag1 = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf,  xzqmcBuf, taskInfo.f_bizid, gps.getX(), gps.getY(), strErr);
                // The village lookup runs only after the region check passes, and a failed region
                // check counts as a failed village check.
                final boolean flag2 = flag1
                        ? mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf,gps.getX(),gps.getY(),strErr)
                        : false;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        if(flag1 && flag2){
                            centerMarker = new Marker(m_proj.fromWgs84(centerPos), getCenterMSB().buildStyle());
                            m_vdsCenter.add(centerMarker);

                            // In GCJ-02 mode the stored f_lon/f_lat are converted back to GPS
                            // coordinates, so the record always holds WGS84 values.
                            if (mApp.is_gcj02){
                                MapPos gcjPoint = GCJ02Util.gcj02ToGps84(centerPos);
                                tuBanKeyValue.put(F_LON, String.valueOf(gcjPoint.getX()));
                                tuBanKeyValue.put(F_LAT, String.valueOf(gcjPoint.getY()));
                            }else{
                                tuBanKeyValue.put(F_LON, String.valueOf(centerPos.getX()));
                                tuBanKeyValue.put(F_LAT, String.valueOf(centerPos.getY()));
                            }
                            step++;
                            refreshStepView();
                        }else{
                            ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true only for at least three vertices that MissionUtils accepts as a simple closed
     * polygon, and shows a centred toast for either failure.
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
     * Receives the "com.leader.sign_result" broadcast registered in registReciver. It forwards the
     * request code and signature image path to the open MeasurePopup, and ignores intents without
     * a REQUESTCODE extra, which read as -1.
     */
    class InfoPopReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                int result = intent.getIntExtra("REQUESTCODE", -1);
                String imgPath = intent.getStringExtra("sign");
                if(result == -1){
                    return;
                }
                MeasurePopup infoPop = ConfigZjdPlotAreaMgr.this.infoPop;
                if(infoPop != null){
                    infoPop.setSignature(result,imgPath);
                }
            }
        }
    }

    /**
     * Sends cloud queries for the stored shape from a background thread, after checking that the
     * shape's centre lies in the task's region. It is similar to sendCloudQuery. On success the
     * services are written to CloudDbManager, the record is updated and status 4 becomes 5. On a
     * server failure f_requestid is blanked, and either way the step advances. A failed region
     * check only shows strErr.
     */
    private void checkXzqAndSendCloudQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext))
        {

            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        String shape;
        if(isShape1){
            shape = tuBanKeyValue.get("f_shape1");
        }else{
            shape = tuBanKeyValue.get("f_shape");
        }
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geometry;
        byte[] shapeByte;
        try{
            // The WKT is parsed and also encoded as WKB. The WKB bytes go into every
            // CloudService.shape, and a parse error stops here with a toast.
            geometry = wktReader.read(shape);
            shapeByte = wkbWriter.write(geometry);
        }catch(ParseException e){
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        final List<GeoPoint> pointlist = MapUtil.getGeoPointList(geometry);
        if (pointlist == null || pointlist.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        // GeoPoint coordinates are integer microdegrees, so the average uses long sums and integer
        // division before scaling. For example, mLat values 30123456 and 30123459 sum to 60246915,
        // average 30123457 and give 30.123457.
        long sumLat = 0;
        long sumLon = 0;
        for (GeoPoint point : pointlist) {
            sumLat += point.mLat;
            sumLon += point.mLon;
        }
        final double centerLat = (double) (sumLat / pointlist.size()) / 1000000.0d;
        final double centerLon = (double) (sumLon / pointlist.size()) / 1000000.0d;
        // A zero centre coordinate is treated as a lost drawing and the user is asked to redraw.
        if (centerLat == 0 || centerLon == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        final String finalShape = shape;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean isXzqChecked = mApp.getSurveyLogic()
                        .checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, centerLon,
                                centerLat, strErr);
                if (isXzqChecked) {
                    String shape = finalShape;
                    cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
                    if (!CollectionUtil.isEmpty(cloudServices)) {
                        // Area in square metres converted to mu and rounded half up to two places.
                        // For example, 2000 m² gives 2000/666.66 ≈ 3.00003, stored as 3.00; radius
                        // is then sqrt(3.00/π) ≈ 0.977.
                        double shapeAreaForSend = MapUtil.getArea(shape);
                        BigDecimal bigDecimal = new BigDecimal(shapeAreaForSend / 666.66);
                        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                        // Every service of this submission shares one requestId and one
                        // requestTime. Each also gets a fresh local id, which the server's
                        // returned id replaces after registration.
                        String requestId = UUID.randomUUID().toString();
                        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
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
                            cloudService.wkt = geometry.toText();
                            cloudService.shape = shapeByte;
                            cloudService.mj = bigDecimal.doubleValue();
                            cloudService.radius = (float) (Math.sqrt(Float.parseFloat(String.valueOf(bigDecimal)) / Math.PI));
                            cloudService.centerLat = 1.0d * centerLat;
                            cloudService.centerLon = 1.0d * centerLon;
                            cloudService.requestTime = requestTime;
                            // 默认画廊查询
                            cloudService.mod = CloudMod.Gallery.getValue();
                            cloudService.typeMark = 0;
                        }
                        // The shared requestId is written into the record's f_requestid field,
                        // which updateData later persists.
                        for(TaskField taskField : configTaskTuban.getTaskFields()){
                            if(taskField.f_fieldname.equals("f_requestid")){
                                taskField.setValue(requestId);
                                break;
                            }
                        }
                        isSuccess = true;
                        for (CloudService cloudService : cloudServices) {
                            String options = CloudUtil.changeNotArrayDateToJson(cloudService);
                            m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                    cloudService.nodeId,
                                    cloudService.requestId,
                                    cloudService.tag,
                                    cloudService.typeMark,
                                    cloudService.bh,
                                    options,
                                    cloudService.centerLon,
                                    cloudService.centerLat,
                                    CloudMod.valueOf(cloudService.mod),
                                    strCloudAreaCode, strLocationName, returnId, strErr);
                            // Registration stops at the first rejected service. isSuccess false
                            // makes the UI branch blank f_requestid instead of storing the
                            // services.
                            if (!m_bResult) {
                                isSuccess = false;
                                break;
                            }
                            PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                            if (UserDbManager.getInstance(mContext)
                                    .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                                cloudService.regionName = countyInfo.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();
                            // 不能重复添加相同id的数据项
                            boolean isExist = CloudDbManager.getInstance(mContext)
                                    .isExistCloudId(cloudService.id, strErr);
                            if (isExist) {
                                CloudDbManager.getInstance(mContext)
                                        .delCloudServiceFromDb(cloudService.id, strErr);
                            }
                            cloudService.id = returnId.toString();
                        }
                    } else {
                        // An empty service list counts as a failure, with the resource tip
                        // appended to strErr for the toast.
                        strErr.append(
                                mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                        isSuccess = false;
                    }
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mProgressDialog!= null && mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        if(isXzqChecked){
                            if(isSuccess){
                                for(CloudService cloudService : cloudServices){
                                    cloudService.state = 0;
                                    boolean isAdd2CloudDbSuccess = CloudDbManager.getInstance(
                                            mContext).addNewCloudToDb(cloudService, strErr);
                                    if(!isAdd2CloudDbSuccess){

                                    }
                                }
                                //更新table数据
                                if(!dataManager.updateData(configTaskTuban, " f_id =? ",
                                        new String[]{tuBanKeyValue.get("f_id")})){
                                    Log.e("haha", "accept: " + strErr);
                                }
                                // Status "4" becomes "5" both in tuBanKeyValue and in the record's
                                // f_status TaskField, and the row is saved again.
                                if(tuBanKeyValue.get("f_status").equals("4")){
                                    tuBanKeyValue.put("f_status", "5");
                                    for(TaskField taskField : configTaskTuban.getTaskFields()){
                                        if(taskField.f_fieldname.equals("f_status")){
                                            taskField.setValue(5);
                                            break;
                                        }
                                    }
                                    dataManager.updateData(configTaskTuban, " f_id =? ",
                                            new String[]{tuBanKeyValue.get("f_id")});
                                }
                                if(step == needStep){
                                    stepFinish();
                                }else{
                                    step++;
                                    refreshStepView();
                                }
                            }else{
                                // Errors whose text contains "云查询权限范围" get a larger centred
                                // message about staying inside the user's jurisdiction. Any other
                                // error shows the server text.
                                if(strErr.toString()
                                        .contains("云查询权限范围")){
                                    ToastUtil.showMsgInCenterLongLager(
                                            mContext, "请在您所在的辖区权限范围内操作",
                                            17);
                                }else{
                                    ToastUtil.showMsgInCenterLong(
                                            mContext, "新增云查询请求失败：" + strErr.toString());
                                }
                                // f_requestid is cleared after a failed submission, and the flow
                                // still moves on to the next step.
                                saveGalleryAndRefresh(configTaskTuban);
                                if(step == needStep){
                                    stepFinish();
                                }else{
                                    step++;
                                    refreshStepView();
                                }
                            }
                        }else{
                            ToastUtil.showMsgInCenterLong(
                                    mContext, strErr.toString());
                        }
                    }
                });

            }
        });
    }

    /**
     * Empties the polygon in progress, its three data sources, the adjust selection and the saved
     * polygons, but leaves the step-1 centre marker. It runs from the clear button, before
     * coordinate input, when switching to point mode, on layer change and when stepping back to
     * step 1.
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
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons != null) {
            polygons.clear();
        }
    }

    /**
     * Adds one vertex when step is 2 and does nothing in other steps. The position is first
     * rounded to seven decimals, so 116.123456789 becomes 116.1234568. The vertex is rejected with
     * isCover if it falls inside a saved polygon or its new edge or polygon would touch one, and
     * rejected with isIllegal if the polygon would stop being simple. Otherwise every element is
     * rebuilt and redrawn. Toasts go through ThreadUtil.runOnUiThread.
     */
    private void clickMap(MapPos pos) {
        // 坐标保留7位小数
        MapPos clickPos = new MapPos(
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", Double.valueOf(pos.getX())), pos.getX()),
                StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", Double.valueOf(pos.getY())), pos.getY()));
        if (step == 2) {
            isCover = false;
            isIllegal = false;
            // Overlap tests against each saved polygon use the item's x/y coordinate lists for the
            // point-in-polygon check and its JTS Geometry for the edge checks. movePoint keeps
            // both current when a vertex moves.
            if (polygons != null && polygons.size() != 0) {
                for (Map.Entry<String, PlotAreaItem> entry : polygons.entrySet()) {
                    PlotAreaItem item = entry.getValue();
                    if (MultiPolygonCheackUtil.PositionPnpoly(item.getXCoords().size(), item.getXCoords(), item.getYCoords(),
                            clickPos.getX(), clickPos.getY())) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showMsg(mContext, "绘制的多边形相交");
                            }
                        });
                        isCover = true;
                        return;
                    }
                    if (m_pointList != null && m_pointList.size() > 0) {
                        List<MapPos> list = new ArrayList<>();
                        for (MapPos mapPos : m_pointList) {
                            list.add(mapPos);
                        }
                        list.add(clickPos);
                        // With one vertex already placed, the two points form a closed line (A, B,
                        // A) that is tested against the saved polygon. With two or more, the
                        // candidate polygon including the tap is tested.
                        if (m_pointList.size() == 1) {
                            LineString wktLineByPos = getWktLineByPos(list);
                            if (item.getGeometry().intersects(wktLineByPos)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                isCover = true;
                                return;
                            }
                        } else if (m_pointList.size() >= 2 && getWktPolygonByPos(list).intersects(item.getGeometry())) {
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
            // The previous last vertex loses its highlight before the new one is appended, and the
            // else branch restores it if the new vertex is rejected.
            changeLastPointToNormal();
            m_pointList.add(clickPos);
            Point point = new Point(m_proj.fromWgs84(clickPos), lastPointStyle);
            // 检查绘制的多边形是否合法
            if (MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                m_points.add(point);
                m_tps.add(getTextPoint(clickPos, m_pointList.size()));
                // The old closing edge is dropped before the new edges are added. For four
                // vertices, [e01, e12, e02] loses e02, then gains e23 and the closing e03, giving
                // [e01, e12, e23, e03]. With only [e01] nothing is removed, and e12 and the first
                // closing edge e02 are added.
                if (m_lines.size() > 2) {
                    m_lines.remove(m_lines.size() - 1);
                }
                if (m_texts.size() > 2) {
                    m_texts.remove(m_texts.size() - 1);
                }
                if (m_pointList.size() >= 2) {
                    MapPos startPos = m_pointList.get(m_pointList.size() - 2);
                    MapPos endPos = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
                    Text text = getText(startPos, endPos);
                    m_lines.add(line);
                    m_texts.add(text);
                }
                if (m_pointList.size() > 2) {
                    MapPos startPos = m_pointList.get(0);
                    MapPos endPos = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, startPos, endPos, lineStyle);
                    Text text = getText(startPos, endPos);
                    m_lines.add(line);
                    m_texts.add(text);
                }
                // All three sources are cleared and rebuilt from the lists, and saved polygons are
                // redrawn first, because elements are not tracked individually here.
                m_vdsPolygon.clear();
                m_vdsLine.clear();
                m_vdsPoint.clear();
                refreashGWMultiPolygons(polygons);
                for (Text text : m_tps) {
                    m_vdsLine.add(text);
                }
                for (Point drawPoint : m_points) {
                    m_vdsPoint.add(drawPoint);
                }
                for (Line line : m_lines) {
                    m_vdsLine.add(line);
                }
                for (Text text : m_texts) {
                    m_vdsLine.add(text);
                }
                // The fill and area label appear only from three vertices on. m_text is replaced
                // each time, and the source was cleared above.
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
                isIllegal = true;
                // The rejected position, the last one, is taken out so the list again matches the
                // drawn points.
                m_pointList.remove(m_pointList.size() - 1);
                changeNormalPointToLast();
            }
        }
    }

    /**
     * Handler of the finish button and of step 2's next-step action, which needs an online login
     * and network. In polygon mode it accepts an empty drawing when saved polygons exist,
     * otherwise at least three vertices forming a simple polygon. In point mode it builds a ring
     * around the map focus. It checks the centre's region and village in the background, then
     * saves and sends through saveWKTAndSendCloud, asking first if a type-201 photo is 1000 m or
     * more away.
     */
    private void finishAndSendCloud() {

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        ArrayList<MapPos> pointlist = new ArrayList<MapPos>();
        if (mType == 2) {
            pointlist = m_pointList;
            if (pointlist.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                    return;
                }
            } else if (pointlist.size() < 3) {
                ToastUtil.showMsg(mContext,"绘制多边形至少需要三个点");
                return;
            } else if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
                ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                return;
            }
        } else if (mType == 1) {
            // The screen location read here and the log line below are not used for the ring.
            int[] location = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(location);
            LogUtils.i("point", mMapView.getFocusPos().getX() +""+ mMapView.getFocusPos().getY());
            GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mMapView.getFocusPos()));
            float radius = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.getDistOnMap(m_proj, geoPoint, 20);
            MapPos mulPos = mMapView.getFocusPos();
            // 以地图中心为圆心取圆周上的点
            for (double r = Math.PI / 20; r <= Math.PI * 2; r += Math.PI / 20) {
                // The ring is built in projected map units around the focus and converted to
                // WGS84. It passes through a GeoPoint so every vertex has the microdegree
                // precision GeoPoint stores. Angles step by π/20 radians up to 2π.
                MapPos pos = new MapPos(mulPos.getX() + radius * Math.sin(r), mulPos.getY() + radius * Math.cos(r));
                pos = PubDef.GeoPointToMapPos84(PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(pos)));
                pointlist.add(pos);
            }
        }
        // The centre is taken over the current vertices and every saved polygon's vertices
        // together. In GCJ-02 mode it is converted to GPS before the region check.
        ArrayList<MapPos> mpointlist = new ArrayList<>();
        mpointlist.addAll(pointlist);
        if (polygons != null && polygons.size() > 0) {
            for (String str : polygons.keySet()) {
                PlotAreaItem item = polygons.get(str);
                mpointlist.addAll(item.getPositions());
            }
        }

        MapPos centerPos = PointUtil.getCenterPosWgs84(m_proj, mpointlist);
        if (mApp.is_gcj02) {
            centerPos = GCJ02Util.gcj02ToGps84(centerPos);
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        final MapPos finalCenterPos = centerPos;
        final ArrayList<MapPos> finalPointlist = pointlist;
        ThreadUtil.runOnSubThreadC(new Runnable() {

            @Override
            public void run() {
                final boolean success = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid, finalCenterPos.getX(),
                        finalCenterPos.getY(), strErr);
                final boolean success2;
                if (success) {
                    success2 = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, finalCenterPos.getX(), finalCenterPos.getY(), strErr);
                } else {
                    success2 = false;
                }
                ThreadUtil.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        if (success && success2) {

                            List<Media> list = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), strErr);
                            if (list != null) {
                                for (Media media : list) {
                                    // Only media of type 1 with type-type 201 are compared with
                                    // the centre.
                                    if (media.getType() == 1 && media.getTypeType() == 201) {
                                        MapPos CenterPos = new MapPos(media.getLon(), media.getLat());
                                        float distance = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(finalCenterPos),
                                                PubDef.MapPos84ToGeoPoint(CenterPos));
                                        if (distance >= 1000) {
                                            showDialog(new onCheckListener() {
                                                @Override
                                                public void onOk() {
                                                    saveWKTAndSendCloud(finalPointlist);
                                                }

                                                @Override
                                                public void onReWrite() {
                                                    if (plotAreaIvClear != null) {
                                                        plotAreaIvClear.callOnClick();
                                                    }
                                                }
                                            });
                                            // Returning here leaves saving to the dialog's onOk,
                                            // so saveWKTAndSendCloud does not also run below.
                                            return;
                                        }

                                    }
                                }
                            } else {
                                Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                            saveWKTAndSendCloud(finalPointlist);
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }

                    }
                });
            }
        });
    }

    /**
     * Parses one typed coordinate string into points, appending to the given list. Only unsigned
     * decimal numbers are extracted, so signs, exponents and separators are ignored. "116.1,39.9
     * 116.2,39.9 116.2,40.0 116.1,39.9" yields eight numbers; the repeated first pair is dropped,
     * leaving three points. It returns false with a toast on an odd or zero count, on x outside
     * 70–140 or y outside 0–60, or on self-intersection, and by then the list may already hold
     * earlier points.
     */
    private boolean formatCoor(String string, List<MapPos> points) {
        List<Double> pointNum_d = new ArrayList<Double>();
        // 把字符串中的数字提取出来。
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = p.matcher(string);
        while (m.find()) {
            pointNum_d.add(Double.parseDouble(m.group(0)));
        }
        if (pointNum_d.size() == 0 || pointNum_d.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // A closing pair equal to the first pair is removed, but only when more than three numbers
        // were found.
        if (pointNum_d.size() > 3) {
            if (pointNum_d.get(0).equals(pointNum_d.get(pointNum_d.size() - 2))
                    && pointNum_d.get(1).equals(pointNum_d.get(pointNum_d.size() - 1))) {
                pointNum_d.remove(pointNum_d.size() - 1);
                pointNum_d.remove(pointNum_d.size() - 1);
            }
        }
        // 判断输入的坐标是否在合法范围内。
        for (int i = 0; i < pointNum_d.size(); i++) {
            // The loop body advances i a second time, so each pass reads the pair (i, i+1); the
            // even count checked above keeps i+1 in range.
            if (pointNum_d.get(i) < 70 || pointNum_d.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            if (pointNum_d.get(i + 1) < 0 || pointNum_d.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            points.add(new MapPos(pointNum_d.get(i), pointNum_d.get(i + 1)));
            i++;
        }

        if (!MissionUtils.isNotSelfIntersecting(points)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * Shows a HelpDialog of type 0 that closes when its confirm listener fires.
     */
    static final void getAudioPermission_aroundBody2(ConfigZjdPlotAreaMgr configZjdPlotAreaMgr, int view, JoinPoint joinPoint) {
        final HelpDialog dialog = new HelpDialog(configZjdPlotAreaMgr.mContext, 0);
        dialog.setListener(new HelpDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Style builder for the step-1 centre marker, an 18-unit star scaled with DPI and anchored at
     * 0, 0.
     */
    private MarkerStyleBuilder getCenterMSB() {
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        msb.setScaleWithDPI(true);
        msb.setSize(18.0f);
        msb.setAnchorPoint(0f, 0f);
        return msb;
    }

    /**
     * Returns a one-entry JSON object whose key is the display name of analyze mode 1 and whose
     * value is dh. A JSONException is only printed, and whatever the object holds is returned.
     */
    private String getDistplayAnalyzeTypeJson(String dh) {
        JSONObject j = new JSONObject();
        try {
            j.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), dh);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return j.toString();
    }

    /**
     * 获取一个新的云端编号（当前最大编号加一）
     */
    private int getNewCloudBh() {
        // The next number is one above the largest stored, so a last value of 7 gives 8.
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    /**
     * Builds the length label for the edge from posStart to posEnd, placed at its midpoint. Each
     * anchor axis takes 1 or -1 depending on which side of centerPos the midpoint lies, and stays
     * unset while centerPos is null. Lengths over 1000 m are shown in kilometres: 1234.5 m reads
     * "1.23千米", while 812.4 m reads "812.40米".
     */
    private Text getText(MapPos posStart, MapPos posEnd) {
        TextStyleBuilder tsb = new TextStyleBuilder();
        tsb.setFontSize(DensityUtil.dip2px(mContext, 4));
        tsb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        tsb.setStrokeColor(new Color(-14352640));
        tsb.setColor(new Color(-14352640));
        tsb.setHideIfOverlapped(false);
        tsb.buildStyle();

        MapPos pos = new MapPos((posStart.getX() + posEnd.getX()) / 2,
                (posStart.getY() + posEnd.getY()) / 2);
        if (centerPos != null) {
            tsb.setAnchorPoint(centerPos.getX() < pos.getX() ? -1 : 1,
                    centerPos.getY() < pos.getY() ? -1 : 1);
        }
        DecimalFormat df = new DecimalFormat("##0.00");
        float area = com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(posStart),
                PubDef.MapPos84ToGeoPoint(posEnd));
        String text = "";
        if (area > 1000) {
            text = df.format(area / 1000) + "千米";
        } else {
            text = df.format(area) + "米";
        }
        return new Text(m_proj.fromWgs84(pos), tsb.buildStyle(), text);
    }

    /**
     * 获取标注多边形面积的text。
     */
    private Text getTextOverlay(List<MapPos> listpos) {
        // Returns, without adding it, the area label used for saved polygons, with the same
        // placement and units as addTextOverlay. Unit 1 gives square metres with two decimals;
        // otherwise the area is divided by 666.66 and shown in mu with one decimal.
        double lx = 0;
        double ly = 0;
        for (MapPos p : listpos) {
            lx += p.getX();
            ly += p.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df1 = new DecimalFormat("##0.00");
        return new Text(m_proj.fromWgs84(new MapPos(lx / listpos.size(), ly
                / listpos.size())), textStyle, areaUnit == 1 ? df1.format(Spatialcalculate.toAreaMapPos(listpos)) + "平方米"
                : df.format(Spatialcalculate.toAreaMapPos(listpos) / 666.66) + "亩");
    }

    /**
     * Builds the vertex label "T" plus number. Callers pass the 1-based position, so the third
     * vertex reads "T3", and the anchor rule matches getText.
     */
    private Text getTextPoint(MapPos pos, int number) {
        TextStyleBuilder tsb = new TextStyleBuilder();
        tsb.setFontSize(DensityUtil.dip2px(mContext, 6));
        tsb.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        tsb.setStrokeColor(new Color(-543460));
        tsb.setColor(new Color(-543460));
        tsb.setHideIfOverlapped(false);
        tsb.buildStyle();

        if (centerPos != null) {
            tsb.setAnchorPoint(centerPos.getX() < pos.getX() ? -1 : 1,
                    centerPos.getY() < pos.getY() ? -1 : 1);
        }
        return new Text(m_proj.fromWgs84(pos), tsb.buildStyle(), "T"+number);
    }

    /**
     * 由坐标点生成首尾闭合的线。
     */
    private LineString getWktLineByPos(List<MapPos> poses) {
        // Returns the positions as a LineString closed by repeating the first coordinate, so n
        // positions give n+1 coordinates. clickMap uses it for the two-point case, which becomes
        // A, B, A.
        Coordinate[] coordinate = new Coordinate[poses.size() + 1];
        for (int i = 0; i < poses.size(); i++) {
            coordinate[i] = new Coordinate(poses.get(i).getX(), poses.get(i).getY());
        }
        coordinate[poses.size()] = coordinate[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LineString closedLine = geometryFactory.createLineString(coordinate);
        return closedLine;
    }

    /**
     * 由坐标点生成多边形。
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> poses) {
        // Builds a JTS polygon from the positions, closing the ring with a copy of the first
        // coordinate. JTS rejects rings with fewer than four coordinates, so every caller passes
        // at least three positions.
        Coordinate[] coordinate = new Coordinate[poses.size() + 1];
        for (int i = 0; i < poses.size(); i++) {
            coordinate[i] = new Coordinate(poses.get(i).getX(), poses.get(i).getY());
        }
        coordinate[poses.size()] = coordinate[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing linearRing = geometryFactory.createLinearRing(coordinate);
        com.vividsolutions.jts.geom.Polygon polygon = geometryFactory.createPolygon(linearRing, null);
        return polygon;
    }


    /**
     * Wires every control of the page. Buttons that change the drawing refuse to act while adjust
     * mode is on, because adjust mode has replaced the map tap listener and may hold a selected
     * vertex.
     */
    private void initClick() {
        //返回
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        //图层切换
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changing the base map clears the drawing, so it is allowed only in step 1.
                if (step != 1) {
                    ToastUtil.showMsgInCenterLong(mContext, "请在第一步切换图层");
                } else {
                    showPopLayer(view);
                }
            }
        });
        //关闭提示框
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });
        //撤销上一个点
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        //清空上次所有点
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();

            }
        });
        //确定上一个点
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                addPlotAreaWKT();

            }
        });
        //完成
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                finishAndSendCloud();

            }
        });
        //关闭坐标录入提示框
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        //打开坐标录入
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // The drawing is cleared before input, so typed coordinates always start a fresh
                // shape; saved polygons are cleared as well.
                clear();
                FragmentManager fm = ((FragmentActivity) mContext).getSupportFragmentManager();
                CoordinateInputDialog coordinateInputDialog = new CoordinateInputDialog();
                coordinateInputDialog.setContext(mContext);
                coordinateInputDialog.show(fm, "");
                coordinateInputDialog.setListener(new CoordinateInputDialog.OnInputListener() {
                    @Override
                    public void onInput(String coordinates) {
                        // Parts are separated by ASCII or full-width semicolons. Each part becomes
                        // one polygon, and every parsed point is fed through clickMap exactly like
                        // a tap, so the same overlap and validity rules apply.
                        String[] polygons = coordinates.split(";|；");
                        List<MapPos> mapPosList;
                        if (polygons.length > 1) {
                            // The label lets a rejected point end the handling of every remaining
                            // part, not only the current one.
                            loop:
                            for (int i = 0; i < polygons.length; i++) {
                                mapPosList = new ArrayList<>();
                                if (formatCoor(polygons[i], mapPosList)) {

                                    for (int j = 0; j < mapPosList.size(); j++) {
                                        MapPos mapPos = mapPosList.get(j);
                                        clickMap(mapPos);
                                        if (isCover || isIllegal) {
                                            break loop;
                                        }
                                    }
                                    if (m_pointList.size() > 0) {
                                        zoomToBound(m_pointList);
                                    }
                                    // A part that forms a valid polygon is saved with savePolygon
                                    // before the next part begins. An invalid part other than the
                                    // last ends input with the dialog still open, while an invalid
                                    // last part stays on screen as the polygon in progress.
                                    if (checkIsPolygon()) {
                                        //完成该多边形的绘制
                                        savePolygon();
                                        continue;
                                    } else {
                                        //未构成多边形
                                        if (i != polygons.length - 1) {
                                            return;
                                        }
                                    }
                                } else {
                                    return;
                                }
                            }
                        } else {
                            // A single part is fed point by point and stops only on isIllegal.
                            // Overlap rejections still set isCover, which the delayed check below
                            // reports.
                            mapPosList = new ArrayList<>();
                            if (formatCoor(coordinates, mapPosList)) {
                                for (int i = 0; i < mapPosList.size(); i++) {
                                    MapPos mapPos = mapPosList.get(i);
                                    clickMap(mapPos);
                                    if (isIllegal) {
                                        break;
                                    }
                                }
                                if (m_pointList.size() > 0) {
                                    zoomToBound(m_pointList);
                                }
                            } else {
                                return;
                            }
                        }
                        coordinateInputDialog.dismiss();
                        // Warnings are shown 500 ms after the dialog is dismissed, using the flags
                        // left by the last clickMap call.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCover) {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
                                }
                                if (isIllegal) {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                                }
                            }
                        }, 500);

                    }
                });

            }
        });
        //打开坐标录入弹框提示
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        //编辑点
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Point mode starts from an empty drawing, and setData(1) hides the polygon tools
                // and centres the map on the user.
                clear();
                setData(1);
            }
        });
        //进入调整模式
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!iv_adjust.isSelected()) {
                    // With nothing drawn, the stored shape is loaded as vertices so it can be
                    // adjusted. In GCJ-02 mode the f_shape_g field is preferred because it already
                    // holds offset coordinates (isAdd). Otherwise f_shape1 or f_shape is used, and
                    // its WGS84 vertices are offset to GCJ-02 before use.
                    if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
                        //做容错，如果未初始化点，先生成
                        String slienceWkt = null;
                        Boolean isAdd = false;
                        if (mApp.is_gcj02) {
                            List<TaskField> tbFields = configTaskTuban.getTaskFields();
                            for (TaskField tb : tbFields) {
                                if ("f_shape_g".equals(tb.f_fieldname)) {
                                    if (tb.getValue() == null) {
                                        slienceWkt = null;
                                    } else {
                                        slienceWkt = (String) tb.getValue();
                                    }
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(slienceWkt)) {
                                isAdd = true;//已是偏移后的坐标
                            } else {
                                if (isShape1) {
                                    slienceWkt = tuBanKeyValue.get("f_shape1");
                                } else {
                                    slienceWkt = tuBanKeyValue.get("f_shape");
                                }
                            }
                        } else {
                            if (isShape1) {
                                slienceWkt = tuBanKeyValue.get("f_shape1");
                            } else {
                                slienceWkt = tuBanKeyValue.get("f_shape");
                            }
                        }
                        if (TextUtils.isEmpty(slienceWkt)) {
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }
                        // The WKT is turned into WKB and read back, and a read error ends the
                        // attempt with a toast.
                        byte[] wkb = GeometryUtil.getWkbFromWkt(slienceWkt);
                        WKBReader wkbReader = new WKBReader();
                        Geometry geofeature = null;
                        try {
                            geofeature = wkbReader.read(wkb);
                        } catch (Exception e) {
                            ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                            return;
                        }
                        String type = geofeature.getGeometryType();
                        if (type.equalsIgnoreCase("Polygon")) {
                            ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geofeature);
                            ArrayList<GeoPoint> points1 = null;
                            if (points != null && points.size() > 0) {
                                if (mApp.is_gcj02 && isAdd == false) {
                                    points1 = new ArrayList<>();
                                    for (GeoPoint point : points) {
                                        points1.add(GCJ02Util.gps84ToGcj02Geo(point));
                                    }
                                } else {
                                    points1 = points;
                                }
                            }
                            if (points1 != null && points1.size() > 0) {
                                // The last ring coordinate repeats the first, so it is skipped.
                                // Each remaining vertex goes through clickMap, which requires step
                                // 2.
                                for (int j = 0; j < points1.size() - 1; j++) {
                                    clickMap(PubDef.GeoPointToMapPos84(points1.get(j)));
                                }
                            }
                        } else if (type.equalsIgnoreCase("MultiPolygon")) {
                            // Each part of a MultiPolygon is fed in turn and saved with
                            // savePolygon, so the parts end up as separate PlotAreaItem entries.
                            MultiPolygon multiPolygon = (MultiPolygon) (geofeature);
                            int polyNum = multiPolygon.getNumGeometries();
                            for (int i = 0; i < polyNum; i++) {
                                Geometry geofeature1 = multiPolygon.getGeometryN(i);
                                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geofeature1);
                                ArrayList<GeoPoint> points1 = null;
                                if (points != null && points.size() > 0) {
                                    if (mApp.is_gcj02 && isAdd == false) {
                                        points1 = new ArrayList<>();
                                        for (GeoPoint point : points) {
                                            points1.add(GCJ02Util.gps84ToGcj02Geo(point));
                                        }
                                    } else {
                                        points1 = points;
                                    }
                                }
                                if (points1 != null && points1.size() > 0) {
                                    for (int j = 0; j < points1.size() - 1; j++) {
                                        clickMap(PubDef.GeoPointToMapPos84(points1.get(j)));
                                    }
                                    //完成该多边形的绘制
                                    savePolygon();
                                }
                            }
                        }
                    }
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);//拖动模式不再能坐标录入
                    // While adjusting, a tap on a vertex selects it. The previous selection is
                    // first redrawn in its normal or last style, then the tapped element's centre
                    // is matched against the current vertices and, failing that, against every
                    // saved polygon. Matching compares MapPos.toString() after a projection round
                    // trip, so only a position that prints identically is found.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                            VectorElement element = clickInfo.getVectorElement();// 点击点(有可能重叠)
                            com.garralin.mobile.geometry.Geometry geometry = element.getGeometry();
                            MapPos mapPos1 = m_proj.toWgs84(geometry.getCenterPos());
                            // 还原上一个选中点的图标
                            if (POINTIN == POINT_IN_POINTLIST) {
                                //从m_pointList查询到过
                                if (selectIndex != -1) {
                                    // The vertex at the end of the list returns to lastPointStyle
                                    // and the others to pointStyle.
                                    Point point2 = null;
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                        point2 = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);

                                    } else {
                                        point2 = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(point2);
                                    m_points.add(selectIndex, point2);
                                }

                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                if (polygons != null && polygons.size() > 0) {
                                    PlotAreaItem aLong = polygons.get(polygonKey);
                                    if (selectIndex != -1) {

                                        Point point2 = null;
                                        if (aLong.getPoints().size() > 0 && selectIndex == aLong.getPoints().size() - 1) {
                                            point2 = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);

                                        } else {
                                            point2 = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        aLong.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(point2);
                                        aLong.getPoints().add(selectIndex, point2);

                                    }

                                }

                            }
                            //恢复正常点击点
                            POINTIN = DEFAULT;
                            //判断点击的是否是当前绘制的点
                            for (int i = 0; i < m_pointList.size(); i++) {
                                // The first current vertex whose text equals the tapped position
                                // is swapped for a selectPointStyle point at the same index.
                                MapPos mapPos2 = m_pointList.get(i);
                                if (mapPos1.toString().equals(mapPos2.toString())) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;

                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }
                            // Saved polygons are searched only when the current drawing did not
                            // match. The inner break ends only that polygon's loop, so later
                            // polygons are still searched and the last match wins.
                            if ((POINTIN != POINT_IN_POINTLIST || selectPoint == null)
                                    && polygons != null && polygons.size() != 0) {
                                for (String s : polygons.keySet()) {
                                    PlotAreaItem item = polygons.get(s);
                                    List<MapPos> positions = item.getPositions();
                                    for (int i = 0; i < positions.size(); i++) {
                                        MapPos mapPos2 = positions.get(i);
                                        if (mapPos1.toString().equals(mapPos2.toString())) {
                                            POINTIN = POINT_IN_POLYGONS;
                                            polygonKey = s;
                                            selectIndex = i;
                                            selectMapPos = positions.get(selectIndex);
                                            selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);

                                            m_vdsPoint.remove(item.getPoints().get(selectIndex));
                                            item.getPoints().remove(selectIndex);
                                            m_vdsPoint.add(selectPoint);
                                            item.getPoints().add(selectIndex, selectPoint);
                                            break;
                                        }
                                    }
                                }

                            }

                            // Map taps are replaced with a no-op below, so taps during adjust mode
                            // do not add vertices.
                            return super.onVectorElementClicked(clickInfo);
                        }
                    });
                    mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
                        @Override
                        public void onClick(MapPos pos) {
                        }
                    });
                }
            }
        });
        //禁用下方地图的事件
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch keeps the map under the move panel from panning.
                return true;
            }
        });
        //关闭调整模式
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving adjust mode redraws any selected vertex in its normal or last style,
                // resets the selection, restores the plain vertex listener and routes map taps
                // back to clickMap.
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView) {
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if (!isGoneTipView2) {
                    //退出调整模式不再显示坐标录入提示
                }
                if (POINTIN == POINT_IN_POINTLIST) {
                    //从m_pointList查询到过
                    if (selectIndex != -1) {
                        Point point2 = null;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            point2 = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);

                        } else {
                            point2 = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(point2);
                        m_points.add(selectIndex, point2);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;

                    }

                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        List<Point> points = polygons.get(polygonKey).getPoints();
                        Point point2 = null;
                        if (points.size() > 0 && selectIndex == points.size() - 1) {
                            point2 = new Point(m_proj.fromWgs84(selectMapPos), lastPointStyle);

                        } else {
                            point2 = new Point(m_proj.fromWgs84(selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(point2);
                        points.remove(selectIndex);
                        points.add(selectIndex, point2);

                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;

                    }

                }

                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        return super.onVectorElementClicked(clickInfo);
                    }
                });
                mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
                    @Override
                    public void onClick(MapPos pos) {
                        clickMap(pos);
                    }
                });
            }
        });
        //向上移动
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // One press moves the selected vertex one step on ACTION_DOWN. Once 500 ms have
                // passed since the down event, each ACTION_MOVE moves it again, so holding only
                // repeats while move events arrive. Returning true keeps the later events of the
                // gesture coming here.
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
                        long pressTime = event.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        long eventTime = event.getEventTime();
                        long heldTime = eventTime - downTime;
                        if (heldTime > 500) {//长按事件
                            movePoint(1);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        //向下移动
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press-and-hold handling as the up arrow, moving the selected vertex south
                // (movePoint type 2).
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long pressTime = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        long eventTime = event.getEventTime();
                        long heldTime = eventTime - downTime;
                        if (heldTime > 500) {//长按事件
                            movePoint(2);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        //向左移动
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press-and-hold handling, moving the selected vertex west (movePoint type
                // 3).
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long pressTime = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        long eventTime = event.getEventTime();
                        long heldTime = eventTime - downTime;
                        if (heldTime > 500) {//长按事件
                            movePoint(3);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        //向右移动
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press-and-hold handling, moving the selected vertex east (movePoint type
                // 4).
                long downTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long pressTime = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:

                        long eventTime = event.getEventTime();
                        long heldTime = eventTime - downTime;
                        if (heldTime > 500) {//长按事件
                            movePoint(4);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        //多边形模式
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // In polygon mode the current vertices, if valid, are saved as one more polygon so
                // another can be drawn. With nothing drawn and nothing saved the user is told to
                // draw first.
                if (mType == 2) {
                    if ((polygons != null && polygons.size() != 0) || !CollectionUtil.isEmpty(m_pointList)) {
                        if (checkIsPolygon()) {
                            savePolygon();
                        }
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                        return;
                    }
                }

            }
        });
        //定位作业区
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mUiMgr.getConfigTaskTubanDetail().locateToMyWorkArea()) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });
        //上一步
        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Leaving step 2 clears the drawing and removes the centre marker, so step 1
                // checks the centre again.
                if (step == 2) {
                    //第二步返回回到第一步需要清除第二步数据
                    clear();
                    if (centerMarker != null) {
                        m_vdsCenter.remove(centerMarker);
                        centerMarker = null;
                        centerPos = null;
                    }
                }
                if (step > 1) {
                    step--;
                    refreshStepView();
                } else {//第一步时返回上一页
                    backBtnClick();
                }
            }
        });
        //下一步
        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (step == 1) {
                    //第一步判断中心点是否在作业区
                    checkCenterPointInWorkArea();
                } else if (step == 2) {
                    //第二步需要勾绘出合法的多边形
                    if ((m_pointList.size() >= 3 && MissionUtils.isSimpleClosedPolygon(m_pointList)) || (polygons != null && polygons.size() > 0)) {
                        // finishAndSendCloud advances or finishes on its own after saving. The
                        // else branch skips step 2 without a shape.
                        finishAndSendCloud();//保存，上传
                    } else {
                        if (step == needStep) {
                            stepFinish();
                        } else {
                            step++;
                            refreshStepView();
                        }

                    }

                } else if (step == 3) {
                    showInfoPop();
                }
            }
        });
    }





    private void initGeometryStyle() {
        //添加点
        PointStyleBuilder pointStyleBuilder2 = new PointStyleBuilder();
        // Styles shared by all drawing code. Ordinary and newest vertices are 10-unit coloured
        // dots, the selected vertex uses a bitmap at size 30, and the text style here serves area
        // labels.
        pointStyleBuilder2.setColor(new Color(0xFFBD2828));
        pointStyleBuilder2.setSize(10f);
        pointStyle = pointStyleBuilder2.buildStyle();

        PointStyleBuilder pointStyleBuilder3 = new PointStyleBuilder();
        pointStyleBuilder3.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        pointStyleBuilder3.setSize(30f);
        selectPointStyle = pointStyleBuilder3.buildStyle();

        PointStyleBuilder pointStyleBuilder4 = new PointStyleBuilder();
        pointStyleBuilder4.setColor(new Color(0xFF1AFA29));
        pointStyleBuilder4.setSize(10f);
        lastPointStyle = pointStyleBuilder4.buildStyle();

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2f);
        lineStyleBuilder.setColor(new Color(0xFF0000FF));
        lineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066CC));
        polygonStyle = polygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6f));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xFFFF0000));
        textStyleBuilder.setColor(new Color(0xFFFF0000));
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle=textStyleBuilder.buildStyle();
    }


    private void initLayer() {

        // Each call makes four new data sources and layers, adds them to the map and resets the
        // drawing lists. setData calls it each time a record is bound.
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


        // Taps on the polygon layer go to PolygonClickListener, which handles the delete markers
        // stored there.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        m_pointList=new ArrayList<>();
        m_points=new ArrayList<>();
        m_lines=new ArrayList<Line>();
        m_texts=new ArrayList<Text>();
        m_tps=new ArrayList<Text>();

        mNewPolygonOverlay = new MapClickHandler();
        mNewPolygonOverlay.setEnabled(true);
        // Default tap action adds a vertex. Adjust mode swaps this listener and iv_move_close
        // restores it.
        mNewPolygonOverlay.setListener(new MapClickHandler.ClickListener() {
            @Override
            public void onClick(MapPos mapPos) {
                clickMap(mapPos);
            }
        });
        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener(){

            @Override
            public void onMapClicked(MapClickInfo mapClickInfo){
                // Single clicks are converted to WGS84 and offered to the click handler first.
                // Other click types, or clicks it does not consume, go to the default handling.
                // The listener replaces any earlier one on the shared MapView.
                if (mNewPolygonOverlay != null ){
                    if (mapClickInfo.getClickType()== ClickType.CLICK_TYPE_SINGLE) {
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

        // The item matching the current map type is shown as selected: 2 vector, 1 online image, 4
        // offline image, 6 Google and RtcConstants.type Google street.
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
                // Switching to a different base map clears the drawing. Re-selecting the current
                // one leaves it.
                if (!vectorItem.isSelected()){
                    clear();
                }
                // When the map being left was a Google type, the detail page's layer data is
                // refreshed, provided that page is still in the stack.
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
                if (bFlag && mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()){
                    mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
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
                if (bFlag && mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()){
                    mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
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
                if (bFlag && mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()){
                    mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
                }
            }
        });

        googleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // This item only shows a toast and does not switch the map.
               ToastUtil.showMsg(mContext,"该功能暂停使用！");
            }
        });

        googleStreetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!googleStreetItem.isSelected()){
                    clear();
                }
                // The flag starts true and is cleared if either Google item was already selected,
                // so the detail refresh runs only when arriving from a non-Google map.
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
                if (bFlag && mUiMgr.getConfigTaskTubanDetail().isLayoutInStack()){
                    mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(false);
                }
            }
        });
    }


    private void initUI() {
        // Builds the page view and looks up its controls. It runs once per layout instance from
        // addLayout, and initClick and registReciver must follow the lookups because they use
        // these views.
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
        initClick();
        registReciver();
    }


    /**
     * Centres the map on the user's location, or on the account's default centre when no fix is
     * present or either coordinate is zero. A fix older than 60 seconds triggers a warning but is
     * still used. In GCJ-02 mode the position is offset before conversion, and the camera moves
     * over 0.5 s.
     */
    private void locate() {
        if(myLocationOverlay ==null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        GeoPoint point =myLocationOverlay.getGeoPoint();
        if (point == null || point.getLatitudeE6() == 0 || point.getLongitudeE6() == 0) {//没有获取到位置，就使用默认的
            if(mApp.getMyAccount()!=null && mApp.getMyAccount().dCenterLon>0 &&  mApp.getMyAccount().dCenterLat>0){
                // The account centre is scaled by 1E6 and cast to int, which drops any fraction of
                // a microdegree.
                GeoPoint defCenter =new GeoPoint((int)(mApp.getMyAccount().dCenterLat* 1E6), (int)(mApp.getMyAccount().dCenterLon* 1E6));
                if (mApp.is_gcj02) {
                    defCenter = GCJ02Util.gps84ToGcj02Geo(defCenter);
                }

                ((MainActivity)mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(defCenter)), 0.5f);

            }

        }
        else{
            if(System.currentTimeMillis()-myLocationOverlay.getLastGarralinTime()>1000*60){
                ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
            }
            if (mApp.is_gcj02) {
                point = GCJ02Util.gps84ToGcj02Geo(point);
            }
            ((MainActivity)mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(point)), 0.5f);
        }
    }

    /**
     * Moves the selected vertex one step in direction 1 up, 2 down, 3 left or 4 right. The move is
     * kept only if MissionUtils.isNotSelfIntersecting accepts the changed ring. Then the polygon's
     * edges, labels, fill and area text are rebuilt; otherwise the old position is put back with a
     * toast. With no selection it only asks the user to pick a vertex.
     */
    private void movePoint(int type) {
        if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }
        // The latitude step does not depend on position, but the longitude step is computed from
        // the point's current latitude (Y).
        double moveRate = 0.1;
        double mx = selectMapPos.getX();
        double my = selectMapPos.getY();
        double mz = selectMapPos.getZ();
        switch (type) {
            case 1: // TOP
                my = my + NewCloudMgr.getMoveLat(moveRate);
                break;
            case 2: // BOTTOM
                my = my - NewCloudMgr.getMoveLat(moveRate);
                break;
            case 3: // LEFT
                mx = mx - NewCloudMgr.getMoveLng(selectMapPos.getY(), moveRate);
                break;
            case 4: // RIGHT
                mx = mx + NewCloudMgr.getMoveLng(selectMapPos.getY(), moveRate);
                break;
        }

        // For the polygon in progress the new position replaces the old one at selectIndex before
        // the test, so the test sees the moved ring.
        if (POINTIN == POINT_IN_POINTLIST) {
            MapPos movePos = new MapPos(mx, my, mz);
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, movePos);
            boolean flag = com.garralin.cloudquery_cqhxjs.image.MissionUtils.isNotSelfIntersecting(m_pointList);
            if (flag) {
                selectMapPos = movePos;
                // 更新选中点的序号标注
                if (selectIndex < m_tps.size()) {
                    // The "T" label at the selected index is rebuilt at the new place and keeps
                    // its number, for example "T2" for index 1.
                    m_vdsLine.remove(m_tps.get(selectIndex));
                    m_tps.remove(selectIndex);
                    m_tps.add(selectIndex, getTextPoint(movePos, selectIndex + 1));
                    m_vdsLine.add(m_tps.get(selectIndex));
                }
                // 清除多边形和点
                if (m_polygon != null)
                    m_vdsPolygon.remove(m_polygon);
                if (m_text != null) {
                    m_vdsPolygon.remove(m_text);
                }
                if (m_lines != null && m_lines.size() > 0) {
                    for (Line id : m_lines) {
                        m_vdsLine.remove(id);
                    }
                }
                if (m_texts != null && m_texts.size() > 0) {
                    for (Text id : m_texts) {
                        m_vdsLine.remove(id);
                    }
                }
                m_vdsPoint.remove(selectPoint);
                m_points.remove(selectIndex);
                selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                m_vdsPoint.add(selectPoint);
                m_points.add(selectIndex, selectPoint);
                // 更新线段
                if (m_pointList.size() >= 2) {
                    // Edges are rebuilt from scratch in the same order clickMap keeps: consecutive
                    // edges first, then the closing edge last, so revoke can still remove the last
                    // two.
                    m_lines.clear();
                    m_texts.clear();
                    for (int i = 0; i < m_pointList.size() - 1; i++) {
                        Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                        Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                        m_lines.add(line);
                        m_texts.add(text);
                        m_vdsLine.add(line);
                        m_vdsLine.add(text);
                    }
                }
                if (m_pointList.size() >= 3) {
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                    Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                    m_lines.add(line);
                    m_texts.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                }
                if (m_pointList.size() >= 3) {
                    m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    if (m_polygon != null)
                        m_vdsPolygon.add(m_polygon);
                    addTextOverlay();
                }
            } else {
                //还原选择的点到移动之前
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                // On rejection the list gets back selectMapPos, which was not yet updated and
                // still holds the pre-move position.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, selectMapPos);
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            // For a saved polygon the same test runs on its own position list. All of its display
            // elements are removed and rebuilt, including the closing edge.
            MapPos movePos = new MapPos(mx, my, mz);
            PlotAreaItem thisPlotAreaItem = polygons.get(polygonKey);
            if (thisPlotAreaItem != null) {
                List<MapPos> pointList = thisPlotAreaItem.getPositions();
                pointList.remove(selectIndex);
                pointList.add(selectIndex, movePos);
                boolean flag = com.garralin.cloudquery_cqhxjs.image.MissionUtils.isNotSelfIntersecting(pointList);
                if (flag) {
                    // 清除多边形和线
                    m_vdsPolygon.remove(thisPlotAreaItem.getMarker());
                    m_vdsPolygon.remove(thisPlotAreaItem.getPolygon());
                    m_vdsPolygon.remove(thisPlotAreaItem.getLabelText());
                    for (Line id : thisPlotAreaItem.getLines()) {
                        m_vdsLine.remove(id);
                    }
                    for (Text id : thisPlotAreaItem.getTexts()) {
                        m_vdsLine.remove(id);
                    }
                    selectMapPos = movePos;
                    m_vdsPoint.remove(selectPoint);
                    thisPlotAreaItem.getPoints().remove(selectIndex);
                    selectPoint = new Point(m_proj.fromWgs84(selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    thisPlotAreaItem.getPoints().add(selectIndex, selectPoint);
                    // 添加多边形
                    thisPlotAreaItem.polygon = MapUtil.getPolygon(m_proj, thisPlotAreaItem.getPositions(), polygonStyle);
                    thisPlotAreaItem.labelText = getTextOverlay(thisPlotAreaItem.getPositions());
                    m_vdsPolygon.add(thisPlotAreaItem.getPolygon());
                    m_vdsPolygon.add(thisPlotAreaItem.getLabelText());
                    m_vdsPolygon.add(thisPlotAreaItem.getMarker());
                    // 添加组成多边形的线
                    List<Line> linesList = new ArrayList<Line>();
                    List<Text> textsList = new ArrayList<Text>();
                    // The edges and their length texts are rebuilt, the closing edge included.
                    if (thisPlotAreaItem.getPositions().size() >= 2) {
                        for (int i = 0; i < thisPlotAreaItem.getPositions().size() - 1; i++) {
                            linesList.add(MapUtil.getLine(m_proj, thisPlotAreaItem.getPositions().get(i),
                                    thisPlotAreaItem.getPositions().get(i + 1), lineStyle));
                            textsList.add(getText(thisPlotAreaItem.getPositions().get(i),
                                    thisPlotAreaItem.getPositions().get(i + 1)));
                        }
                    }
                    if (thisPlotAreaItem.getPositions().size() >= 3) {
                        MapPos first = thisPlotAreaItem.getPositions().get(0);
                        MapPos last = thisPlotAreaItem.getPositions().get(thisPlotAreaItem.getPositions().size() - 1);
                        linesList.add(MapUtil.getLine(m_proj, first, last, lineStyle));
                        textsList.add(getText(first, last));
                    }
                    thisPlotAreaItem.lines = linesList;
                    thisPlotAreaItem.texts = textsList;
                    for (Line id : thisPlotAreaItem.getLines()) {
                        m_vdsLine.add(id);
                    }
                    for (Text id : thisPlotAreaItem.getTexts()) {
                        m_vdsLine.add(id);
                    }
                    // The x/y lists and JTS Geometry are updated as well, so clickMap's overlap
                    // tests use the moved shape.
                    thisPlotAreaItem.xCoords.set(selectIndex, mx);
                    thisPlotAreaItem.yCoords.set(selectIndex, my);
                    thisPlotAreaItem.Geometry = getWktPolygonByPos(pointList);
                } else {
                    //还原选择的点到移动之前
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    pointList.remove(selectIndex);
                    pointList.add(selectIndex, selectMapPos);
                }

            }
        }


    }

    /**
     * Prepares a child service (isCoorTrans 1, parentId set to the given service's id) that copies
     * the parent's geometry, area and region. A worker thread then fetches the temporal options of
     * four analysis kinds in sequence, stopping at the first failure. Only if all succeed does it
     * build the chosen and exchanged analysis types and register the child with the server. The
     * service is then posted to mHandler with what 2.
     */
    private void newAddAdvCloudInfo(CloudService cloudService) {
        CloudService service = new CloudService();

        if (PhoneUtil.isPad(mContext)) {
            service.picWidth = 530;
            service.picHeight = 426;
        }
        service.isCoorTrans = 1;
        service.id = UUID.randomUUID().toString();
        service.missionId = cloudService.missionId;
        service.parentId = cloudService.id;
        service.type = cloudService.type;
        service.mj = cloudService.mj;
        service.radius = cloudService.radius;
        service.shape = cloudService.shape;
        service.wkt = cloudService.wkt;
        service.centerLat = cloudService.centerLat;
        service.centerLon = cloudService.centerLon;

        service.regionCode = cloudService.regionCode;
        service.regionName = cloudService.regionName;

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> yxyxfxAnalyzeTypeTemporal = new ArrayList<>();
                List<AnalyzeTypeTemporal> dlfxAnalyzeTypeTemporal = new ArrayList<>();
                ArrayList<AnalyzeTypeTemporal> jbntfxAnalyzeTypeTemporal = new ArrayList<>();
                ArrayList<AnalyzeTypeTemporal> ghfxAnalyzeTypeTemporal = new ArrayList<>();
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", yxyxfxAnalyzeTypeTemporal, strErr);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dlfxAnalyzeTypeTemporal, strErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", jbntfxAnalyzeTypeTemporal, strErr);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghfxAnalyzeTypeTemporal, strErr);
                            if (m_bResult) {
                                StringBuilder chooseCheck = new StringBuilder();
                                StringBuilder autoIdentify = new StringBuilder();
                                StringBuilder jbntChoose = new StringBuilder();
                                chooseCheck.append("审批备案分析").append("、")
                                        .append("耕地等别分析").append("、")
                                        .append("自然保护区分析").append("、")
                                        .append("遥感影像分析");

                                // The estimate grows by four base query times, then by a
                                // per-option time for the two temporal lists, then by one more
                                // fixed time.
                                mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                                String yxyxfxName = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", yxyxfxAnalyzeTypeTemporal);
                                String dlfxName = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dlfxAnalyzeTypeTemporal);
                                String jbntfxName = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jbntfxAnalyzeTypeTemporal);
                                String ghfxName = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghfxAnalyzeTypeTemporal);

                                if (!TextUtils.isEmpty(dlfxName)) {
                                    autoIdentify.append(dlfxName).append("、");
                                }
                                if (!TextUtils.isEmpty(yxyxfxName)) {
                                    autoIdentify.append(yxyxfxName).append("、");
                                }
                                if (!TextUtils.isEmpty(jbntfxName)) {
                                    autoIdentify.append(jbntfxName).append("、");
                                }
                                if (!TextUtils.isEmpty(ghfxName)) {
                                    autoIdentify.append(ghfxName).append("、");
                                }
                                // The trailing "、" left by the appends is removed, so "A、B、"
                                // becomes "A、B".
                                if (autoIdentify.length() > 0) {
                                    autoIdentify.deleteCharAt(autoIdentify.length() - 1);
                                }
                                mNeedQueryTime += (yxyxfxAnalyzeTypeTemporal.size() + dlfxAnalyzeTypeTemporal.size()) * CloudUtil.getQueryTime(3);

                                jbntChoose.append(String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析"));

                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                service.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, chooseCheck.toString(), autoIdentify.toString(), jbntChoose.toString());

                                StringBuilder calculateTypeName = new StringBuilder();
                                String exchangeAnalyzeTypeStr = CloudUtil.getExchangeAnalyzeType(null, chooseCheck.toString(), autoIdentify.toString(), jbntChoose.toString(), calculateTypeName);
                                service.analyzeType_exchange = exchangeAnalyzeTypeStr;

                                service.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                service.mod = CloudMod.Gallery.getValue();
                                String json = CloudUtil.changeNotArrayDateToJson(service);

                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(service.id, service.bh, json, service.centerLon, service.centerLat, service.parentId, CloudMod.valueOf(service.mod), true, new StringBuffer(), new StringBuffer(), strErr);
                            }
                        }
                    }
                }


                Message msg = new Message();
                msg.what = 2;
                msg.obj = service;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void refreashGWMultiPolgyon(PlotAreaItem item) {
        // Rebuilds every display element of one saved polygon and adds it to the sources: fill,
        // area label, delete marker, consecutive edges and their length texts, and vertex points.
        // The item's lists are replaced, so the sources should be cleared first or the old
        // elements stay on the map. If this item holds the adjust selection, the selected index
        // keeps selectPointStyle.
        if (item != null) {
            /** 添加多边形 **/
            item.polygon = MapUtil.getPolygon(m_proj, item.getPositions(), polygonStyle);
            item.labelText = getTextOverlay(item.getPositions());
            m_vdsPolygon.add(item.getPolygon());
            m_vdsPolygon.add(item.getLabelText());
            m_vdsPolygon.add(item.getMarker());
            /** 添加线 **/
            List<Line> linesList = new ArrayList<Line>();
            List<Text> texts = new ArrayList<Text>();
            List<MapPos> pointList = item.getPositions();
            // Only consecutive edges are built here; no edge from the last position back to the
            // first is added.
            if (pointList.size() >= 2) {
                for (int i = 0; i < pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, pointList.get(i),
                            pointList.get(i + 1), lineStyle);
                    Text text = getText(pointList.get(i),
                            pointList.get(i + 1));
                    linesList.add(line);
                    texts.add(text);
                }
            }
            item.lines = linesList;
            item.texts = texts;

            for (Line id : item.getLines()) {
                m_vdsLine.add(id);
            }
            for (Text id2 : item.getTexts()) {
                m_vdsLine.add(id2);
            }
            /** 添加点 **/
            List<Point> points = new ArrayList<Point>();
            for (int i = 0; i < pointList.size(); i++) {
                if (POINTIN == POINT_IN_POLYGONS
                        && polygons.get(polygonKey) == item) {
                    if (selectIndex == i) {
                        points.add(new Point(m_proj.fromWgs84(pointList.get(i)), selectPointStyle));
                    } else {
                        points.add(new Point(m_proj.fromWgs84(pointList.get(i)),
                                i == pointList.size() - 1 ? lastPointStyle : pointStyle));
                    }
                } else {
                    points.add(new Point(m_proj.fromWgs84(pointList.get(i)),
                            i == pointList.size() - 1 ? lastPointStyle : pointStyle));
                }

            }
            item.points = points;
            for (Point id1 : item.getPoints()) {
                m_vdsPoint.add(id1);
            }
        }
    }

    private void refreashGWMultiPolygons(Map<String, PlotAreaItem> polygons) {
        // A null map is skipped. Otherwise every saved polygon is redrawn through
        // refreashGWMultiPolgyon.
        if (polygons != null) {
            for (String thisPolygonKey : polygons.keySet()) {
                refreashGWMultiPolgyon(polygons.get(thisPolygonKey));
            }
        }

    }

    /**
     * Sends the stored lon/lat, the active shape field and the region strings to the detail page,
     * and resets its navigation and cloud icons. A lon or lat that does not parse is passed as 0.
     */
    private void refreshShape() {
        String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        mUiMgr.getConfigTaskTubanDetail().refreshZjdLayerDatas(
                StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0), StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0),
                shape, xzqdmBuf.toString(),
                xzqmcBuf.toString(), xzqdmSysBuf.toString()
        );
        mUiMgr.getConfigTaskTubanDetail().refreshNavIcon();
        mUiMgr.getConfigTaskTubanDetail().resetCloudIcon();
    }

	/**
	 * Shows the controls for the current step. Step 2 labels the next button "完成" when it is the
	 * last step, and step 3 opens the measurement popup directly.
	 */
	private void refreshStepView() {
		switch (step) {
		case 1:
			plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
			plotAreaTipTv.setVisibility(View.VISIBLE);
			plotAreaTipStep2Tv.setVisibility(View.GONE);
			plot_area_back_step.setVisibility(View.GONE);
			plot_area_next_step.setVisibility(View.VISIBLE);
			plot_area_next_step.setText("下一步");
			plotAreaOperate.setVisibility(View.GONE);
			new_plot_point_center_iv.setVisibility(View.VISIBLE);
			iv_adjust.setVisibility(View.GONE);
			plotAreaIvLayer.setVisibility(View.VISIBLE);
			break;
		case 2:
			plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step2));
			plotAreaTipTv.setVisibility(View.GONE);
			plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
			plot_area_back_step.setVisibility(View.VISIBLE);
			plot_area_next_step.setVisibility(View.VISIBLE);
			if (step == needStep) {
				plot_area_next_step.setText("完成");
			} else {
				plot_area_next_step.setText("下一步");
			}
			plotAreaOperate.setVisibility(View.VISIBLE);
			new_plot_point_center_iv.setVisibility(View.GONE);
			iv_adjust.setVisibility(View.VISIBLE);
			plotAreaIvLayer.setVisibility(View.INVISIBLE);
			break;
		case 3:
			if (hasZs) {
				plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_zs));
			} else {
				plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_kz));
			}
			plotAreaTipTv.setVisibility(View.VISIBLE);
			plotAreaTipStep2Tv.setVisibility(View.GONE);
			plot_area_back_step.setVisibility(View.VISIBLE);
			plot_area_next_step.setVisibility(View.VISIBLE);
			plot_area_next_step.setText("下一步");
			plotAreaOperate.setVisibility(View.GONE);
			new_plot_point_center_iv.setVisibility(View.GONE);
			iv_adjust.setVisibility(View.GONE);
			plotAreaIvLayer.setVisibility(View.INVISIBLE);
			showInfoPop();
			break;
		default:
			break;
		}
	}

	/**
	 * Registers InfoPopReceiver for "com.leader.sign_result". initUI calls this once per inflated
	 * layout, and destroyLayout unregisters it.
	 */
	private void registReciver() {
		signResultReciver = new InfoPopReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.leader.sign_result");
		ReceiverUtil.registerAppReceiver(mContext, signResultReciver, intentFilter);
	}

	
	/**
	 * Removes the newest vertex together with its point, "T" label, last two edges and their
	 * texts, then rebuilds the closing edge if three or more vertices remain. For four vertices,
	 * [e01, e12, e23, e03] becomes [e01, e12], then gains e02. For three, it becomes [e01] with no
	 * closing edge. Afterwards everything is cleared and redrawn as in clickMap.
	 */
	private void revoke() {
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}

		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
			// The vertex now at the end goes back to lastPointStyle.
			changeNormalPointToLast();
		}

		if (m_tps != null && m_tps.size() > 0) {
			Text text = m_tps.get(m_tps.size() - 1);
			m_vdsLine.remove(text);
			m_tps.remove(m_tps.size() - 1);
		}
		// 删除线
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}
		if (m_lines != null && m_lines.size() > 0) {
			m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
			m_lines.remove(m_lines.size() - 1);
		}

		// 删除文字
		if (m_texts != null && m_texts.size() > 0) {

			m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}
		if (m_texts != null && m_texts.size() > 0) {

			m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
			m_texts.remove(m_texts.size() - 1);
		}

		// 重建首尾点之间的封闭线
		if (m_pointList != null && m_pointList.size() > 2) {
			MapPos ps = m_pointList.get(0);
			MapPos pe = m_pointList.get(m_pointList.size() - 1);
			Line line = MapUtil.getLine(m_proj, ps, pe, lineStyle);
			Text text = getText(ps, pe);
			m_lines.add(line);
			m_texts.add(text);
		}

		// 清除地块
		m_vdsPolygon.clear();
		m_vdsLine.clear();
		m_vdsPoint.clear();

		// 刷新
		refreashGWMultiPolygons(polygons);

		for (Point point : m_points) {
			m_vdsPoint.add(point);
		}
		for (Line line : m_lines) {
			m_vdsLine.add(line);
		}
		for (Text text : m_texts) {
			m_vdsLine.add(text);
		}
		for (Text text : m_tps) {
			m_vdsLine.add(text);
		}
		if (m_pointList.size() >= 3) {
			m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
			if (m_polygon != null) {
				m_vdsPolygon.add(m_polygon);
			}
			addTextOverlay();
		}
	}

	/**
	 * Blanks f_requestid and saves the record row. It is used when no cloud query was registered,
	 * so the record does not point at a request that does not exist.
	 */
	private void saveGalleryAndRefresh(ConfigTaskTuban tuban) {
		List<TaskField> fields = tuban.getTaskFields();
		for (TaskField field : fields) {
			if (field.f_fieldname.equals("f_requestid")) {
				field.setValue("");
				break;
			}
		}
		if (!dataManager.updateData(tuban, " f_id = ?", new String[] { tuBanKeyValue.get("f_id") })) {
			Log.e("haha", "accept: " + strErr);
		}
	}


	private void savePolygon() {
		{
			// Moves the polygon in progress into polygons under a new UUID. Positions are copied
			// with x and y only. The delete marker is built before m_pointList is emptied, because
			// it is placed at those vertices. The current lists are then cleared and every saved
			// polygon is redrawn, and the redraw also replaces the item's copied lines, texts and
			// points.
			ArrayList<MapPos> mapPositions = new ArrayList<MapPos>();
			for (MapPos mapPos : m_pointList) {
				MapPos m = new MapPos(mapPos.getX(), mapPos.getY());
				mapPositions.add(m);
			}
			Polygon polygon = MapUtil.getPolygon(m_proj, mapPositions, polygonStyle);

			if (polygons == null) {
				polygons = new Hashtable<String, PlotAreaItem>();
			}
			List<Line> lineList = new ArrayList<>();
			for (Line line : m_lines) {
				lineList.add(line);
			}
			List<Text> stepList = new ArrayList<>();
			for (Text tp : m_texts) {
				stepList.add(tp);
			}
			List<Point> pointList = new ArrayList<>();
			for (Point point : m_points) {
				pointList.add(point);
			}
			Text areaText = getTextOverlay(mapPositions);

			String uuid = UUID.randomUUID().toString();
			Marker deleteIvMarker = addPolygonDeleteIv();
			// The key doubles as the marker's "ID" metadata, which PolygonClickListener reads to
			// find the item to delete.
			deleteIvMarker.setMetaDataElement("ID", new Variant(uuid));
			polygons.put(uuid, new PlotAreaItem(uuid, polygon, lineList, stepList, pointList, areaText, mapPositions,
					deleteIvMarker));

			m_vdsPolygon.clear();
			m_vdsPoint.clear();
			m_vdsLine.clear();
			m_pointList.clear();
			m_points.clear();
			m_lines.clear();
			m_texts.clear();

			// 刷新
			refreashGWMultiPolygons(polygons);
		}
	}

	/**
	 * Writes the given vertices, closed into a ring, as polygon WKT. With isShape1 the text goes
	 * to f_shape1 and the detail page is refreshed without a database update. Otherwise f_shape is
	 * saved through updateData and the page closes only if that succeeds. An empty list writes
	 * nothing.
	 */
	private void saveWKT(List<MapPos> mapPosList) {
		float area = (float) Spatialcalculate.toAreaMapPos(mapPosList);
		float mu = (float) (area / 666.66);
		if (mapPosList.size() != 0) {
			Coordinate[] coordinates = new Coordinate[mapPosList.size() + 1];
			for (int i = 0; i < mapPosList.size(); i++) {
				coordinates[i] = new Coordinate(mapPosList.get(i).getX(), mapPosList.get(i).getY());
			}
			coordinates[mapPosList.size()] = coordinates[0];
			GeometryFactory gf = new GeometryFactory();
			LinearRing r = gf.createLinearRing(coordinates);
			com.vividsolutions.jts.geom.Polygon polygon = gf.createPolygon(r, null);
			if (isShape1) {
				tuBanKeyValue.put("f_shape1", polygon.toText());
			} else {
				tuBanKeyValue.put("f_shape", polygon.toText());
			}

			if (isShape1) {
				List<TaskField> fields = configTaskTuban.getTaskFields();
				for (TaskField field : fields) {
					if (field.f_fieldname.equals("f_shape1")) {
						field.setValue(polygon.toText());
						break;
					}
				}
				mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(polygon.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
				mUiMgr.getConfigTaskTubanDetail().refreshNavIcon();
				backBtnClick();
			} else {
				List<TaskField> fields = configTaskTuban.getTaskFields();
				for (TaskField field : fields) {
					if (field.f_fieldname.equals("f_shape")) {
						field.setValue(polygon.toText());
						break;
					}
				}
				if (!dataManager.updateData(configTaskTuban, " f_id = ?", new String[] { tuBanKeyValue.get("f_id") })) {
					Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
				} else {
					mUiMgr.getConfigTaskTubanDetail().refreshLayerDatas(polygon.toText());
					mUiMgr.getConfigTaskTubanDetail().refreshNavIcon();
					backBtnClick();
				}
			}
		}
	}

	/**
	 * Builds the final WKT from the current vertices and all saved polygons. There is one version
	 * in the displayed datum (result) and one in the other datum (result1). The current shape, if
	 * any, is the last member of a MultiPolygon when saved polygons exist. A lone saved polygon
	 * stays a Polygon, and several saved ones form a MultiPolygon. finishAndSendCloud passes an
	 * empty list only when saved polygons exist.
	 */
	private void saveWKTAndSendCloud(List<MapPos> mapPosList) {
		String result = null;
		String result1 = null;
		GeometryFactory gf = new GeometryFactory();// 通过GeometryFactory构建
		if (mapPosList.size() != 0) {
			com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(mapPosList);
			List<MapPos> otherPosList = new ArrayList<>();
			// In GCJ-02 mode the other datum is GPS and otherwise it is GCJ-02, so each polygon is
			// built once in each datum.
			if (mApp.is_gcj02) {
				for (MapPos mapPos : mapPosList) {
					otherPosList.add(GCJ02Util.gcj02ToGps84(mapPos));
				}
			} else {
				for (MapPos mapPos : mapPosList) {
					otherPosList.add(GCJ02Util.gps84ToGcj02(mapPos));
				}
			}
			com.vividsolutions.jts.geom.Polygon otherPolygon = getWktPolygonByPos(otherPosList);
			if (this.polygons == null || this.polygons.size() == 0) {
				result = polygon.toString();
				result1 = otherPolygon.toString();
			} else {
				com.vividsolutions.jts.geom.Polygon polygons[] = new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
				com.vividsolutions.jts.geom.Polygon polygons1[] = new com.vividsolutions.jts.geom.Polygon[this.polygons.size() + 1];
				int i = 0;
				for (String key : this.polygons.keySet()) {
					PlotAreaItem plotArea = this.polygons.get(key);
					polygons[i] = getWktPolygonByPos(plotArea.getPositions());
					List<MapPos> mapPosArr = new ArrayList<>();
					if (mApp.is_gcj02) {
						for (MapPos mapPos : plotArea.getPositions()) {
							mapPosArr.add(GCJ02Util.gcj02ToGps84(mapPos));
						}
					} else {
						for (MapPos mapPos : plotArea.getPositions()) {
							mapPosArr.add(GCJ02Util.gps84ToGcj02(mapPos));
						}
					}
					polygons1[i] = getWktPolygonByPos(mapPosArr);
					i++;
				}
				com.vividsolutions.jts.geom.Polygon mPolygon = polygon;
				polygons[polygons.length - 1] = mPolygon;
				result = gf.createMultiPolygon(polygons).toString();

				com.vividsolutions.jts.geom.Polygon mPolygon1 = otherPolygon;
				polygons1[polygons.length - 1] = mPolygon1;
				result1 = gf.createMultiPolygon(polygons1).toString();
			}
		} else if (this.polygons.size() == 1) {
			for (String key : this.polygons.keySet()) {
				PlotAreaItem plotArea = this.polygons.get(key);
				result = getWktPolygonByPos(plotArea.getPositions()).toString();
				List<MapPos> otherMapPosArr = new ArrayList<>();
				if (mApp.is_gcj02) {
					for (MapPos mapPos : plotArea.getPositions()) {
						otherMapPosArr.add(GCJ02Util.gcj02ToGps84(mapPos));
					}
				} else {
					for (MapPos mapPos : plotArea.getPositions()) {
						otherMapPosArr.add(GCJ02Util.gps84ToGcj02(mapPos));
					}
				}
				result1 = getWktPolygonByPos(otherMapPosArr).toString();
				break;
			}
		} else {
			com.vividsolutions.jts.geom.Polygon polygons[] = new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
			com.vividsolutions.jts.geom.Polygon polygons1[] = new com.vividsolutions.jts.geom.Polygon[this.polygons.size()];
			int i = 0;
			for (String key : this.polygons.keySet()) {
				PlotAreaItem plotArea = this.polygons.get(key);
				polygons[i] = getWktPolygonByPos(plotArea.getPositions());
				List<MapPos> otherMapPosArr = new ArrayList<>();
				if (mApp.is_gcj02) {
					for (MapPos mapPos : plotArea.getPositions()) {
						otherMapPosArr.add(GCJ02Util.gcj02ToGps84(mapPos));
					}
				} else {
					for (MapPos mapPos : plotArea.getPositions()) {
						otherMapPosArr.add(GCJ02Util.gps84ToGcj02(mapPos));
					}
				}
				polygons1[i] = getWktPolygonByPos(otherMapPosArr);
				i++;
			}

			result = gf.createMultiPolygon(polygons).toString();
			result1 = gf.createMultiPolygon(polygons1).toString();
		}

		// However the map is configured, f_shape_g receives the GCJ-02 text and f_shape (or
		// f_shape1) receives the WGS84 text. With isShape1 both map keys are set but only the
		// f_shape1 field.
		if (mApp.is_gcj02) {
			List<TaskField> fields = configTaskTuban.getTaskFields();
			for (TaskField field : fields) {
				if (field.f_fieldname.equals("f_shape_g")) {
					field.setValue(result);
					break;
				}
			}
			if (isShape1) {
				tuBanKeyValue.put("f_shape1", result1);
				tuBanKeyValue.put("f_shape", result1);
				List<TaskField> fieldList = configTaskTuban.getTaskFields();
				for (TaskField field : fieldList) {
					if (field.f_fieldname.equals("f_shape1")) {
						field.setValue(result1);
						break;
					}
				}
			} else {
				tuBanKeyValue.put("f_shape", result1);
				List<TaskField> fieldList = configTaskTuban.getTaskFields();
				for (TaskField field : fieldList) {
					if (field.f_fieldname.equals("f_shape")) {
						field.setValue(result1);
						break;
					}
				}
			}
		} else {
			List<TaskField> fields = configTaskTuban.getTaskFields();
			for (TaskField field : fields) {
				if (field.f_fieldname.equals("f_shape_g")) {
					field.setValue(result1);
					break;
				}
			}
			if (isShape1) {
				tuBanKeyValue.put("f_shape1", result);
				tuBanKeyValue.put("f_shape", result);
				List<TaskField> fieldList = configTaskTuban.getTaskFields();
				for (TaskField field : fieldList) {
					if (field.f_fieldname.equals("f_shape1")) {
						field.setValue(result);
						break;
					}
				}
			} else {
				tuBanKeyValue.put("f_shape", result);
				List<TaskField> fieldList = configTaskTuban.getTaskFields();
				for (TaskField field : fieldList) {
					if (field.f_fieldname.equals("f_shape")) {
						field.setValue(result);
						break;
					}
				}
			}
		}

		// Offline, the shape stays local, f_requestid is blanked and the flow advances. Online,
		// sendCloudQuery registers the queries and advances itself.
		if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
			saveGalleryAndRefresh(configTaskTuban);
			if (step == needStep) {
				stepFinish();
			} else {
				step++;
				refreshStepView();
			}
		} else {
			sendCloudQuery();
		}
	}

	private void saveZdkzxx() {
		// setData stores this value with String.valueOf, which reads "null" when the field was
		// null, and the "null" and "" arguments are passed to StringUtil.getString with it.
		String strKzxx = StringUtil.getString(tuBanKeyValue.get("f_zdkzxx"), "null", "");
		boolean haveZdkzxx = false;
		if (!TextUtils.isEmpty(strKzxx)) {
			// Existing data counts when it parses as a KZInfoBean with an area, a count or a
			// non-empty edge list, and then it is kept. A parse error is swallowed and treated as
			// no data.
			try {
				KZInfoBean measureBean = JSON.parseObject(strKzxx, KZInfoBean.class);
				if (measureBean != null
						&& (!TextUtils.isEmpty(measureBean.getMj()) || !TextUtils.isEmpty(measureBean.getGs())
								|| CollectionUtil.isNotEmpty(measureBean.getBeen()))) {
					haveZdkzxx = true;
				}
			} catch (Exception e) {
			}
		}

		if (!haveZdkzxx) {
			String result = null;
			if (isShape1) {
				result = tuBanKeyValue.get("f_shape1");
			} else {
				result = tuBanKeyValue.get("f_shape");
			}

			if (!TextUtils.isEmpty(result)) {
				DecimalFormat df = new DecimalFormat("##0.00");
				ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(result);
				if (CollectionUtil.isNotEmpty(geoPointList)) {
					KZInfoBean bean = new KZInfoBean();
					// The area gets two decimals, and the vertex count excludes the ring's
					// repeated closing point.
					bean.setMj(df.format(Spatialcalculate.toArea(geoPointList)));
					bean.setGs(String.valueOf((geoPointList.size() - 1)));

					ArrayList<JZDMeasuerBean> beanList = new ArrayList<JZDMeasuerBean>();
					// One entry per edge, with the last name wrapping to the first vertex. For a
					// ring of four coordinates (three vertices) the names are "T1T2(米):",
					// "T2T3(米):" and "T3T1(米):", each with the rounded length between coordinates
					// i and i+1.
					for (int i = 0; i < geoPointList.size() - 1; i++) {
						JZDMeasuerBean measuerBean = new JZDMeasuerBean();
						int end = i + 2;
						if (end == geoPointList.size()) {
							end = 1;
						}
						measuerBean.setName("T" + (i + 1) + "T" + end + "(米):");
						measuerBean.setLength(StringUtil.getDouble(
								df.format(com.garralin.cloudquery_cqhxjs.app.Spatialcalculate.toMetersComplete(geoPointList.get(i), geoPointList.get(i + 1))),
								0.0));
						beanList.add(measuerBean);
					}
					bean.setBeen(beanList);
					String strKz = JSON.toJSONString(bean);
					if (!TextUtils.isEmpty(strKz)) {
						if(configTaskTuban != null) {
							for(TaskField field :configTaskTuban.getTaskFields()) {
								if(field.f_fieldname.equals("f_zdkzxx")) {
									field.setValue(strKz);
									// The field and tuBanKeyValue are updated together so both
									// hold the same JSON text.
									tuBanKeyValue.put("f_zdkzxx", (String)field.getValue());
									break;
								}
							}
						}
					}
				}
			}

		}
	}

    private void setData(int measureType) {
        // Stores the drawing mode. For mode 1 it hides the polygon tools and centres the map on
        // the user, or on the account default centre, as locate does.
        mType = measureType;
        if (mType == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);

            if (myLocationOverlay == null)
                myLocationOverlay = mApp.getMyLocationOverlay();
            // 设置地图中心
            GeoPoint geoPoint = myLocationOverlay
                    .getGeoPoint();
            if (geoPoint == null || geoPoint.getLatitudeE6() == 0
                    || geoPoint.getLongitudeE6() == 0) {
                if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0
                        && mApp.getMyAccount().dCenterLat > 0) {

                    GeoPoint accountCenter = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));

                    if (mApp.is_gcj02)
                        accountCenter = GCJ02Util.gps84ToGcj02Geo(accountCenter);

                    ((MainActivity) mContext).getMapView().setFocusPos(
                            m_proj.fromWgs84(PubDef.GeoPointToMapPos84(accountCenter)), 0.5f);
                }
            } else {
                if (System.currentTimeMillis() - myLocationOverlay.getLastGarralinTime() > 60000)
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");

                if (mApp.is_gcj02)
                    geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);

                ((MainActivity) mContext).getMapView().setFocusPos(
                        m_proj.fromWgs84(PubDef.GeoPointToMapPos84(geoPoint)), 0.5f);
            }
        }
    }

    /**
     * Registers one cloud query per configured node for the stored shape, on an Rx worker with
     * results on the main thread. All services share a requestId, which is also written into
     * f_requestid, and get area in mu, a radius and the centre of the shape's vertices. On success
     * they are stored locally, the record is saved and status 4 becomes 5. On error f_requestid is
     * blanked. Both paths advance the step and refresh the detail page's shape.
     */
    private void sendCloudQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        // 常规检测：网络可用性
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // 获取需要云查询类型
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        // Without configured services nothing is sent: f_requestid is blanked and the step does
        // not advance.
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(configTaskTuban);
            return;
        }

        String shape;
        if (isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        } else {
            shape = tuBanKeyValue.get("f_shape");
        }

        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        Geometry geometry;
        byte[] data;
        try {
            geometry = reader.read(shape);
            data = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        double dCenterLat = 0;
        double dCenterLon = 0;
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
        // An empty vertex list leaves the centre at 0, 0. Otherwise microdegree sums are averaged
        // with long division, so the fraction of a microdegree is dropped, then scaled by 1e-6.
        if (geoPoints == null || geoPoints.size() == 0) {
        } else {
            long lat = 0;
            long lon = 0;
            for (GeoPoint pt : geoPoints) {
                lat += pt.mLat;
                lon += pt.mLon;
            }
            dCenterLat = lat / geoPoints.size() / 1e6;
            dCenterLon = lon / geoPoints.size() / 1e6;
        }
        // 2000 m² gives 2000/666.66 ≈ 3.00003, rounded half up to 3.00 mu, and a radius of
        // sqrt(3.00/π) ≈ 0.977.
        BigDecimal b = new BigDecimal(MapUtil.getArea(shape) / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        // 添加项
        String requestId = UUID.randomUUID().toString();
        String sRequestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloud : cloudServices) {
            cloud.id = UUID.randomUUID().toString();
            cloud.requestId = requestId;
            cloud.bh = "";
            if(PhoneUtil.isPad(mContext)){
                cloud.picWidth = 530;
                cloud.picHeight = 426;
            }
            cloud.type = 2;
            cloud.isCoorTrans = 0;
            cloud.wkt = geometry.toText();
            cloud.shape = data;
            cloud.mj = b.doubleValue();
            cloud.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(b)) / Math.PI);
            cloud.centerLat = 1 * dCenterLat;
            cloud.centerLon = 1 * dCenterLon;
            cloud.requestTime = sRequestTime;
            cloud.mod = CloudMod.Gallery.getValue();
            cloud.typeMark = 0;
        }
        List<TaskField> fields = configTaskTuban.getTaskFields();
        // 改下f_requestid字段值
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_requestid")) {
                field.setValue(requestId);
                break;
            }
        }

        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                // Each service is registered in turn. The first failure raises onError and stops
                // the loop, and onNext fires only if the last call succeeded.
                Iterator<CloudService> it = cloudServices.iterator();
                while (it.hasNext()) {
                    CloudService cloudService = it.next();
                    //1.新增至服务器
                    String noArrayJson = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId,
                            cloudService.requestId, cloudService.tag, cloudService.typeMark,
                            cloudService.bh, noArrayJson, cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                    if (!m_bResult) {
                        emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                        break;
                    }
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    //2.验证本地数据库是否存在该id
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        //存在:删除数据
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    //3.使用服务器返回的id
                    cloudService.id = returnId.toString();
                }
                // By this point each service carries the server's id from returnId instead of its
                // local UUID.
                if (m_bResult) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices1) throws Exception {
                for (CloudService cloudService : cloudServices1) {
                    cloudService.state = 0;
                    // 写入本地数据库
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                    }
                }

                mProgressDialog.dismiss();

                // The record is saved first with the new f_requestid, then saved again if status 4
                // moves to 5.
                if (!dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")})) {
                    Log.e("haha", "accept: " + strErr);
                }

                // 状态为4的地块改为5
                String zdzt = tuBanKeyValue.get("f_status");
                if (zdzt.equals("4")) {
                    tuBanKeyValue.put("f_status", "5");
                    List<TaskField> fields = configTaskTuban.getTaskFields();
                    for (TaskField field : fields) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(5);
                            break;
                        }
                    }
                    dataManager.updateData(configTaskTuban, " f_id =? ", new String[]{tuBanKeyValue.get("f_id")});
                }

                if (step == needStep) {
                    stepFinish();
                } else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                mProgressDialog.dismiss();
                // Errors mentioning "云查询权限范围" get the jurisdiction message, and any other error
                // shows its text for a longer time.
                if (t.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                }else
                    ToastUtil.showMsgLongTime(mContext, t.getMessage());

                saveGalleryAndRefresh(configTaskTuban);

                if (step == needStep) {
                    stepFinish();
                } else {
                    step++;
                    refreshStepView();
                    refreshShape();
                }
            }
        });
    }

    /**
     * Opens the step-3 measurement popup. saveZdkzxx runs first so the popup shows area and edge
     * lengths computed from the shape. The popup is created once per instance and rebound on each
     * call. Saving dismisses it and finishes the flow. Dismissing it any other way steps back to
     * step 2.
     */
    private void showInfoPop() {
        saveZdkzxx();
        if (infoPop == null) {
            infoPop = new MeasurePopup(mContext, mPlotAreaLayout, 1);
        }
        infoPop.bindData(configTaskTuban, hasZs, true, dataManager);
        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setCallback(new MeasurePopup.MeasureCallback() {
            @Override
            public void onSave() {
                if (infoPop != null) {
                    infoPop.dismiss();
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                }
                stepFinish();
            }

            @Override
            public void onSelectScan(int who) {
                // who selects the scan list: 0 takes media of type 202, any other value 203. The
                // value is kept for pickPhoto, deleteMedia and takeMediaFinish.
                ConfigZjdPlotAreaMgr.this.who = who;
                if (ConfigZjdPlotAreaMgr.this.who == 0) {
                    takeMedias(202);
                } else {
                    takeMedias(203);
                }
            }

            @Override
            public void onShowImgs(List<Media> medias, int pos, int who, boolean isCorrect) {
                ConfigZjdPlotAreaMgr.this.who = who;
                // Result code 1113 is the value of PHOTO_PREVIEW_CODE.
                MediaPicViewActivity.startForResult((MainActivity) mContext, pos, false, medias,
                        true, ConfigZjdPlotAreaMgr.this.who, 1113);
            }

        });
        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including the one from onSave just before stepFinish,
                // and leaves step 3 for step 2.
                step--;
                refreshStepView();
            }
        });
    }

    private void showPopLayer(View view) {
        // Shows the base map chooser below the layer button, shifted 136 dp left. The popup is
        // focusable and has a background drawable so outside touches can close it, and the
        // interceptor returns false so touches are handled normally.
        View popLayer = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        final PopupWindow pw = new PopupWindow(popLayer, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(pw, popLayer);
        pw.setTouchable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pw.setAnimationStyle(R.style.AnimationAlpha);


        pw.showAsDropDown(view, DensityUtil.dip2px(mContext, -136), 0);

    }

    //坐标输入
    private void showPopViewGroup(View parent) {
        // Older full-screen popup for typing a coordinate string. Parsing follows formatCoor's
        // rules, but the points go straight into clickMap without stopping at a rejection, and the
        // map then zooms to the drawing. The popup is built once and shown again on later calls.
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
                    if (et_group.getText() == null || et_group.getText().toString().trim().equals("")) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                    List<Double> valueList = new ArrayList<>();
                    String inputStr = et_group.getText().toString().trim();
                    Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
                    Matcher matcher = pattern.matcher(inputStr);

                    // 查找并收集匹配的数值
                    while (matcher.find()) {
                        valueList.add(Double.parseDouble(matcher.group(0)));
                    }

                    if (valueList.size() == 0 || valueList.size() % 2 == 1) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }

                    // A closing pair equal to the first pair is removed when more than three
                    // numbers were found, so a typed ring does not repeat its first vertex.
                    if (valueList.size() > 3 && valueList.get(0).equals(valueList.get(valueList.size() - 2)) && valueList.get(1).equals(valueList.get(valueList.size() - 1))) {
                        valueList.remove(valueList.size() - 1);
                        valueList.remove(valueList.size() - 1);
                    }

                    List<MapPos> inputPointList = new ArrayList<>();
                    for (int i = 0; i < valueList.size(); i += 2) {
                        if (valueList.get(i) < 70 || valueList.get(i) > 140) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        if (valueList.get(i+1) < 0 || valueList.get(i+1) > 60) {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                            return;
                        }
                        inputPointList.add(new MapPos(valueList.get(i), valueList.get(i+1)));
                    }
                    if (!MissionUtils.isNotSelfIntersecting(inputPointList)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                        return;
                    }
                    for (int i = 0; i < inputPointList.size(); i++) {
                        clickMap(inputPointList.get(i));
                    }
                    zoomToBound(m_pointList);
                    popupWindowGroup.dismiss();
                }
            });
            popupWindowGroup = new PopupWindow(popViewGroup, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // On dismiss the text is cleared and the keyboard is hidden at once,
                            // then again 333 ms later from a Timer thread.
                            et_group.getText().clear();
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

                            new Timer().schedule(new TimerTask() {
                                public void run() {
                                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputMethodManager.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                                }
                            }, 333);
                        }
                    });
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            popupWindowGroup
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindowGroup.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
        } else {
            popupWindowGroup.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
        }

        // The keyboard is requested for the input field 333 ms after the popup opens, from a Timer
        // thread.
        new Timer().schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(et_group, 0);
            }
        }, 333);
    }

    //完成处理
    private void stepFinish() {
        // Hands the final lon/lat, shape and region strings to the detail page, resets its icons
        // and closes this page.
        String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
        mUiMgr.getConfigTaskTubanDetail().refreshZjdLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0), StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0)
                , shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
        mUiMgr.getConfigTaskTubanDetail().refreshNavIcon();
        mUiMgr.getConfigTaskTubanDetail().resetCloudIcon();
        backBtnClick();
    }

    //拍照入口设置
    final void takeCamera(final int typeType) {
        // Starts the camera activity in photo mode for this record, passing the task, the record
        // and the shape. The shape is f_shape1 when that is not empty, otherwise f_shape. A
        // typeType of 0 adds no f_type_type extra. The result comes back with 10003, the value of
        // TAKE_MEDIO_CODE.
        Intent in = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
        in.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        in.putExtra("isRecordMode", false);//flase是拍照模式，true是录像模式
        in.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        String shape = TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1");
        in.putExtra("gallery_shape", shape);
        int map_type = ((MainActivity) mContext).getMapType();
        in.putExtra("map_type", map_type);
        in.putExtra("taskinfo", taskInfo);
        in.putExtra("tasktuban", configTaskTuban);
        in.putExtra("drone_num", 0);
        in.putExtra("request_code", 10003);
        if (typeType != 0) {
            in.putExtra("f_type_type", typeType);
        }

        ((MainActivity) mContext).startActivityForResult(in, 10003);
    }

    private static final JoinPoint.StaticPart takeMediasStaticPart = null;

    /**
     * Permission annotation of takeMedias, looked up by reflection on the first call and cached
     * here for later calls.
     */
    private static Annotation takeMediasAnnotation;

    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeMedias(final int typeType) {
        try {
            JoinPoint makeJP = Factory.makeJP(takeMediasStaticPart, this, this, Conversions.intObject(typeType));
            PermissionAspect aspectOf = PermissionAspect.aspectOf();
            ProceedingJoinPoint linkClosureAndJoinPoint = new ConfigZjdPlotAreaMgrAdviceClosureTakeMedias(new Object[]{this, Conversions.intObject(typeType), makeJP}).linkClosureAndJoinPoint(69648);
            Annotation annotation = takeMediasAnnotation;
            if (annotation == null) {
                annotation = ConfigZjdPlotAreaMgr.class.getDeclaredMethod("takeMedias", Integer.TYPE).getAnnotation(Permission.class);
                takeMediasAnnotation = annotation;
            }
            aspectOf.aProceedingJoinPoint(linkClosureAndJoinPoint, (Permission) annotation);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Body for takeMedias. It goes on to getAudioPermission with the same typeType, and any
     * Throwable it raises is rethrown unchecked.
     */
    static final void takeMedias_aroundBody0(ConfigZjdPlotAreaMgr mgr, int typeType, JoinPoint joinPoint) {
        // 取得相机权限后再申请录音权限
        try {
            mgr.getAudioPermission(typeType);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }


    //录音
    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission(final int typeType) throws IllegalAccessException, NoSuchMethodException {
        // Starts the same camera activity as takeCamera but with isRecordMode true. Its own
        // @Permission asks for RECORD_AUDIO with request code 12, the code videoCancel handles.
        Intent in = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
        in.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        in.putExtra("isRecordMode", true);//flase是拍照模式，true是录像模式
        in.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        String shape = TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1");
        in.putExtra("gallery_shape", shape);
        in.putExtra("map_type", ((MainActivity) mContext).getMapType());
        in.putExtra("taskinfo", taskInfo);
        in.putExtra("tasktuban", configTaskTuban);
        in.putExtra("drone_num", 0);
        in.putExtra("request_code", 10003);
        if (typeType != 0) {
            in.putExtra("f_type_type", typeType);
        }
        ((MainActivity) mContext).startActivityForResult(in, 10003);
    }

    /**
     * Inflates the page through initUI only when no layout exists and adds it full size. If it is
     * already in the container it is just made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null)
                initUI();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the map so the given WGS84 points fit between the status bar and a margin of 90 dp
     * above the bottom of the screen, without animation.
     */
    private void zoomToBound(List<MapPos> pointList) {
        ArrayList<GeoPoint> gpList = new ArrayList<GeoPoint>();
        for (int i = 0; i < pointList.size(); i++) {
            gpList.add(PubDef.MapPos84ToGeoPoint(pointList.get(i)));
        }
        MapBounds mapBound = MapUtil.getMapBounds(m_proj, gpList);
        ScreenPos sp1 = new ScreenPos(0f, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos sp2 = new ScreenPos(DensityUtil.getScreenWidth(mContext)
                , DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenRect = new ScreenBounds(sp1, sp2);
        mMapView.moveToFitBounds(mapBound, screenRect, false, 0);
    }

    /**
     * Tears the page down before BaseLayout's back handling runs. If the layout left on top of the
     * stack is a SnapDetailMgr or a ConfigTaskTubanDetailMgr, its shape is brought back into view.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();

        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, false, false, false, false);

        super.backBtnClick();

        //判断返回前界面,是否是SnapDetailMgr
        if (mUiMgr.getEntries().size() != 0) {
            // The last entry of the stack is the layout that becomes visible after this page
            // leaves.
            List<BaseLayout> layouts = mUiMgr.getEntries();
            BaseLayout preLayout = layouts.get(layouts.size() - 1);
            if (preLayout instanceof SnapDetailMgr) {
                ((SnapDetailMgr) preLayout).focusAndZoomToGallery();
            } else if (preLayout instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetail().focusAndZoomToShapeWithoutMedia();
            }
        }
    }

    /**
     * Removes the page view, disables the click handler, drops all drawing lists and selection
     * state, removes the four layers, clears saved polygons and unregisters the receiver. Until
     * setData runs initLayer again, the drawing methods have no lists or sources. The
     * MapEventListener from initLayer stays on the MapView, and with the handler null it passes
     * every click to the default handling.
     */
    @Override
    public void destroyLayout() {
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setEnabled(false);
            mNewPolygonOverlay = null;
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
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
            m_layerCenter = null;
            m_vdsCenter = null;
        }

        if (polygons != null)
            polygons.clear();

        if (signResultReciver != null) {
            mContext.unregisterReceiver(signResultReciver);
            signResultReciver = null;
        }

        infoPop = null;
    }

    /**
     * Saves a media's new type-type and, if the popup is open, reloads both scan lists: type 202
     * into slot 0 and type 203 into slot 1, newest first. A failed query shows an empty list.
     */
    public void changeMedia(Media m) {
        if (m == null) {
            return;
        }
        dataManager.updateMediaTypetype(m.getTypeType(), " f_id = ? ", new String[]{m.getId()});
        if (infoPop != null) {
            {
                String whereArgs[] = new String[2];
                whereArgs[0] = tuBanKeyValue.get("f_id");
                whereArgs[1] = String.valueOf(202);
                List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", whereArgs, "order by f_time desc", null, strErr);
                if (medias == null)
                    medias = new ArrayList<>();

                infoPop.setScanImages(0, medias);
            }

            {
                String whereArgs[] = new String[2];
                whereArgs[0] = tuBanKeyValue.get("f_id");
                whereArgs[1] = String.valueOf(203);
                List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", whereArgs, "order by f_time desc", null, strErr);
                if (medias == null)
                    medias = new ArrayList<>();

                infoPop.setScanImages(1, medias);
            }
        }
    }

    /**
     * Deletes the media only if it belongs to this record, then reloads the scan list selected by
     * who.
     */
    public void deleteMedia(Media m) {
        if (m == null) {
            return;
        }
        dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{m.getId(), tuBanKeyValue.get("f_id")});
        if (infoPop != null) {
            String whereArgs[] = new String[2];
            whereArgs[0] = tuBanKeyValue.get("f_id");
            //整改前或者整改后
            whereArgs[1] = who == 0 ? String.valueOf(202) : String.valueOf(203);
            List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", whereArgs, "order by f_time desc", null, strErr);
            if (medias == null)
                medias = new ArrayList<>();
            infoPop.setScanImages(who, medias);
        }
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the page without destroying it. The selection is dropped and the four layers are
     * detached from the map while their contents are kept. The map's focus and zoom are stored so
     * showLayoutFromStack can restore them.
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

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPolygon);
        }
        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }

        //记录中心点和缩放级别
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }


    /**
     * 将选中的图片复制到图斑媒体目录并入库
     * @param list 图片路径
     */
    public void pickPhoto(ArrayList<String> list) {
        // Copies each picked image into the record's media folder under
        // CONFIG_TASK_PATH/media/<f_id>, keeping its file name. A file of that name already there
        // is not overwritten, but a new Media row is still inserted. Each row gets a random id,
        // type 1, type-type 202 or 203 from who, and a server path of the form
        // media/<user>/<f_id>/<time>/1/<id>.jpg.
        if (list!=null&&list.size()>0){
            String mediaPath= SurveyApp.CONFIG_TASK_PATH + File.separator+"media"+
                    File.separator + tuBanKeyValue.get("f_id");
            for (String path : list) {
                File file=new File(path);
                if (file.exists()){
                    if (!new File(mediaPath).exists()){
                        new File(mediaPath).mkdirs();
                    }
                    String localPath=mediaPath+ File.separator + file.getName();
                    File target=new File(localPath);
                    if (!target.exists()){
                        try {
                            target.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        FileUtil.copyFile(path,localPath);
                    }
                    // 超过 10MB 时压缩
                    if (target.length()>=10485760L){
                        // 10485760 is 10 × 1024 × 1024 bytes. The file is recompressed once at
                        // quality 40; a picture that stays that large, or does not decode, is
                        // kept as it is.
                        Bitmap bitmap=BitmapFactory.decodeFile(localPath);
                        ImgCompressUtil.qualityCompress(bitmap,target,40);
                    }
                    Media media=new Media();
                    media.setId(UUID.randomUUID().toString());
                    media.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                    media.setLocalPath(localPath);
                    media.setTime(String.valueOf(System.currentTimeMillis()));

                    media.setType(1);
                    String extension="jpg";
                    media.setServerpath(String.format(Locale.getDefault(),"media/%s/%s/%s/%s/%s.%s",
                            ((SurveyApp)mContext.getApplicationContext()).getUserID(),
                            tuBanKeyValue.get("f_id"),media.getTime(),media.getType(),media.getId(),extension));

                    if (who==0){
                        media.setTypeType(202);
                    }else {
                        media.setTypeType(203);
                    }
                    dataManager.insertMedia(media,strErr);
                }
            }
        }
        // The popup's list is replaced only when the query returns rows, so a failed query leaves
        // it unchanged.
        if (infoPop!=null){
            String[] args = new String[]{tuBanKeyValue.get("f_id"),
                    who==0?String.valueOf(202):String.valueOf(203)};
            List<Media> medias=dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                    args,"order by f_time desc",null,strErr);
            if (CollectionUtil.isNotEmpty(medias)){
                infoPop.setScanImages(who,medias);
            }
        }
    }

    /**
     * 打开相册选择图片(不显示相机)
     */

    public void select() {
        // Opens the photo picker without a camera entry in select_mode 1. The result returns with
        // 1112, the value of PHOTO_PIC_CODE.
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        ((MainActivity)mContext).startActivityForResult(intent, 1112);
    }

    /**
     * Deletes a saved polygon when its delete marker is tapped. The marker's "ID" metadata is the
     * polygons key given in savePolygon, and the item's fill, label, marker, edges, texts and
     * points all leave their sources. It returns false, letting the click continue, for elements
     * without a matching key.
     */
    private class PolygonClickListener extends VectorElementEventListener {
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // While adjust mode has a selection (POINTIN is not DEFAULT) nothing is deleted.
            if (POINTIN != DEFAULT) {
                return false;
            }
            String varId =
                    vectorElementClickInfo.getVectorElement().getMetaDataElement("ID").getString();
            if(polygons != null){
                PlotAreaItem item = polygons.get(varId);
                if (item != null) {
                    m_vdsPolygon.remove(item.getMarker());
                    m_vdsPolygon.remove(item.getPolygon());
                    m_vdsPolygon.remove(item.getLabelText());
                    List<Line> list = item.getLines();
                    List<Text> texts = item.getTexts();
                    for (Line li : list) {
                        m_vdsLine.remove(li);
                    }
                    for (Text te : texts) {
                        m_vdsLine.remove(te);
                    }
                    List<Point> points = item.getPoints();
                    for (Point po : points) {
                        m_vdsPoint.remove(po);
                    }
                    polygons.remove(varId);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * @param isShape1 默认 不需要轮廓 (可作为草图还是多边形室内控制   【草图 true 多边形false】)
     * @param needStep 1--只要面 0--点和面都要
     */
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1, int areaUnit, int needStep, boolean hasZs) {
        // Binds a record and starts the flow at step 1. The data manager opens
        // <CONFIG_TASK_PATH>/<table>.db, where the table name is the f_tablename of the first
        // field, so the record needs at least one field. It copies the needed fields into
        // tuBanKeyValue, rebuilds styles and layers, clears the tip flags and centres the map. The
        // views must already exist, which addLayout/initUI ensure.
        this.isShape1 = isShape1;
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.needStep = needStep;
        this.hasZs = hasZs;
        dataManager= ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                mContext,SurveyApp.CONFIG_TASK_PATH+File.separator+configTaskTuban.getTaskFields().get(0).f_tablename+".db",
                configTaskTuban.getTaskFields().get(0).f_tablename,configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                // Non-string fields are joined to "", so a null value becomes the text "null".
                tuBanKeyValue.put(field.f_fieldname, "" + field.getValue());
            } else if (field.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put(field.f_fieldname, "" + field.getValue());
            } else if (field.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put(field.f_fieldname, "" + field.getValue());
            } else if (field.f_fieldname.equals("f_zdkzxx")) {
                tuBanKeyValue.put(field.f_fieldname, String.valueOf(field.getValue()));
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);

        initGeometryStyle();
        initLayer();

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        isGoneTipView = false;
        isGoneTipView2 = false;
        locate();
        step = 1;
        refreshStepView();
    }

    /**
     * Shorter binding that forces isShape1 false, copies only f_id, f_shape, f_shape1 and
     * f_status, and rebuilds styles and layers. It does not centre the map or reset step.
     */
    public void setData(ConfigTaskTuban configTaskTuban) {
        isShape1 = false;
        this.configTaskTuban = configTaskTuban;
        dataManager=ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                mContext,SurveyApp.CONFIG_TASK_PATH+File.separator+configTaskTuban.getTaskFields().get(0).f_tablename+".db",
                configTaskTuban.getTaskFields().get(0).f_tablename,configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put(field.f_fieldname, (String) field.getValue());
            } else if (field.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put(field.f_fieldname, "" + field.getValue());
            }
        }
        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();
        iv_adjust.setVisibility(View.GONE);
        iv_adjust.setSelected(false);

        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * Re-attaches the layout and the four layers detached by hiddenLayout, then restores the
     * stored focus and zoom. The focus is restored only if one was saved. Finally it hides the
     * location-area and chat buttons and moves the scale bar to 10, 60 dp.
     */
    @Override
    public void showLayoutFromStack() {

        addLayout();

        ((MainActivity) mContext).showMapLayers(false, false, false, false, false, false, true, false, false, false);

        if(m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        if(m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }

        if(m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        if(m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }


        if(mCenterPos != null){
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }

        ((MainActivity) mContext).hideLocAreaButton();
        ((MainActivity) mContext).hideSobotButton();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    /**
     * After the camera returns, reloads the scan list chosen by who. An empty or failed query
     * leaves the list as it was.
     */
    public void takeMediaFinish() {
        if (infoPop!=null){
            String[] args = new String[]{tuBanKeyValue.get("f_id"),
                    who==0?String.valueOf(202):String.valueOf(203)};
            List<Media> medias=dataManager.selectMedias("f_galleryid=? and f_typetype = ? ",
                    args,"order by f_time desc",null,strErr);
            if (CollectionUtil.isNotEmpty(medias)){
                infoPop.setScanImages(who,medias);
            }
        }
    }

    /**
     * Shows the page over the map with only the seventh map-layer flag on, hides the two floating
     * buttons and sets the scale-bar padding.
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

    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /*** 确认该图斑信息
     */
    public AlertDialog showDialog(onCheckListener onCheckListener) {
        // Warns that the drawing lies more than one kilometre from a photo. "确定" runs onOk and
        // "重新绘制" runs onReWrite, and the dialog closes only when a listener was given.
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        alertDialog.show();
        TextView tv_content = (TextView) alertDialog.findViewById(R.id.content_tv);
        TextView tv_ok = (TextView) alertDialog.findViewById(R.id.ok_tv);
        TextView tv_reset_write = (TextView) alertDialog.findViewById(R.id.reset_write_tv);
        tv_content.setText("您勾绘的范围距拍照点已超过"+1+"公里");

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckListener!=null){
                    onCheckListener.onOk();
                    alertDialog.dismiss();
                }
            }
        });

        tv_reset_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCheckListener!=null){
                    onCheckListener.onReWrite();
                    alertDialog.dismiss();
                }
            }
        });
        return alertDialog;
    }

    /**
     * One saved polygon. It holds its display elements (fill, edges, edge texts, vertex points,
     * area label, delete marker), its WGS84 positions, and the x/y lists and JTS polygon that
     * clickMap uses for overlap tests. The outer class assigns polygon, labelText, lines, texts
     * and points directly when redrawing, and the getters return the live lists.
     */
    class PlotAreaItem{
        private String name;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text labelText;
        private List<MapPos> positions;
        private List<Double> xCoords = new ArrayList<>();
        private List<Double> yCoords = new ArrayList<>();
        private Marker marker;
        private com.vividsolutions.jts.geom.Polygon Geometry;
        public PlotAreaItem(String name, Polygon polygon, List<Line> lines,
                            List<Text> texts, List<Point> points, Text labelText,
                            List<MapPos> positions, Marker marker){
            this.name = name;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.labelText = labelText;
            this.positions = positions;
            this.marker = marker;
            // The coordinate lists and Geometry are built from the positions passed in. Moving a
            // vertex refreshes them.
            for(MapPos pos :positions){
                // xCoords and yCoords list the x and y of each position in order, the form
                // MultiPolygonCheackUtil.PositionPnpoly takes.
                xCoords.add(pos.getX());
                yCoords.add(pos.getY());
            }
            // Needs at least three positions, because getWktPolygonByPos builds a JTS ring from
            // them.
            Geometry = getWktPolygonByPos(positions);
        }
        public Polygon getPolygon() {
            return polygon;
        }
        public List<MapPos> getPositions() {
            return positions;
        }
        public Marker getMarker(){
            return marker;
        }
        public List<Double> getXCoords(){
            return xCoords;
        }
        public List<Double> getYCoords(){
            return yCoords;
        }
        public  com.vividsolutions.jts.geom.Polygon getGeometry(){
            return Geometry;
        }
        public List<Line> getLines() {
            return lines;
        }
        public List<Point> getPoints() {
            return points;
        }
        public Text getLabelText() {
            return labelText;
        }
        public List<Text> getTexts() {
            return texts;
        }
    }


    /**
     * The unchecked cast lets any Throwable, checked or not, leave a method that does not declare
     * it. The method never returns normally, and callers write "throw rethrow$(t)" only so the
     * compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
