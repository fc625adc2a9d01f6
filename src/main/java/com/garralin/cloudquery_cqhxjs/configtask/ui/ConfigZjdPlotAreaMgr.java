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
import io.reactivex.i;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ConfigZjdPlotAreaMgr extends BaseLayout{
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private int mFromTag;
    public static final int TYPE_POINT   = 1;  //标示画点
    public static final int TYPE_POLYGON = 2;  //标示画面
    private int mType = TYPE_POLYGON; //默认是多边形
    /**
     * 绘制的点图层和线图层
     */
    private MapClickHandler mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;

    /**
     * 存储绘制的点和线结果
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Text> m_tps = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;

    /**
     * 填充线和点对象
     */
    private PointStyle selectPointStyle;
    private LineStyle   lineStyle;
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private TextStyle textStyle;
    private boolean hasZs;
    private boolean isSuccess = false;

    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId=new StringBuffer();
    //选择图斑对象
    private Point selectPoint;
    private MapPos selectMapPos;
    private int selectIndex = -1;
    private int who;
    /**
     * These are the values for POINTIN, the drawing mode. DEFAULT (113) is the start value.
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
    private Map<String, String> tuBanKeyValue = new HashMap<String, String>();

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    private ConfigTaskDataManager dataManager;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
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

    private InfoPopReceiver signResultReciver;

    private View confirmGroup;
    private ViewGroup mPlotAreaLayout;

    //位置相关
    private LocationOverlay myLocationOverlay;

    private String polygonKey;
    private Map<String, PlotAreaItem> polygons;
    private MapView mMapView;
    private float mZoomLevel;
    /**
     * These are the keys used in tuBanKeyValue. F_LON and F_LAT are filled in by
     * checkCenterPointInWorkArea.
     */
    private static final String F_ID = "f_id";
    private static final String F_STATUS = "f_status";
    private static final String F_SHAPE = "f_shape";
    private static final String F_LON = "f_lon";
    private static final String F_LAT = "f_lat";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String F_SHAPE1 = "f_shape1";

    private boolean isShape1;
    private boolean isCover;
    private int needStep;//需要完成的步骤
    public static final  int PHOTO_PREVIEW_CODE=1113;
    public static final  int TAKE_MEDIO_CODE=10003;
    public static final  int PHOTO_PIC_CODE=1112;
    private static final int REQUEST_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private ProgressDialog mProgressDialog;
    private MapPos mCenterPos;
    private List<CloudService> cloudServices;
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
    private Projection m_proj = null;
    /**
     * 1024 × 1024 × 10 = 10,485,760 bytes.
     */
    private final int SIZE10M = 1024 * 1024 * 10;
    /**
     * Only message 1 is handled. On success msg.obj must be the new CloudService, and m_bResult
     * and strErr must be set before the message is sent.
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
                        i.b(3500L, TimeUnit.MILLISECONDS).a(io.reactivex.a.b.a_2.a()).b(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                dialog.dismiss();
                            }
                        });
                        CloudService cloudService = (CloudService) msg.obj;
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        // The region name is set only if the county lookup succeeds. The region
                        // code is always taken from strCloudAreaCode, even when it is empty.
                        boolean ret = UserDbManager.getInstance(mContext).getCountyNameByCode(
                                strCloudAreaCode.toString(), countyInfo, strErr);
                        if (ret) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.state = 0;

                        // A failed database write only shows a toast. The broadcast and the close
                        // still happen, so listeners may be told of a cloud query that was not
                        // stored.
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                        }

                        Intent intent = new Intent("basic.cloud.add");
                        mContext.sendBroadcast(intent);

                        backBtnClick();
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "新增云查询请求失败：" + strErr, 4000L);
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
        super(context, pageContainer, hub);
        // The context must be a MainActivity, otherwise this cast throws ClassCastException.
        MainActivity activity = (MainActivity) context;
        mMapView = activity.getMapView();
        m_proj = activity.getBaseProjection2();
    }
    private int mNeedQueryTime = 0;

    /**
     * In polygon mode the points must pass two checks: at least three of them, and a simple closed
     * ring. For any other type, pending is a new empty list, so the centre is taken from no
     * points.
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
            pending = plotPointList;
        }
        // The centre is computed in WGS84 so it can be compared with the photo longitude and
        // latitude below.
        MapPos test = PointUtil.getCenterPosWgs84(m_proj,pending);
        // The key "f_id" is the same as F_ID.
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
     * onOk keeps the drawn shape and saves it. onReWrite clears it through the clear button's
     * click handler.
     */
    public interface  onCheckListener{
        void onOk();
        void onReWrite();
    }


    /**
     * 图斑编辑界面中多边形删除标记
     */
    private Marker addPolygonDeleteIv( ) {
        // Precondition: m_pointList is not empty. With no points the mean divides 0 by 0 and the
        // marker position is NaN.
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

        // The marker sits at the vertex mean. 1.0E-6 is added to the latitude sum before dividing,
        // so the shift is 1.0E-6 / n degrees, for example 2.5E-7 with four points.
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

        // The label goes at the arithmetic mean of the vertices, not the true centroid. For a
        // concave shape it can fall outside the polygon.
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
            // 666.66 square metres count as one mu. For example 1000 m² gives 1.50002, shown as
            // "1.5亩". DecimalFormat rounds half-even by default.
            double mu = 666.66;
            String mianjiMu = df1.format(plotArea / mu) + "亩";
            m_text = new Text(mapPos, textStyle, mianjiMu);
        }
        // The label goes into the polygon data source, not the point one.
        m_vdsPolygon.add(m_text);
    }

    /**
     * 切换为普通标记样式
     */
    private void changeLastPointToNormal() {
        //取出原位置
        if (m_points != null) {
            if (m_points.size() > 0) {
                if (m_pointList != null) {
                    if (m_pointList.size() > 0) {
                        // The same index is used in m_points and m_pointList, so both lists must
                        // stay the same length and in the same order.
                        int pos = m_points.size() - 1;
                        Point point = m_points.get(pos);
                        MapPos pos1 = m_pointList.get(pos);
                        Point pointTemp = new Point(m_proj.fromWgs84(pos1), pointStyle);
                        // The old element is removed before the new one is added, so only one
                        // point is drawn at this vertex. The new one is inserted at the same index
                        // to keep the lists aligned.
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
            if (m_points.size() > 0) {
                if (m_pointList != null) {
                    if (m_pointList.size() > 0) {
                        // Same swap as changeLastPointToNormal, using lastPointStyle to mark the
                        // newest vertex.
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
     * This needs an online login and a network connection, because the work-area checks run
     * through the survey logic. The map focus position is converted to WGS84 first.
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

        centerPos = m_proj.toWgs84(mMapView.getFocusPos());
        if(centerPos == null){
            return;
        }
        // The progress dialog is created once and reused on later checks.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                MapPos gps;
                // Coordinates are converted from GCJ-02 to WGS84 before the area checks when the
                // app works in GCJ-02.
                if (mApp.is_gcj02) {
                    gps = GCJ02Util.gcj02ToGps84(centerPos);
                } else {
                    gps = centerPos;
                }

                //判断项目所选的行政区中是否包含经纬度所在坐标。
                final boolean flag1 = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf,  xzqmcBuf, taskInfo.f_bizid, gps.getX(), gps.getY(), strErr);
                // The village code is looked up only if the location is inside the task's
                // districts. If the first check fails, strErr keeps that check's message.
                final boolean flag2 = flag1
                        ? mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf,gps.getX(),gps.getY(),strErr)
                        : false;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }

                        // Both checks must pass before the centre marker is added and the step
                        // advances. A failure only shows strErr, and the step stays the same.
                        if(flag1 && flag2){
                            centerMarker = new Marker(m_proj.fromWgs84(centerPos), getCenterMSB().buildStyle());
                            m_vdsCenter.add(centerMarker);

                            // F_LON and F_LAT are always stored in WGS84, whatever coordinate
                            // system the map uses.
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

    private boolean checkIsPolygon() {
        boolean isPolygon = false;
        // These are the same two rules as in addPlotAreaWKT, but this method reports with a
        // centred long toast and returns the result instead of saving.
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
        } else if (!MissionUtils.isSimpleClosedPolygon(m_pointList)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
        } else {
            isPolygon = true;
        }
        return isPolygon;
    }

    class InfoPopReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                // A missing REQUESTCODE reads as -1 and the intent is ignored.
                int result = intent.getIntExtra("REQUESTCODE", -1);
                String imgPath = intent.getStringExtra("sign");
                if(result == -1){
                    return;
                }
                // The outer field is read when the broadcast arrives, so the signature goes to
                // whichever popup is current at that moment.
                MeasurePopup infoPop = ConfigZjdPlotAreaMgr.this.infoPop;
                if(infoPop != null){
                    infoPop.setSignature(result,imgPath);
                }
            }
        }
    }

}
