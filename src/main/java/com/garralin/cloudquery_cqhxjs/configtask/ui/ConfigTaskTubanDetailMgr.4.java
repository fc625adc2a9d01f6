package com.garralin.cloudquery_cqhxjs.configtask.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_cqhxjs.BaseLayout;
import com.garralin.cloudquery_cqhxjs.MainActivity;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.app.Common;
import com.garralin.cloudquery_cqhxjs.app.GeoBound;
import com.garralin.cloudquery_cqhxjs.app.PubDef;
import com.garralin.cloudquery_cqhxjs.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_cqhxjs.log.LogWriter;
import com.garralin.cloudquery_cqhxjs.overlay.LocationOverlay;
import com.garralin.cloudquery_cqhxjs.overlay.LocationStateUpdater;
import com.garralin.cloudquery_cqhxjs.util.DensityUtil;
import com.garralin.cloudquery_cqhxjs.util.GCJ02Util;
import com.garralin.cloudquery_cqhxjs.util.GpsUtils;
import com.garralin.cloudquery_cqhxjs.util.MapUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.aspectj.lang.JoinPoint;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTubanDetailMgr extends BaseLayout implements View.OnClickListener,
        BaseFragment.OnKeyBoardLister {
    //详情界面布局
    private ViewGroup snapDetailLayout;
    //详情界面滚动布局的下部，限制图斑详情
    private LinearLayout photoSnapDetail;
    //详情界面滚动布局的下部，限制问议详情
    private LinearLayout wySnapDetail;
    //详情界面滚动布局控件
    private ScrollLayout scrollLayout;
    //照片界面右上部返回控件
    private ImageView backSnapDetail;
    //界面头标题
    private TextView wyTitle;
    //tab选标题
    private TextView tab2TitleTv;
    //tab选图标
    private View tab2TitleView;
    private TextView photoTitle;
    //图斑基础信息界面
    private LinearLayout wjbsJbxxDetail;
    //GPS星数控件
    private ImageView iv_satellite;
    private TextView tv_satellite;
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    //照片界面浮动控件控件
    private RelativeLayout snapDetailWidgets;
    //照片界面浮动控件之对准控件
    private ImageView snapDetailIvFocus;
    //照片界面浮动控件之定位控件
    private ImageView snapDetailIvLocate;
    //照片界面浮动控件之云控件
    private ImageView snapDetailIvCloud;
    //照片界面浮动控件之导航控件
    private ImageView snapDetailIvNav;
    //同步控件
    private ImageView ivSync;
    //展开时底部操作栏
    private LinearLayout bottomActionLayout;
    //删除照片播放
    private LinearLayout delPhotoReal;
    //保存照片播放
    private LinearLayout savePhotoReal;
    //切换为拍摄
    private LinearLayout changePhotoReal;
    //返回lbs界面
    private LinearLayout backPhotoReal;
    //图斑上报，拍照上传
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private LinearLayout bottomAction;
    private LinearLayout task_2_task;
    //录音
    private AudioRecordButton audioRecordBt;
    //地块图片
    private ImageView ivDikuai;
    private TextView tvDikuai;
    private View dikuaiImg;
    //绘制图斑
    private View view_draw;
    private TextView tv_draw;
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    //最高和最低滚动时高度
    private int maxOffset, exitOffset;

    //专题图media集合
    private List<Media> medias = new ArrayList<>();

    private Map<String, String> tuBanKeyValue = new HashMap<>();
    //是否是在线版
    private boolean mIsOnlinePreview;
    //地图投影信息
    private Projection m_proj;
    //图斑数据源
    private LocalVectorDataSource m_vdsPolygon = null;
    //图斑图层
    private VectorLayer m_layerPolygon = null;

    private LocationOverlay myLocationOverlay;
    private GeoPoint lastLoca;

    private ConfigTaskDataManager dataManager;
    private StringBuffer error = new StringBuffer();

    private GpsUtils mGpsUtils;

    /**
     * The JSON has a single key, the name of analyze mode 1. If put fails, "{}" is returned.
     */
    private String getDistplayAnalyzeTypeJson(String current_cloud) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), current_cloud);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    //获取图斑中心，导航使用
    private PubDef.GwPoint getGalleryCenter() {
        PubDef.GwPoint galleryCenter = new PubDef.GwPoint();
        //1.先取图斑范围图斑中心
        String shape = TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? tuBanKeyValue.get("f_shape") : tuBanKeyValue.get("f_shape1");
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(shape);
        if (geoPoints != null) {
            GeoBound geoBound = new GeoBound(geoPoints);
            if (geoBound != null && geoBound.mGeoCenter != null) {
                galleryCenter = PubDef.GeoPointToGwPoint(geoBound.mGeoCenter);
            } else {
                // This averages the E6 vertex values and truncates them to int before scaling. For
                // example, 39900000 and 39900003 average to 39900001, which gives 39.900001.
                double lat, lon;
                lat = lon = 0.0f;
                for (int i = 0; i < geoPoints.size(); i++) {
                    lat += geoPoints.get(i).getLatitudeE6();
                    lon += geoPoints.get(i).getLongitudeE6();
                }
                //取均值作为经纬度信息
                int count = geoPoints.size();
                int newLat = (int) ((lat / count));
                galleryCenter.dLat = newLat / 1E6;
                int newLon = (int) ((lon / count));
                galleryCenter.dLon = newLon / 1E6;
            }
        } else {
            //2.查看图斑登记经纬度
            double dLon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0);
            double dLat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0);
            // Registered coordinates are used only when both are above zero. If a zero or a
            // negative value comes in, the code falls through to the media fallbacks.
            if (dLon > 0 && dLat > 0) {
                galleryCenter.dLon = dLon;
                galleryCenter.dLat = dLat;
            } else {
                //3.如果以上都未取到且是在线巡检界面，则取第一张照片的经纬度信息
                if (mIsOnlinePreview) {
                    // The in-memory medias are used here; the database is not read. If no media of
                    // type 1 exists, the returned point keeps the GwPoint defaults.
                    for (Media tempMedia : medias) {
                        //获取第一张拍照媒体的经纬度
                        if (tempMedia.getType() == 1) {
                            galleryCenter.dLat = tempMedia.getLat();
                            galleryCenter.dLon = tempMedia.getLon();
                            break;
                        }
                    }
                } else {
                    //4.否则从数据库中取第一张拍照媒体的经纬度
                    List<Media> mediaList = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                    // Query errors are appended to the shared error buffer, not thrown.
                    for (Media media : mediaList) {
                        if (media.getType() == 1) {
                            galleryCenter.dLat = media.getLat();
                            galleryCenter.dLon = media.getLon();
                            break;
                        }
                    }
                }
            }
        }
        return galleryCenter;
    }

    /**
     * mGpsUtils must be set before initUI runs; otherwise the satellite listener is never
     * registered.
     */
    static final void getGps_aroundBody0(ConfigTaskTubanDetailMgr configTaskTubanDetailMgr, JoinPoint joinPoint) {
        configTaskTubanDetailMgr.mGpsUtils = GpsUtils.getInstance(configTaskTubanDetailMgr.mContext);
    }


    //获取正常图标样式对象
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        // Both marker styles use size 18 with DPI scaling, so swapping between them does not
        // change the marker size.
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    //获取选中图标样式对象
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        return markerStyleBuilder;
    }

    /**
     * The ring is closed by repeating the first coordinate. JTS needs at least four ring
     * coordinates, so at least three positions must be passed in.
     */
    private Polygon getWktPolygonByPos(List<MapPos> mapPosList) {

        Coordinate[] coors = new Coordinate[mapPosList.size() + 1];
        for (int i = 0; i < mapPosList.size(); ++i) {
            MapPos mapPos = mapPosList.get(i);
            coors[i] = new Coordinate(mapPos.getX(), mapPos.getY());
        }
        coors[mapPosList.size()] = coors[0];
        GeometryFactory factory = new GeometryFactory();
        return factory.createPolygon(factory.createLinearRing(coors),
                null);
    }

    //初始化图层
    private void initLayer() {
        // Create vector data source
        // Vector data source allows adding/removing/altering individual 2D vector geometries
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        // Create vector layers based on vector data sources
        // Vector layer encapsulates all the data/style/rendering relations: geometries (data), styles and rendering setup
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        // Returning false leaves the click unconsumed, so other map click handling still sees it.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                return false;
            }
        });

    }

    //初始化view
    private void initUI() {
        //1.初始化base控件
        //详情界面布局
        if (this.snapDetailLayout == null) {
            // The layout is inflated only once and then reused. The view lookups below still run
            // on every call.
            this.snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_detail_layout, null);
        }
        //详情界面右上角回退控件
        this.backSnapDetail = (ImageView) this.snapDetailLayout.findViewById(R.id.back_config_task_detail);
        //详情界面滚动布局控件
        this.scrollLayout = (ScrollLayout) this.snapDetailLayout.findViewById(R.id.scroll_layout);
        //详情界面滚动布局的下部，分照片界面和问题单界面
        this.photoSnapDetail = (LinearLayout) this.snapDetailLayout.findViewById(R.id.photo_snap_detail);
        this.wySnapDetail = (LinearLayout) this.snapDetailLayout.findViewById(R.id.wy_snap_detail);
        //问题单详情界面的图斑名称
        this.wyTitle = (TextView) this.snapDetailLayout.findViewById(R.id.wyTitle);
        //巡检控件
        this.tab2TitleTv = (TextView) this.snapDetailLayout.findViewById(R.id.tab_2_tv);
        this.tab2TitleView = this.snapDetailLayout.findViewById(R.id.tab_2);
        //照片界面的图斑名称
        this.photoTitle = (TextView) this.snapDetailLayout.findViewById(R.id.tv_photo_title);
        //基础信息详情
        this.wjbsJbxxDetail = (LinearLayout) this.snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
        //GPS星数
        iv_satellite = (ImageView) this.snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = (TextView) this.snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
        // The listener is created once, so later calls register the same instance.
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }
        if (mGpsUtils != null)
            mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);
        //图斑详情界面的浮动控件
        this.snapDetailWidgets = (RelativeLayout) this.snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        //图斑详情界面的浮动控件之对准控件
        this.snapDetailIvFocus = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        //图斑详情界面的浮动控件之定位控件
        this.snapDetailIvLocate = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        //图斑详情界面的浮动控件之云控件
        this.snapDetailIvCloud = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        //图斑详情界面的浮动控件之导航控件
        this.snapDetailIvNav = (ImageView) this.snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        //同步控件
        this.ivSync = (ImageView) this.snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
        //展开时底部操作栏
        this.bottomActionLayout = (LinearLayout) this.snapDetailLayout.findViewById(R.id.bottom_action_layout);
        //底部操作栏之删除照片播放
        this.delPhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.del_photo_real);
        //底部操作栏之照片保存
        this.savePhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.save_photo_real);
        //底部操作栏之切换为拍摄
        this.changePhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.change_photo_real);
        //底部操作栏之返回lbs界面
        this.backPhotoReal = (LinearLayout) this.snapDetailLayout.findViewById(R.id.back_photo_real);
        //2.初始化浮动控件布局
        maxOffset = (int) ((DensityUtil.getRealHeight(mContext) * 0.5)) +
                DensityUtil.dip2px(mContext, 54);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        // maxOffset is half the real screen height plus 54 dp. For example, a 2000 px screen at
        // density 3 gives 1000 + 162 = 1162 px. exitOffset of 104 dp is 312 px at that density.
        scrollLayout.setMaxOffset(maxOffset);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        scrollLayout.setToOpen();
        //图斑上报，拍照上传
        this.bottomSaveShareBtn = (Button) this.snapDetailLayout.findViewById(R.id.bottom_save_share);
        this.bottomCancelShareBtn = (Button) this.snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        this.bottomAction = (LinearLayout) this.snapDetailLayout.findViewById(R.id.bottom_action);
        this.task_2_task = (LinearLayout) this.snapDetailLayout.findViewById(R.id.task_2_task);
        //底部录音
        audioRecordBt = this.snapDetailLayout.findViewById(R.id.audioRecord_bt);
        //地块图片
        dikuaiImg = this.snapDetailLayout.findViewById(R.id.dikuai_img);
        ivDikuai = (ImageView) this.snapDetailLayout.findViewById(R.id.iv_dikuai);
        tvDikuai = (TextView) this.snapDetailLayout.findViewById(R.id.tv_dikuai);
        //绘制图斑
        view_draw = this.snapDetailLayout.findViewById(R.id.view_draw);
        tv_draw = (TextView) this.snapDetailLayout.findViewById(R.id.tv_draw);
        //底部录像
        task_detail_video_ll = this.snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = this.snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = this.snapDetailLayout.findViewById(R.id.task_detail_video_tv);
        // This runs after setToOpen, so the floating widgets are placed for the opened state.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        //3.绑定base控件点击监听
        bindClick();
        //4.初始化地图图层
        initLayer();
    }

    //跳转至高德地图或者百度地图
    private void intoGuideMap(int type, PubDef.GwPoint lalo) {
        StringBuffer buffer = new StringBuffer();
        Intent intent = new Intent();
        if (type == 1) {//百度导航
            intent.setData(Uri.parse("baidumap://map/navi?location=" + lalo.dLat + "," + lalo.dLon));
            // The intent data is set before the check. If the check fails, the reason from buffer
            // is shown and logged and no activity is started.
            if (!mApp.getSurveyLogic().getBaiDu(lalo, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogWriter.writeErrorLog(mContext, "百度导航失败" + buffer.toString());
                return;
            }
        } else {//高德导航
            // Any type other than 1 goes to AMap.
            intent.setData(Uri.parse("androidamap://route?sourceApplication=softname&dlat="
                    + lalo.dLat + "&dlon=" + lalo.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
            if (!mApp.getSurveyLogic().getGaoDe(lalo, buffer)) {
                ToastUtil.showMsg(mContext, "导航失败" + buffer.toString());
                LogWriter.writeErrorLog(mContext, "高德导航失败" + buffer.toString());
                return;
            }
        }
        mContext.startActivity(intent);
    }

    //调整布局
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        // Any status not listed leaves the layout unchanged.
        switch (status) {
            case OPENED:
                scrollLayout.setToOpen();
                return;
            case EXIT:
                scrollLayout.setToExit();
                return;
            case CLOSED:
                scrollLayout.setToClosed();
                return;
        }
    }

    //定位
    private boolean locate(boolean moveCenter) {
        if (this.myLocationOverlay == null) {
            this.myLocationOverlay = mApp.getMyLocationOverlay();
        }
        //更新GPS状态
        AtomicInteger locWarnType = new AtomicInteger();
        // The fix is treated as stale after 60 seconds. The result type is written into
        // locWarnType.
        LocationStateUpdater.updateState(this.myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60 * 1000L, mApp.getGaodedLocationTime(), 200, locWarnType);

        Log.i("setLocate", "locWarnType:" + locWarnType);
        // Type 3 returns false without touching the map. moveCenter only decides whether the
        // toasts show; the map below still recenters regardless.
        if (locWarnType.get() == 3) {
            if (moveCenter)
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return false;
        }
        // Type 1 only warns, and locating goes on.
        if (locWarnType.get() == 1)
            if (moveCenter)
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint currentLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
        if (lastLoca != null) {
            // A move of more than 10 E6 units, i.e. 0.00001 degrees, on either axis recenters at
            // zoom 16. The check compares the last stored map focus with the current focus, not
            // with the GPS position.
            if (Math.abs(lastLoca.getLongitudeE6() - currentLoca.getLongitudeE6()) > 10 ||
                    Math.abs(lastLoca.getLatitudeE6() - currentLoca.getLatitudeE6()) > 10) {
                //首次进入或者位置改变镜头跟着动
                zoomToCenter(this.myLocationOverlay.getGeoPoint(), 16.0F);
                mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
                // The stored position is the focus after the zoom, so the next call compares
                // against where the map actually went.
                lastLoca = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
            }
        } else {
            // On the first call there is no previous position, so the map always recenters.
            zoomToCenter(this.myLocationOverlay.getGeoPoint(), 16.0F);
            lastLoca = currentLoca;
        }
        return true;
    }

    //移动至屏幕可视区域中心点
    private void moveToCenter(GeoPoint point) {
        // The point is shifted into GCJ-02 before any offset is worked out, so the screen corner
        // lookups below and the point share one frame.
        if (mApp.is_gcj02) {
            point = GCJ02Util.gps84ToGcj02Geo(point);
        }
        MapPos mapPos;
        float x = -0;
        //1.获取整个屏幕范围左上角和右下角的坐标
        ScreenPos screenPos1 = new ScreenPos(x, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext));
        mapPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos1);
        GeoPoint mScreenPoint1 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
        mapPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos2);
        GeoPoint mScreenPoint2 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
        //2.获取滑动布局与上边的临界点坐标
        ScreenPos screenPos3 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext,
                        44)));
        mapPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos3);
        GeoPoint mScreenPoint3 = PubDef.MapPos84ToGeoPoint(m_proj.toWgs84(mapPos));
        //3.移动至屏幕可视区域中心点
        int lon = point.getLongitudeE6();
        float lat = point.getLatitudeE6();
        // Net effect is lat + (p2 - p3) / 2: the focus moves south by half the map height hidden
        // under the panel, so the point sits mid-way in the map strip above the panel. For
        // example, with p2 at 39990000 and p3 at 39994000 the focus is 2000 E6 units, or 0.002
        // degrees, south of the point. Longitude is left as it is.
        int newLat = (int) (lat
                + (mScreenPoint2.getLatitudeE6() - mScreenPoint1.getLatitudeE6()) * (1.0f / 2.0f)
                - (mScreenPoint3.getLatitudeE6() - mScreenPoint1.getLatitudeE6()) * (1.0f / 2.0f));
        GeoPoint newPoint = new GeoPoint(newLat, lon);
        ((MainActivity) mContext).getMapView().setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(newPoint)), 0.5f);
    }
}
