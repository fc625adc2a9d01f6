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
import io.reactivex.i;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ConfigTaskPlotAreaMgr extends BaseLayout {
    private ConfigTaskTuban configTaskTuban;

    public interface onCheckListener {
        void onOk();
        void onReWrite();
    }

    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    private List<CloudService> cloudServices;
    /**
     * Starts in polygon mode (TYPE_POLYGON).
     */
    private int mType = 2;
    private Map<String, PlotArea> polygons;
    private String polygonKey;
    private com.garralin.cloudquery_cqhxjs.geometry.MapClickHandler mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    private Projection m_proj;
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text = null;
    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private int selectIndex = -1;
    /**
     * POINTIN holds one of the three codes below and starts at DEFAULT (113).
     */
    private int POINTIN = DEFAULT;
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    /**
     * A value of 1 labels areas in square meters; any other value labels them in mu.
     */
    private int areaUnit = 1;
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private StringBuffer xzqdmBuf = new StringBuffer();
    private StringBuffer xzqmcBuf = new StringBuffer();
    private StringBuffer xzqdmSysBuf = new StringBuffer();
    private static final String F_STATUS = "f_status";
    private static final String F_ID = "f_id";
    private ConfigTaskDataManager dataManager;
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_REQUESTID = "f_requestid";
    private static final int REQUEST_CLOUD_NEW = 1;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;

    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private int mFromTag;

    private boolean isCover;
    private View backGroup;
    private View confirmGroup;
    private EditText et_group;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isIllegal;
    private boolean isShape1;
    private boolean isSuccess;
    private ImageView iv_adjust;
    private ImageView iv_input_coord_group;
    private ImageView iv_move_bottom;
    private ImageView iv_move_close;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_move_top;
    private ImageView iv_switch_point;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private View ly_view_move;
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
    private MapPos selectMapPos;
    private Point selectPoint;
    private PointStyle selectPointStyle;
    private ConfigTaskInfo taskInfo;
    private TextStyle textStyle;
    private final int delayTime;
    private final int gap;
    private Handler mHandler;
    private int mNeedQueryTime;
    private MapView mMapView;

    public ConfigTaskPlotAreaMgr(Context context, ViewGroup group, ManagerHub uiMgr) {
        super(context, group, uiMgr);
        delayTime = 5000;
        gap = 5;
        //新增云查询请求结果回调
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        final SuccessDialog successDialog = new SuccessDialog(mContext);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        i.b(3500L, TimeUnit.MILLISECONDS).a(AndroidSchedulers.mainThread()).b(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) {
                                successDialog.dismiss();
                            }
                        });
                        // message.obj must be a CloudService on success. The region name is filled
                        // only when the county lookup succeeds, but the region code and state 0
                        // are always set before the insert.
                        CloudService cloudService = (CloudService) message.obj;
                        PubDef.CountyInfo info = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
                            cloudService.regionName = info.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + String.valueOf(strErr));
                        }
                        // The broadcast and the return to the previous screen happen even when the
                        // database write failed; that failure is only reported in a toast.
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        backBtnClick();
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "新增云查询请求失败：" + String.valueOf(strErr), 4000L);
                    }
                }
            }
        };
        mNeedQueryTime = 0;
        // The context must be a MainActivity, or this cast throws ClassCastException.
        mMapView = ((MainActivity) context).getMapView();
        m_proj = ((MainActivity) context).getProjection();
    }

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
        // Plain average of the vertices in WGS84, converted to map projection. A tiny offset is
        // added to the y sum before dividing; with 4 vertices it shifts the marker by 0.00000025.
        // The caller must ensure m_pointList is non-empty, because with no vertices both averages
        // are NaN.
        MapPos mapPos = m_proj.fromWgs84(new MapPos(x / m_pointList.size(), (0.000001 + y) / m_pointList.size()));
        MarkerStyle markerStyle = markStyleBuilder.buildStyle();
        return new Marker(mapPos, markerStyle);
    }

    private void addTextOverlay() {
        double x = 0;
        double y = 0;
        for (MapPos pos : m_pointList) {
            x += pos.getX();
            y += pos.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        DecimalFormat df2 = new DecimalFormat("##0.00");
        // The label sits at the vertex average, which is not the area centroid, and needs at least
        // one vertex. With areaUnit 1 it shows square meters to two decimals. Any other value
        // divides by 666.66 and shows mu to one decimal, so 1333.32 m² becomes "2.0亩".
        m_text = new Text(m_proj.fromWgs84(new MapPos(x / m_pointList.size(), y / m_pointList.size())),
                textStyle,
                areaUnit == 1 ? df2.format(Spatialcalculate.toAreaMapPos(m_pointList)) + "平方米" : df.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);

    }

    /**
     * Redraws the last vertex in the normal style. m_points and m_pointList must stay
     * index-aligned, because the same index picks both the drawn point and its WGS84 position. The
     * point is replaced at that index so drawing order is kept.
     */
    private void changeLastPointToNormal() {
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }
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
     * Same replacement as changeLastPointToNormal, but it applies lastPointStyle so the most
     * recent vertex stands out.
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
     * Returns true only for three or more vertices forming a simple closed polygon. Otherwise it
     * shows a centred toast and returns false.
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

    private void addPlotAreaWKT() {
        ArrayList<MapPos> list = new ArrayList<>();

        // Only polygon mode copies m_pointList into list. In other modes list stays empty when it
        // reaches the centre calculation and saveWKT.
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
        // Photos of type 1 attached to this plot are checked against the plot centre. The first
        // one found 1000 m or more away opens a confirm dialog and returns without saving, so
        // saving then happens only through onOk. When the media query returns null, strErr is
        // shown and the save still goes ahead.
        List<Media> media = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), strErr);
        if (media != null) {
            if (media.size() != 0) {
                for (Media i : media) {
                    if (i.getType() == 1) {
                        MapPos mediaPos = new MapPos(i.getLon(), i.getLat());
                        // Distance in meters between two WGS84 positions, so m_pointList and the
                        // media lon/lat are both treated as WGS84.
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
                                        // Choosing to redraw runs the clear button's own click
                                        // listener, so the drawn vertices are discarded the same
                                        // way as a manual clear.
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

    private boolean cheackHaveGroup() {
        // Each task keeps its groups in its own database, CONFIG_TASK_PATH/<f_tablename>.db. A
        // null helper counts as having no group.
        ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db");
        if (helper != null && helper.checkGroupExist()) {
            return true;
        }
        return false;
    }

}
