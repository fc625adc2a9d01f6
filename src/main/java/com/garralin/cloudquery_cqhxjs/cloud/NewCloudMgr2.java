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
import com.garralin.cloudquery_cqhxjs.wyjz.util.PolygonUtil;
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
import io.reactivex.i;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NewCloudMgr2 extends BaseLayout {
    private TextView tv_title;
    private View back;
    private View backView;


    private View confirm;
    private MapView mMapView;
    private float mZoomLevel;
    private MapPos mCenterPos;
    private ImageView map_iv_auto_add_point;
    private ImageView iv_switch_point;
    private ImageView iv_multipolygon;
    private ImageView iv_layer;
    private ImageView iv_revoke;
    private LocationOverlay myLocationOverlay;
    private String mShapeWkt = null;
    private boolean mIsSendLocatePoint = false;
    private com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler mNewPolygonOverlay = null;

    private Projection m_proj;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private PointStyle pointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;

    private View backGroup;
    private View confirmGroup;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private int mFromTag;
    public static final double MOVE_LENGTH = 1d;
    /**
     * WGS84 semi-major axis in metres.
     */
    public static final double EARTH_RADIUS = 6378137;
    public final static int MOVE_TOP = 1;
    public final static int MOVE_BOTTOM = 2;
    public final static int MOVE_LEFT = 3;
    public final static int MOVE_RIGHT = 4;
    public final static int TYPE_POINT = 1;
    public final static int TYPE_POLYGON = 2;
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
    private boolean m_bResult = false;
    /**
     * These buffers are passed as out-parameters, so their contents come from the calls that fill
     * them.
     */
    private StringBuffer strErr = new StringBuffer();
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
    private MapPos selectMapPos;
    private Point selectPoint;
    private int selectIndex = -1;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isGoneTipView3;
    private String polygonKey;
    private Map<String, CloudPolygon> polygons;
    /**
     * Starts at DEFAULT (113); POINT_IN_POLYGONS (111) and POINT_IN_POINTLIST (112) are the other
     * values.
     */
    private int POINTIN = DEFAULT;
    private boolean isCover;
    private boolean isIllegal;
    private PopupWindow popupWindowChoose;
    private ViewGroup mNewCloudLayout;
    private List<CloudService> cloudServices;
    private ImageView iv_stand_point;
    private NiceVideoPlayer videoView;
    private View advCheckView;
    private ImageView iv_advCheck;
    private ImageView iv_help;
    private Button btn_send;
    private Button btn_analyse;
    /**
     * The advanced request follows the basic one unless mNeedAdv is turned off.
     */
    private static final boolean NEED_ADV_DEF = true;
    private boolean mNeedAdv = NEED_ADV_DEF;
    private int mNeedQueryTime = 0;
    private static final int REQUEST_BASIC_CLOUD_NEW = 0x01;
    private static final int REQUEST_ADV_CLOUD_NEW = 0x02;

    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    private EditText et_group;
    private ImageView iv_tip_close;
    private ImageView iv_tip_close2;
    private ImageView iv_input_coord_group;
    private TextView tv_tip;
    private TextView tv_tip2;
    private ProgressDialog mProgressDialog;

    // what == 1: result of the basic cloud query request; what == 2: result of the advanced one
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (!m_bResult) {
                    mProgressDialog.dismiss();
                    ToastUtil.showMsg(mContext, "新增云查询请求失败：" + String.valueOf(strErr), 4000L);
                } else {
                    CloudService cloudService = (CloudService) msg.obj;
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),
                            countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    cloudService.state = 0;
                    // The query time accumulates across requests handled by this instance.
                    mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(1);
                    // The progress dialog stays up on this path, since the advanced request
                    // follows and the what == 2 branch dismisses it.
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
                        // The callback dismisses the dialog on the Android main thread, with 3500
                        // ms passed as the delay.
                        i.b(3500L, TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread()).b(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                dialog.dismiss();
                            }
                        });
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                        }
                        // The broadcast goes out before backBtnClick() so listeners get it while
                        // this layout is still being left.
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        backBtnClick();
                    }
                }
            } else if (msg.what == 2) {
                mProgressDialog.dismiss();
                // Only the database write depends on m_bResult; the success dialog, broadcast and
                // return below run either way.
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
                i.b(3500L, TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread()).b(new Consumer<Long>() {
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
     * The context must be a MainActivity, or these casts throw ClassCastException.
     */
    public NewCloudMgr2(Context context, ViewGroup group, ManagerHub hub) {
        super(context, group, hub);
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getProjection();
    }

    // Marker with the delete icon, placed just above the centre of the drawn points
    private Marker addPolygonDeleteIv() {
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
        // m_pointList holds WGS84 positions, so the mean is taken before fromWgs84 projects it.
        double centerX = sumX / m_pointList.size();
        // The offset is divided by the point count, so with 4 points the marker sits 2.5e-7 above
        // the mean Y in WGS84 units.
        double centerY = (1e-06 + sumY) / m_pointList.size();
        MapPos pos = m_proj.fromWgs84(new MapPos(centerX, centerY));
        MarkerStyle style = builder.buildStyle();
        return new Marker(pos, style);
    }

    // Shows the polygon area in mu (1 mu = 666.66 square metres) at the centre of the points
    private void addTextOverlay() {
        double sumY = 0.0;
        double sumX = 0.0;
        for (MapPos pos : m_pointList) {
            sumX += pos.getX();
            sumY = pos.getY() + sumY;
        }
        // At least one integer digit and two decimals, so 0.5 mu shows as "0.50" and 6666.6 square
        // metres as "10.00亩".
        DecimalFormat format = new DecimalFormat("##0.00");
        // With an empty m_pointList both means are 0/0, which is NaN in double arithmetic.
        m_text = new Text(m_proj.fromWgs84(new MapPos(sumX / m_pointList.size(), sumY / m_pointList.size())), textStyle,
                format.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    /**
     * Redraws the last vertex with pointStyle. m_points and m_pointList are kept parallel, so the
     * last Point belongs to the last MapPos.
     */
    private void changeLastPointToNormal() {
        // Does nothing when either list is null or empty.
        if (m_points != null && m_points.size() > 0 && m_pointList != null && m_pointList.size() > 0) {
            int lastIndex = m_points.size() - 1;
            Point oldPoint = m_points.get(lastIndex);
            MapPos pos = m_pointList.get(m_pointList.size() - 1);
            Point newPoint = new Point(m_proj.fromWgs84(pos), pointStyle);
            // The old Point is removed and the new one inserted at the same index, so the order of
            // m_points still matches m_pointList.
            m_vdsPoint.remove(oldPoint);
            m_points.remove(lastIndex);
            m_vdsPoint.add(newPoint);
            m_points.add(lastIndex, newPoint);
        }
    }

    /**
     * Redraws the last vertex with lastPointStyle; the inverse of changeLastPointToNormal under
     * the same guard.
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

    private boolean checkIsPolygon() {
        boolean isPolygon = false;
        // A polygon needs at least three vertices; the validity check runs only after that.
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
        } else if (!PolygonUtil.isValidPolygon(m_pointList)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
        } else {
            isPolygon = true;
        }
        return isPolygon;
    }

    /**
     * Resets all drawing state. m_pointList, m_points, m_lines, m_texts_distance and the three
     * data sources must be non-null here; only polygons is null-checked.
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
        // -1 marks that no vertex is selected.
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons != null) {
            polygons.clear();
        }
    }
}
